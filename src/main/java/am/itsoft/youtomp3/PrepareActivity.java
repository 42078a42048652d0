/*
 * Hosts every screen of the app and is the hub that other code reaches through its public fields
 * and methods. onCreate builds each helper around this activity, loads the name, photo, duration,
 * lyrics and cover maps from modifiers, and adds the player, the navigation drawer and either the
 * tab pager or the intro in one transaction. Background work talks back by posting
 * Enums.LiveDataMsg messages through scheduleTask; TaskScheduler publishes them as LiveData, and
 * taskInfoObserver handles the activity-level ones. Layout click handlers read the row model from
 * the view tag and then rebuild the playing queue through playTracks, open a screen through
 * commitFragment, or forward to the fragment that owns the options menu. Photo changes span two
 * activity results, joined by photoRequestCode. Most handlers catch their own exceptions, record
 * them to Crashlytics and post a ShowToast message carrying a fixed code string.
 */
package am.itsoft.youtomp3;

import am.itsoft.youtomp3.album_tracks.AlbumTracksFrg;
import am.itsoft.youtomp3.artist_tracks.ArtistTracksFrg;
import am.itsoft.youtomp3.choose_photo.ChoosePhotoFrg;
import am.itsoft.youtomp3.choose_playlist.ChoosePlaylistFrg;
import am.itsoft.youtomp3.choose_playlist.CreateAndAddToPlaylistFrg;
import am.itsoft.youtomp3.choose_tracks.ChooseTracksFrg;
import am.itsoft.youtomp3.common.CommonUtility;
import am.itsoft.youtomp3.common.Const;
import am.itsoft.youtomp3.common.Converter;
import am.itsoft.youtomp3.common.MediaScanner;
import am.itsoft.youtomp3.common.MediaScannerAlbumTag;
import am.itsoft.youtomp3.common.MediaScannerRename;
import am.itsoft.youtomp3.common.MediaScannerTrackRename;
import am.itsoft.youtomp3.common.Methods;
import am.itsoft.youtomp3.common.Modifiers;
import am.itsoft.youtomp3.common.OptionActions;
import am.itsoft.youtomp3.common.PrepareTrack;
import am.itsoft.youtomp3.common.RealPathUtil;
import am.itsoft.youtomp3.common.server.EcoServer;
import am.itsoft.youtomp3.common.server.GoogleServer;
import am.itsoft.youtomp3.create_playlist.CreatePlaylistFrg;
import am.itsoft.youtomp3.genre_tracks.GenreTracksFrg;
import am.itsoft.youtomp3.initialization.InitializationFrg;
import am.itsoft.youtomp3.intro.IntroRootFrg;
import am.itsoft.youtomp3.listen_later.ListenLaterFrg;
import am.itsoft.youtomp3.model.AlbumInfo;
import am.itsoft.youtomp3.model.ArtistInfo;
import am.itsoft.youtomp3.model.ChooseTrackInfo;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.GenreInfo;
import am.itsoft.youtomp3.model.ListenLaterInfo;
import am.itsoft.youtomp3.model.OnlineInfo;
import am.itsoft.youtomp3.model.PhotoInfo;
import am.itsoft.youtomp3.model.PlaylistInfo;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.model.ThemeInfo;
import am.itsoft.youtomp3.navigation_drawer.NavigationDrawerFrg;
import am.itsoft.youtomp3.observer.TaskScheduler;
import am.itsoft.youtomp3.player.PlayerFrg;
import am.itsoft.youtomp3.playing_queue.PlayingQueueFrg;
import am.itsoft.youtomp3.playlist_tracks.PlaylistTracksFrg;
import am.itsoft.youtomp3.preferences.ConfigSettings;
import am.itsoft.youtomp3.sleep_timer.SleepTimerFrg;
import am.itsoft.youtomp3.standin.AdStandIn;
import am.itsoft.youtomp3.support.SupportFrg;
import am.itsoft.youtomp3.tabs.AlbumsTabFrg;
import am.itsoft.youtomp3.tabs.ArtistsTabFrg;
import am.itsoft.youtomp3.tabs.GenresTabFrg;
import am.itsoft.youtomp3.tabs.OnlineTabFrg;
import am.itsoft.youtomp3.tabs.PlaylistTabFrg;
import am.itsoft.youtomp3.tabs.SongsTabFrg;
import am.itsoft.youtomp3.tabs.TabsRootFrg;
import am.itsoft.youtomp3.tag_editor.TagEditorAlbumFrg;
import am.itsoft.youtomp3.tag_editor.TagEditorTrackFrg;
import am.itsoft.youtomp3.themes.ThemesFrg;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main activity: owns the helpers, the caches and the message queue, hosts the screens
 * (TabsRootFrg at the bottom, the others on top of it), the player and the drawer.
 */
