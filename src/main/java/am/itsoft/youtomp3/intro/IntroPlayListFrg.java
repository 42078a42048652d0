/*
 * Intro page for the playlist feature. It inflates its layout once and sets the image box, icon
 * and text margins as percentages of the display's pixel height. onAttach stores the host as
 * PrepareActivity, which setSizes uses to read display metrics. onCreateView looks up the views
 * and calls setSizes, then returns the cached root on every later call. Errors are recorded to
 * Crashlytics and a ShowToast task is scheduled on the activity.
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

public class IntroPlayListFrg
        extends Fragment
{

    /**
     * Host activity; provides the window manager for sizing and the task scheduler for error
     * toasts.
     */
    private PrepareActivity context;

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    private View rootView;

    /**
     * Each view's layout params is cast to LinearLayout.LayoutParams in setSizes, which requires a
     * LinearLayout parent.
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
            context.scheduleTask(LiveDataMsg.ShowToast, "100");
        }
    }

    @Override
    public View onCreateView(LayoutInflater lytInflater, ViewGroup ctnr, Bundle bndlSavedInstanceState)
    {
        // A cached root view means the views were already found and sized, so both steps are
        // skipped.
        if (rootView == null)
        {
            try
            {
                // The container is passed only for layout params; attachToRoot false leaves
                // attaching to the pager.
                rootView = lytInflater.inflate(R.layout.fragment_intro_playlist, ctnr, false);

                imgLyt = rootView.findViewById(R.id.introPlaylistImgLyt);
                img = rootView.findViewById(R.id.introPlaylistImg);
                firstTxt = rootView.findViewById(R.id.introPlaylistFirstTxt);
                secondTxt = rootView.findViewById(R.id.introPlaylistSecondTxt);

                // Depends on the view lookups just above having succeeded.
                setSizes();

            } catch (Exception ex)
            {
                firebaseCrashlytics.recordException(ex);
                context.scheduleTask(LiveDataMsg.ShowToast, "101");
            }
        }
        return rootView;
    }

    private void setSizes()
    {
        try
        {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;

            // On a 1280 px display: box 448 px, top margin 128 px.
            int imgLytSize = height * 35 / 100;
            int imgLytMarginTop = height * 10 / 100;

            LinearLayout.LayoutParams lytParams = (LinearLayout.LayoutParams) imgLyt.getLayoutParams();
            lytParams.width = imgLytSize;
            lytParams.height = imgLytSize;
            lytParams.setMargins(0, imgLytMarginTop, 0, 0);

            // 448*40/100 is 179.2, which truncates to 179 px.
            int imgSize = imgLytSize * 40 / 100;
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            imgParams.width = imgSize;
            imgParams.height = imgSize;

            // At 1280 px: 192, then 51 (from 51.2), then 38 (from 38.4).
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
            context.scheduleTask(LiveDataMsg.ShowToast, "102");
        }
    }

}
