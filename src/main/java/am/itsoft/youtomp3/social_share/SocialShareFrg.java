/*
 * Shows a small dialog where the user picks one of four share targets for the current track. The
 * host must be a PrepareActivity. onAttach keeps a reference to it, onCreateDialog builds the
 * dialog and wires the four rows to onClick, and onResume subscribes to the activity's TaskInfo
 * stream and fills in the track line from the name given through setInfo. A tap does no sharing
 * here: it forwards a share message to the activity through scheduleTask and dismisses the dialog.
 * Each method catches its own exceptions, records them with Crashlytics and asks the activity for
 * a toast carrying that method's code.
 */
package am.itsoft.youtomp3.social_share;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums.LiveDataMsg;
import am.itsoft.youtomp3.model.TaskInfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import es.claucookie.miniequalizerlibrary.EqualizerView;

public class SocialShareFrg extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach. Share messages, toasts and the TaskInfo stream all go
     * through it, so none of the later callbacks can work before attach.
     */
    private PrepareActivity context;
    private Dialog dialog;
    private LinearLayout twitterLyt;
    private LinearLayout instagramLyt;
    private LinearLayout facebookLyt;
    private LinearLayout othersLyt;
    private TextView trackInfo;
    private EqualizerView equalizerView;
    /**
     * Track name stored by setInfo and read only in setDefaults. It must be set before the dialog
     * resumes, or the label is built from a null.
     */
    private String name;
    /**
     * Doubles as a flag: it is non-null once onResume has subscribed, so later resumes don't add
     * the same observer again.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            this.context = (PrepareActivity) context;
        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            this.context.scheduleTask(LiveDataMsg.ShowToast, "166");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // The activity is passed as lifecycle owner, so the subscription follows the
                // activity's lifecycle rather than this dialog's.
                taskInfoChanged.observe(context, taskInfoObserver);
            }
            // Runs on every resume, not only the first, so the bars restart and the label is
            // rebuilt each time the dialog returns to the foreground.
            setDefaults();
        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            context.scheduleTask(LiveDataMsg.ShowToast, "167");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            context.scheduleTask(LiveDataMsg.ShowToast, "169");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fragment_social_share);

        try {
            // Views are looked up on the Dialog itself, because the content was set on it directly
            // rather than returned from a fragment view.
            equalizerView = dialog.findViewById(R.id.socialShareEqualizerView);
            trackInfo = dialog.findViewById(R.id.socialShareTrackInfo);
            twitterLyt = dialog.findViewById(R.id.socialShareTwitterLyt);
            instagramLyt = dialog.findViewById(R.id.socialShareInstagramLyt);
            facebookLyt = dialog.findViewById(R.id.socialShareFacebookLyt);
            othersLyt = dialog.findViewById(R.id.socialShareOthersLyt);
            twitterLyt.setOnClickListener(this);
            instagramLyt.setOnClickListener(this);
            facebookLyt.setOnClickListener(this);
            othersLyt.setOnClickListener(this);
        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            // Each catch site passes its own code.
            context.scheduleTask(LiveDataMsg.ShowToast, "170");
        }

        return dialog;
    }

    /**
     * Only stores the name. The visible text is produced later in setDefaults, so call this before
     * the dialog is shown.
     */
    public void setInfo(String name) {
        try {
            this.name = name;
        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            context.scheduleTask(LiveDataMsg.ShowToast, "171");
        }
    }

    private void setDefaults() {
        try {
            equalizerView.animateBars();
            // The label is the listening string, the name, the "with" string and a fixed hashtag,
            // joined by single spaces, with both strings taken from the activity's resources.
            trackInfo.setText(
                    context.getResources().getString(R.string.frg_social_share_listening) + " "
                            + this.name + " "
                            + context.getResources().getString(R.string.frg_social_share_with)
                            + " #ecoplayer"
            );
        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            context.scheduleTask(LiveDataMsg.ShowToast, "172");
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // The row is disabled before dispatch, so a second tap inside the 200 ms window below
            // can't send the same share message twice.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.socialShareTwitterLyt: {
                    context.scheduleTask(LiveDataMsg.ShareTwitter, null);
                    break;
                }
                case R.id.socialShareInstagramLyt: {
                    context.scheduleTask(LiveDataMsg.ShareInstagram, null);
                    break;
                }
                case R.id.socialShareFacebookLyt: {
                    context.scheduleTask(LiveDataMsg.ShareFacebook, null);
                    break;
                }
                case R.id.socialShareOthersLyt: {
                    context.scheduleTask(LiveDataMsg.ShareOthers, null);
                    break;
                }
            }
            // Runs after the switch whatever the id, so even an id that matches no case closes the
            // dialog.
            dialog.dismiss();
        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            context.scheduleTask(LiveDataMsg.ShowToast, "173");
        } finally {
            // The finally block re-enables the tapped row 200 ms later, whether dispatch succeeded
            // or threw. The Handler is bound to the calling thread's looper, which is the UI
            // thread for click callbacks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    /**
     * Created as a field initialiser, so it exists before onResume subscribes it. Every message
     * currently falls to the default branch and causes no action.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(@Nullable TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    default: {
                        break;
                    }
                }
            } catch (Exception exc) {
                EcoApplication.firebaseCrashlytics.recordException(exc);
                context.scheduleTask(LiveDataMsg.ShowToast, "168");
            }
        }
    };
}