public class PrepareActivity extends AppCompatActivity {
    // Helpers
    public ConfigSettings configSettings;
    /**
     * Each helper below except createDownloadNotification is built in onCreate with this activity
     * as its only argument, so none of them is usable before onCreate has run.
     */
    public Methods methods;
    public Modifiers modifiers;
    public OptionActions optionActions;
    public CommonUtility commonUtility;
    public PrepareTrack prepareTrack;
    public Converter converter;
    public EcoServer ecoServer;
    public GoogleServer googleServer;
    public MediaScanner mediaScanner;
    public MediaScannerRename mediaScannerRename;
    public MediaScannerAlbumTag mediaScannerAlbumTag;
    public MediaScannerTrackRename mediaScannerTrackRename;
    public CreateNotification createNotification;
    public CreateDownloadNotification createDownloadNotification;
    /**
     * The app's private preferences file, named after the package; the one editor is obtained once
     * in onCreate and kept here for callers to write through.
     */
    public SharedPreferences SharedPrefs;
    public SharedPreferences.Editor SharedPrefsEditor;

    // Fragments
    public PlayerFrg playerFrg;
    /**
     * Only playerFrg and tagEditorAlbumFrg are assigned in this class; the tab and chooser fields
     * are read by the options handlers below and must be set from outside before those handlers
     * run, or the call throws and the handler shows its error toast.
     */
    public SleepTimerFrg sleepTimerFrg;
    public ChoosePhotoFrg choosePhotoFrg;
    public ChoosePlaylistFrg choosePlaylistFrg;
    public CreateAndAddToPlaylistFrg createAndAddToPlaylistFrg;
    public CreatePlaylistFrg createPlaylistFrg;
    public InitializationFrg initializationFrg;
    public TagEditorAlbumFrg tagEditorAlbumFrg;
    public OnlineTabFrg onlineTabFrg;
    public SongsTabFrg songsTabFrg;
    public AlbumsTabFrg albumsTabFrg;
    public ArtistsTabFrg artistsTabFrg;
    public PlaylistTabFrg playlistTabFrg;
    public GenresTabFrg genresTabFrg;

    // Views
    public DrawerLayout mainLyt;
    /**
     * Toggled by showBigPlayer and showSmallPlayer: the content area is GONE while the player
     * fills the screen.
     */
    private View contentLyt, playerLyt;

    // Lists and caches
    public ArrayList<SongInfo> playingQueue = new ArrayList<>();
    public ArrayList<Integer> listenedLocalTracks = new ArrayList<>();
    public ArrayList<Integer> allListenedLocalTracks = new ArrayList<>();
    public ArrayList<String> listenedTrackIds = new ArrayList<>();
    /**
     * These maps stay null until onCreate loads them from modifiers, after the helpers exist.
     */
    public HashMap<String, String> downloadTrackName, downloadTrackPhoto, downloadTrackDuration, tracksLyrics;
    public HashMap<Integer, String> localTracksLyrics, artistsPhoto, playlistGalleryCover;
    public HashMap<Integer, Integer> playlistCovers, genresCovers;

    // State
    public boolean isYouTubeDlUpdated, isDownloadInProcess;
    /**
     * Where the camera writes its shot; onActivityResult falls back to it when the result carries
     * no data Uri, so it must be set before the camera is launched.
     */
    public Uri captureUri;
    /**
     * Read by getPhotoId when the pick and crop results arrive, so the matching id must be set
     * before the picker starts; album and album-tag requests share albumIdForPhotoChange.
     */
    public int artistIdForPhotoChange, albumIdForPhotoChange, playlistIdForPhotoChange;
    /**
     * photoRequestCode bridges two results: the crop result comes back under UCrop.REQUEST_CROP,
     * so the original photo request code is kept here to pick the target. The two selected ids are
     * set when a genre or playlist screen opens and are read by that screen's track click and
     * shuffle handlers; both are 0 until then.
     */
    private int photoRequestCode, selectedGenreId, selectedPlaylistId;
    /**
     * True between showBigPlayer and showSmallPlayer; commitFragment and onBackPressed read it to
     * shrink the player first.
     */
    private boolean isBigPlayerShown;

    /**
     * Must exist before anything calls scheduleTask; until it is set, scheduleTask only records
     * the failure.
     */
    private TaskScheduler taskScheduler;
    /**
     * Null until initAdMob registers a receiver; it both stops a second registration and tells
     * onDestroy whether to unregister.
     */
    private BroadcastReceiver adReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Fragments are not restored: the screens are built again below.
            super.onCreate(null);
            // The layout must be inflated before the views and fragment containers below are
            // looked up.
            setContentView(R.layout.activity_prepare);

