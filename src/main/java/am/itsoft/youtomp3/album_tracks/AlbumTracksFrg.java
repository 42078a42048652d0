/*
 * Shows one album's details and its track list, and offers album-wide and per-track actions:
 * shuffle play, photo choice, playlist and queue adds, sharing, tag editing and deletion. All data
 * comes from the host PrepareActivity: its modifiers supply album info and tracks, and its
 * optionActions carry out the menu actions. setSelectedAlbumId must be called before the fragment
 * resumes. onCreateView then builds the view tree once, and onResume registers the task observer
 * once, sizes the art, and re-reads the album on every resume. Every failure is recorded to
 * Crashlytics and shown as a toast carrying a numeric code that identifies the method.
 */
package am.itsoft.youtomp3.album_tracks;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.interfaces.IBooleanCallback;
import am.itsoft.youtomp3.model.AlbumInfo;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class AlbumTracksFrg extends Fragment implements View.OnClickListener{
    /**
     * Host activity, set by the cast in onAttach; every lookup, action, back press and error toast
     * in this class goes through it.
     */
    private PrepareActivity context;
    private View rootView;
    private LinearLayout backLyt, shuffleLyt, optionLyt, choosePhotoLyt;
    private AlbumTracksRva albumTracksRva;
    private RecyclerView recyclerView;
    private TextView name, artist, tracksCount;
    private Picasso picasso = Picasso.get();
    private Random random;
    /**
     * Album whose data the screen shows; setInfo, both menus, shuffle and delete all read it. If
     * setSelectedAlbumId is not called before the first resume, it keeps the int default of 0.
     */
    private int selectedAlbumId;
    private RelativeLayout photoLyt;
    private ImageView photo, bckPhoto;
    /**
     * Null until the first onResume; that nullness is the flag that limits observer registration
     * and setSizes to one run.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The cast makes attaching to any activity other than PrepareActivity throw here
            // rather than later.
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "9");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The observer is registered only once and bound to the fragment's lifecycle, so it
            // stays active until the screen is removed. Sizes are applied once because rootView is
            // reused.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(this, taskInfoObserver);
                setSizes();
            }
            // Runs on every resume, so returning to this screen re-reads the album info and its
            // track list.
            setInfo();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "10");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is cached for the fragment instance's lifetime. A later onCreateView
        // returns the same views, listeners, adapter and Random instead of rebuilding them.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_album_tracks, container, false);
                backLyt = rootView.findViewById(R.id.albumTracksBackLyt);
                shuffleLyt = rootView.findViewById(R.id.albumTracksShuffleLyt);
                optionLyt = rootView.findViewById(R.id.albumTracksOptionLyt);
                photoLyt = rootView.findViewById(R.id.albumTracksPhotoLyt);
                choosePhotoLyt = rootView.findViewById(R.id.albumTracksChoosePhotoLyt);
                photo = rootView.findViewById(R.id.albumTracksAlbumArt);
                bckPhoto = rootView.findViewById(R.id.albumTracksBckPhoto);
                name = rootView.findViewById(R.id.albumTracksName);
                artist = rootView.findViewById(R.id.albumTracksArtist);
                tracksCount = rootView.findViewById(R.id.albumTracksCount);

                // All four buttons go to onClick, which dispatches on the view id.
                backLyt.setOnClickListener(this);
                shuffleLyt.setOnClickListener(this);
                optionLyt.setOnClickListener(this);
                choosePhotoLyt.setOnClickListener(this);

                // The adapter starts empty; updateInfo fills it once the album is known.
                albumTracksRva = new AlbumTracksRva(context);

                recyclerView = rootView.findViewById(R.id.albumTracksRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(albumTracksRva);

                random = new Random();
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "12");
            }
        }
        return rootView;
    }

    private void setSizes() {
        try {
            int[] screenSize = context.methods.getScreenSize();
            int mrg = context.getResources().getDimensionPixelOffset(R.dimen.album_track_mrg);
            // Two squares with three margins share the width: a first getScreenSize value of 1080
            // and a margin of 30 give (1080 - 90) / 2 = 495 px. The background photo is then 495 *
            // 40 / 100 = 198 px, with integer division truncating both results.
            int width = (screenSize[0] - mrg * 3) / 2;
            int bckPhotoSize = width * 40 / 100;

            // The layout params are changed in place, and the cast requires the parents of
            // photoLyt and bckPhoto to be LinearLayouts; any other parent throws into the catch
            // below.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoLyt.getLayoutParams();
            params.width = width;
            params.height = width;

            params = (LinearLayout.LayoutParams) bckPhoto.getLayoutParams();
            params.width = bckPhotoSize;
            params.height = bckPhotoSize;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "13");
        }
    }
    /**
     * Only stores the id; nothing is loaded until the next onResume or observer event.
     */
    public void setSelectedAlbumId(int id) {
        try {
            selectedAlbumId = id;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "14");
        }
    }
    private void setInfo() {
        try {
            AlbumInfo item = context.modifiers.getAlbumInfo(selectedAlbumId);
            // A lookup whose name is null is treated as no album to show, so the screen schedules
            // a back press instead of drawing an empty page.
            if (item.name == null){
                context.scheduleTask(Enums.LiveDataMsg.OnBackPress, null);
                return;
            }
            updateInfo(item);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "15");
        }
    }

    private void updateInfo(AlbumInfo item){
        try {
            // Unlike setInfo, a nameless album is ignored here without navigating away; the
            // observer's refresh path takes this route.
            if (item.name == null)
                return;
            name.setText(item.name);
            artist.setText(item.artist);
            // Only exactly one track uses the singular string: 1 gives "1 " plus the singular
            // text, while 0 and 5 both take the plural.
            if (item.trackCount == 1)
                tracksCount.setText(item.trackCount + " " + context.getResources().getString(R.string.frg_playlist_song));
            else
                tracksCount.setText(item.trackCount + " " + context.getResources().getString(R.string.frg_playlist_songs));

            // The art is a file path loaded through Picasso; a null or empty path clears the image
            // so stale art does not remain.
            if (item.albumArt != null && !item.albumArt.equals("")) {
                File artFile = new File(item.albumArt);
                picasso.load(artFile).into(photo);
            } else
                photo.setImageDrawable(null);

            // The track list is fetched fresh on each update rather than kept between calls.
            ArrayList<SongInfo> albumTracks = context.modifiers.getAlbumTracks(selectedAlbumId);
            // The adapter's clear and addAll do not notify, so the full-refresh notify must follow
            // them for the list to redraw.
            albumTracksRva.clear();
            albumTracksRva.addAll(albumTracks);
            albumTracksRva.notifyDataSetChanged();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "16");
        }
    }
    /**
     * Per-track menu: the anchor view's tag must hold the row's SongInfo, which AlbumTracksRva
     * sets on each cell's layouts. Each action receives that view so it can read the tag.
     */
    public void prepareOptions(final View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.album_track_option);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Every menu choice first sends the local SHOW_AD broadcast, before the chosen
                    // action runs.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
                    switch (item.getItemId()) {
                        case R.id.albumTrackOptionSetRingtone:
                            context.optionActions.prepareToSetRingtone(view);
                            break;
                        case R.id.albumTrackOptionRingtoneCutter:
                            Toast.makeText(context, context.getResources().getString(R.string.next_release_sections), Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.albumTrackOptionShare:
                            context.optionActions.prepareTrackToShare(view);
                            break;
                        case R.id.albumTrackOptionDelete:
                            context.optionActions.prepareToDeleteTrack(view, Enums.DeleteType.AlbumTracks);
                            break;
                        case R.id.albumTrackOptionDetails:
                            context.optionActions.showTrackDetails(view);
                            break;
                        case R.id.albumTrackOptionAddToPlaylist:
                            context.optionActions.prepareAddToPlaylist(view);
                            break;
                        case R.id.albumTrackOptionTagEditor:
                            context.optionActions.openTrackTagEditor(view);
                            break;
                        case R.id.albumTrackOptionGoArtist:
                            context.optionActions.goToArtist(view, Enums.TracksType.DeviceTrack);
                            break;
                        case R.id.albumTrackOptionAddToPlayingQueue:
                            // Queue adds take a list, so the single tagged track is wrapped in a
                            // one-element list.
                            SongInfo songInfo = (SongInfo) view.getTag();
                            ArrayList<SongInfo> songsInfo = new ArrayList<>();
                            songsInfo.add(songInfo);
                            context.optionActions.prepareToAddToQueue(songsInfo);
                            break;
                    }
                    // Returning true marks the click as consumed, including for ids not matched
                    // above.
                    return true;
                }
            });
            popupMenu.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "17");
        }
    }
    @Override
    public void onClick(final View view) {
        try {
            // The clicked view is disabled at once and re-enabled 200 ms later in finally, even
            // after an exception. Repeated taps inside that window are therefore ignored.
            view.setEnabled(false);
            switch (view.getId()){
                case R.id.albumTracksBackLyt:
                    context.onBackPressed();
                    break;
                case R.id.albumTracksShuffleLyt:
                    prepareToShuffle();
                    break;
                case R.id.albumTracksOptionLyt:
                    prepareMainOptions(view);
                    break;
                case R.id.albumTracksChoosePhotoLyt:
                    // The album id and photo type tell the shared photo picker which entity gets
                    // the image.
                    context.optionActions.prepareToSetPhoto(Enums.ChoosePhotoType.Album, selectedAlbumId);
                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "18");
        }finally {
            // re-enable the clicked view after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }
    private void prepareToShuffle() {
        try {
            ArrayList<SongInfo> albumTracks = context.modifiers.getAlbumTracks(selectedAlbumId);
            // For 12 tracks nextInt(12) picks an index from 0 to 11. An empty album makes
            // nextInt(0) throw IllegalArgumentException, which lands in the catch with code 506.
            SongInfo albumTrack = albumTracks.get(random.nextInt(albumTracks.size()));
            context.onAlbumShuffle(albumTrack);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "506");
        }
    }
    /**
     * Album-wide menu: each action works from selectedAlbumId rather than a single tagged track.
     */
    public void prepareMainOptions(final View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.album_track_main_option);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
                    switch (item.getItemId()) {
                        case R.id.albumTrackMainOptionAddToPlaylist:
                            context.optionActions.prepareAddToPlaylist(selectedAlbumId, Enums.TracksType.AlbumTracks);
                            break;
                        case R.id.albumTrackMainOptionTagEditor:
                            context.optionActions.openAlbumTagEditor(selectedAlbumId);
                            break;
                        case R.id.albumTrackMainOptionDelete:
                            prepareToDelete();
                            break;
                        case R.id.albumTrackMainOptionShare:
                            context.optionActions.prepareTracksToShare(selectedAlbumId, Enums.TracksType.AlbumTracks);
                            break;
                        case R.id.albumTrackMainOptionGoArtist:
                            context.optionActions.goToArtist(selectedAlbumId, Enums.TracksType.AlbumTracks);
                            break;
                        case R.id.albumTrackMainOptionAddToPlayingQueue:
                            // All of the album's current tracks are queued in the order
                            // getAlbumTracks returns them.
                            ArrayList<SongInfo> albumTracks = context.modifiers.getAlbumTracks(selectedAlbumId);
                            context.optionActions.prepareToAddToQueue(albumTracks);
                            break;
                    }
                    return true;
                }
            });
            popupMenu.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "19");
        }
    }
    private void prepareToDelete(){
        try {
            AlbumInfo albumInfo = context.modifiers.getAlbumInfo(selectedAlbumId);
            String albumName = albumInfo.name;
            // The name and track list are taken before the dialog opens, so the deletion acts on
            // this snapshot even if the album changes while the dialog is shown.
            ArrayList<SongInfo> songsInfo = context.modifiers.getAlbumTracks(selectedAlbumId);
            String dialog_title = context.getResources().getString(R.string.dialog_delete_album_title);
            String dialog_text = context.getResources().getString(R.string.dialog_delete_album_text) + " " + albumName + "?";
            context.commonUtility.actionDlg(dialog_title,dialog_text, new IBooleanCallback() {
                @Override
                public void execute(boolean action) {
                    if (action) {
                        // Maps track id to its data path. Two tracks with the same id would keep
                        // only the later path.
                        HashMap<Integer, String> paths = new HashMap<>();
                        for (int i = 0; i < songsInfo.size(); i++) {
                            SongInfo songInfo = songsInfo.get(i);
                            int trackId = songInfo.trackId;
                            String trackData = songInfo.data;
                            paths.put(trackId, trackData);
                        }
                        context.modifiers.deleteDeviceTracks(paths, Enums.DeleteType.AlbumTracks);
                        // Leaves the screen right after the delete request, since the album's
                        // tracks are gone.
                        context.onBackPressed();
                    }
                }
            });
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "20");
        }
    }

    /**
     * Receives the activity's task messages for as long as this fragment's lifecycle allows and
     * refreshes the screen for the messages that concern it.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(@Nullable TaskInfo taskInfo) {
            try {
                AlbumInfo albumInfo;
                // A null taskInfo throws here and is reported with code 11 like any other failure.
                switch (taskInfo.liveDataMsg){
                    case UpdateDeviceTrackList:
                    case AlbumPhotoChanged:
                        // Album info is re-read instead of taken from the message, so the refresh
                        // always reflects the current album data.
                        albumInfo = context.modifiers.getAlbumInfo(selectedAlbumId);
                        updateInfo(albumInfo);
                        break;
                    case TrackDeleted:
                        // Deletions started from other screens carry a different DeleteType and
                        // are ignored here, as they are by an album screen already left.
                        if (taskInfo.data instanceof Enums.DeleteType
                                && ((Enums.DeleteType) taskInfo.data).equals(Enums.DeleteType.AlbumTracks) && isResumed()) {
                            setInfo();
                        }
                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "11");
            }
        }
    };
}
