/*
 * One intro page. It inflates its layout once, then sizes an image box, its icon and two text
 * blocks in proportion to the screen height. onAttach stores the host as PrepareActivity, which
 * setSizes needs for display metrics. onCreateView inflates the layout, finds the four views and
 * calls setSizes before returning. The root view is cached, so later onCreateView calls return the
 * same tree without resizing again. Failures are recorded to Crashlytics and a ShowToast task is
 * scheduled on the activity.
 */
package am.itsoft.youtomp3.intro;

import static am.itsoft.youtomp3.EcoApplication.firebaseCrashlytics;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums.LiveDataMsg;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class IntroDownloadFrg
        extends Fragment
{

    /**
     * Host activity; setSizes reads the window manager from it, and the catch blocks schedule
     * toasts through it.
     */
    private PrepareActivity context;

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    private View rootView;

    /**
     * Each of these views' layout params is cast to LinearLayout.LayoutParams in setSizes, so each
     * view must sit inside a LinearLayout.
     */
    private LinearLayout imgLyt;
    private ImageView    img;
    private TextView     firstTxt;
    private TextView     secondTxt;

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    @Override
    public void onAttach(@NonNull Context ctx)
    {
        try
        {
            super.onAttach(ctx);
            context = (PrepareActivity) ctx;
        } catch (Exception ex)
        {
            firebaseCrashlytics.recordException(ex);
            context.scheduleTask(LiveDataMsg.ShowToast, "91");
        }
    }

    @Override
    public View onCreateView(LayoutInflater lytInflater, ViewGroup ctnr, Bundle bndlSavedInstanceState)
    {
        // Inflates only on the first call; any later call returns the cached view unchanged.
        if (rootView == null)
        {
            try
            {
                // Passing the container with attachToRoot false lets it generate layout params
                // while the pager adds the view itself.
                rootView = lytInflater.inflate(R.layout.fragment_intro_download, ctnr, false);

                imgLyt = rootView.findViewById(R.id.introDownloadImgLyt);
                img = rootView.findViewById(R.id.introDownloadImg);
                firstTxt = rootView.findViewById(R.id.introDownloadFirstTxt);
                secondTxt = rootView.findViewById(R.id.introDownloadSecondTxt);

                // Runs after the lookups because it reads all four view fields.
                setSizes();

            } catch (Exception ex)
            {
                firebaseCrashlytics.recordException(ex);
                context.scheduleTask(LiveDataMsg.ShowToast, "92");
            }
        }
        return rootView;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    private void setSizes()
    {
        try
        {
            DisplayMetrics metrics = new DisplayMetrics();
            // Sizing is based on the display's full pixel height, not the space the pager gives
            // this page.
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;

            // The multiplication comes before the division, so integer division truncates only
            // once. For a 2000 px display: box 700, top margin 200.
            int imgLytSize = height * 35 / 100;
            int imgLytMarginTop = height * 10 / 100;

            LinearLayout.LayoutParams lytParams = (LinearLayout.LayoutParams) imgLyt.getLayoutParams();
            lytParams.width = imgLytSize;
            lytParams.height = imgLytSize;
            lytParams.setMargins(0, imgLytMarginTop, 0, 0);

            // The icon is 40% of the box: 700 gives 280 on a 2000 px display.
            int imgSize = imgLytSize * 40 / 100;
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            imgParams.width = imgSize;
            imgParams.height = imgSize;

            // For 2000 px: first text top margin 300, second text top margin 80, second text side
            // margins 60.
            int firstTxtMarginTop = height * 15 / 100;
            int secondTxtMarginTopBottom = height * 4 / 100;
            int secondTxtMarginLeftRight = height * 3 / 100;

            LinearLayout.LayoutParams ft = (LinearLayout.LayoutParams) firstTxt.getLayoutParams();
            ft.setMargins(0, firstTxtMarginTop, 0, 0);

            LinearLayout.LayoutParams st = (LinearLayout.LayoutParams) secondTxt.getLayoutParams();
            st.setMargins(secondTxtMarginLeftRight, secondTxtMarginTopBottom, secondTxtMarginLeftRight, 0);

        } catch (Exception ex)
        {
            firebaseCrashlytics.recordException(ex);
            context.scheduleTask(LiveDataMsg.ShowToast, "93");
        }
    }
}
