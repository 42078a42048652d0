/*
 * Splash screen that animates the logo container and then opens PrepareActivity. The steps run
 * strictly in sequence. A global layout listener waits for the logo to have a real height, then
 * setSizes enlarges the container around it and schedules the shrink. startAnimation shrinks the
 * container to a third of the screen, its end listener fades the name image in, and the fade's end
 * listener waits 1.5 s before starting PrepareActivity and finishing. Each step catches and
 * records its own exceptions in Crashlytics, so a failure stops the chain at that step.
 */
package am.itsoft.youtomp3;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class SplashActivity extends AppCompatActivity {
    private ImageView logoImg, nameImg;
    private LinearLayout imgLyt;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash);
            // setNavigationBarColor exists only from Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.black));
            }

            imgLyt = findViewById(R.id.splashLogoLyt);
            logoImg = findViewById(R.id.splashLogoImg);
            nameImg = findViewById(R.id.splashNameImg);
            getImgHeight();
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }

    private void getImgHeight() {
        try {
            // Layout can run before the image is measured, so passes with zero height are skipped.
            // The listener removes itself after the first nonzero height, so setSizes runs only
            // once.
            logoImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int imgHeight = logoImg.getHeight();
                    if (imgHeight == 0) return;
                    logoImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setSizes(imgHeight);
                }
            });
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }

    private void setSizes(int imgHeight) {
        try {
            // Both bar heights fall back to 0 when the system value is unavailable.
            int navBarHeight = getNavBarHeight();
            int statusBarHeight = getStatusBarHeight();
            DisplayMetrics display = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(display);
            int width   = display.widthPixels;
            // height excludes the navigation bar, and layoutHeight adds it back and removes the
            // status bar, giving 33% of the screen below the status bar. With a 2000 px screen,
            // 100 px nav bar and 50 px status bar, height is 1900 and layoutHeight is 1950*33/100
            // = 643.
            int height  = display.heightPixels - navBarHeight;
            final int layoutHeight = (height + navBarHeight - statusBarHeight) * 33 / 100;

            int activityHeight = height / 2;
            int imgLayoutHeight = imgHeight / 2;
            int paddingHeight = navBarHeight - statusBarHeight;
            // The starting size is half the usable height plus half the logo plus the bar
            // difference. With the numbers above and a 200 px logo that is 950 + 100 + 50 = 1100
            // px, which startAnimation later shrinks to 643.
            int desiredLayoutHeight = activityHeight + imgLayoutHeight + paddingHeight;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgLyt.getLayoutParams();
            layoutParams.height = desiredLayoutHeight;
            imgLyt.setLayoutParams(layoutParams);

            // Name image sizes come from the screen. With width 1080 and height 1900, the top
            // margin is 665, the width 475 and the height 367, since integer division truncates.
            int namePaddingTop = height * 35 / 100;
            int nameWidth = width * 44 / 100;
            int nameHeight = width * 34 / 100;
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) nameImg.getLayoutParams();
            layoutParams1.width = nameWidth;
            layoutParams1.height = nameHeight;
            layoutParams1.setMargins(0, namePaddingTop, 0, 0);

            // Half-second pause at the enlarged size before the shrink begins; layoutHeight is
            // final so the runnable can capture it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimation(layoutHeight);
                }
            }, 500);
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }

    private void startAnimation(int END_HEIGHT) {
        try {
            // Animates over 500 ms from the measured height, which holds the enlarged size once
            // layout has run, down to END_HEIGHT. Each value is written back into the container's
            // layout params.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(imgLyt.getMeasuredHeight(), END_HEIGHT);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer height = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = imgLyt.getLayoutParams();
                    layoutParams.height = height;
                    imgLyt.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The name fade starts only after the shrink has fully finished.
                    animateAlpha();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.setDuration(500);
            valueAnimator.start();
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }

    private void animateAlpha() {
        try {
            // Alpha is set to 0 before the view becomes visible, so it does not flash at full
            // opacity.
            nameImg.setAlpha(0f);
            nameImg.setVisibility(View.VISIBLE);
            nameImg.animate().alpha(1f).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // finish removes the splash from the back stack, so Back from
                            // PrepareActivity does not return here.
                            Intent intent = new Intent(SplashActivity.this, PrepareActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1500);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }

    private int getNavBarHeight() {
        int result = 0;
        try {
            boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            // Only devices without a hardware menu or back key are treated as having an on-screen
            // navigation bar; otherwise the height stays 0.
            if (!hasMenuKey && !hasBackKey) {
                //The device has a navigation bar
                Resources resources = getResources();

                int orientation = resources.getConfiguration().orientation;
                int resourceId;
                // In landscape a phone's bar sits at the side, so its width is read; tablets use
                // the landscape height resource instead.
                if (isTablet()) {
                    resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
                } else {
                    resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
                }

                // getIdentifier returns 0 when the resource is not defined, which leaves result at
                // 0.
                if (resourceId > 0) {
                    result = resources.getDimensionPixelSize(resourceId);
                }
            }
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
        return result;
    }

    private boolean isTablet() {
        // Masks out the screen-size bits of screenLayout, so large and xlarge screens count as
        // tablets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private int getStatusBarHeight() {
        int result = 0;
        try {
            // Reads the system status_bar_height dimension; 0 is returned if the lookup fails.
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = this.getResources().getDimensionPixelSize(resourceId);
            }
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
        return result;
    }
}
