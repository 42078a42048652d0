/*
 * Intro page for the online feature. It builds its layout once and scales an image box, its icon
 * and two text margins to the display height. onAttach keeps the host as PrepareActivity, which
 * setSizes needs for display metrics. onCreateView inflates the layout, resolves the views and
 * calls setSizes, then caches the root so later calls return it directly. Exceptions are sent to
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

public class IntroOnlineFrg
        extends Fragment
{

    /**
     * Host activity, set in onAttach; setSizes and every catch block depend on it.
     */
    private PrepareActivity context;

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    private View rootView;

    /**
     * Resized in setSizes through LinearLayout.LayoutParams casts, so each view needs a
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
            context.scheduleTask(LiveDataMsg.ShowToast, "97");
        }
    }

    @Override
    public View onCreateView(LayoutInflater lytInflater, ViewGroup ctnr, Bundle bndlSavedInstanceState)
    {
        // Inflation and sizing happen only while no root view is cached.
        if (rootView == null)
        {
            try
            {
                // With attachToRoot false, the container supplies layout params without the view
                // being added to it here.
                rootView = lytInflater.inflate(R.layout.fragment_intro_online, ctnr, false);

                imgLyt = rootView.findViewById(R.id.introOnlineImgLyt);
                img = rootView.findViewById(R.id.introOnlineImg);
                firstTxt = rootView.findViewById(R.id.introOnlineFirstTxt);
                secondTxt = rootView.findViewById(R.id.introOnlineSecondTxt);

                // Called last, once every view field it touches has been assigned.
                setSizes();

            } catch (Exception ex)
            {
                firebaseCrashlytics.recordException(ex);
                context.scheduleTask(LiveDataMsg.ShowToast, "98");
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

            // Example: a 2400 px display gives an 840 px square box with a 240 px top margin.
            int imgLytSize = height * 35 / 100;
            int imgLytMarginTop = height * 10 / 100;

            LinearLayout.LayoutParams lytParams = (LinearLayout.LayoutParams) imgLyt.getLayoutParams();
            lytParams.width = imgLytSize;
            lytParams.height = imgLytSize;
            lytParams.setMargins(0, imgLytMarginTop, 0, 0);

            // The icon is 40% of the box; an 840 px box gives 336 px.
            int imgSize = imgLytSize * 40 / 100;
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            imgParams.width = imgSize;
            imgParams.height = imgSize;

            // At 2400 px these come to 360, 96 and 72 pixels.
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
            context.scheduleTask(LiveDataMsg.ShowToast, "99");
        }
    }
}