            // Created and added as a lifecycle observer first, because setTheme and the helpers
            // may post messages as soon as they exist.
            taskScheduler = new TaskScheduler(this);
            getLifecycle().addObserver(taskScheduler);

            // Preferences and the editor come before ConfigSettings and the other helpers, which
            // are built afterwards and may read them.
            SharedPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPrefsEditor = SharedPrefs.edit();
            configSettings = new ConfigSettings(this);
            methods = new Methods(this);
            modifiers = new Modifiers(this);
            optionActions = new OptionActions(this);
            commonUtility = new CommonUtility(this);
            prepareTrack = new PrepareTrack(this);
            converter = new Converter(this);
            ecoServer = new EcoServer(this);
            googleServer = new GoogleServer(this);
            mediaScanner = new MediaScanner(this);
            mediaScannerRename = new MediaScannerRename(this);
            mediaScannerAlbumTag = new MediaScannerAlbumTag(this);
            mediaScannerTrackRename = new MediaScannerTrackRename(this);
            createNotification = new CreateNotification(this);

            // The maps come from modifiers, so they can only be loaded once the helpers above are
            // built.
            downloadTrackName = modifiers.getDownloadTrackName();
            downloadTrackPhoto = modifiers.getDownloadTrackPhoto();
            downloadTrackDuration = modifiers.getDownloadTrackDuration();
            tracksLyrics = modifiers.getLyrics();
            localTracksLyrics = modifiers.getLocalTracksLyrics();
            playlistCovers = modifiers.getPlaylistCovers();
            genresCovers = modifiers.getGenresCovers();
            artistsPhoto = modifiers.getArtistsPhoto();
            playlistGalleryCover = modifiers.getPlaylistGalleryCovers();

            // The import of earlier downloads runs only when configSettings reports a first open.
            if (configSettings.getFirstOpen()) {
                modifiers.importDownloads();
            }

            // Bound to this activity's lifecycle, so LiveData calls taskInfoObserver on the main
            // thread and only while the activity is started, dropping the observer when it is
            // destroyed.
            getTaskInfoForObserve().observe(this, taskInfoObserver);

            mainLyt = findViewById(R.id.mainLyt);
            contentLyt = findViewById(R.id.mainContentLyt);
            playerLyt = findViewById(R.id.mainPlayerLyt);
            // setTheme sets mainLyt's background, so it must run after mainLyt is found.
            setTheme();

