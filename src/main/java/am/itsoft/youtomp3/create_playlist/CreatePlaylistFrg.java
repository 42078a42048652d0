/*
 * Shows a title-less dialog where the user types a playlist name. A text watcher enables or greys
 * the create button as the field fills or empties. Tapping create tidies the name's whitespace and
 * asks the host activity's modifiers whether the name exists. It then either puts an error on the
 * field or creates the playlist and closes the dialog. The host must be a PrepareActivity, stored
 * in onAttach and used by every later step, including the crash-report and toast fallback in each
 * catch.
 */
package am.itsoft.youtomp3.create_playlist;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.TaskInfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.jetbrains.annotations.NotNull;

public class CreatePlaylistFrg extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach; it supplies resources, playlist operations, the shared task
     * LiveData and the lifecycle the observer follows.
     */
    private PrepareActivity context;
    /**
     * Built in onCreateDialog; the text watcher, onClick and create look up views in it or dismiss
     * it.
     */
    private Dialog dialog;
    private Button cancelBtn, createBtn;
    private EditText editText;

    @Override
    public void onAttach(@NonNull Context activity) {
        try {
            super.onAttach(activity);
            // The cast throws ClassCastException unless the host is a PrepareActivity, which sends
            // control to the catch below.
            context = (PrepareActivity) activity;
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "69");
        }
    }

    /**
     * Stays null until the first onResume, so later resumes do not register a second observer.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // The activity, not this dialog, is the lifecycle owner, so the subscription lives
                // as long as the activity does.
                taskInfoChanged.observe(context, taskInfoObserver);
            }
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "70");
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "72");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setContentView(R.layout.fragment_create_playlist);
        try {
            cancelBtn = dialog.findViewById(R.id.createPlaylistCancel);
            createBtn = dialog.findViewById(R.id.createPlaylistCreate);
            cancelBtn.setOnClickListener(this);
            createBtn.setOnClickListener(this);
            editText = dialog.findViewById(R.id.createPlaylistEditText);
            editText.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    // An empty field disables create and greys its text, and any character
                    // re-enables it in white, so after an edit create cannot be tapped with
                    // nothing typed.
                    if (s.length() == 0) {
                        dialog.findViewById(R.id.createPlaylistCreate).setEnabled(false);
                        ((Button) dialog.findViewById(R.id.createPlaylistCreate)).setTextColor(context.getResources().getColor(R.color.gray));
                    } else {
                        dialog.findViewById(R.id.createPlaylistCreate).setEnabled(true);
                        ((Button) dialog.findViewById(R.id.createPlaylistCreate)).setTextColor(context.getResources().getColor(R.color.white));
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                public void onTextChanged(CharSequence s, int start, int before, int count) {}

            });
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "73");
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            // Disabled at once and re-enabled 200 ms later in finally, so a quick double tap
            // cannot create or dismiss twice.
            view.setEnabled(false);
            switch (view.getId()){
                case R.id.createPlaylistCreate:
                    create();
                    break;
                case R.id.createPlaylistCancel:
                    dialog.dismiss();
                    break;
            }
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "74");
        }finally {
            // The Handler binds to the calling thread's looper, which for click events is the UI
            // thread; the re-enable runs even if the switch threw.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    private void create(){
        try {
            // Each whitespace run becomes one space, then one leading and one trailing space are
            // trimmed; for example "  my   list " becomes " my list " and then "my list".
            String newName = editText.getText().toString().replaceAll("\\s+", " ");
            if (Character.toString(newName.charAt(0)).equals(" ")) newName = newName.replaceFirst(" ", "");
            if (newName.endsWith(" ")) newName = newName.substring(0, newName.length() - 1);
            // Input of only whitespace, such as "   ", shrinks to " " and then to an empty string,
            // so nothing is created.
            if (newName.length() == 0) return;
            // A taken name keeps the dialog open and shows the two string resources around the
            // name as the field's error.
            if (context.modifiers.checkPlaylist(newName)) {
                editText.setError(context.getResources().getString(R.string.toast_playlist_exists) + " " + newName + " " + context.getResources().getString(R.string.toast_already_exists));
                return;
            }
            context.modifiers.createPlaylist(newName);
            dialog.dismiss();
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "75");
        }
    }

    /**
     * Subscribed to the shared task LiveData but handles no message; a null info throws on the
     * switch and the catch reports it.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(@Nullable final TaskInfo info) {
            try {
                // no message is handled here
                switch (info.liveDataMsg) {
                    default: break;
                }
            } catch (Exception e){
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "71");
            }
        }
    };


}
