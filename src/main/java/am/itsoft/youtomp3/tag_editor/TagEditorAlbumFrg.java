/*
 * Shows and edits an album's name, genre, year and artwork, and hands the edits to the activity's
 * modifiers on save. The host picks the album with setSelectedAlbumId, which marks the view stale,
 * and the next onResume reloads the fields through setInfo. Artwork changes arrive through
 * photoChoosed and photoDeleted and wait in photoUri and deletePhoto until prepareToSave applies
 * them. Each method catches its own exceptions, reports them to Crashlytics and asks the activity
 * to show a toast with a code string.
 */
package am.itsoft.youtomp3.tag_editor;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.AlbumInfo;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class TagEditorAlbumFrg extends Fragment implements View.OnClickListener {
    private View rootView;
    private PrepareActivity context;

    /**
     * Task stream from the activity; it is non-null once onResume has registered the observer.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    /**
     * Album as loaded by setInfo; its name is later passed to changeAlbumInfo as the name before
     * editing.
     */
    private AlbumInfo selectedAlbumInfo;
    /**
     * Picked artwork waiting for save; it is cleared when a new album is selected or the photo is
     * deleted.
     */
    private Uri photoUri = null;
    private int albumId;

    /**
     * True when the fields must be reloaded on the next onResume; setSelectedAlbumId sets it and
     * setInfo clears it.
     */
    private boolean refresh = true;
    /**
     * Set by photoDeleted so that prepareToSave removes the album art; it is only consulted when
     * no new photo is pending.
     */
    private boolean deletePhoto = false;

    private Picasso picasso = Picasso.get();

    private LinearLayout closeLyt;
    private RelativeLayout photoLyt;
    private ImageView bckPhoto;
    private ImageView photo;
    private LinearLayout choosePhotoLyt;
    private EditText albumName;
    private EditText genre;
    private EditText year;
    private FloatingActionButton floatingActionButton;

    @Override
    public void onAttach(Context context1) {
        try {
            super.onAttach(context1);
            context = (PrepareActivity) context1;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "239");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The observer and the sizing run once per instance, because taskInfoChanged stays
            // non-null afterwards. The observer is bound to the fragment's lifecycle, not the
            // activity's.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(this, taskInfoObserver);

                setSizes();
            }

            if (refresh) setInfo();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "240");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once, and later calls return the same rootView, so the view
        // fields and listeners set here are kept.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_tag_editor_album, container, false);

                closeLyt = rootView.findViewById(R.id.tagEditorAlbumCloseLyt);
                photoLyt = rootView.findViewById(R.id.tagEditorAlbumPhotoLyt);
                bckPhoto = rootView.findViewById(R.id.tagEditorAlbumBckPhoto);
                photo = rootView.findViewById(R.id.tagEditorAlbumAlbumArt);
                choosePhotoLyt = rootView.findViewById(R.id.tagEditorAlbumChoosePhotoLyt);
                albumName = rootView.findViewById(R.id.tagEditorAlbumAlbumName);
                genre = rootView.findViewById(R.id.tagEditorAlbumGenre);
                year = rootView.findViewById(R.id.tagEditorAlbumYear);
                floatingActionButton = rootView.findViewById(R.id.tagEditorAlbumSave);

                closeLyt.setOnClickListener(this);
                floatingActionButton.setOnClickListener(this);
                choosePhotoLyt.setOnClickListener(this);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "242");
            }
        }
        return rootView;
    }

    /**
     * Only records the selection and drops any pending artwork change; the fields reload on the
     * next onResume, not here.
     */
    public void setSelectedAlbumId(int albumId) {
        try {
            refresh = true;
            this.albumId = albumId;
            deletePhoto = false;
            this.photoUri = null;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "243");
        }
    }

    private void setSizes() {
        try {
            // The photo frame is a square of 55% of getScreenSize()[0], and the inner background
            // is 40% of that, with integer division: 1080 gives w = 594 and innerW = 237.
            int w = 55 * context.methods.getScreenSize()[0] / 100;
            int innerW = 40 * w / 100;

            // The layout params are changed in place, and the casts require both views to sit
            // inside a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoLyt.getLayoutParams();
            params.width = w;
            params.height = w;

            params = (LinearLayout.LayoutParams) bckPhoto.getLayoutParams();
            params.width = innerW;
            params.height = innerW;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "244");
        }
    }

    private void setInfo() {
        try {
            // Cleared before loading, so even if loading throws, later resumes do not reload until
            // a new album is selected.
            refresh = false;

            selectedAlbumInfo = context.modifiers.getAlbumInfo(albumId);

            // Artwork is read from a file path, and a null or empty path clears the image instead.
            if (selectedAlbumInfo.albumArt != null && !selectedAlbumInfo.albumArt.equals("")) {
                File file = new File(selectedAlbumInfo.albumArt);
                picasso.load(file).into(photo);
            } else {
                photo.setImageDrawable(null);
            }

            if (selectedAlbumInfo.name != null) {
                albumName.setText(selectedAlbumInfo.name);
            } else {
                albumName.setText("");
            }

            // Genre and year come from the album's first track. When the album has no tracks, both
            // fields keep whatever they showed before.
            ArrayList<SongInfo> infos = context.modifiers.getAlbumTracks(albumId);

            if (infos.size() > 0) {
                SongInfo songInfo = infos.get(0);

                String genre1 = context.modifiers.getTrackGenre(songInfo.data);
                if (genre1 != null && !genre1.equals("")) {
                    genre.setText(genre1);
                } else {
                    genre.setText("");
                }

                if (songInfo.year > 0) {
                    year.setText(String.valueOf(songInfo.year));
                } else {
                    year.setText("");
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "245");
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // The tapped view stays disabled while the click is handled and is re-enabled 200 ms
            // later from finally, even when handling throws. This absorbs repeated taps.
            view.setEnabled(false);

            switch (view.getId()) {
                case R.id.tagEditorAlbumCloseLyt:
                    hideKeyboard();
                    context.onBackPressed();
                    break;
                case R.id.tagEditorAlbumChoosePhotoLyt:
                    context.optionActions.prepareToSetPhoto(Enums.ChoosePhotoType.AlbumTag, albumId);
                    break;
                case R.id.tagEditorAlbumSave:
                    prepareToSave();
                    hideKeyboard();
                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "246");
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    private void prepareToSave() {
        try {
            // A newly picked photo takes precedence over a deletion. photoChoosed and photoDeleted
            // each clear the other's flag, so at most one of them is set.
            if (photoUri != null) {
                String realPath = photoUri.getPath();
                context.methods.changePhoto(Enums.ChoosePhotoType.Album, albumId, realPath);
            } else if (deletePhoto) {
                context.modifiers.deleteAlbumArt(albumId);
            }

            String name = albumName.getText().toString();
            String genre1 = genre.getText().toString();
            String year1 = year.getText().toString();

            context.commonUtility.showProgressDialog();
            context.modifiers.position = 0;

            // The album is read again after the artwork step, so the art path passed on is the one
            // stored at this point rather than the one setInfo loaded.
            AlbumInfo selectedAlbum = context.modifiers.getAlbumInfo(albumId);
            String albumArt = selectedAlbum.albumArt;

            // Receives both the name loaded by setInfo and the edited name, followed by the
            // current art path and the edited genre and year as raw text; the year is not checked
            // for digits here.
            context.modifiers.changeAlbumInfo(albumId, selectedAlbumInfo.name, albumArt, name, genre1, year1);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "247");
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
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "241");
            }
        }
    };

    private void hideKeyboard() {
        try {
            // Closes the soft keyboard using the focused view's window token. When nothing has
            // focus, a new View stands in so there is still a view to ask for a token.
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = context.getCurrentFocus();

            if (v == null) v = new View(context);

            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "248");
        }
    }

    public void photoChoosed(Uri uri) {
        try {
            // Only records and previews the picked image and cancels a pending deletion; nothing
            // is written until save.
            photoUri = uri;
            deletePhoto = false;
            picasso.load(photoUri).into(photo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "249");
        }
    }

    public void photoDeleted() {
        try {
            // Clears the preview, marks the art for removal at save and drops any pending picked
            // photo.
            photo.setImageDrawable(null);
            deletePhoto = true;
            photoUri = null;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "455");
        }
    }
}
