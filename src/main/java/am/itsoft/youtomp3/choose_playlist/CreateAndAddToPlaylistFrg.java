/*
 * Shows a title-less dialog where the user types a playlist name, then creates that playlist and
 * adds the tracks given through setTrackInfo. The Create button is enabled only while the field
 * holds text. Tapping it normalizes the name, rejects names that checkPlaylist reports as
 * existing, creates the playlist, looks its id up by name, and adds the de-duplicated track ids
 * before dismissing. All storage goes through the host PrepareActivity's modifiers, which onAttach
 * captures, so onAttach must run before the other methods. Each handler catches its own
 * exceptions, records them with Crashlytics and schedules a ShowToast task with its own code
 * string.
 */
package am.itsoft.youtomp3.choose_playlist;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;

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

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

public class CreateAndAddToPlaylistFrg extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach; it supplies resources, the task LiveData and the playlist
     * modifiers used below.
     */
    private PrepareActivity context;

    private EditText editText;
    private Button cancel;
    private Button create;

    private Dialog dialog;

    private ArrayList<SongInfo> songsInfo;

    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            this.context = (PrepareActivity) context;
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "49");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Registers once per fragment instance. The activity is the lifecycle owner, so the
            // observer stays attached for the activity's lifetime rather than this dialog's.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "50");
        }
    }

    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                // No message is handled here yet
                switch (taskInfo.liveDataMsg) {
                }
            } catch (Exception ex) {
                EcoApplication.firebaseCrashlytics.recordException(ex);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "51");
            }

        }
    };



    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "52");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog is built before the try block, so it is still returned when wiring the views
        // below throws.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // Opens the soft keyboard as soon as the dialog appears, so the name can be typed right
        // away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setContentView(R.layout.fragment_create_and_add_to_playlist);

        try {
            editText = dialog.findViewById(R.id.createAndAddToPlaylistEditText);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This checks the raw text, so a name of only spaces still enables Create;
                    // prepareToCreatePlaylist then trims it to empty and returns without creating
                    // anything.
                    if (s.length() == 0) {
                        dialog.findViewById(R.id.createAndAddToPlaylistCreate).setEnabled(false);
                        ((Button) dialog.findViewById(R.id.createAndAddToPlaylistCreate)).setTextColor(context.getResources().getColor(R.color.gray));
                    } else {
                        dialog.findViewById(R.id.createAndAddToPlaylistCreate).setEnabled(true);
                        ((Button) dialog.findViewById(R.id.createAndAddToPlaylistCreate)).setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            });

            cancel = dialog.findViewById(R.id.createAndAddToPlaylistCancel);
            create = dialog.findViewById(R.id.createAndAddToPlaylistCreate);

            cancel.setOnClickListener(this);
            create.setOnClickListener(this);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "53");
        }
        return dialog;
    }

    /**
     * Stores the list reference as given; call this before Create is tapped, because
     * prepareToCreatePlaylist reads songsInfo.size().
     */
    public void setTrackInfo(ArrayList<SongInfo> songsInfo) {
        try {
            this.songsInfo = songsInfo;
        }catch (Exception ex){
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "54");
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // The tapped view is disabled here and re-enabled 200 ms later in finally, so repeat
            // taps in that window are ignored, even when handling throws.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.createAndAddToPlaylistCancel:
                    dialog.dismiss();
                    break;
                case R.id.createAndAddToPlaylistCreate:
                    prepareToCreatePlaylist();
                    break;
            }
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "55");
        } finally {
            // A Handler built with no arguments uses the current thread's looper, which for a
            // click is the UI thread.
            new Handler().postDelayed(() -> view.setEnabled(true), 200);
        }
    }

    private void prepareToCreatePlaylist() {
        try {
            String name = editText.getText().toString();
            // Collapses each whitespace run to one space; the next two steps then drop one leading
            // and one trailing space. For example "  Road   Trip " becomes " Road Trip " and then
            // "Road Trip".
            name = name.replaceAll("\\s+", " ");
            if (Character.toString(name.charAt(0)).equals(" ")) {
                name = name.replaceFirst(" ", "");
            }

            if(name.endsWith(" ")){
                name = name.substring(0, name.length()-1);
            }

            // An all-space entry such as "   " becomes " " and then "" above, so it stops here
            // with nothing created.
            if(name.length() == 0)
                return;

            boolean exists = context.modifiers.checkPlaylist(name);
            if (exists) {
                String msg = context.getResources().getString(R.string.toast_playlist_exists) + " " +
                        name + " " + context.getResources().getString(R.string.toast_already_exists);
                // Shows the duplicate message on the field itself and keeps the dialog open so the
                // name can be edited.
                editText.setError(msg);
                return;
            } else {
                context.modifiers.createPlaylist(name);
            }

            // Keeps each track id once, in first-seen order; songs with ids 5, 7, 5 yield [5, 7].
            ArrayList<Integer> trackIds = new ArrayList<>();
            for (int i = 0; i < songsInfo.size(); i++) {
                SongInfo si = songsInfo.get(i);
                if (!trackIds.contains(si.trackId))
                    trackIds.add(si.trackId);
            }
            int[] trackIdArray = new int[trackIds.size()];
            for (int i = 0; i < trackIds.size(); i++) {
                trackIdArray[i] = trackIds.get(i);
            }
            // The lookup is by name and relies on the uniqueness that checkPlaylist enforced
            // above. On -1 the method stops after the playlist is created and leaves the dialog
            // open.
            int playlistId = context.modifiers.getPlaylistId(name);
            if (playlistId == -1)
                return;

            context.modifiers.addTracksToPlaylist(trackIdArray, playlistId, name);
            // Dismissed only after the tracks are added; every earlier return keeps the dialog
            // open.
            dialog.dismiss();

        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "56");
        }
    }
}
