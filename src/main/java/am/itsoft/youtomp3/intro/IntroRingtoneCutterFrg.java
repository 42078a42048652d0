/*
 * Intro page for the ringtone cutter. It inflates its layout once and sizes an image box, its icon
 * and two text blocks from the display's pixel height, so the proportions hold on any screen.
 * onAttach stores the host as PrepareActivity, and setSizes later reads that activity's window
 * manager. onCreateView finds the four views, calls setSizes and caches the root view, so later
 * calls neither inflate nor resize. Failures in any step are recorded to Crashlytics and followed
 * by a ShowToast task on the activity.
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

public class IntroRingtoneCutterFrg
        extends Fragment
{

    /**
     * Host activity, needed by setSizes for display metrics and by the catch blocks to schedule
     * toasts.
     */
    private PrepareActivity context;

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    private View rootView;

    /**
     * These views are resized through LinearLayout.LayoutParams casts, so each must be placed in a
     * LinearLayout.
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
            context.scheduleTask(LiveDataMsg.ShowToast, "103");
        }
    }

    @Override
    public View onCreateView(LayoutInflater lytInflater, ViewGroup ctnr, Bundle bndlSavedInstanceState)
    {
        // Inflate and size only once; a cached root is returned as is.
        if (rootView == null)
        {
            try
            {
                // attachToRoot false: the container gives layout params and the pager adds the
                // view.
                rootView = lytInflater.inflate(R.layout.fragment_intro_ringtone_cutter, ctnr, false);

                imgLyt = rootView.findViewById(R.id.introRingtoneCutterImgLyt);
                img = rootView.findViewById(R.id.introRingtoneCutterImg);
                firstTxt = rootView.findViewById(R.id.introRingtoneCutterFirstTxt);
                secondTxt = rootView.findViewById(R.id.introRingtoneCutterSecondTxt);

                // Needs the four view fields, so it runs after they are looked up.
                setSizes();

            } catch (Exception ex)
            {
                firebaseCrashlytics.recordException(ex);
                context.scheduleTask(LiveDataMsg.ShowToast, "104");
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
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;

            // With a 1600 px display: box 560 px square, top margin 160 px. Multiplying before
            // dividing keeps the truncation to a single step.
            int imgLytSize = height * 35 / 100;
            int imgLytMarginTop = height * 10 / 100;

            LinearLayout.LayoutParams lytParams = (LinearLayout.LayoutParams) imgLyt.getLayoutParams();
            lytParams.width = imgLytSize;
            lytParams.height = imgLytSize;
            lytParams.setMargins(0, imgLytMarginTop, 0, 0);

            // A 560 px box gives a 224 px icon at 40%.
            int imgSize = imgLytSize * 40 / 100;
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            imgParams.width = imgSize;
            imgParams.height = imgSize;

            // At 1600 px: first text top margin 240, second text top margin 64, second text left
            // and right margins 48.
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
            context.scheduleTask(LiveDataMsg.ShowToast, "105");
        }
    }
}
