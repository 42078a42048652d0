/*
 * Drawer fragment that builds the menu rows, routes each tap to a screen, dialog, store page,
 * social link or share sheet, and keeps its background in step with the chosen theme. It must be
 * attached to a PrepareActivity, which supplies the theme settings, the shared TaskInfo LiveData,
 * the drawer layout, fragment commits and the toast scheduler. On the first resume it subscribes
 * to that LiveData and applies the saved theme; later ThemeSelected messages repaint the
 * background. Each handler catches its exceptions, records them to Crashlytics and schedules a
 * ShowToast with its own distinct code string.
 */
package am.itsoft.youtomp3.navigation_drawer;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.model.ThemeInfo;
import am.itsoft.youtomp3.sleep_timer.SleepTimerFrg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NavigationDrawerFrg extends Fragment implements View.OnClickListener {

    /**
     * Host activity cast in onAttach; navigation, theming and error toasts all go through it.
     */
    private PrepareActivity context;
    /**
     * Inflated once and kept, so onCreateView returns the same view when the fragment's view is
     * requested again.
     */
    private View rootView;

    private LinearLayout mainLyt;

    private LinearLayout themesLyt;
    private LinearLayout ringtoneCutterLyt;
    private LinearLayout sleepTimerLyt;
    private LinearLayout supportLyt;
    private LinearLayout rateLyt;
    private LinearLayout facebookLyt;
    private LinearLayout instagramLyt;
    private LinearLayout shareLyt;
    /**
     * Null until the first onResume, so it also serves as the flag that the observer is already
     * registered.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            this.context = (PrepareActivity) context;
        } catch (Exception exception) {
            EcoApplication.firebaseCrashlytics.recordException(exception);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "139");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Guarded so the observer is registered only once per fragment instance, even though
            // onResume runs on every return to the foreground.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // Observes with the activity as lifecycle owner, so updates stop when the activity
                // is destroyed rather than when this fragment's view is.
                taskInfoChanged.observe(context, taskInfoObserver);
                // setTheme needs mainLyt, which onCreateView has already set because it runs
                // before onResume.
                setTheme();
            }
        } catch (Exception exception) {
            EcoApplication.firebaseCrashlytics.recordException(exception);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "140");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView also keeps the click listeners below from being attached a second time.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

                mainLyt = rootView.findViewById(R.id.navDrawerMainLyt);

                themesLyt = rootView.findViewById(R.id.navigationDrawerThemesLyt);
                ringtoneCutterLyt = rootView.findViewById(R.id.navigationDrawerRingtoneCutterLyt);
                sleepTimerLyt = rootView.findViewById(R.id.navigationDrawerSleepTimerLyt);
                supportLyt = rootView.findViewById(R.id.navigationDrawerSupportLyt);
                rateLyt = rootView.findViewById(R.id.navigationDrawerRateLyt);
                facebookLyt = rootView.findViewById(R.id.navigationDrawerFacebookLyt);
                instagramLyt = rootView.findViewById(R.id.navigationDrawerInstagramLyt);
                shareLyt = rootView.findViewById(R.id.navigationDrawerShareLyt);

                themesLyt.setOnClickListener(this);
                ringtoneCutterLyt.setOnClickListener(this);
                sleepTimerLyt.setOnClickListener(this);
                supportLyt.setOnClickListener(this);
                rateLyt.setOnClickListener(this);
                facebookLyt.setOnClickListener(this);
                instagramLyt.setOnClickListener(this);
                shareLyt.setOnClickListener(this);
            } catch (Exception exception) {
                EcoApplication.firebaseCrashlytics.recordException(exception);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "142");
            }
        }
        return rootView;
    }

    private void setTheme() {
        try {
            // Without config settings the layout keeps the background from its XML.
            if (context.configSettings == null) return;

            // The theme is an int resource passed straight to setBackgroundResource.
            int theme = context.configSettings.getTheme();
            mainLyt.setBackgroundResource(theme);
        } catch (Exception exception) {
            EcoApplication.firebaseCrashlytics.recordException(exception);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "143");
        }
    }

    private void themeSelected(ThemeInfo themeInfo) {
        try {
            mainLyt.setBackgroundResource(themeInfo.themeDrawable);
        } catch (Exception exception) {
            EcoApplication.firebaseCrashlytics.recordException(exception);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "144");
        }
    }

    /**
     * Receives every TaskInfo posted on the shared LiveData and ignores all kinds except
     * ThemeSelected; a ThemeSelected payload that is not a ThemeInfo is ignored too.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case ThemeSelected:
                        if (taskInfo.data instanceof ThemeInfo) {
                            ThemeInfo themeInfo = (ThemeInfo) taskInfo.data;
                            themeSelected(themeInfo);
                        }
                        break;
                }
            } catch (Exception exception) {
                EcoApplication.firebaseCrashlytics.recordException(exception);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "141");
            }
        }
    };

    @Override
    public void onClick(final View view) {
        try {
            // Disables the tapped row so quick repeat taps cannot run the action twice; the
            // finally block re-enables it 200 ms later whether or not the action threw.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.navigationDrawerThemesLyt:
                    // Closes the drawer, then asks the activity to show the fragment registered
                    // under the tag "themes".
                    context.mainLyt.closeDrawer(GravityCompat.START);
                    context.commitFragment("themes");
                    break;
                case R.id.navigationDrawerRingtoneCutterLyt:
                    // This row only shows a short toast built from a string resource.
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.next_release_sections), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case R.id.navigationDrawerSleepTimerLyt:
                    // The sleep timer dialog is created lazily and kept on the activity, so later
                    // taps show the same instance.
                    if (context.sleepTimerFrg == null) context.sleepTimerFrg = new SleepTimerFrg();
                    context.sleepTimerFrg.show(context.getSupportFragmentManager(), "sleep_timer_frg");
                    break;
                case R.id.navigationDrawerSupportLyt:
                    context.mainLyt.closeDrawer(GravityCompat.START);
                    context.commitFragment("support");
                    break;
                case R.id.navigationDrawerRateLyt:
                    String appPackageName = context.getPackageName();
                    try {
                        // Tries the store app's market URI first; when no activity handles it,
                        // ActivityNotFoundException falls back to the web store page for the same
                        // package.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    break;
                case R.id.navigationDrawerFacebookLyt:
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                    // getFacebookPageURL picks an app deep link or the web URL depending on
                    // whether the Facebook app is installed.
                    String facebookUrl = getFacebookPageURL();
                    facebookIntent.setData(Uri.parse(facebookUrl));
                    startActivity(facebookIntent);
                    break;
                case R.id.navigationDrawerInstagramLyt:
                    Uri uri = Uri.parse("http://instagram.com/_u/example_account");
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Pinning the package targets the Instagram app; if it is not installed, the
                    // catch opens the profile through the plain web URL in any handler.
                    instagramIntent.setPackage("com.instagram.android");
                    try {
                        startActivity(instagramIntent);
                    } catch (ActivityNotFoundException exception) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example_account")));
                    }
                    break;
                case R.id.navigationDrawerShareLyt:
                    shareApp();
                    break;
            }
            // Broadcasts SHOW_AD locally after every tap that completes, including views the
            // switch does not match, but not when the action threw.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
        } catch (Exception exception) {
            EcoApplication.firebaseCrashlytics.recordException(exception);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "145");
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);

        }
    }

    /**
     * Asks the PackageManager for the Facebook app; NameNotFoundException means it is not
     * installed, and the plain web URL is returned.
     */
    private String getFacebookPageURL() {
        String FACEBOOK_URL = "https://www.facebook.com/Example-Page-100000000000000/";
        String FACEBOOK_PAGE_ID = "Example-Page-100000000000000";
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // At or above this version code the page URL is opened through the facewebmodal route;
            // below it, the page is opened by its id.
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    private void shareApp() {
        try {
            // Share text is the fixed recommendation message followed by the store link on its own
            // line.
            String bodyText = "Hey, I Recommend this App for you. Its Most Comfortable Mp3 Music Player For your Android Device. You would definitely Like It. Please Try It Out." + "\n";
            bodyText = bodyText + "https://play.google.com/store/apps/details?id=am.itsoft.youtomp3";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);
            // createChooser makes the system show its picker every time instead of using a default
            // share target.
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception exception) {
            EcoApplication.firebaseCrashlytics.recordException(exception);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "146");
        }
    }
}
