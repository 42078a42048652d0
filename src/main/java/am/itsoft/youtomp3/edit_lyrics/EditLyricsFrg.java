/*
 * Shows a dialog for editing one track's lyrics, prefilled with the text given to setTrackInfo, so
 * that method must be called before the dialog is created. The OK button saves through the host
 * activity's modifiers, with the call chosen by play type, then refreshes the player fragment's
 * lyrics and dismisses. The search button opens a web search for the track's lyrics in a browser.
 * A text watcher keeps OK disabled while the field is empty. The host must be a PrepareActivity,
 * stored in onAttach and used by every handler, including the crash-report and toast fallback in
 * each catch.
 */
package am.itsoft.youtomp3.edit_lyrics;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.TaskInfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

public class EditLyricsFrg extends DialogFragment implements View.OnClickListener{

    private PrepareActivity context;
    private Dialog dialog;
    private Button search, ok ;
    private EditText editText;
    /**
     * Set only by setTrackInfo; trackId is passed as a string for online and listen-later tracks
     * and must parse as an int for local ones.
     */
    private String trackId, trackName, trackLyrics;
    /**
     * Chooses the save call; a play type other than Online, ListenLater or Local saves nothing.
     */
    private Enums.PlayType playType;
    
    @Override
    public void onAttach(@NonNull Context activity) {

        try {
            super.onAttach(activity);
            context = (PrepareActivity) activity;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "76");
        }
    }

    /**
     * Null until the first onResume, which keeps later resumes from adding the observer again.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // Observed with the activity as lifecycle owner, so the subscription follows the
                // activity rather than this dialog.
                taskInfoChanged.observe(context, taskInfoObserver);
            }
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "77");
        }
    }
    
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {

        try {
            super.onDismiss(dialog);
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "79");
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
        dialog.setContentView(R.layout.fragment_edit_lyrics);
        try {
            editText = dialog.findViewById(R.id.editLyricsEditText);
            editText.addTextChangedListener(new TextWatcher() {

                // OK is enabled with white text only while the field holds text; an empty field
                // disables it and greys it.
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        dialog.findViewById(R.id.editLyricsOk).setEnabled(false);
                        ((Button) dialog.findViewById(R.id.editLyricsOk)).setTextColor(context.getResources().getColor(R.color.gray));
                    }
                    else {
                        dialog.findViewById(R.id.editLyricsOk).setEnabled(true);
                        ((Button) dialog.findViewById(R.id.editLyricsOk)).setTextColor(context.getResources().getColor(R.color.white));
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                public void onTextChanged(CharSequence s, int start, int before, int count) {}

            });
            // The watcher is attached first, so this call fires it and OK starts enabled or
            // disabled to match the existing lyrics; trackLyrics must be non-null or the length
            // call on the next line throws into the catch.
            editText.setText(trackLyrics);
            editText.setSelection(trackLyrics.length());
            editText.clearFocus();
            search = dialog.findViewById(R.id.editLyricsSearch);
            ok = dialog.findViewById(R.id.editLyricsOk);
            search.setOnClickListener(this);
            ok.setOnClickListener(this);

        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "80");
        }

        return dialog;
    }

    /**
     * Only stores the values: onCreateDialog reads trackLyrics, the search reads trackName, and
     * saving reads trackId and playType.
     */
    public void setTrackInfo(String trackId, String trackName, String trackLyrics, Enums.PlayType playType){

        try {
            this.trackId=trackId;
            this.trackName=trackName;
            this.trackLyrics=trackLyrics;
            this.playType=playType;
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "81");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Disabled now and re-enabled 200 ms later in finally, so a double tap cannot save
            // twice or open two searches.
            view.setEnabled(false);
            switch (view.getId()){
                case R.id.editLyricsOk:
                    saveLyrics();
                    // Runs after saveLyrics returns by any path, so the player fragment reloads
                    // lyrics whether they changed, were cleared or stayed the same.
                    context.playerFrg.setLyrics();
                    dialog.dismiss();
                    break;
                case R.id.editLyricsSearch:
                    // Uri.encode makes the query a valid URL parameter; a track named "Song A"
                    // gives q=Song%20A%20lyrics.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q="+Uri.encode(trackName+" lyrics")));
                    startActivity(browserIntent);
                    break;
            }
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "82");
        }finally {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    private void saveLyrics(){
        try {
            String lyrics = editText.getText().toString();
            // The collapsed copy only decides whether the text is blank; the raw text is what gets
            // compared and saved.
            String newLyrics = lyrics.replaceAll("\\s+", " ");
            if (Character.toString(newLyrics.charAt(0)).equals(" ")) newLyrics = newLyrics.replaceFirst(" ", "");
            if (newLyrics.endsWith(" ")) newLyrics = newLyrics.substring(0, newLyrics.length() - 1);
            // The comparison uses the untrimmed text, so only an exact match with the original
            // skips saving.
            if (lyrics.equals(trackLyrics)) {
                dialog.dismiss();
                return;
            }
            // A field holding only spaces and newlines collapses to " " and then to empty, and the
            // track's lyrics are stored as an empty string.
            if (newLyrics.length() == 0) {
                if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) context.modifiers.setTrackLyrics(trackId, "");
                else if (playType.equals(Enums.PlayType.Local)) {
                    // Local tracks use an integer id, so trackId is parsed; a non-numeric id
                    // throws NumberFormatException into the catch.
                    int id = Integer.parseInt(trackId);
                    context.modifiers.setLocalTrackLyrics(id, "");
                }
                dialog.dismiss();
                return;
            }
            // Saves the lyrics as typed, with line breaks and spacing kept, not the collapsed
            // copy.
            if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) context.modifiers.setTrackLyrics(trackId, lyrics);
            else if (playType.equals(Enums.PlayType.Local)) {
                int id = Integer.parseInt(trackId);
                context.modifiers.setLocalTrackLyrics(id, lyrics);
            }
        } catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "83");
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
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "78");
            }
        }
    };
}
