/*
 * Shows artists as a single-column list inside a PrepareActivity host, and reloads them when the
 * host's task LiveData reports a relevant change. onAttach stores the host and onCreateView builds
 * the layout and adapter once. The first onResume subscribes to the LiveData and loads the list;
 * later resumes do nothing. Artist rows come from the host's modifiers. The popup from
 * prepareOptions forwards each action to the host, using the ArtistInfo held in the clicked view's
 * tag. Each method catches its own exceptions, records them to Crashlytics and asks the host to
 * schedule a toast with a fixed string.
 */
package am.itsoft.youtomp3.tabs;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.ArtistInfo;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.tabs.adapters.ArtistsRva;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ArtistsTabFrg extends Fragment {

    /**
     * Host activity, set by the cast in onAttach; other methods reach data, permissions and option
     * actions through it.
     */
    private PrepareActivity context;
    /**
     * Cached so a repeated onCreateView returns the same tree and keeps the existing adapter.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private ArtistsRva artistsRva;
    private LinearLayout emptyLyt;
    /**
     * Non-null once the first resume has subscribed and loaded, which stops the setup from running
     * again.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);

            // The cast requires a PrepareActivity host; otherwise ClassCastException goes to the
            // catch.
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "187");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // First resume only. onCreateView has already created artistsRva and emptyLyt, which
            // showArtists needs.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // Observed with the activity as owner, so delivery follows the activity's
                // lifecycle.
                taskInfoChanged.observe(context, taskInfoObserver);

                showArtists();
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "188");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflation and adapter setup happen once; later calls return the cached rootView.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_tab_artists, container, false);

                emptyLyt = rootView.findViewById(R.id.tabArtistsEmptyLyt);

                artistsRva = new ArtistsRva(context);
                recyclerView = rootView.findViewById(R.id.tabArtistRecyclerView);
                // Unlike the album grid, a vertical list with no custom item sizes, so there is no
                // size step in onResume.
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(artistsRva);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "190");
            }
        }
        return rootView;
    }

    private void showArtists() {
        try {
            // On API 23 and later, a missing storage grant shows the placeholder and returns
            // without touching the adapter. A StoragePermissionGranted message later reloads the
            // list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    emptyLyt.setVisibility(View.VISIBLE);
                    return;
                }
            }

            ArrayList<ArtistInfo> artistsList = context.modifiers.getArtists();

            // The placeholder shows for an empty result, but the adapter is still cleared and
            // notified below.
            if (artistsList.size() == 0) {
                emptyLyt.setVisibility(View.VISIBLE);
            } else {
                emptyLyt.setVisibility(View.GONE);
            }

            // Full replacement followed by a full rebind.
            artistsRva.clear();
            artistsRva.addAll(artistsList);
            artistsRva.notifyDataSetChanged();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "191");
        }
    }

    /**
     * Album changes also trigger a reload here, as do artist photo changes; other messages are
     * ignored.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case UpdateDeviceTrackList:
                    case ArtistRenamed:
                    case AlbumPhotoChanged:
                    case ArtistPhotoChanged:
                    case StoragePermissionGranted:
                        showArtists();
                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "189");
            }
        }
    };

    /**
     * The tag-reading options require the view's tag to be an ArtistInfo.
     */
    public void prepareOptions(final View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.artist_option);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Broadcast on every item click, before the action runs.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));

                    switch (item.getItemId()) {
                        case R.id.artistOptionPlay:
                            context.onArtistPlay(view);
                            break;
                        case R.id.artistOptionAddToPlaylist:
                            int artistId = ((ArtistInfo) view.getTag()).artistId;
                            context.optionActions.prepareAddToPlaylist(artistId, Enums.TracksType.ArtistTracks);
                            break;
                        case R.id.artistOptionAddToPlayingQueue:
                            artistId = ((ArtistInfo) view.getTag()).artistId;
                            ArrayList<SongInfo> tracksList = context.modifiers.getArtistTracks(artistId);
                            context.optionActions.prepareToAddToQueue(tracksList);
                            break;
                        case R.id.artistOptionRename:
                            // Rename is given the id, whereas delete is given the view itself.
                            artistId = ((ArtistInfo) view.getTag()).artistId;

                            context.optionActions.prepareToRenameArtist(artistId);
                            break;
                        case R.id.artistOptionShare:
                            artistId = ((ArtistInfo) view.getTag()).artistId;
                            context.optionActions.prepareTracksToShare(artistId, Enums.TracksType.ArtistTracks);
                            break;
                        case R.id.artistOptionDelete:
                            context.optionActions.prepareToDeleteArtist(view, Enums.DeleteType.Artist);
                            break;
                    }
                    // Every click is reported as handled, even an unmatched id.
                    return true;
                }
            });

            popupMenu.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "192");
        }
    }

    public void scrollToTop() {
        try {
            // Null before onCreateView, in which case the call does nothing.
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(0);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "193");
        }
    }
}
