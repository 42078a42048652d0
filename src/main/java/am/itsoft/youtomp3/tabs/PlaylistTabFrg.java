/*
 * Fragment for the playlists tab. It shows four built-in cards (most played, listen later,
 * history, favorites) with track counts, plus the user's playlists in a RecyclerView placed inside
 * a ScrollView. On the first onResume it subscribes to the host activity's TaskInfo LiveData,
 * sizes the cards and loads all data; after that the observer refreshes only the parts each
 * message affects. All data access, navigation and toasts go through the host PrepareActivity.
 * Each method catches every exception, records it to Crashlytics and asks the host to show a toast
 * carrying a numeric string specific to that catch block.
 */
package am.itsoft.youtomp3.tabs;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.create_playlist.CreatePlaylistFrg;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.ListenLaterInfo;
import am.itsoft.youtomp3.model.PlaylistInfo;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.tabs.adapters.PlaylistsRva;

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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PlaylistTabFrg extends Fragment implements View.OnClickListener{
    /**
     * Host activity, set in onAttach. Every other method reaches modifiers, optionActions,
     * navigation and toasts through it, so none of them may run before the fragment is attached.
     */
    private PrepareActivity context;
    /**
     * Cached so that onCreateView inflates the layout and wires listeners only once, returning the
     * same view tree on later calls.
     */
    private View rootView;
    private ScrollView scrollView;
    private PlaylistsRva playlistsRva;
    private RecyclerView recyclerView;
    private TextView playlistsCount;
    private LinearLayout createLyt, emptyLyt;
    private RelativeLayout mostPlayedLyt, listenLaterLyt, historyLyt, favoritesLyt;
    private LinearLayout mostPlayedPlayLyt, listenLaterPlayLyt, historyPlayLyt, favoritePlayLyt;
    private TextView mostPlayedTrackCount, listenLaterTrackCount, historyTrackCount, favoriteTrackCount;
    /**
     * Besides holding the subscription, a non-null value tells onResume that first-time setup has
     * already happened.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(Context ctx) {
        try{
            super.onAttach(ctx);
            // The cast succeeds only when the hosting activity is a PrepareActivity.
            context = (PrepareActivity) ctx;
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            // Every catch block in this class passes a different numeric string, so the toast
            // shows which method failed.
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "213");
        }
    }
    @Override
    public void onResume() {
        try{
            super.onResume();
            // Setup runs on the first resume only. Later resumes do not reload, so changes made
            // elsewhere must arrive through taskInfoObserver to appear here.
            if(taskInfoChanged == null){
                taskInfoChanged = context.getTaskInfoForObserve();
                // The activity, not the fragment, is the lifecycle owner, so updates keep arriving
                // for as long as the activity is active, even while this tab's view is not shown.
                taskInfoChanged.observe(context, taskInfoObserver);
                // onCreateView has already run by the time onResume is called, so the card views
                // that setSizes and preparePlaylists touch are assigned.
                setSizes();
                preparePlaylists();
            }
        }
        catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "214");
        }
    }
    /**
     * Maps each message to the narrowest refresh. Playlist-level changes rebuild everything,
     * listen-later changes update only that card's count, and track deletions recount the three
     * built-in playlists. Any other message is ignored.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(final TaskInfo taskInfo) {
            try{
                switch (taskInfo.liveDataMsg){
                    case PlaylistCreated: case PlaylistDeleted: case PlaylistRenamed:
                        // StoragePermissionGranted is included because preparePlaylists only shows
                        // the empty layout while permission is missing, so this message is what
                        // loads the data once access is granted.
                        case AddedToPlaylist: case StoragePermissionGranted:
                        case PlaylistPhotoChanged:
                        preparePlaylists();
                        break;
                    case ListenLaterAdded: case ListenLaterDeleted:
                        updateListenLater();
                        break;
                    case PlaylistTrackDeleted: case TrackDeleted:
                        updateMostPlayed();
                        updateFavorites();
                        updateHistory();
                        break;
                }
            }catch (Exception e){
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "215");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            try{
                rootView = inflater.inflate(R.layout.fragment_tab_playlist, container, false);
                scrollView = rootView.findViewById(R.id.tabPlaylistScrollView);
                mostPlayedLyt = rootView.findViewById(R.id.playlistsMostPlayedLyt);
                listenLaterLyt = rootView.findViewById(R.id.playlistsListenLaterLyt);
                historyLyt = rootView.findViewById(R.id.playlistsHistoryLyt);
                favoritesLyt = rootView.findViewById(R.id.playlistsFavoriteLyt);
                mostPlayedPlayLyt = rootView.findViewById(R.id.playlistsMostPlayedPlayLyt);
                listenLaterPlayLyt = rootView.findViewById(R.id.playlistsListenLaterPlayLyt);
                historyPlayLyt = rootView.findViewById(R.id.playlistsHistoryPlayLyt);
                favoritePlayLyt = rootView.findViewById(R.id.playlistsFavoritePlayLyt);
                playlistsCount = rootView.findViewById(R.id.tabPlaylistCount);
                createLyt = rootView.findViewById(R.id.tabPlaylistCreateLyt);
                emptyLyt = rootView.findViewById(R.id.tabPlaylistEmptyLyt);
                mostPlayedTrackCount = rootView.findViewById(R.id.playlistsMostPlayedTrackCount);
                listenLaterTrackCount = rootView.findViewById(R.id.playlistsListenLaterTrackCount);
                historyTrackCount = rootView.findViewById(R.id.playlistsHistoryTrackCount);
                favoriteTrackCount = rootView.findViewById(R.id.playlistsFavoriteTrackCount);

                mostPlayedLyt.setOnClickListener(this);
                listenLaterLyt.setOnClickListener(this);
                historyLyt.setOnClickListener(this);
                favoritesLyt.setOnClickListener(this);
                mostPlayedPlayLyt.setOnClickListener(this);
                listenLaterPlayLyt.setOnClickListener(this);
                historyPlayLyt.setOnClickListener(this);
                favoritePlayLyt.setOnClickListener(this);
                createLyt.setOnClickListener(this);

                playlistsRva = new PlaylistsRva(context);
                recyclerView = rootView.findViewById(R.id.tabPlaylistRecyclerView);
                // Turning off vertical scrolling stops the list from scrolling on its own. The
                // outer ScrollView scrolls the cards and the list together, which is also what
                // scrollToTop relies on.
                recyclerView.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                recyclerView.setAdapter(playlistsRva);
            }catch (Exception e){
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "216");
            }
        }
        return rootView;
    }

    private void setSizes(){
        try{
            // Each card is half the screen width, with a height of 65% of that width, using
            // integer math. For example, a screen width of 1080 gives a width of 540 and a height
            // of 65*540/100 = 351.
            int[] param = context.methods.getScreenSize();
            int width = param[0]/2;
            int height = (65 * width)/100;

            // The layout params are changed in place, and the cast assumes each card's parent is a
            // LinearLayout.
            LinearLayout.LayoutParams mostPlayedLytParams = (LinearLayout.LayoutParams)
                    mostPlayedLyt.getLayoutParams();
            mostPlayedLytParams.width = width;
            mostPlayedLytParams.height = height;

            LinearLayout.LayoutParams listenLaterLytParams = (LinearLayout.LayoutParams)
                    listenLaterLyt.getLayoutParams();
            listenLaterLytParams.width = width;
            listenLaterLytParams.height = height;

            LinearLayout.LayoutParams historyLytParams = (LinearLayout.LayoutParams)
                    historyLyt.getLayoutParams();
            historyLytParams.width = width;
            historyLytParams.height = height;

            LinearLayout.LayoutParams favoriteLytParams = (LinearLayout.LayoutParams)
                    favoritesLyt.getLayoutParams();
            favoriteLytParams.width = width;
            favoriteLytParams.height = height;
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "217");
        }
    }
    private void preparePlaylists(){
        try{
            // Runtime permissions exist only from API 23. On older versions the permission is
            // granted at install, so the check is skipped.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Returning early leaves the counts, tags and list untouched. The card tags
                    // then stay null, which prepareToOpen treats as a signal to request
                    // permission.
                    emptyLyt.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Refreshes the four card counts and tags before the user playlist list is rebuilt.
            updateListenLater();
            updateMostPlayed();
            updateFavorites();
            updateHistory();
            ArrayList<PlaylistInfo> playlists = context.modifiers.getPlaylists(false, false);
            // The count text and the empty layout both follow the same list size, so zero
            // playlists shows "0" together with the empty layout.
            playlistsCount.setText(String.valueOf(playlists.size()));
            if(playlists.size() == 0){
                emptyLyt.setVisibility(View.VISIBLE);
            }
            else{
                emptyLyt.setVisibility(View.GONE);
            }
            // Replaces the adapter contents wholesale, then notifies it once for the whole change.
            playlistsRva.clear();
            playlistsRva.addAll(playlists);
            playlistsRva.notifyDataSetChanged();
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "218");
        }
    }
    private void updateListenLater(){
        try{
            int tracksCount = context.modifiers.getListenLater().size();
            // Only exactly 1 uses the singular string. Zero and every larger count use the plural,
            // so 0 reads as "0 " followed by the plural string.
            if(tracksCount == 1){
                listenLaterTrackCount.setText(tracksCount + " " +
                        context.getResources().getString(R.string.frg_playlist_song));
            }
            else{
                listenLaterTrackCount.setText(tracksCount + " " +
                        context.getResources().getString(R.string.frg_playlist_songs));
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "219");
        }
    }
    //inner playlist
    private void updateMostPlayed(){
        try{
            // The card receives the bare int id, which prepareToOpen later unboxes. The play
            // button receives a PlaylistInfo holding the id and name, which onClick hands to
            // onPlaylistPlay.
            int id = context.modifiers.getMostPlayedId();
            mostPlayedLyt.setTag(id);
            String name = context.modifiers.getPlaylistName(id);
            PlaylistInfo playlistInfo = new PlaylistInfo();
            playlistInfo.id = id;
            playlistInfo.name = name;
            mostPlayedPlayLyt.setTag(playlistInfo);
            int tracksCount = context.modifiers.getPlaylistTracksCount(id);
            if(tracksCount == 1){
                mostPlayedTrackCount.setText(tracksCount + " " +
                        context.getResources().getString(R.string.frg_playlist_track_song));
            }
            else{
                mostPlayedTrackCount.setText(tracksCount + " " +
                        context.getResources().getString(R.string.frg_playlist_track_songs));
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "591");
        }
    }

    //inner playlist
    private void updateFavorites(){
        try{
            // Same scheme as updateMostPlayed, applied to the favorites playlist id, its card and
            // its play button.
            int id = context.modifiers.getFavoritesId();
            favoritesLyt.setTag(id);
            String name = context.modifiers.getPlaylistName(id);
            PlaylistInfo playlistInfo = new PlaylistInfo();
            playlistInfo.id = id;
            playlistInfo.name = name;
            favoritePlayLyt.setTag(playlistInfo);
            int tracksCount = context.modifiers.getPlaylistTracksCount(id);
            if(tracksCount == 1){
                favoriteTrackCount.setText(tracksCount + " " +
                        context.getResources().getString(R.string.frg_playlist_track_song));
            }
            else{
                favoriteTrackCount.setText(tracksCount + " " +
                        context.getResources().getString(R.string.frg_playlist_track_songs));
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "592");
        }
    }

    //inner playlist
    private void updateHistory(){
        try{
            // Same scheme again, this time for the history playlist. Its card tag is what
            // prepareToOpen uses to open its tracks.
            int id = context.modifiers.getHistoryId();
            historyLyt.setTag(id);
            String name = context.modifiers.getPlaylistName(id);
            PlaylistInfo playlistInfo = new PlaylistInfo();
            playlistInfo.id = id;
            playlistInfo.name = name;
            historyPlayLyt.setTag(playlistInfo);
            int tracksCount = context.modifiers.getPlaylistTracksCount(id);
            if(tracksCount == 1){
                historyTrackCount.setText(tracksCount + " " +
                        context.getResources().getString(R.string.frg_playlist_track_song));
            }
            else{
                historyTrackCount.setText(tracksCount + " " +
                        context.getResources().getString(R.string.frg_playlist_track_songs));
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "593");
        }
    }

    /**
     * Builds and shows a popup menu anchored to the given view. Every option except Play and
     * Delete reads view.getTag() as a PlaylistInfo, so the caller must tag the anchor view that
     * way; Play and Delete pass the view itself on.
     */
    public void prepareOptions(final View view){
        try{
            PopupMenu menu = new PopupMenu(context, view);
            menu.inflate(R.menu.playlist_option);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Each menu selection first sends the local SHOW_AD broadcast, and only then
                    // runs the chosen action.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                            EcoApplication.SHOW_AD));
                    switch (menuItem.getItemId()){
                        case R.id.playlistOptionPlay:
                            context.onPlaylistPlay(view);
                            break;
                        case R.id.playlistOptionAddToPlayingQueue:
                            PlaylistInfo item = (PlaylistInfo) view.getTag();
                            int id = item.id;
                            // Loads the playlist's tracks by id, then hands the whole list to the
                            // queue helper.
                            ArrayList<SongInfo> songs = context.modifiers.getPlaylistTracks(id);
                            context.optionActions.prepareToAddToQueue(songs);
                            break;
                        case R.id.playlistOptionShare:
                            context.optionActions.prepareTracksToShare(((PlaylistInfo) view.getTag()).id, Enums.TracksType.PlaylistTracks);
                            break;
                        case R.id.playlistOptionAddToPlaylist:
                            context.optionActions.prepareAddToPlaylist(((PlaylistInfo) view.getTag()).id, Enums.TracksType.PlaylistTracks);
                            break;
                        case R.id.playlistOptionRename:
                            context.optionActions.prepareToRenamePlaylist(((PlaylistInfo) view.getTag()).id);
                            break;
                        case R.id.playlistOptionDelete:
                            context.optionActions.prepareToDeletePlaylist(view);
                            break;
                    }
                    // Returning true marks the click as handled, including for item ids that no
                    // case matches.
                    return true;
                }
            });
            menu.show();
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "220");
        }
    }
    @Override
    public void onClick(final View view) {
        try{
            // The tapped view is disabled before the action is dispatched. The finally block
            // enables it again 200 ms later whatever happens, even when an exception is thrown.
            view.setEnabled(false);
            switch (view.getId()){
                case R.id.tabPlaylistCreateLyt:
                    createPlaylist();
                    break;
                // These three cards open their playlist by the int id in their tag. Listen later
                // is handled separately because it opens its own fragment and does not use a tag.
                case R.id.playlistsMostPlayedLyt: case R.id.playlistsHistoryLyt:
                case R.id.playlistsFavoriteLyt:
                    prepareToOpen(view);
                    break;
                case R.id.playlistsListenLaterLyt:
                    context.commitFragment("listen_later");
                    break;
                case R.id.playlistsMostPlayedPlayLyt:
                case R.id.playlistsHistoryPlayLyt:
                case R.id.playlistsFavoritePlayLyt:
                    context.onPlaylistPlay(view);
                    break;
                // Playback starts from the first listen-later entry. An empty list shows a toast
                // instead of calling onListenLaterPlay.
                case R.id.playlistsListenLaterPlayLyt:
                    ArrayList<ListenLaterInfo> listenLater = context.modifiers.getListenLater();
                    if(listenLater.size() == 0){
                        context.scheduleTask(Enums.LiveDataMsg.ShowToast, context.getResources().
                                getString(R.string.toast_empty));
                    }
                    else {
                        context.onListenLaterPlay(listenLater.get(0));
                    }
                    break;
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "221");
        }finally {
            // re-enable the view after a short delay to block repeated taps
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200L);
        }
    }
    private void prepareToOpen(View view){
        try{
            // The tag stays null until one of the update methods has run, for example while
            // storage permission has not been granted. In that case a permission request is
            // scheduled instead of a navigation.
            if(view.getTag() != null){
                // Unboxes the Integer that updateMostPlayed, updateFavorites or updateHistory
                // stored on the card.
                int playlistId = (int) view.getTag();
                context.commitFragment("playlist_tracks", playlistId);
            }
            else{
                context.scheduleTask(Enums.LiveDataMsg.RequestPermission, null);
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "222");
        }
    }
    private void createPlaylist(){
        try{
            // Without storage permission, the method asks the host to request it and returns
            // without showing the dialog.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    context.scheduleTask(Enums.LiveDataMsg.RequestPermission, null);
                    return;
                }
            }
            // The dialog fragment is stored on the activity and created only once, so later taps
            // reuse the same instance instead of building a new one each time.
            if(context.createPlaylistFrg == null){
                context.createPlaylistFrg = new CreatePlaylistFrg();
            }
            context.createPlaylistFrg.show(context.getSupportFragmentManager(), "create_playlist_frg");
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "223");
        }
    }
    /**
     * Public entry point for the host, for example when the tab is selected again. The null check
     * covers calls that arrive before onCreateView has assigned scrollView.
     */
    public void scrollToTop(){
        try{
            if(scrollView != null){
                scrollView.smoothScrollTo(0, 0);
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "224");
        }
    }
}
