/*
 * Shows albums as a two-column grid inside a PrepareActivity host, and reloads them when the
 * host's task LiveData reports a relevant change. onAttach stores the host and onCreateView builds
 * the layout and adapter once. The first onResume then subscribes to the LiveData, sizes the grid
 * cells and loads the list; later resumes do nothing. Album rows come from the host's modifiers.
 * The popup built by prepareOptions hands each chosen action to the host's optionActions, with the
 * album carried in the clicked view's tag. Each method catches its own exceptions, records them to
 * Crashlytics and asks the host to schedule a toast with a fixed string.
 */
package am.itsoft.youtomp3.tabs;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.AlbumInfo;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.tabs.adapters.AlbumsRva;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AlbumsTabFrg extends Fragment {

    /**
     * Host activity, set by the cast in onAttach; every other method reaches the adapter data,
     * permissions and option actions through it.
     */
    private PrepareActivity context;
    /**
     * Kept across view re-creation so onCreateView returns the same inflated tree, with its
     * adapter and recycler, instead of inflating again.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private AlbumsRva albumsRva;
    private LinearLayout emptyLyt;
    /**
     * Also acts as a once-only flag: non-null means the subscription and first load have already
     * happened.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);

            // The cast requires the host to be a PrepareActivity; any other host throws
            // ClassCastException, which lands in the catch.
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "179");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Runs on the first resume only. onCreateView has already run by then, so albumsRva
            // and emptyLyt exist for setSizes and showAlbums.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // The activity is the lifecycle owner, so the observer follows the activity's
                // lifecycle rather than this fragment's view.
                taskInfoChanged.observe(context, taskInfoObserver);

                // Sizes go to the adapter before it is filled, so the first bind already uses
                // them.
                setSizes();
                showAlbums();
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "180");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds the view only once; a repeat call skips this block and returns the cached
        // rootView.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_tab_albums, container, false);
                emptyLyt = rootView.findViewById(R.id.tabAlbumsEmptyLyt);

                albumsRva = new AlbumsRva(context);
                recyclerView = rootView.findViewById(R.id.tabAlbumsRecyclerView);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                recyclerView.setAdapter(albumsRva);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "182");
            }
        }
        return rootView;
    }

    private void setSizes() {
        try {
            // Cell side and margin are fixed percentages of screen width, with integer division
            // after the multiply. For example, width 1080 gives 47*1080/100 = 507 for both width
            // and height, and 5*1080/100 = 54 for the margin.
            int screenWidth = context.methods.getScreenSize()[0];
            int width = (47 * screenWidth) / 100;
            int height = (47 * screenWidth) / 100;
            int mrg = (5 * screenWidth) / 100;
            albumsRva.setSize(width, height, mrg);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "183");
        }
    }

    private void showAlbums() {
        try {
            // On API 23 and later, a missing storage grant shows the empty layout and returns
            // early, leaving the adapter's old contents in place. A later StoragePermissionGranted
            // message calls this again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    emptyLyt.setVisibility(View.VISIBLE);
                    return;
                }
            }
            ArrayList<AlbumInfo> albumsList = context.modifiers.getAlbums();
            // An empty list still falls through to the clear below, so the grid is emptied behind
            // the placeholder.
            if (albumsList.size() == 0) {
                emptyLyt.setVisibility(View.VISIBLE);
            } else {
                emptyLyt.setVisibility(View.GONE);
            }

            // Replaces the whole list and then asks for a full rebind; there is no per-item
            // diffing.
            albumsRva.clear();
            albumsRva.addAll(albumsList);
            albumsRva.notifyDataSetChanged();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "184");
        }
    }

    /**
     * Only these four messages trigger a reload; every other message is ignored.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case UpdateDeviceTrackList:
                    case ArtistRenamed:
                    case StoragePermissionGranted:
                    case AlbumPhotoChanged:
                        showAlbums();
                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "181");
            }
        }
    };

    /**
     * Option handlers that read the tag expect the view's tag to hold an AlbumInfo; another tag
     * type throws ClassCastException inside the click listener.
     */
    public void prepareOptions(final View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.album_option);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    // Sent on every item click, before the chosen action runs.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
                    switch (item.getItemId()) {
                        case R.id.albumOptionPlay:
                            context.onAlbumPlay(view);
                            break;
                        case R.id.albumOptionAddToPlaylist:
                            // albumId is declared in the switch scope, so the later cases reuse it
                            // by assignment.
                            int albumId = ((AlbumInfo) view.getTag()).albumId;
                            context.optionActions.prepareAddToPlaylist(albumId, Enums.TracksType.AlbumTracks);
                            break;
                        case R.id.albumOptionAddToPlayingQueue:
                            albumId = ((AlbumInfo) view.getTag()).albumId;
                            ArrayList<SongInfo> tracksList = context.modifiers.getAlbumTracks(albumId);
                            context.optionActions.prepareToAddToQueue(tracksList);
                            break;
                        case R.id.albumOptionRename:
                            context.optionActions.prepareToRenameAlbum(view);
                            break;
                        case R.id.albumOptionShare:
                            albumId = ((AlbumInfo) view.getTag()).albumId;
                            context.optionActions.prepareTracksToShare(albumId, Enums.TracksType.AlbumTracks);
                            break;
                        case R.id.albumOptionTagEditor:
                            context.optionActions.openAlbumTagEditor(view);
                            break;
                        case R.id.albumOptionGoToArtist:
                            context.optionActions.goToArtist(view, Enums.TracksType.AlbumTracks);
                            break;
                        case R.id.albumOptionDelete:
                            context.optionActions.prepareToDeleteAlbum(view, Enums.DeleteType.Album);
                            break;
                    }
                    // Reports every click as handled, including ids that match no case.
                    return true;
                }
            });

            popupMenu.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "185");
        }
    }

    public void scrollToTop() {
        try {
            // recyclerView stays null until onCreateView has run, so an earlier call does nothing.
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(0);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "186");
        }
    }
}
