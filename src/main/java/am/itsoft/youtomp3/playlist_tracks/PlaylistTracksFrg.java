/*
 * Shows one playlist's tracks with its title, song count and total play time, and passes the
 * screen's buttons and popup menu choices on to the hosting PrepareActivity. The host calls
 * setInfo with the playlist id. On each resume the fragment registers a LiveData observer the
 * first time, then calls preparePlaylistInfo, which reads the playlist through context.modifiers,
 * fills the header views and refills PlaylistTracksRva. Observer messages about renames, additions
 * and removals run the same reload, so the header and list follow changes made through the option
 * menus. Most methods catch their own exceptions, report them to Crashlytics and ask the activity
 * to show a toast with a fixed code.
 */
package am.itsoft.youtomp3.playlist_tracks;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.PlaylistInfo;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Implements OnClickListener itself so that one onClick serves all five header buttons wired in
 * onCreateView.
 */
public class PlaylistTracksFrg extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the host; other members use it for data lookups (modifiers),
     * actions (optionActions) and error toasts, so the fragment only works inside a
     * PrepareActivity.
     */
    private PrepareActivity context;

    /**
     * Kept across onCreateView calls so the inflated hierarchy, its listeners and the adapter are
     * built once per fragment instance.
     */
    private View rootView;
    private PlaylistTracksRva playlistTracksRva;

    //layouts
    private LinearLayout backLyt, optionLyt, addLyt, addToQueueLyt, addSongsLyt, infoLyt, emptyLyt;

    //views
    private TextView name, count, duration;
    private RecyclerView recyclerView;

    //value
    private int playlistId;

    /**
     * Stays null until the first onResume; the null check there is what keeps the observer from
     * being added a second time.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    /**
     * Reloads on messages about playlist contents or names. Messages are not filtered by playlist
     * id, so a change to any playlist reloads this one. TrackDeleted only triggers a reload when
     * its data is DeleteType.PlaylistTracks, the type this fragment's own delete option passes;
     * deletions reported with another type or with other data are ignored here.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case PlaylistTrackDeleted:
                    case PlaylistRenamed:
                    case AddedToPlaylist:
                        preparePlaylistInfo();
                        break;
                    case TrackDeleted:
                        if (taskInfo.data instanceof Enums.DeleteType) {
                            if (((Enums.DeleteType) taskInfo.data).equals(Enums.DeleteType.PlaylistTracks)) {
                                preparePlaylistInfo();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "149");
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // Stored before onCreateView and onResume run, both of which depend on it.
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "147");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Registers only once because onResume runs on every return to this screen. The owner
            // is this fragment, so updates keep arriving while another screen covers it and stop
            // when it is removed.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(this, taskInfoObserver);
            }
            // Runs on every resume, so changes made while another screen was on top appear when
            // the user returns.
            preparePlaylistInfo();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "148");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view when the fragment's view is requested again, for example when it
        // comes back from the back stack, so the views and the adapter are not rebuilt.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_playlist_tracks, container, false);

                //init layouts

                backLyt = rootView.findViewById(R.id.playlistTracksBackLyt);
                optionLyt = rootView.findViewById(R.id.playingQueueOptionsLyt);
                addLyt = rootView.findViewById(R.id.playlistTracksAddLyt);
                addToQueueLyt = rootView.findViewById(R.id.playlistTracksAddToQueueLyt);
                addSongsLyt = rootView.findViewById(R.id.playlistTracksAddSongsLyt);
                infoLyt = rootView.findViewById(R.id.playlistTracksInfoLyt);
                name = rootView.findViewById(R.id.playlistTracksName);
                emptyLyt = rootView.findViewById(R.id.playlistTracksEmptyLyt);
                count = rootView.findViewById(R.id.playlistTracksCount);
                duration = rootView.findViewById(R.id.playlistTracksDuration);

                backLyt.setOnClickListener(this);
                optionLyt.setOnClickListener(this);
                addLyt.setOnClickListener(this);
                addToQueueLyt.setOnClickListener(this);
                addSongsLyt.setOnClickListener(this);

                // The adapter starts empty; preparePlaylistInfo fills it on resume.
                playlistTracksRva = new PlaylistTracksRva(context);
                recyclerView = rootView.findViewById(R.id.playlistTracksRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(playlistTracksRva);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "150");
            }
        }
        return rootView;
    }

    /**
     * Must be called before the fragment resumes: preparePlaylistInfo and both menus read
     * playlistId, which is 0 until it is set.
     */
    public void setInfo(int playlistId) {
        try {
            this.playlistId = playlistId;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "151");
        }
    }

    /**
     * Rebuilds the header and the list from storage. The name and the tracks both come through
     * context.modifiers; History uses getHistoryTracks and every other playlist uses
     * getPlaylistTracks.
     */
    private void preparePlaylistInfo() {
        try {
            boolean permission = true;

            // Below API 23 permissions are granted at install time, so only newer versions need
            // the runtime check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permission = false;
                }
            }
            // Without storage permission the empty layout is shown and the method returns before
            // any query, leaving the adapter with whatever it already held.
            if (!permission) {
                emptyLyt.setVisibility(View.VISIBLE);
                infoLyt.setVisibility(View.GONE);
                return;
            }

            String name_ = context.modifiers.getPlaylistName(playlistId);

            // The names "Favorites", "History" and "Most played" are matched exactly and shown
            // with localized titles. Favorites shows both add buttons; History and Most played
            // hide them.
            if (name_.equals("Favorites")) {
                this.name.setText(context.getResources().getString(R.string.frg_playlists_favorites));
                addLyt.setVisibility(View.VISIBLE);
                addSongsLyt.setVisibility(View.VISIBLE);
            } else if (name_.equals("History")) {
                this.name.setText(context.getResources().getString(R.string.frg_playlists_history));
                addLyt.setVisibility(View.GONE);
                addSongsLyt.setVisibility(View.GONE);
            } else if (name_.equals("Most played")) {
                this.name.setText(context.getResources().getString(R.string.frg_playlists_most_played));
                addLyt.setVisibility(View.GONE);
                addSongsLyt.setVisibility(View.GONE);
            } else {
                // Any other name is shown as stored and shows the add-songs button.
                this.name.setText(name_);
                addSongsLyt.setVisibility(View.VISIBLE);
            }

            ArrayList<SongInfo> songsInfo;
            // History reads its tracks with a separate query; every other name, special or not,
            // uses getPlaylistTracks.
            if (name_.equals("History")) {
                songsInfo = context.modifiers.getHistoryTracks(playlistId);
            } else {
                songsInfo = context.modifiers.getPlaylistTracks(playlistId);
            }

            //set visibility of empty layout
            if (songsInfo.size() == 0) {
                emptyLyt.setVisibility(View.VISIBLE);
                infoLyt.setVisibility(View.GONE);
            } else {
                emptyLyt.setVisibility(View.GONE);
                infoLyt.setVisibility(View.VISIBLE);
            }

            //count
            if (songsInfo.size() == 1) {
                // The singular string is used only for exactly one song; zero and more than one
                // both use the plural resource.
                this.count.setText(songsInfo.size() + " " + context.getResources().getString(R.string.frg_playlist_track_song));
            } else {
                this.count.setText(songsInfo.size() + " " + context.getResources().getString(R.string.frg_playlist_track_songs));
            }

            //duration
            long playDuration = 0;
            // Each duration is turned into whole seconds by integer division by 1000 before it is
            // added, so fractions are dropped per song: 61500 and 30900 give 61 + 30 = 91, not 92.
            // An empty list gives 0.
            for (int i = 0; i < songsInfo.size(); i++) {
                playDuration = playDuration + (songsInfo.get(i).duration / 1000);
            }

            String timeString = context.methods.convertSecondsToHours(playDuration);
            this.duration.setText(timeString);

            //prepare songs
            playlistTracksRva.clear();
            // clear followed by addAll replaces the adapter's list; notifyDataSetChanged is needed
            // because neither adapter method notifies on its own.
            playlistTracksRva.addAll(songsInfo);
            playlistTracksRva.notifyDataSetChanged();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "152");
        }
    }

    /**
     * Popup for one track row. The view is the row control whose tag the adapter set to its
     * SongInfo, and most actions receive that view. History and Most played get a different menu
     * resource; item ids missing from the shown menu are never delivered.
     */
    public void prepareOptions(final View view) {
        try {
            PopupMenu popup = new PopupMenu(context, view);
            String name_ = context.modifiers.getPlaylistName(playlistId);
            if (name_.equals("History") || name_.equals("Most played")) {
                popup.inflate(R.menu.history_most_played_track_option);
            } else {
                popup.inflate(R.menu.playlist_track_option);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Every choice first sends the SHOW_AD local broadcast and then runs its
                    // action; returning true marks the click as handled.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
                    switch (item.getItemId()) {
                        case R.id.playlistTrackOptionDetails:
                            context.optionActions.showTrackDetails(view);
                            break;
                        case R.id.playlistTrackOptionAddToPlaylist:
                            context.optionActions.prepareAddToPlaylist(view);
                            break;
                        case R.id.playlistTrackOptionRemoveFromPlaylist:
                            // Removing a track also needs the playlist id, not just the row view.
                            context.optionActions.prepareToRemoveTrackFromPlaylist(view, playlistId);
                            break;
                        case R.id.playlistTrackOptionAddToPlayingQueue:
                            // The single track goes into a one-element list because
                            // prepareToAddToQueue takes a list, the same call onClick uses to
                            // queue the whole playlist.
                            SongInfo songInfo = (SongInfo) view.getTag();
                            ArrayList<SongInfo> songsInfo = new ArrayList<>();
                            songsInfo.add(songInfo);
                            context.optionActions.prepareToAddToQueue(songsInfo);
                            break;
                        case R.id.playlistTrackOptionSetRingtone:
                            context.optionActions.prepareToSetRingtone(view);
                            break;
                        case R.id.playlistTrackOptionShare:
                            context.optionActions.prepareTrackToShare(view);
                            break;
                        case R.id.playlistTrackOptionGoAlbum:
                            context.optionActions.goToAlbum(view);
                            break;
                        case R.id.playlistTrackOptionGoArtist:
                            context.optionActions.goToArtist(view, Enums.TracksType.DeviceTrack);
                            break;
                        case R.id.playlistTrackOptionDelete:
                            // The type passed here is the one taskInfoObserver checks for on
                            // TrackDeleted.
                            context.optionActions.prepareToDeleteTrack(view, Enums.DeleteType.PlaylistTracks);
                            break;
                        case R.id.playlistTrackOptionTagEditor:
                            context.optionActions.openTrackTagEditor(view);
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "153");
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // The tapped view is disabled while the action runs and re-enabled 200 ms later from
            // finally, so a quick double tap does not fire the action twice, and the view comes
            // back even if the action throws.
            view.setEnabled(false);

            switch (view.getId()) {
                case R.id.playlistTracksBackLyt:
                    context.onBackPressed();
                    break;
                case R.id.playingQueueOptionsLyt:
                    prepareMainOptions(view);
                    break;
                case R.id.playlistTracksAddLyt:
                case R.id.playlistTracksAddSongsLyt:
                    // Both add buttons open the same track chooser, keyed by this playlist's id.
                    context.commitFragment("choose_tracks", playlistId);
                    break;
                case R.id.playlistTracksAddToQueueLyt:
                    // The whole playlist is queued with the query that shows it: History has its own.
                    ArrayList<SongInfo> songInfo = context.getPlaylistSongs(playlistId);
                    context.optionActions.prepareToAddToQueue(songInfo);
                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "154");
        } finally {
            // Handler() binds to the current thread's looper; onClick runs on the main thread, so
            // the re-enable also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    /**
     * Popup for the whole playlist. Favorites, History and Most played use a separate menu
     * resource from user playlists; item ids absent from the shown menu are never delivered.
     */
    public void prepareMainOptions(final View view) {
        try {
            PopupMenu popup = new PopupMenu(context, view);
            // Final so that the menu listener can capture it for the Play action.
            final String name_ = context.modifiers.getPlaylistName(playlistId);
            if (name_.equals("Favorites") || name_.equals("History") || name_.equals("Most played")) {
                popup.inflate(R.menu.playlist_track_main_special_option);
            } else {
                popup.inflate(R.menu.playlist_track_main_option);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
                    switch (item.getItemId()) {
                        case R.id.playlistTrackMainOptionAddToPlaylist:
                            context.optionActions.prepareAddToPlaylist(playlistId, Enums.TracksType.PlaylistTracks);
                            break;
                        case R.id.playlistTrackMainOptionPlay:
                            // onPlaylistPlay takes a view, so the playlist id and name travel on
                            // the anchor view's tag, replacing any tag it held before.
                            PlaylistInfo playlistInfo = new PlaylistInfo();
                            playlistInfo.id = playlistId;
                            playlistInfo.name = name_;
                            view.setTag(playlistInfo);
                            context.onPlaylistPlay(view);
                            break;
                        case R.id.playlistTrackMainOptionShare:
                            context.optionActions.prepareTracksToShare(playlistId, Enums.TracksType.PlaylistTracks);
                            break;
                        case R.id.playlistTrackMainOptionRename:
                            context.optionActions.prepareToRenamePlaylist(playlistId);
                            break;
                        case R.id.playlistTrackMainOptionChangeCover:
                            context.optionActions.prepareToSetPhoto(Enums.ChoosePhotoType.Playlist, playlistId);
                            break;
                        case R.id.playlistTrackMainOptionDelete:
                            context.optionActions.prepareToDeletePlaylist(playlistId);
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "155");
        }
    }
}
