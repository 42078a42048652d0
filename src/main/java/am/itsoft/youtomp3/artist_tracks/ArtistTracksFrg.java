/*
 * Screen for one artist: a header with name, album and track counts, total play time and a photo,
 * a horizontal album strip, and a non-scrolling track list. The caller sets the artist id, and on
 * each resume setInfo reloads everything through the activity's modifiers and refills both
 * adapters. A LiveData observer registered on the first resume reloads the screen on track-list,
 * photo, delete and rename messages, and leaves the screen when the artist is gone. Header buttons
 * and two popup menus hand their work to the activity's optionActions, and every failure is
 * recorded to Crashlytics and turned into a toast task tagged with a short code.
 */
package am.itsoft.youtomp3.artist_tracks;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.AlbumInfo;
import am.itsoft.youtomp3.model.ArtistInfo;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import java.util.Random;

public class ArtistTracksFrg extends Fragment implements View.OnClickListener {

    private PrepareActivity context;
    private View rootView;
    private LinearLayout backLyt, shuffleLyt, optionLyt, choosePhotoLyt;
    private RelativeLayout photoLyt;
    private ImageView photo, bckPhoto;
    private TextView name, albumsCount, tracksCount, totalTime;
    /**
     * Id of the artist shown. Every lookup in this class reads it, and a rename can change it.
     */
    private int selectedArtistId;
    private RecyclerView recyclerView, albumsRecyclerView;
    private ArtistTracksRva artistTracksRva;
    private ArtistAlbumsRva artistAlbumsRva;
    private Picasso picasso;
    private Random random;
    private LiveData<TaskInfo> taskInfoChanged;
    /**
     * Reacts to app-wide task messages while the fragment is at least started. Messages not listed
     * in the switch are ignored.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case UpdateDeviceTrackList:
                    // Both messages refresh the header, albums and tracks in place without the
                    // missing-artist check that setInfo does. updateInfo simply returns if the
                    // name is null.
                    case ArtistPhotoChanged: {
                        ArtistInfo artistInfo = context.modifiers.getArtistInfo(selectedArtistId);
                        updateInfo(artistInfo);
                        break;
                    }
                    case TrackDeleted: {
                        // Reloads only when the delete came from this screen's track list
                        // (DeleteType.ArtistTracks), not for deletes started from other lists.
                        if (taskInfo.data instanceof Enums.DeleteType) {
                            Enums.DeleteType deleteType = (Enums.DeleteType) taskInfo.data;
                            if (deleteType.equals(Enums.DeleteType.ArtistTracks)) {
                                setInfo();
                            }
                        }
                        break;
                    }
                    case ArtistRenamed: {
                        // The payload is expected as { old artist id as Integer, new name as
                        // String }. Renames of other artists are ignored.
                        if (taskInfo.data instanceof Object[]) {
                            Object[] params = (Object[]) taskInfo.data;

                            int id = (int) params[0];
                            if (id != selectedArtistId) {
                                return;
                            }

                            String newName = (String) params[1];
                            // The artist is looked up again by its new name because the id can
                            // change. A result of -1 is treated as no such artist, and the screen
                            // is left.
                            int artistId = context.modifiers.getArtistId(newName);
                            if (artistId == -1) {
                                context.onBackPressed();
                            } else {
                                selectedArtistId = artistId;
                                setInfo();
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure while handling a message is recorded and shown as a toast task
                // instead of escaping the observer.
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "23");
            }
        }
    };


    public ArtistTracksFrg() {
        this.picasso = Picasso.get();
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The host must be a PrepareActivity: modifiers, methods, optionActions and
            // artistsPhoto are all read from it.
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "21");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // taskInfoChanged works as a first-run flag, so the observer is registered and sizes
            // are set once per fragment instance. The observer is tied to the fragment's
            // lifecycle, so a screen already left no longer reacts.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(this, taskInfoObserver);
                setSizes();
            }
            // Runs on every resume, so changes made while the screen was hidden show up when the
            // user returns.
            setInfo();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "22");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the fragment's view is recreated, so
        // views, listeners and adapters are set up once per fragment instance.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_artist_tracks, container, false);

                backLyt = rootView.findViewById(R.id.artistTracksBackLyt);
                shuffleLyt = rootView.findViewById(R.id.artistTracksShuffleLyt);
                optionLyt = rootView.findViewById(R.id.artistTracksOptionLyt);
                photoLyt = rootView.findViewById(R.id.artistTracksPhotoLyt);
                choosePhotoLyt = rootView.findViewById(R.id.artistTracksChoosePhotoLyt);
                photo = rootView.findViewById(R.id.artistTracksAlbumArt);
                bckPhoto = rootView.findViewById(R.id.artistTracksBckPhoto);
                name = rootView.findViewById(R.id.artistTracksName);
                albumsCount = rootView.findViewById(R.id.artistTracksAlbumsCount);
                tracksCount = rootView.findViewById(R.id.artistTracksTracksCount);
                totalTime = rootView.findViewById(R.id.artistTracksTotalTime);

                backLyt.setOnClickListener(this);
                shuffleLyt.setOnClickListener(this);
                optionLyt.setOnClickListener(this);
                choosePhotoLyt.setOnClickListener(this);

                artistTracksRva = new ArtistTracksRva(context);
                recyclerView = rootView.findViewById(R.id.artistTracksRecyclerView);
                // The track list's layout manager refuses vertical scrolling, so this RecyclerView
                // never scrolls its rows by itself.
                recyclerView.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                recyclerView.setAdapter(artistTracksRva);

                artistAlbumsRva = new ArtistAlbumsRva(context);
                albumsRecyclerView = rootView.findViewById(R.id.artistTracksAlbumsRecyclerView);
                // Albums are laid out as a horizontal strip.
                albumsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                albumsRecyclerView.setAdapter(artistAlbumsRva);

                random = new Random();
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "24");
            }
        }
        return rootView;
    }

    private void setSizes() {
        try {
            // Index 0 of getScreenSize is used as the screen width.
            int screenWidth = context.methods.getScreenSize()[0];

            // Three margins are taken off the width and the rest is halved. For example, width
            // 1080 and a margin of 16 px give mrg 48, photoSize (1080 - 48) / 2 = 516,
            // bckPhotoSize 206 and albumCellSize 387, all truncated by integer division.
            int mrg = context.getResources().getDimensionPixelOffset(R.dimen.album_track_mrg) * 3;
            int photoSize = (screenWidth - mrg) / 2;
            int bckPhotoSize = photoSize * 40 / 100;
            int albumCellSize = photoSize * 75 / 100;

            LinearLayout.LayoutParams photoLytLp = (LinearLayout.LayoutParams) photoLyt.getLayoutParams();
            photoLytLp.width = photoSize;
            photoLytLp.height = photoSize;

            LinearLayout.LayoutParams bckPhotoLp = (LinearLayout.LayoutParams) bckPhoto.getLayoutParams();
            bckPhotoLp.width = bckPhotoSize;
            bckPhotoLp.height = bckPhotoSize;

            // Must happen before the album adapter builds any holder, because holders read these
            // sizes only when they are created. Here it runs before the first setInfo adds any
            // albums.
            artistAlbumsRva.setSize(albumCellSize, albumCellSize);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "25");
        }
    }

    /**
     * Call before the fragment resumes. Otherwise the first setInfo loads artist id 0, the field's
     * default.
     */
    public void setSelectedArtistId(int artistId) {
        try {
            this.selectedArtistId = artistId;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "26");
        }
    }

    private void setInfo() {
        try {
            ArtistInfo artistInfo = context.modifiers.getArtistInfo(selectedArtistId);
            // A null name means no artist was found for the id. Leaving the screen is scheduled as
            // a task rather than done at once.
            if (artistInfo.name == null) {
                context.scheduleTask(Enums.LiveDataMsg.OnBackPress, null);
                return;
            }
            updateInfo(artistInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "27");
        }
    }

    private void updateInfo(ArtistInfo artistInfo) {
        try {
            if (artistInfo.name == null) {
                return;
            }

            name.setText(artistInfo.name);

            // Picks the plural form: exactly 1 uses the singular string, 2 to 4 use the 2_5
            // string, and 0, 5 or more (and any negative value) use the general plural. For
            // example, 3 gives "3 " followed by the 2_5 string.
            if (artistInfo.albumCount == 1) {
                albumsCount.setText(artistInfo.albumCount + " " + context.getResources().getString(R.string.frg_artist_album));
            } else if (artistInfo.albumCount > 1 && artistInfo.albumCount < 5) {
                albumsCount.setText(artistInfo.albumCount + " " + context.getResources().getString(R.string.frg_artist_albums_2_5));
            } else {
                albumsCount.setText(artistInfo.albumCount + " " + context.getResources().getString(R.string.frg_artist_albums));
            }

            if (artistInfo.trackCount == 1) {
                tracksCount.setText(artistInfo.trackCount + " " + context.getResources().getString(R.string.frg_playlist_song));
            } else {
                tracksCount.setText(artistInfo.trackCount + " " + context.getResources().getString(R.string.frg_playlist_songs));
            }

            // The album strip is replaced wholesale, and notifyDataSetChanged redraws every cell.
            ArrayList<AlbumInfo> artistAlbumsInfo = context.modifiers.getArtistAlbums(selectedArtistId);
            artistAlbumsRva.clear();
            artistAlbumsRva.addAll(artistAlbumsInfo);
            artistAlbumsRva.notifyDataSetChanged();

            // A photo stored for this artist in artistsPhoto takes priority. Otherwise the first
            // album with a non-empty art path is used.
            if (!context.artistsPhoto.containsKey(selectedArtistId)) {
                for (int i = 0; i < artistAlbumsInfo.size(); i++) {
                    AlbumInfo albumInfo = artistAlbumsInfo.get(i);
                    if (albumInfo.albumArt != null && !albumInfo.albumArt.equals("")) {
                        File imageFile = new File(albumInfo.albumArt);
                        Uri photoUri = Uri.fromFile(imageFile);
                        picasso.load(photoUri).into(photo);
                        break;
                    } else if (i == artistAlbumsInfo.size() - 1) {
                        photo.setImageDrawable(null);
                    }
                }
            } else {
                String photoPath = context.artistsPhoto.get(selectedArtistId);
                picasso.load(new File(photoPath)).into(photo);
            }

            // Track durations are summed in a long and divided by 1000 before conversion, so they
            // are treated as milliseconds. For example, three tracks of 200000 give 600000 and 600
            // seconds, with any remainder dropped.
            long duration=0;
            ArrayList<SongInfo> artistTracksInfo = context.modifiers.getArtistTracks(selectedArtistId);
            for (int i = 0; i < artistTracksInfo.size(); i++) {
                SongInfo songInfo=artistTracksInfo.get(i);
                duration+=songInfo.duration;
            }

            totalTime.setText(context.methods.convertSecondsToHours(duration / 1000));

            artistTracksRva.clear();
            artistTracksRva.addAll(artistTracksInfo);
            artistTracksRva.notifyDataSetChanged();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "28");
        }
    }

    /**
     * Per-track popup. The anchor view's tag must be the row's SongInfo, as ArtistTracksRva sets
     * on each row's option and main layouts, for the add-to-queue cast to work. The other actions
     * get the view itself.
     */
    public void prepareOptions(final View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.artist_track_option);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The SHOW_AD local broadcast is sent on every item click before the action
                    // runs.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
                    switch (item.getItemId()) {
                        case R.id.artistTrackOptionAddToPlayingQueue: {
                            SongInfo songInfo = (SongInfo) view.getTag();
                            ArrayList<SongInfo> songsInfo = new ArrayList<>();
                            songsInfo.add(songInfo);
                            context.optionActions.prepareToAddToQueue(songsInfo);
                            break;
                        }
                        case R.id.artistTrackOptionAddToPlaylist:
                            context.optionActions.prepareAddToPlaylist(view);
                            break;
                        case R.id.artistTrackOptionGoAlbum:
                            context.optionActions.goToAlbum(view);
                            break;
                        case R.id.artistTrackOptionDelete:
                            context.optionActions.prepareToDeleteTrack(view, Enums.DeleteType.ArtistTracks);
                            break;
                        case R.id.artistTrackOptionShare:
                            context.optionActions.prepareTrackToShare(view);
                            break;
                        case R.id.artistTrackOptionSetRingtone:
                            context.optionActions.prepareToSetRingtone(view);
                            break;
                        case R.id.artistTrackOptionRingtoneCutter:
                            // This item only shows a toast and starts no action.
                            Toast.makeText(context, context.getResources().getString(R.string.next_release_sections), Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.artistTrackOptionTagEditor:
                            context.optionActions.openTrackTagEditor(view);
                            break;
                        case R.id.artistTrackOptionDetails:
                            context.optionActions.showTrackDetails(view);
                            break;
                    }
                    // Returning true marks every item click as handled.
                    return true;
                }
            });

            popupMenu.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "29");
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // The view is disabled for the click and re-enabled 200 ms later in finally, even if
            // the action throws, which blocks quick repeated taps.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.artistTracksBackLyt:
                    context.onBackPressed();
                    break;
                case R.id.artistTracksShuffleLyt:
                    prepareToShuffle();
                    break;
                case R.id.artistTracksOptionLyt:
                    prepareMainOptions(view);
                    break;
                case R.id.artistTracksChoosePhotoLyt:
                    // The photo button and the menu's set-image item make the same call.
                    context.optionActions.prepareToSetPhoto(Enums.ChoosePhotoType.Artist, selectedArtistId);
                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "30");
        } finally {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    private void prepareToShuffle() {
        try {
            // A fresh track list is read from the model, not the one shown in the adapter. With no
            // tracks, nextInt(0) throws IllegalArgumentException, which the catch records and
            // turns into a toast task.
            ArrayList<SongInfo> songsInfo = context.modifiers.getArtistTracks(selectedArtistId);
            SongInfo songInfo = songsInfo.get(random.nextInt(songsInfo.size()));
            context.onArtistShuffle(songInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "507");
        }
    }

    /**
     * Popup for actions on the whole artist. Each action takes selectedArtistId, and the
     * add-to-queue item takes the artist's full track list.
     */
    public void prepareMainOptions(final View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.artist_track_main_option);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
                    switch (item.getItemId()) {
                        case R.id.artistTrackMainOptionAddToPlayingQueue: {
                            ArrayList<SongInfo> songsInfo = context.modifiers.getArtistTracks(selectedArtistId);
                            context.optionActions.prepareToAddToQueue(songsInfo);
                            break;
                        }
                        case R.id.artistTrackMainOptionAddToPlaylist:
                            context.optionActions.prepareAddToPlaylist(selectedArtistId, Enums.TracksType.ArtistTracks);
                            break;
                        case R.id.artistTrackMainOptionRename:
                            context.optionActions.prepareToRenameArtist(selectedArtistId);
                            break;
                        case R.id.artistTrackMainOptionShare:
                            context.optionActions.prepareTracksToShare(selectedArtistId, Enums.TracksType.ArtistTracks);
                            break;
                        case R.id.artistTrackMainOptionSetArtistImage:
                            context.optionActions.prepareToSetPhoto(Enums.ChoosePhotoType.Artist, selectedArtistId);
                            break;
                        case R.id.artistTrackMainOptionResetArtistImage:
                            context.optionActions.prepareToResetPhoto(Enums.ChoosePhotoType.Artist, selectedArtistId);
                            break;
                    }
                    return true;
                }
            });

            popupMenu.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "31");
        }
    }
}
