/*
 * Shows a dialog where a seek bar picks a sleep delay, from seek bar progress plus one minutes.
 * Pressing Set starts a countdown that ticks once a second on a Handler, shows the time left, and
 * closes the host activity's task when it reaches zero. The fragment keeps the same Dialog and its
 * views across onCreateDialog calls. setLayouts then shows either the plain cancel button or the
 * cancel-timer row, depending on timerActivated. Each callback catches its own exceptions, records
 * them in Crashlytics and schedules a toast task carrying a numeric code.
 */
package am.itsoft.youtomp3.sleep_timer;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.TaskInfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class SleepTimerFrg extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private PrepareActivity context;

    private Dialog dialog;

    private Button cancelBtn;
    private Button setBtn;
    private TextView time;
    private SeekBar seekBar;

    private int progress = 30;

    private TextView restTimeTxt;
    private Button cancelTimerBtn;
    private LinearLayout cancelTimerLyt;

    /**
     * This holds the seconds left in the countdown. activateTimer sets it, and each tick of
     * timerRunnable lowers it by one.
     */
    private int restTimeSeconds = 0;
    private boolean timerActivated = false;
    /**
     * This is non-null once the observer is registered, and onResume uses it to register only
     * once.
     */
    private LiveData<TaskInfo> taskInfoChanged;


    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            // The host must be a PrepareActivity. Its scheduleTask, methods and task LiveData are
            // used throughout this class.
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "156");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // The activity is passed as the lifecycle owner, so the observer follows the
                // activity's lifecycle rather than the dialog's.
                taskInfoChanged.observe(context, taskInfoObserver);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "157");
        }
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        try {
            // Dismissing the dialog does not stop timerHandler, so a running countdown goes on
            // after the dialog closes.
            super.onDismiss(dialog);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "159");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // The dialog is built only the first time. Later calls reuse it, so its views,
            // listeners and rest-time text stay as they were.
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.fragment_sleep_timer);

                time = dialog.findViewById(R.id.sleepTimerTime);
                // The label starts at 30 minutes. onProgressChanged only rewrites it when the user
                // moves the seek bar.
                time.setText("30 " + context.getResources().getString(R.string.frg_sleep_timer_min));
                cancelBtn = dialog.findViewById(R.id.sleepTimerCancel);
                setBtn = dialog.findViewById(R.id.sleepTimerSet);
                seekBar = dialog.findViewById(R.id.sleepTimerSeekBar);
                restTimeTxt = dialog.findViewById(R.id.sleepTimerRestTime);
                cancelTimerBtn = dialog.findViewById(R.id.sleepTimerCancelTimer);
                cancelTimerLyt = dialog.findViewById(R.id.sleepTimerCancelTimerLyt);

                cancelBtn.setOnClickListener(this);
                setBtn.setOnClickListener(this);
                seekBar.setOnSeekBarChangeListener(this);
                cancelTimerBtn.setOnClickListener(this);

            }
            // This runs on every onCreateDialog, so a reopened dialog shows the cancel-timer row
            // while a countdown is running.
            setLayouts();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "160");
        }

        return dialog;
    }

    private void setLayouts() {
        try {
            if (timerActivated) {
                cancelBtn.setVisibility(View.GONE);
                cancelTimerLyt.setVisibility(View.VISIBLE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
                cancelTimerLyt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "161");
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // The view is disabled at once and turned back on 200 ms later in the finally block,
            // so a quick second tap is dropped.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.sleepTimerCancelTimer:
                    // Removing the pending tick stops the countdown without closing the task,
                    // since closing only happens inside timerRunnable.
                    timerHandler.removeCallbacks(timerRunnable);
                    timerActivated = false;
                    dialog.dismiss();
                    Toast.makeText(context, context.getResources().getString(R.string.frg_sleep_timer_cancel), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.sleepTimerSet:
                    activateTimer();
                    dialog.dismiss();
                    // The toast uses the same progress-plus-one rule as activateTimer. For
                    // example, progress 29 gives "30".
                    Toast.makeText(context, context.getResources().getString(R.string.frg_sleep_timer_set_for) + " " + (seekBar.getProgress() + 1) + " " + context.getResources().getString(R.string.frg_sleep_timer_from_now), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.sleepTimerCancel:
                    dialog.dismiss();
                    break;

            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "162");
        } finally {
            // Re-enable the clicked view shortly afterwards to block double taps
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            try {
                // Progress 0 is shown as 1 minute, so the shortest delay that can be chosen is one
                // minute.
                time.setText(String.valueOf(progress + 1) + " " + context.getResources().getString(R.string.frg_sleep_timer_min));
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "163");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void activateTimer() {
        try {
            timerActivated = true;
            int minutes = (seekBar.getProgress() + 1);
            // For example, progress 14 gives 15 minutes, which is 900 seconds.
            restTimeSeconds = minutes * 60;
            // Old callbacks are removed before posting, so pressing Set again restarts the
            // countdown instead of running two chains that would each lower restTimeSeconds every
            // second.
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.post(timerRunnable);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "164");
        }
    }

    /**
     * The Handler is bound to the Looper of the thread that builds the fragment, and every tick
     * runs there.
     */
    private Handler timerHandler = new Handler();

    // Counts down once per second and closes the app when the time is up
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // At zero the task is closed: finishAffinity on API 17 to 20, or
                // finishAndRemoveTask on API 21 and up. On lower API levels neither call runs. The
                // return leaves the chain without posting again in every case.
                if (restTimeSeconds == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        context.finishAffinity();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        context.finishAndRemoveTask();
                    }
                    return;
                }
                // The time is shown before the decrement. So 900 appears first and 1 appears 899
                // seconds later. The close happens about minutes times 60 seconds after Set.
                String restTime = context.methods.convertSecondsToHours(restTimeSeconds);
                restTimeTxt.setText("(" + restTime + ")");
                --restTimeSeconds;
                // The countdown only continues through this repost. An exception thrown earlier in
                // run skips it and ends the chain.
                timerHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "165");
            }
        }
    };

    /**
     * This observer is registered in onResume against the activity's TaskInfo LiveData, and every
     * change is passed to onChanged.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "158");
            }
        }
    };
}
