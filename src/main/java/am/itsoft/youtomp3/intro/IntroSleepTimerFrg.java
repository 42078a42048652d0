/*
 * Shows the sleep-timer intro page: inflates its layout once and sizes an image box, the image
 * inside it and two text blocks as percentages of the screen height, so the page scales with the
 * display. Errors in attaching, inflating or sizing are recorded to Crashlytics and reported
 * through a toast code scheduled on the host PrepareActivity.
 */
package am.itsoft.youtomp3.intro;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class IntroSleepTimerFrg extends Fragment {
    private PrepareActivity context;
    private View rootView;
    private LinearLayout imgLyt;
    private ImageView img;
    private TextView firstTxt;
    private TextView secondTxt;

    @Override
    public void onAttach(@NonNull Context activity) {
        try {
            super.onAttach(activity);
            context = (PrepareActivity) activity;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "111");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating and sizing happen only on the first call; later calls return the cached view
        // with its sizes already applied.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_intro_sleep_timer, container, false);
                imgLyt = rootView.findViewById(R.id.introSleepTimerImgLyt);
                img = rootView.findViewById(R.id.introSleepTimerImg);
                firstTxt = rootView.findViewById(R.id.introSleepTimerFirstTxt);
                secondTxt = rootView.findViewById(R.id.introSleepTimerSecondTxt);
                setSizes();
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "112");
            }
        }
        return rootView;
    }

    /**
     * Derives every size from the height in pixels using integer math, which truncates. For a
     * height of 2000: box 700x700 with top margin 200, image 280x280, first text top margin 300,
     * second text top margin 80 and side margins 60. The layout params are changed in place
     * without calling setLayoutParams, which works because this runs in onCreateView before the
     * first layout pass.
     */
    private void setSizes() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int imgLytWidthHeight = height * 35 / 100;
            int imgLytTopMargin = height * 10 / 100;

            // Each cast assumes the view's parent is a LinearLayout; any other parent type throws
            // here and aborts the remaining sizing through the catch.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgLyt.getLayoutParams();
            params.width = imgLytWidthHeight;
            params.height = imgLytWidthHeight;
            params.setMargins(0, imgLytTopMargin, 0, 0);

            // The image is 40 percent of the box, not of the screen, so for a 700 px box it is 280
            // px.
            int imgWidthHeight = imgLytWidthHeight * 40 / 100;
            params = (LinearLayout.LayoutParams) img.getLayoutParams();
            params.width = imgWidthHeight;
            params.height = imgWidthHeight;

            int firstToptMargin = height * 15 / 100;
            int secondTopMargin = height * 4 / 100;
            // Side margins of the second text are also based on height, not width.
            int sidesMargin = height * 3 / 100;
            params = (LinearLayout.LayoutParams) firstTxt.getLayoutParams();
            params.setMargins(0, firstToptMargin, 0, 0);

            params = (LinearLayout.LayoutParams) secondTxt.getLayoutParams();
            params.setMargins(sidesMargin, secondTopMargin, sidesMargin, 0);

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "113");
        }
    }

}
