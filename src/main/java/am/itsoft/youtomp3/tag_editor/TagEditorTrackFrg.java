/*
 * Shows and edits one track's title, album, artist, genre, year and locally stored lyrics, and
 * passes the edits to the activity's modifiers on save. setSelectedTrackId records the track and
 * marks the view stale, and the next onResume reloads the fields through setInfo, which also keeps
 * the loaded track and lyrics. Saving writes the lyrics first through saveLyrics, then the tags,
 * which are addressed by the track's file path. Each method catches its own exceptions, reports
 * them to Crashlytics and asks the activity to show a toast with a code string.
 */
package am.itsoft.youtomp3.tag_editor;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TagEditorTrackFrg extends Fragment implements View.OnClickListener {
    private View rootView;
    private PrepareActivity context;

    private LiveData<TaskInfo> taskInfoChanged;

    /**
     * Set by setInfo; while it is null, the save button does nothing.
     */
    private SongInfo selectedSongInfo;
    private int trackId;

    /**
     * True when the fields must be reloaded on the next onResume; setSelectedTrackId sets it and
     * setInfo clears it.
     */
    private boolean refresh = true;
    /**
     * Lyrics as loaded by setInfo; saveLyrics compares the editor text with them to skip unchanged
     * lyrics.
     */
    private String trackLyrics;

    private LinearLayout closeLyt;
    private EditText trackName;
    private EditText albumName;
    private EditText artistName;
    private EditText genre;
    private EditText year;
    private EditText lyricsEditTxt;
    private FloatingActionButton floatingActionButton;

    @Override
    public void onAttach(Context context1) {
        try {
            super.onAttach(context1);
            context = (PrepareActivity) context1;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "250");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Registered once per instance, bound to this fragment's lifecycle.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(this, taskInfoObserver);
            }

            if (refresh) setInfo();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "251");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once, and later calls return the same rootView with its
        // listeners and view fields intact.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_tag_editor_track, container, false);

                closeLyt = rootView.findViewById(R.id.tagEditorTrackCloseLyt);
                trackName = rootView.findViewById(R.id.tagEditorTrackName);
                albumName = rootView.findViewById(R.id.tagEditorTrackAlbumName);
                artistName = rootView.findViewById(R.id.tagEditorTrackArtistName);
                genre = rootView.findViewById(R.id.tagEditorTrackGenre);
                year = rootView.findViewById(R.id.tagEditorTrackYear);
                lyricsEditTxt = rootView.findViewById(R.id.tagEditorTrackLyrics);
                floatingActionButton = rootView.findViewById(R.id.tagEditorTrackSave);

                closeLyt.setOnClickListener(this);
                floatingActionButton.setOnClickListener(this);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "253");
            }
        }
        return rootView;
    }

    /**
     * Also clears the remembered lyrics; setInfo refills them on the next onResume.
     */
    public void setSelectedTrackId(int trackId) {
        try {
            refresh = true;
            this.trackId = trackId;
            trackLyrics = "";
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "254");
        }
    }

    private void setInfo() {
        try {
            // Cleared before loading, so a failure below does not make every later resume try
            // again.
            refresh = false;

            SongInfo selectedTrack = context.modifiers.getTrackInfo(trackId);
            // The genre is looked up from the track's file path rather than read from the
            // SongInfo.
            String trackGenre = context.modifiers.getTrackGenre(selectedTrack.data);
            selectedSongInfo = selectedTrack;

            // The placeholder "<unknown>" for title and artist is shown as an empty field, but the
            // album name gets no such check.
            if (selectedTrack.title != null && !selectedTrack.title.equals("<unknown>")) {
                trackName.setText(selectedTrack.title);
            } else {
                trackName.setText("");
            }

            if (selectedTrack.album != null) {
                albumName.setText(selectedTrack.album);
            } else {
                albumName.setText("");
            }

            if (selectedTrack.artist != null && !selectedTrack.artist.equals("<unknown>")) {
                artistName.setText(selectedTrack.artist);
            } else {
                artistName.setText("");
            }

            if (trackGenre != null && !trackGenre.equals("")) {
                genre.setText(trackGenre);
            } else {
                genre.setText("");
            }

            if (selectedTrack.year > 0) {
                year.setText(String.valueOf(selectedTrack.year));
            } else {
                year.setText("");
            }

            // Lyrics are kept in trackLyrics as loaded, so that saveLyrics can tell whether the
            // user edited them.
            trackLyrics = context.modifiers.getLocalTrackLyrics(trackId);
            lyricsEditTxt.setText(trackLyrics);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "255");
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            view.setEnabled(false);

            switch (view.getId()) {
                case R.id.tagEditorTrackCloseLyt:
                    hideKeyboard();
                    context.onBackPressed();
                    break;
                case R.id.tagEditorTrackSave:
                    // Saving only works after setInfo has loaded a track. The lyrics are written
                    // before the tag change, and the tags are addressed by the file path in data,
                    // not by trackId.
                    if (selectedSongInfo != null) {
                        hideKeyboard();

                        saveLyrics();

                        String realPath = selectedSongInfo.data;
                        String name = trackName.getText().toString();
                        String artist = artistName.getText().toString();
                        String album = albumName.getText().toString();
                        String genre1 = genre.getText().toString();
                        String year1 = year.getText().toString();

                        context.modifiers.changeTrackInfo(realPath, name, artist, album, genre1, year1);
                    }
                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "256");
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    private void saveLyrics() {
        try {
            String lyrics;
            lyrics = lyricsEditTxt.getText().toString();

            // An empty editor clears the stored lyrics at once, without the unchanged check and
            // without a LyricsUpdate task.
            if (lyrics.length() == 0) {
                context.modifiers.setLocalTrackLyrics(trackId, "");
            } else {
                // The text is normalised only to detect whitespace-only input. Runs of whitespace
                // become one space, and one leading and one trailing space are removed, so " a\n b
                // " becomes "a b" and " \n " becomes empty.
                lyrics = lyrics.replaceAll("\\s+", " ");
                if (Character.toString(lyrics.charAt(0)).equals(" ")) {
                    lyrics = lyrics.replaceFirst(" ", "");
                }
                if (lyrics.endsWith(" ")) {
                    lyrics = lyrics.substring(0, lyrics.length() - 1);
                }

                // Compares the raw editor text, not the normalised one, with the loaded lyrics. If
                // they are equal, nothing is stored and no update is announced.
                if (lyricsEditTxt.getText().toString().equals(trackLyrics)) return;

                // Whitespace-only text is stored as empty; otherwise the editor text is stored as
                // typed.
                if (lyrics.length() == 0) {
                    context.modifiers.setLocalTrackLyrics(trackId, "");
                } else {
                    context.modifiers.setLocalTrackLyrics(trackId, lyricsEditTxt.getText().toString());
                }

                // Announces through the activity's task stream that the lyrics of this track id
                // changed.
                context.scheduleTask(Enums.LiveDataMsg.LyricsUpdate, trackId);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "493");
        }
    }

    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                // Every message reaches the default branch, so no message changes this fragment.
                switch (taskInfo.liveDataMsg) {
                    default:
                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "252");
            }
        }
    };

    private void hideKeyboard() {
        try {
            // Closes the soft keyboard using the focused view's window token, and falls back to a
            // new View when nothing has focus.
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // check if no view has focus:

            View v = context.getCurrentFocus();

            if (v == null) v = new View(context);

            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "257");
        }
    }
}