            // Kept in a field because the play, queue and back handlers call the player directly
            // instead of looking it up by tag.
            playerFrg = new PlayerFrg();
            boolean introSeen = configSettings.getIntro();
            // A single transaction adds all three fragments; commit runs asynchronously, so they
            // are not attached when onCreate returns. The "tabs" tag is the one commitFragment
            // looks for to decide whether the pager still has to be built.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainPlayerLyt, playerFrg, "player")
                    .add(R.id.mainDrawerLyt, new NavigationDrawerFrg(), "navigation_drawer")
                    .add(R.id.mainContentLyt, introSeen ? new TabsRootFrg() : new IntroRootFrg(), introSeen ? "tabs" : "intro")
                    .commit();
        } catch (Exception e) {
            // Any failure during setup is recorded and reported with a fixed code toast; no setup
            // step after the failing one runs.
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "272");
        }
    }

    /**
     * Safe from any thread: the scheduler queues the message and publishes it on the main thread.
     */
    public void scheduleTask(Enums.LiveDataMsg liveDataMsg, Object data) {
        // Wraps the message and its data in a TaskInfo for the scheduler's queue.
        try {
            taskScheduler.scheduleTask(new TaskInfo(liveDataMsg, data));
        } catch (Exception e) {
            // Failures are only recorded: posting a toast would call back into this same method
            // and could fail again.
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Other screens can observe the same LiveData to react to messages this activity does not
     * handle.
     */
    public LiveData<TaskInfo> getTaskInfoForObserve() {
        return taskScheduler.getAppTask();
    }

    /**
     * Handles only the messages that need the activity itself; the switch has no default, so any
     * other message is ignored here.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case ShowToast:
                        // Data that is not a String is dropped without a toast.
                        if (taskInfo.data instanceof String) {
                            commonUtility.showToastMsg((String) taskInfo.data);
                        }
                        break;
                    case RequestPermission:
                        // Asks only when write access is missing and requests read access along
                        // with it; the answer comes to onRequestPermissionsResult under
                        // writeExternalStorageRequestCode.
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(PrepareActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, Const.writeExternalStorageRequestCode);
                        }
                        break;
                    case OnBackPress:
                        // Lets code outside the activity trigger a back press, which then runs on
                        // the main thread through the observer.
                        onBackPressed();
                        break;
                    case ConvertForDownloadDone:
                        // The data must be a two-element array of Strings, passed in order to
                        // moveTmpDownloadToMusic; a wrong element type throws and is caught below.
                        if (taskInfo.data instanceof Object[]) {
                            Object[] download = (Object[]) taskInfo.data;
                            modifiers.moveTmpDownloadToMusic((String) download[0], (String) download[1]);
                            // Cleared only after the move returned without throwing, so a failed
                            // move leaves the download flag set.
                            isDownloadInProcess = false;
                        }
                        break;
                    case PrepareToMoveNextTrack:
                        // The next-track request is re-posted as PrepareToMoveTrack with no data,
                        // so whoever observes that message handles it on a later delivery rather
                        // than inside this call.
                        scheduleTask(Enums.LiveDataMsg.PrepareToMoveTrack, null);
                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                scheduleTask(Enums.LiveDataMsg.ShowToast, "273");
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // super hands the requests made by fragments back to them.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only the first result is checked, which is the write permission because it is first
            // in the requested array; an empty result array, as when the request is cancelled,
            // posts nothing.
            if (requestCode == Const.writeExternalStorageRequestCode && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scheduleTask(Enums.LiveDataMsg.StoragePermissionGranted, null);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "274");
        }
    }

    /**
     * Applies the saved theme to the background and tells the drawer and the player.
     */
    public void setTheme() {
        // Only themeDrawable is filled in; it is the saved background resource, applied here and
        // then posted as ThemeSelected for the drawer and player to restyle themselves.
        try {
            ThemeInfo themeInfo = new ThemeInfo();
            themeInfo.themeDrawable = configSettings.getTheme();
            mainLyt.setBackgroundResource(themeInfo.themeDrawable);
            scheduleTask(Enums.LiveDataMsg.ThemeSelected, themeInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "275");
        }
    }

    /**
     * The short overloads fill in id 0 and a null play type; screens that take neither ignore
     * them.
     */
    public void commitFragment(String tag) {
        commitFragment(tag, 0, null);
    }

    public void commitFragment(String tag, int id) {
        commitFragment(tag, id, null);
    }

    public void commitFragment(String tag, Enums.PlayType playType) {
        commitFragment(tag, 0, playType);
    }

    /**
     * "tabs" goes back to the tab pager (building it after the intro). Every other screen is added
     * over the current one, which is hidden and paused until back is pressed; the playing queue
     * opens over the big player.
     */
    private void commitFragment(String tag, int id, Enums.PlayType playType) {
        // Tags must match the cases below exactly; an unknown tag returns without any change.
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (tag.equals("tabs")) {
                // Popping with a null name and the inclusive flag removes every back stack entry;
                // the pop runs asynchronously, after this method returns.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The pager is built only when it is missing, which is the case while the intro
                // still fills the content area; otherwise the pop alone reveals it.
                if (fm.findFragmentByTag("tabs") == null) {
                    fm.beginTransaction().replace(R.id.mainContentLyt, new TabsRootFrg(), "tabs").commit();
                }
                return;
            }
            Fragment fragment;
            switch (tag) {
                case "themes":
                    fragment = new ThemesFrg();
                    break;
                case "support":
                    fragment = new SupportFrg();
                    break;
                case "listen_later":
                    fragment = new ListenLaterFrg();
                    break;
                case "playlist_tracks":
                    PlaylistTracksFrg playlistTracksFrg = new PlaylistTracksFrg();
                    playlistTracksFrg.setInfo(id);
                    // Remembered so that onPlaylistTrackClick rebuilds the queue from the same
                    // playlist this screen shows.
                    selectedPlaylistId = id;
                    fragment = playlistTracksFrg;
                    break;
                case "album_tracks":
                    AlbumTracksFrg albumTracksFrg = new AlbumTracksFrg();
                    albumTracksFrg.setSelectedAlbumId(id);
                    fragment = albumTracksFrg;
                    break;
                case "artist_tracks":
                    ArtistTracksFrg artistTracksFrg = new ArtistTracksFrg();
                    artistTracksFrg.setSelectedArtistId(id);
                    fragment = artistTracksFrg;
                    break;
                case "genre_tracks":
                    GenreTracksFrg genreTracksFrg = new GenreTracksFrg();
                    genreTracksFrg.setSelectedGenreId(id);
                    // Remembered for onGenreTrackClick and onGenreShuffle, which get no genre id
                    // from the clicked row.
                    selectedGenreId = id;
                    fragment = genreTracksFrg;
                    break;
                case "tag_editor_track":
                    TagEditorTrackFrg tagEditorTrackFrg = new TagEditorTrackFrg();
                    tagEditorTrackFrg.setSelectedTrackId(id);
                    fragment = tagEditorTrackFrg;
                    break;
                case "tag_editor_album":
                    // Stored in the field because the crop result for Const.chooseAlbumTagPhoto is
                    // delivered straight to it.
                    tagEditorAlbumFrg = new TagEditorAlbumFrg();
                    tagEditorAlbumFrg.setSelectedAlbumId(id);
                    fragment = tagEditorAlbumFrg;
                    break;
                case "choose_tracks":
                    ChooseTracksFrg chooseTracksFrg = new ChooseTracksFrg();
                    chooseTracksFrg.setInfo(id);
                    fragment = chooseTracksFrg;
                    break;
                case "playing_queue_frg":
                    PlayingQueueFrg playingQueueFrg = new PlayingQueueFrg();
                    playingQueueFrg.setInfo(playType);
                    // The queue goes into its own container on top and returns early, so neither
                    // the content screen nor the big player is hidden or shrunk; its back stack
                    // entry lets back remove it.
                    fm.beginTransaction().add(R.id.mainQueueLyt, playingQueueFrg, tag).addToBackStack(tag).commit();
                    return;
                default:
                    return;
            }
            // A new screen would stay covered by the big player, so the player is shrunk first.
            if (isBigPlayerShown) {
                playerFrg.showSmallPlayer();
            }
            FragmentTransaction transaction = fm.beginTransaction();
            // The screen currently in the content area is hidden and capped at STARTED, so it
            // pauses but keeps its view and state; popping the entry on back shows it again and
            // lifts the cap.
            Fragment current = fm.findFragmentById(R.id.mainContentLyt);
            if (current != null) {
                transaction.hide(current).setMaxLifecycle(current, Lifecycle.State.STARTED);
            }
            // The tag lets the options handlers find this screen; each call adds a new instance,
            // even when one with the same tag is already stacked.
            transaction.add(R.id.mainContentLyt, fragment, tag).addToBackStack(tag).commit();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "276");
        }
    }

    // Player shell: the player area is hidden until something plays; big, it covers the screens.
    public void showBigPlayer(boolean forQueue) {
        try {
            // Setting the layout params height directly does not relayout by itself, hence the
            // requestLayout after it.
            isBigPlayerShown = true;
            playerLyt.setVisibility(View.VISIBLE);
            playerLyt.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLyt.requestLayout();
            contentLyt.setVisibility(View.GONE);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "277");
        }
    }

    /**
     * Restores the wrap-content height and shows the screens again; the player area stays visible.
     */
    public void showSmallPlayer() {
        try {
            isBigPlayerShown = false;
            playerLyt.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            playerLyt.requestLayout();
            contentLyt.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "278");
        }
    }

    /**
     * Reveals the player area the first time something plays; it never changes the player's
     * height.
     */
    public void resizeSmallPlayer() {
        try {
            if (playerLyt.getVisibility() != View.VISIBLE) {
                playerLyt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "279");
        }
    }

    /**
     * Makes the tracks the playing queue and starts the given one (the first when null).
     */
    private void playTracks(ArrayList<SongInfo> tracks, SongInfo first) {
        try {
            // An empty list leaves the current queue and playback untouched and only shows a
            // toast.
            if (tracks.size() == 0) {
                scheduleTask(Enums.LiveDataMsg.ShowToast, getResources().getString(R.string.toast_empty));
                return;
            }
            // The queue is replaced and the listened list cleared before QueueUpdated is posted
            // and before playback starts, so both see the new queue. Example: tracks [A, B, C]
            // with first null starts A; with first B it starts B and the queue stays A, B, C.
            playingQueue.clear();
            playingQueue.addAll(tracks);
            listenedLocalTracks.clear();
            scheduleTask(Enums.LiveDataMsg.QueueUpdated, null);
            playerFrg.prepareSongTrack(first != null ? first : tracks.get(0), false);
            resizeSmallPlayer();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "280");
        }
    }

    // The list the playlist screen shows: History has its own order.
    public ArrayList<SongInfo> getPlaylistSongs(int playlistId) {
        // The playlist named exactly "History" (case-sensitive) uses its own list from
        // getHistoryTracks; every other playlist uses getPlaylistTracks.
        return modifiers.getPlaylistName(playlistId).equals("History") ? modifiers.getHistoryTracks(playlistId)
                : modifiers.getPlaylistTracks(playlistId);
    }

    /**
     * The button's tag is the row's PlaylistInfo; play starts from the first track of the
     * playlist.
     */
    public void onPlaylistPlay(View view) {
        try {
            playTracks(getPlaylistSongs(((PlaylistInfo) view.getTag()).id), null);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "281");
        }
    }

    /**
     * Plays the album from its first track; the tag is the AlbumInfo of the row.
     */
    public void onAlbumPlay(View view) {
        try {
            playTracks(modifiers.getAlbumTracks(((AlbumInfo) view.getTag()).albumId), null);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "282");
        }
    }

    /**
     * Plays all the artist's tracks from the first one; the tag is the row's ArtistInfo.
     */
    public void onArtistPlay(View view) {
        try {
            playTracks(modifiers.getArtistTracks(((ArtistInfo) view.getTag()).artistId), null);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "283");
        }
    }

    /**
     * Queues every device track and starts at songInfo; no reordering is done in this method.
     */
    public void onSongShuffle(SongInfo songInfo) {
        try {
            playTracks(modifiers.getDeviceTracks(), songInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "284");
        }
    }

    /**
     * The queue is songInfo's own album, so the starting track is always part of it.
     */
    public void onAlbumShuffle(SongInfo songInfo) {
        try {
            playTracks(modifiers.getAlbumTracks(songInfo.albumId), songInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "285");
        }
    }

    public void onArtistShuffle(SongInfo songInfo) {
        try {
            playTracks(modifiers.getArtistTracks(songInfo.artistId), songInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "286");
        }
    }

    /**
     * Uses the genre of the last opened genre screen, not anything read from songInfo, so it
     * depends on commitFragment having set selectedGenreId.
     */
    public void onGenreShuffle(SongInfo songInfo) {
        try {
            playTracks(modifiers.getGenreTracks(selectedGenreId), songInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "287");
        }
    }

    /**
     * Listen-later tracks bypass playingQueue; starting one from outside the queue screen resets
     * the player's listened listen-later list first.
     */
    public void onListenLaterPlay(ListenLaterInfo listenLaterInfo) {
        try {
            playerFrg.listenedListenLater.clear();
            playerFrg.prepareListenLaterTrack(listenLaterInfo);
            resizeSmallPlayer();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "288");
        }
    }

    // Click routing: rows and option buttons name these in android:onClick; the view's tag is the
    // row's model.
    public void onSongClick(View v) {
        // Clicking a song queues the whole device list and starts at the clicked row.
        try {
            playTracks(modifiers.getDeviceTracks(), (SongInfo) v.getTag());
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "289");
        }
    }

    /**
     * Relies on songsTabFrg having been set; a null field throws and falls to the error toast.
     */
    public void onSongOptions(View v) {
        try {
            songsTabFrg.prepareOptions(v);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "290");
        }
    }

    /**
     * The album comes from the clicked SongInfo, so this needs no remembered album id.
     */
    public void onAlbumTrackClick(View v) {
        try {
            SongInfo songInfo = (SongInfo) v.getTag();
            playTracks(modifiers.getAlbumTracks(songInfo.albumId), songInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "291");
        }
    }

    /**
     * The cast result is null when no "album_tracks" screen is attached; the call then throws and
     * the handler shows its toast.
     */
    public void onAlbumTrackOptions(View v) {
        try {
            ((AlbumTracksFrg) getSupportFragmentManager().findFragmentByTag("album_tracks")).prepareOptions(v);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "292");
        }
    }

    /**
     * The artist comes from the clicked SongInfo, so no remembered id is needed.
     */
    public void onArtistTrackClick(View v) {
        try {
            SongInfo songInfo = (SongInfo) v.getTag();
            playTracks(modifiers.getArtistTracks(songInfo.artistId), songInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "293");
        }
    }

    /**
     * Forwards to the attached "artist_tracks" screen; without one the call throws and is caught.
     */
    public void onArtistTrackOptions(View v) {
        try {
            ((ArtistTracksFrg) getSupportFragmentManager().findFragmentByTag("artist_tracks")).prepareOptions(v);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "294");
        }
    }

    /**
     * The clicked row is the starting track inside the whole genre list for selectedGenreId.
     */
    public void onGenreTrackClick(View v) {
        try {
            playTracks(modifiers.getGenreTracks(selectedGenreId), (SongInfo) v.getTag());
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "295");
        }
    }

    /**
     * Needs an attached "genre_tracks" screen; otherwise the call throws and is caught.
     */
    public void onGenreTrackOptions(View v) {
        try {
            ((GenreTracksFrg) getSupportFragmentManager().findFragmentByTag("genre_tracks")).prepareOptions(v);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "296");
        }
    }

    /**
     * Goes through getPlaylistSongs so the queue matches the list on screen, including the History
     * order.
     */
    public void onPlaylistTrackClick(View v) {
        try {
            playTracks(getPlaylistSongs(selectedPlaylistId), (SongInfo) v.getTag());
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "297");
        }
    }

    /**
     * Needs an attached "playlist_tracks" screen; otherwise the call throws and is caught.
     */
    public void onPlaylistTrackOptions(View v) {
        try {
            ((PlaylistTracksFrg) getSupportFragmentManager().findFragmentByTag("playlist_tracks")).prepareOptions(v);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "298");
        }
    }

    /**
     * Opens the album screen over the current one with the album id taken from the row's tag.
     */
    public void onAlbumOpen(View v) {
        try {
            commitFragment("album_tracks", ((AlbumInfo) v.getTag()).albumId);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "299");
        }
    }

    /**
     * Relies on albumsTabFrg having been set from outside this class.
     */
    public void onAlbumOptions(View v) {
        try {
            albumsTabFrg.prepareOptions(v);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "300");
        }
    }

    /**
     * Opens the artist screen with the id taken from the row's ArtistInfo tag.
     */
    public void onArtistOpen(View v) {
        try {
            commitFragment("artist_tracks", ((ArtistInfo) v.getTag()).artistId);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "301");
        }
    }

    /**
     * Relies on artistsTabFrg having been set from outside this class.
     */
    public void onArtistOptions(View v) {
        try {
            artistsTabFrg.prepareOptions(v);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "302");
        }
    }

    /**
     * Opening a genre also sets selectedGenreId inside commitFragment.
     */
    public void onGenreOpen(View v) {
        try {
            commitFragment("genre_tracks", ((GenreInfo) v.getTag()).genreId);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "303");
        }
    }

    /**
     * Opening a playlist also sets selectedPlaylistId inside commitFragment.
     */
    public void onPlaylistOpen(View v) {
        try {
            commitFragment("playlist_tracks", ((PlaylistInfo) v.getTag()).id);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "304");
        }
    }

    /**
     * Relies on playlistTabFrg having been set from outside this class.
     */
    public void onPlaylistOptions(View v) {
        try {
            playlistTabFrg.prepareOptions(v);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "305");
        }
    }

    /**
     * Online tracks go straight to the player and leave playingQueue unchanged.
     */
    public void onOnlineTrackClick(View v) {
        try {
            playerFrg.prepareOnlineTrack((OnlineInfo) v.getTag());
            resizeSmallPlayer();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "309");
        }
    }

    /**
     * Relies on onlineTabFrg having been set from outside this class.
     */
    public void onOnlineOptions(View v) {
        try {
            onlineTabFrg.prepareOptions(v);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "310");
        }
    }

    /**
     * The suggestion row's tag is its text, passed as a String.
     */
    public void onSuggestionClick(View v) {
        try {
            onlineTabFrg.suggestedClicked((String) v.getTag());
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "311");
        }
    }

    // In the playing queue the same row plays on without resetting the listened count.
    public void onListenLaterClick(View v) {
        try {
            ListenLaterInfo listenLaterInfo = (ListenLaterInfo) v.getTag();
            // The queue screen is detected by the tag commitFragment gives it.
            if (getSupportFragmentManager().findFragmentByTag("playing_queue_frg") != null) {
                playerFrg.prepareListenLaterTrack(listenLaterInfo);
            } else {
                onListenLaterPlay(listenLaterInfo);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "312");
        }
    }

    /**
     * Needs an attached "listen_later" screen; otherwise the call throws and is caught.
     */
    public void onListenLaterOptions(View v) {
        try {
            ((ListenLaterFrg) getSupportFragmentManager().findFragmentByTag("listen_later")).prepareOptions(v);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "313");
        }
    }

    /**
     * The row is already in playingQueue, so the queue is not rebuilt; only the true flag differs
     * from the call in playTracks.
     */
    public void onQueueTrackClick(View v) {
        try {
            playerFrg.prepareSongTrack((SongInfo) v.getTag(), true);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "314");
        }
    }

    /**
     * The queue screen does the removal; without it attached the call throws and is caught.
     */
    public void onQueueTrackRemove(View v) {
        try {
            ((PlayingQueueFrg) getSupportFragmentManager().findFragmentByTag("playing_queue_frg")).removeTrackFromQueue((SongInfo) v.getTag());
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "315");
        }
    }

    /**
     * Needs an attached "choose_tracks" screen; the tag is the row's ChooseTrackInfo.
     */
    public void onTrackChoose(View v) {
        try {
            ((ChooseTracksFrg) getSupportFragmentManager().findFragmentByTag("choose_tracks")).chooseTrack((ChooseTrackInfo) v.getTag());
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "316");
        }
    }

    /**
     * Relies on choosePlaylistFrg having been set from outside this class.
     */
    public void onPlaylistChoose(View v) {
        try {
            choosePlaylistFrg.playlistChoosed((PlaylistInfo) v.getTag());
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "317");
        }
    }

    /**
     * Needs an attached "themes" screen; the tag is the ThemeInfo of the chosen row.
     */
    public void onThemeSelect(View v) {
        try {
            ((ThemesFrg) getSupportFragmentManager().findFragmentByTag("themes")).themeSelected((ThemeInfo) v.getTag());
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "318");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // super is called first so fragments that started their own activities still get their
            // results.
            super.onActivityResult(requestCode, resultCode, data);
            // Any cancelled or failed result stops here, including a cancelled crop, and
            // photoRequestCode keeps its old value.
            if (resultCode != RESULT_OK) return;
            // The range test assumes the four photo request codes are consecutive in Const,
            // chooseArtistPhoto lowest and chooseAlbumTagPhoto highest; any code between them is
            // treated as a photo pick.
            if (requestCode >= Const.chooseArtistPhoto && requestCode <= Const.chooseAlbumTagPhoto) {
                // A gallery pick brings its Uri; the camera wrote to captureUri.
                boolean fromCamera = data == null || data.getData() == null;
                Uri uri = fromCamera ? captureUri : data.getData();
                // Document Uris and other Uris are resolved by different RealPathUtil methods.
                PhotoInfo photoInfo = DocumentsContract.isDocumentUri(this, uri)
                        ? RealPathUtil.getRealPathFromURI_API19(this, uri) : RealPathUtil.getRealPathFromUri(this, uri);
                // Saved before cropping so the crop result can be routed back to the right target.
                photoRequestCode = requestCode;
                // true makes cropPhoto crop its copy and delete the source: only the camera shot.
                methods.cropPhoto(getPhotoType(requestCode), uri, photoInfo, getPhotoId(requestCode), fromCamera);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Example: an artist pick under Const.chooseArtistPhoto is cropped first; when the
                // crop result comes back, photoRequestCode still holds that code, so changePhoto
                // receives the Artist type, artistIdForPhotoChange and the cropped file's path.
                Uri fileUri = UCrop.getOutput(data);
                // The album tag editor gets the cropped Uri itself; all other targets are changed
                // at once through methods.changePhoto.
                if (photoRequestCode == Const.chooseAlbumTagPhoto) {
                    tagEditorAlbumFrg.photoChoosed(fileUri);
                } else {
                    methods.changePhoto(getPhotoType(photoRequestCode), getPhotoId(photoRequestCode), fileUri.getPath());
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "306");
        }
    }

    /**
     * Any code other than the artist, album and playlist codes maps to AlbumTag.
     */
    private Enums.ChoosePhotoType getPhotoType(int requestCode) {
        switch (requestCode) {
            case Const.chooseArtistPhoto:
                return Enums.ChoosePhotoType.Artist;
            case Const.chooseAlbumPhoto:
                return Enums.ChoosePhotoType.Album;
            case Const.choosePlaylistPhoto:
                return Enums.ChoosePhotoType.Playlist;
            default:
                return Enums.ChoosePhotoType.AlbumTag;
        }
    }

    /**
     * Album and album-tag requests both fall to the default and share albumIdForPhotoChange.
     */
    private int getPhotoId(int requestCode) {
        switch (requestCode) {
            case Const.chooseArtistPhoto:
                return artistIdForPhotoChange;
            case Const.choosePlaylistPhoto:
                return playlistIdForPhotoChange;
            default:
                return albumIdForPhotoChange;
        }
    }

    /**
     * Closes the drawer, then the playing queue, then the big player, then the top screen.
     */
    @Override
    public void onBackPressed() {
        try {
            // The drawer closes first so back never changes the screen behind an open drawer.
            if (mainLyt.isDrawerOpen(GravityCompat.START)) {
                mainLyt.closeDrawer(GravityCompat.START);
            } else if (isBigPlayerShown && getSupportFragmentManager().findFragmentByTag("playing_queue_frg") == null) {
                playerFrg.showSmallPlayer();
            } else {
                // super pops the top back stack entry, and finishes the activity when the stack is
                // empty.
                super.onBackPressed();
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "307");
        }
    }

    /**
     * Every SHOW_AD broadcast reaches the ad service.
     */
    public void initAdMob() {
        try {
            // Registers at most once; a repeat call returns without doing anything.
            if (adReceiver != null) return;
            adReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AdStandIn.show(PrepareActivity.this);
                }
            };
            // LocalBroadcastManager delivers only broadcasts sent inside this process, and calls
            // the receiver on the main thread, where AdStandIn.show gets the activity.
            LocalBroadcastManager.getInstance(this).registerReceiver(adReceiver, new IntentFilter(EcoApplication.SHOW_AD));
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            scheduleTask(Enums.LiveDataMsg.ShowToast, "308");
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistered only when initAdMob registered it, and before super.onDestroy runs.
            if (adReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(adReceiver);
            }
            super.onDestroy();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }
}
