/*
 * Intro page for the favorites feature. It inflates its layout once and sizes an image box, icon
 * and two text blocks as fractions of the display height. The host is stored as PrepareActivity in
 * onAttach, because setSizes needs its window manager. onCreateView finds the four views and then
 * calls setSizes, and it reuses the cached root view on later calls. Any exception is recorded to
 * Crashlytics and followed by a ShowToast task on the activity.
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

public class IntroFavoriteFrg
        extends Fragment
{

    /**
     * Host activity, used for display metrics and for scheduling toast tasks from the catch
     * blocks.
     */
    private PrepareActivity context;

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    private View rootView;

    /**
     * setSizes casts each of these views' layout params to LinearLayout.LayoutParams, so each must
     * be a child of a LinearLayout.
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
            context.scheduleTask(LiveDataMsg.ShowToast, "94");
        }
    }

    @Override
    public View onCreateView(LayoutInflater lytInflater, ViewGroup ctnr, Bundle bndlSavedInstanceState)
    {
        // Skips inflation and sizing when a view already exists, so the page is built only once
        // per fragment instance.
        if (rootView == null)
        {
            try
            {
                // attachToRoot is false, so the container only supplies layout params and the
                // pager attaches the view.
                rootView = lytInflater.inflate(R.layout.fragment_intro_favorite, ctnr, false);

                imgLyt = rootView.findViewById(R.id.introFavoriteImgLyt);
                img = rootView.findViewById(R.id.introFavoriteImg);
                firstTxt = rootView.findViewById(R.id.introFavoriteFirstTxt);
                secondTxt = rootView.findViewById(R.id.introFavoriteSecondTxt);

                // Must follow the four findViewById calls, since it adjusts those views.
                setSizes();

            } catch (Exception ex)
            {
                firebaseCrashlytics.recordException(ex);
                context.scheduleTask(LiveDataMsg.ShowToast, "95");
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

            // For a 1920 px display, 1920*35/100 gives a 672 px box with a 192 px top margin.
            int imgLytSize = height * 35 / 100;
            int imgLytMarginTop = height * 10 / 100;

            LinearLayout.LayoutParams lytParams = (LinearLayout.LayoutParams) imgLyt.getLayoutParams();
            lytParams.width = imgLytSize;
            lytParams.height = imgLytSize;
            lytParams.setMargins(0, imgLytMarginTop, 0, 0);

            // 672*40/100 is 268.8, which truncates to a 268 px icon.
            int imgSize = imgLytSize * 40 / 100;
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            imgParams.width = imgSize;
            imgParams.height = imgSize;

            // At 1920 px: 288, then 76 (from 76.8), then 57 (from 57.6), each truncated toward
            // zero.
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
            context.scheduleTask(LiveDataMsg.ShowToast, "96");
        }
    }
}
