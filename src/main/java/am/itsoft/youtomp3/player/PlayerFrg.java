package am.itsoft.youtomp3.player;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.common.Const;
import am.itsoft.youtomp3.edit_lyrics.EditLyricsFrg;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.ListenLaterInfo;
import am.itsoft.youtomp3.model.OnlineInfo;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.model.ThemeInfo;
import am.itsoft.youtomp3.services.OnClearFromRecentService;
import am.itsoft.youtomp3.sleep_timer.SleepTimerFrg;
import am.itsoft.youtomp3.social_share.SocialShareFrg;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * The fragment is its own click handler for every player button, the circular seek bar's listener
 * for drag-seeking, and the audio focus listener registered in onCreateView. All three roles read
 * and write the same playback fields below, so a change to one path must keep isPlaying, the state
 * icons, the equalizer and the notification in step.
 */
public class PlayerFrg extends Fragment implements View.OnClickListener,
        CircularSeekBar.OnCircularSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener {


    // Root view
    private View rootView;

    // Objects
    private AudioManager audioManager;
    /**
     * Compact player bar widgets. onClick and showSmallPlayer swap visibility between this bar
     * (with the divider) and bigPlayerLyt, so after either call only one of the two is shown.
     */
    private LinearLayout smallPlayerLyt, smallQueueLyt, smallStateLyt;
    private RelativeLayout bigPlayerLyt;
    private View divider;
    private ImageView smallPhoto, smallStateImg, smallDotImg;
    private TextView smallTrackName, smallTrackArtist, smallTrackAlbum, bigTrackName;
    /**
     * Both seek bars count whole seconds: their max is the duration in milliseconds divided by
     * 1000, and the updater writes the position in seconds.
     */
    private SeekBar smallSeekBar;
    private CircularSeekBar bigSeekBar;
    private TextView bigTotalTimeTxt, bigPassedTimeTxt, listenedCount, playTypeTxt;
    private EqualizerView smallEqualizerView;

    /**
     * Animator that slides the big seek bar back to zero; resetSeekBarPosition builds a new one on
     * each call.
     */
    private ValueAnimator seekBarResetAnim;

    /**
     * isAnimating is true while the reset animation runs, and isTrackingTouch while the user drags
     * the big seek bar. Either one makes the once-a-second updater skip its writes, so it does not
     * fight the animation or the finger.
     */
    private boolean isAnimating = false, isTrackingTouch = false;

    // Widgets for big player window
    private RelativeLayout photoLyt, trackInfoLyt, bigPhotoSecondLyt, bigPlayerManiLyt;
    private CircleImageView bigPhoto;
    private ImageView bigStateImg, repeatImg, shuffleImg, bigPhotoBck, bigAddFavImg;
    private LinearLayout bigResizeLyt, bigOverflowLyt, stateLyt, nextLyt, previousLyt, bigLyricsLyt,
            repeatLyt, shuffleLyt, bigAddFavLyt, bigQueueLyt, trackInfoMainLyt, addLyricsLyt;
    private TextView bigLyricsTxt, bigLyricsActionTxt;


    // State Info
    public boolean isPlaying = true;

    // Objects
    private PrepareActivity context;
    /**
     * Shared image loader used for artwork and for swapping the play/pause, repeat, shuffle and
     * heart icons.
     */
    private Picasso picasso = Picasso.get();

    // Objects for player
    public AudioPlayer mediaPlayer;

    // Objects for lists
    public ArrayList<OnlineInfo> onlineRelatedInfo = new ArrayList<>();
    /**
     * Snapshot of the stored listen-later list. It is the total in the counts and the pool for
     * picking the next listen-later track; refreshListenLaters replaces its content whenever the
     * stored list changes.
     */
    private ArrayList<ListenLaterInfo> listenLatersInfo = new ArrayList<>();
    /**
     * History of online tracks played in this session, one entry per id with the most recent last.
     * It drives the Previous button and the counter for Online.
     */
    private ArrayList<OnlineInfo> listenedOnline = new ArrayList<>();
    /**
     * Ids of listen-later tracks already played in the current cycle, with no duplicates. When its
     * size equals the size of listenLatersInfo the cycle is complete (see prepareNextTrack).
     */
    public ArrayList<String> listenedListenLater = new ArrayList<>();

    /**
     * Artwork for the notification. It is set to null at each track change and filled when the art
     * target loads, so a notification drawn before that has no image.
     */
    private Bitmap photoBitmap;
    // The image loader holds its targets weakly, so the art target is kept here.
    private Target photoTarget;

    // LiveData
    private LiveData<TaskInfo> taskInfoChanged;

    // Objects for dialog
    private EditLyricsFrg editLyricsFrg;
    private SocialShareFrg socialShareFrg;
    /**
     * Target of the pending share, kept so onRequestPermissionsResult can resume the same share
     * after the storage permission is granted.
     */
    private Enums.ShareType shareType;

    // Data for playing track
    public String onlineId;
    /**
     * Metadata of the current Online or ListenLater track. prepareNextTrack and
     * preparePreviousTrack overwrite these before handing them to setOnlinePlayInfo and
     * prepareToPlayOnline, and ListenLaterRenamed updates the name in place.
     */
    private String onlineName, onlinePhotoUrl, onlineDuration;
    /**
     * Current local song while playType is Local; it is reloaded from the store when that song is
     * renamed.
     */
    public SongInfo playingSongInfo;
    /**
     * Selects which of the Online, ListenLater and Local paths each method follows. It is null
     * until one of the prepare*Track entry points runs, and setListenedCount and
     * createNotification return early while it is null.
     */
    public Enums.PlayType playType;



    /**
     * The host must be PrepareActivity: most methods reach shared lists, settings and helpers
     * through this cast field, and any other host makes the cast throw. Most methods here wrap
     * their body in a catch-all that records the exception with the crash reporter and schedules a
     * ShowToast task carrying a code string, so failures do not propagate to their callers.
     */
    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);

            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "536");
        }
    }

    /**
     * Runs the one-time wiring on the first resume only. In the fragment lifecycle this comes
     * after onCreateView, which matters because setDefaults and setSizes write into the views
     * found there.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            // The observer is tied to the activity's lifecycle, not the fragment's, so it keeps
            // receiving messages while the activity is active, whatever the state of this
            // fragment's view.
            if(taskInfoChanged == null) {
                // Get LiveData
                taskInfoChanged = context.getTaskInfoForObserve();

                // Observe for changes
                taskInfoChanged.observe(context, taskInfoObserver);

                // Start service for on clear from recent
                context.startService(new Intent(context, OnClearFromRecentService.class));

                // Set defaults
                setDefaults();

                // Resize photo layout
                setSizes();
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "537");
        }

    }

    // Observer for receive data from the activity
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        // Receives every message the activity posts; the switch reacts to the cases below and
        // ignores all others. Each case that reads data first checks its type, and the early
        // returns leave the whole callback, which is harmless because nothing follows the switch.
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case ThemeSelected:
                        // The theme background is applied only when the payload is a ThemeInfo and
                        // the big player view exists.
                        if(taskInfo.data instanceof ThemeInfo) {
                            ThemeInfo themeInfo = (ThemeInfo) taskInfo.data;

                            if(bigPlayerManiLyt != null) {
                                bigPlayerManiLyt.setBackgroundResource(themeInfo.themeDrawable);
                            }

                        }
                        break;
                    // Refreshes only the big seek bar's maximum from the current duration; for
                    // example 215000 ms becomes a max of 215 seconds.
                    case UpdateSeekBarMax:
                        if (bigSeekBar != null && mediaPlayer != null) {
                            long totalDuration = mediaPlayer.getDuration();
                            bigSeekBar.setMax(totalDuration / 1000);
                        }
                        break;
                    // Reply to a ConvertForListen request. A non-empty stored path means the audio
                    // is ready. An empty path means conversion failed, so the name, photo and
                    // duration saved for that id in prepareToPlayOnline are removed and the player
                    // moves on to the next track.
                    case ConvertForListenDone:
                        if (taskInfo.data instanceof String) {
                            String trackId = (String) taskInfo.data;
                            String path = context.modifiers.getListenDownloadTrackPath(trackId);

                            if (!path.equals("")) {
                                // Recording the id lets onDestroy delete the downloaded file and
                                // its saved metadata.
                                context.listenedTrackIds.add(trackId);

                                playTrack(path);
                            } else {
                                context.modifiers.removeDownloadTrackPhoto(trackId);
                                context.modifiers.removeDownloadTrackName(trackId);
                                context.modifiers.removeDownloadTrackDuration(trackId);

                                // Send request to get next track
                                prepareNextTrack(true);
                            }
                        }
                        break;
                    case GetRelatedDone:
                        if (!(taskInfo.data instanceof ArrayList)) {
                            return;
                        }

                        // Stale replies are dropped: if the user has switched to ListenLater or
                        // Local since the request, the related list is left alone.
                        if(!playType.equals(Enums.PlayType.Online)) {
                            return;
                        }

                        // Get result
                        ArrayList<OnlineInfo> onlineInfoList = (ArrayList<OnlineInfo>) taskInfo.data;
                        // New results are appended, since the list was already cleared when this
                        // track started. An empty reply clears the list and asks again for the
                        // same onlineId, and this repeats for as long as replies come back empty.
                        if (onlineInfoList.size() > 0) {

                            // Store result
                            onlineRelatedInfo.addAll(onlineInfoList);
                        } else {

                            // Clear related list
                            onlineRelatedInfo.clear();

                            // Send request again
                            context.scheduleTask(Enums.LiveDataMsg.GetRelated, onlineId);
                        }

                        break;
                    // The three social targets share prepareToShareSocial, which limits the share
                    // to one app, while ShareOthers goes through prepareToShare and a chooser.
                    // shareType is set first so that a permission prompt can resume the same
                    // share.
                    case ShareInstagram:

                        shareType = Enums.ShareType.Instagram;

                        prepareToShareSocial();

                        break;
                    case ShareFacebook:

                        shareType = Enums.ShareType.Facebook;

                        prepareToShareSocial();


                        break;
                    case ShareTwitter:

                        shareType = Enums.ShareType.Twitter;

                        prepareToShareSocial();

                        break;
                    case ShareOthers:

                        shareType = Enums.ShareType.Other;

                        prepareToShare();


                        break;
                    // QueueUpdated recounts for whichever type is playing; TrackDeleted and the
                    // listen-later changes below recount only when the matching type is playing.
                    case QueueUpdated:
                        setListenedCount();
                        break;
                    case TrackDeleted:
                        if(playType != null) {
                            if(playType.equals(Enums.PlayType.Local)) {
                                setListenedCount();
                            }
                        }
                        break;
                    // The current song is reloaded only when the renamed id matches it; the
                    // progress dialog is hidden for any integer payload.
                    case TrackRenamed:
                        if(taskInfo.data instanceof Integer) {
                            int trackId = (int) taskInfo.data;

                            if(playingSongInfo != null) {
                                if(trackId == playingSongInfo.trackId) {
                                    playingSongInfo = context.modifiers.getTrackInfo(trackId);
                                }
                            }

                            context.commonUtility.hideProgressDialog();
                        }
                        break;
                    // Lyrics are redrawn only when the updated id matches the local song playing
                    // now.
                    case LyricsUpdate:
                        if(taskInfo.data instanceof Integer) {
                            int songId = (int) taskInfo.data;

                            if(playingSongInfo != null) {
                                if(playingSongInfo.trackId == songId) {
                                    setLyrics();
                                }
                            }
                        }

                        break;
                    case ListenLaterAdded:

                        // Reloads the snapshot so totals and next-track choices include the new
                        // entry.
                        refreshListenLaters();

                        if(playType != null) {
                            if(playType.equals(Enums.PlayType.ListenLater)) {
                                setListenedCount();
                            }
                        }

                        break;
                    case ListenLaterDeleted:
                        if (!(taskInfo.data instanceof String)) {
                            return;
                        }

                        String listenLaterId = (String) taskInfo.data;

                        // Dropping the deleted id from the played-in-cycle list keeps that list a
                        // subset of the refreshed snapshot, so the played/total count and the
                        // cycle-complete check stay consistent.
                        if (listenedListenLater.contains(listenLaterId)) {
                            listenedListenLater.remove(listenLaterId);
                        }

                        refreshListenLaters();

                        if(playType != null) {
                            if(playType.equals(Enums.PlayType.ListenLater)) {
                                setListenedCount();
                            }
                        }
                        break;
                    // Payload is Object[]{trackId, newName}. The snapshot is always refreshed, but
                    // the visible name changes only while a listen-later track with that id is
                    // playing. onlineName is updated too, so the notification and share texts use
                    // the new name.
                    case ListenLaterRenamed:
                        if (!(taskInfo.data instanceof Object[])) {
                            return;
                        }

                        refreshListenLaters();

                        if (playType == null) {
                            return;
                        }

                        if (!playType.equals(Enums.PlayType.ListenLater)) {
                            return;
                        }

                        Object[] renamedData = (Object[]) taskInfo.data;

                        String renamedTrackId = (String) renamedData[0];
                        String name = (String) renamedData[1];

                        if (renamedTrackId.equals(onlineId)) {
                            onlineName = name;
                            smallTrackName.setText(name);
                            bigTrackName.setText(name);
                        }

                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "537");
            }
        }
    };

    // Prepare data to play online track (set track info and prepare track)
    public void prepareOnlineTrack(OnlineInfo  onlineInfo) {
        try {
            // Entry point for an online track. It stores the metadata and switches the type to
            // Online; if playback was paused it first flips the icons and equalizer to playing, so
            // the track starts once it is prepared.
            onlineId = onlineInfo.id;
            onlineName = onlineInfo.name;
            onlinePhotoUrl = onlineInfo.photoUrl;
            onlineDuration = onlineInfo.duration;
            playType = Enums.PlayType.Online;

            if(!isPlaying) {

                // Change states images
                picasso.load(R.drawable.pause_yellow).into(smallStateImg);
                picasso.load(R.drawable.pause_black).into(bigStateImg);

                // Show equalizer view
                showEqualizerView();

                isPlaying = true;
            }

            // Set online track info
            setOnlinePlayInfo(onlineId, onlineName, onlinePhotoUrl, onlineDuration);

            // Play it
            prepareToPlayOnline(onlineId, onlineName,
                    onlinePhotoUrl, onlineDuration);

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "538");
        }
    }

    // Prepare data to play listen later track
    public void prepareListenLaterTrack(ListenLaterInfo listenLaterInfo) {
        try {
            // Same flow as prepareOnlineTrack but with the ListenLater type. That type makes
            // prepareToPlayOnline skip the related-tracks request and count the track in
            // listenedListenLater instead of the online history.
            onlineId = listenLaterInfo.id;
            onlineName = listenLaterInfo.name;
            onlinePhotoUrl = listenLaterInfo.photoUrl;
            onlineDuration = listenLaterInfo.duration;
            playType = Enums.PlayType.ListenLater;

            if(!isPlaying) {

                // Change states images
                picasso.load(R.drawable.pause_yellow).into(smallStateImg);
                picasso.load(R.drawable.pause_black).into(bigStateImg);

                // Show equalizer view
                showEqualizerView();

                isPlaying = true;
            }


            // Set online track info
            setOnlinePlayInfo(onlineId, onlineName, onlinePhotoUrl, onlineDuration);

            // Play it
            prepareToPlayOnline(onlineId, onlineName,
                    onlinePhotoUrl, onlineDuration);

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "539");
        }
    }

    /**
     * Entry point for a local song. From the queue, a paused player only has its flag set to
     * playing, and onPrepared later updates the icons and starts audio. From anywhere else,
     * changePlayerState runs a full resume (icons, equalizer, notification, PlayerStateChanged
     * messages) before the new song replaces the old one.
     */
    public void prepareSongTrack(SongInfo songInfo, boolean clickedFromQueue) {
        try {
            playingSongInfo = songInfo;
            playType = Enums.PlayType.Local;

            if(!isPlaying && clickedFromQueue) {
                isPlaying = true;
            }

            // A paused player is switched back to playing; a playing one is left playing.
            if (!clickedFromQueue && !isPlaying) {
                changePlayerState();
            }

            // Set local track info
            setLocalPlayInfo(playingSongInfo);

            // Play it
            prepareToPlayLocal(playingSongInfo);

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "540");
        }
    }


    /**
     * Replaces the list's content, not the list object, so the same instance stays in use for
     * counts and next-track selection.
     */
    private void refreshListenLaters() {
        try {
            listenLatersInfo.clear();
            listenLatersInfo.addAll(context.modifiers.getListenLater());
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "541");
        }
    }


    /**
     * Builds the view, listeners, player, audio focus request and receiver only once per fragment
     * instance. Later calls return the cached rootView without creating a second player or
     * registering the receiver again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            try {
                // Inflate the layout for this fragment
                rootView = inflater.inflate(R.layout.fragment_player, container, false);

                // Find widgets in the xml by their View ID
                // Set up event listeners and other view behaviors
                divider = rootView.findViewById(R.id.playerDivider);
                smallPlayerLyt = rootView.findViewById(R.id.playerSmall);
                bigPlayerLyt = rootView.findViewById(R.id.playerBig);
                smallPlayerLyt.setOnClickListener(this);

                smallPhoto = rootView.findViewById(R.id.smallPlayerPhoto);
                smallTrackName = rootView.findViewById(R.id.smallPlayerTrackName);
                smallTrackArtist = rootView.findViewById(R.id.smallPlayerTrackArtist);
                smallTrackAlbum = rootView.findViewById(R.id.smallPlayerTrackAlbum);
                smallStateLyt = rootView.findViewById(R.id.smallPlayerStateLyt);
                smallStateImg = rootView.findViewById(R.id.smallPlayerStateImg);
                smallDotImg = rootView.findViewById(R.id.smallPlayerDotImg);
                smallSeekBar = rootView.findViewById(R.id.smallPlayerSeekBar);
                smallQueueLyt = rootView.findViewById(R.id.smallPlayerQueueLyt);
                smallEqualizerView = rootView.findViewById(R.id.smallEqualizerView);

                smallTrackName.setSelected(true);
                smallStateLyt.setOnClickListener(this);
                smallQueueLyt.setOnClickListener(this);

                bigPlayerManiLyt = rootView.findViewById(R.id.bigPlayerManiLyt);
                bigResizeLyt = rootView.findViewById(R.id.bigResizeLyt);
                bigOverflowLyt = rootView.findViewById(R.id.bigOverflowLyt);
                trackInfoMainLyt = rootView.findViewById(R.id.bigTrackInfoMainLyt);
                photoLyt = rootView.findViewById(R.id.bigPhotoLyt);
                bigPhotoSecondLyt = rootView.findViewById(R.id.bigPhotoSecondLyt);
                bigSeekBar = rootView.findViewById(R.id.bigSeekBar);
                bigPhoto = rootView.findViewById(R.id.bigPhoto);
                bigPhotoBck = rootView.findViewById(R.id.bigPhotoBck);
                bigTrackName = rootView.findViewById(R.id.bigTrackName);
                listenedCount = rootView.findViewById(R.id.bigListenedCount);
                playTypeTxt = rootView.findViewById(R.id.bigPlayType);
                bigStateImg = rootView.findViewById(R.id.bigStateImg);
                previousLyt = rootView.findViewById(R.id.bigPreviousLyt);
                stateLyt = rootView.findViewById(R.id.bigStateLyt);
                nextLyt = rootView.findViewById(R.id.bigNextLyt);
                repeatLyt = rootView.findViewById(R.id.bigRepeatLyt);
                repeatImg = rootView.findViewById(R.id.bigRepeatImg);
                shuffleImg = rootView.findViewById(R.id.bigShuffleImg);
                shuffleLyt = rootView.findViewById(R.id.bigShuffleLyt);
                bigAddFavLyt = rootView.findViewById(R.id.bigAddFavoritesLyt);
                bigAddFavImg = rootView.findViewById(R.id.bigAddFavoritesImg);
                bigQueueLyt = rootView.findViewById(R.id.bigQueueLyt);
                bigTotalTimeTxt = rootView.findViewById(R.id.bigTotalTime);
                bigPassedTimeTxt = rootView.findViewById(R.id.bigPassedTime);
                bigLyricsLyt = rootView.findViewById(R.id.bigLyricsLyt);
                trackInfoLyt = rootView.findViewById(R.id.bigTrackInfoLyt);
                addLyricsLyt = rootView.findViewById(R.id.bigAddLyricsLyt);
                bigLyricsTxt = rootView.findViewById(R.id.bigLyricsTxt);
                bigLyricsActionTxt = rootView.findViewById(R.id.bigLyricsActionTxt);

                bigTrackName.setSelected(true);
                bigResizeLyt.setOnClickListener(this);
                bigOverflowLyt.setOnClickListener(this);
                previousLyt.setOnClickListener(this);
                stateLyt.setOnClickListener(this);
                nextLyt.setOnClickListener(this);
                repeatLyt.setOnClickListener(this);
                shuffleLyt.setOnClickListener(this);
                bigAddFavLyt.setOnClickListener(this);
                bigQueueLyt.setOnClickListener(this);
                bigSeekBar.setOnSeekBarChangeListener(this);

                // For lyrics show
                bigLyricsLyt.setOnClickListener(this);
                trackInfoLyt.setOnClickListener(this);
                addLyricsLyt.setOnClickListener(this);
                bigLyricsTxt.setOnClickListener(this);

                // Prepare player
                mediaPlayer = new AudioPlayer(context);

                // Set listeners to media player
                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {

                        // Update seek bar
                        updateSeekBarPosition();

                        if (!isPlaying) {
                            return;
                        }

                        // Show equalizer view
                        showEqualizerView();

                        // Change states images
                        picasso.load(R.drawable.pause_yellow).into(smallStateImg);
                        picasso.load(R.drawable.pause_black).into(bigStateImg);

                        // Create notification
                        createNotification(true);

                        // Start playback
                        mediaPlayer.start();
                    }
                });
                // At the end of a track the seek bars animate back to zero. Repeat Current replays
                // the same track through the normal prepare path, which also counts it as listened
                // again. Order and Repeat ON ask prepareNextTrack, which in Order mode stops once
                // every track in the cycle has played.
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion() {

                        // Reset seek bar
                        resetSeekBarPosition();

                        // Hide equalizer view
                        hideEqualizerView();

                        if(context.configSettings.getPlayOrder().equals("Repeat Current")) {

                            if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) {
                                // Prepare it again
                                prepareToPlayOnline(onlineId, onlineName, onlinePhotoUrl, onlineDuration);
                            } else if(playType.equals(Enums.PlayType.Local)) {
                                // Prepare it again
                                prepareToPlayLocal(playingSongInfo);
                            }

                        } else {

                            // Get next track
                            prepareNextTrack(true);
                        }


                    }
                });
                // onStopTrackingTouch pauses before seeking, so playback resumes here only if the
                // user had not paused.
                mediaPlayer.setOnSeekCompletionListener(new OnSeekCompletionListener() {
                    @Override
                    public void onSeekComplete() {
                        if (isPlaying) {
                            mediaPlayer.start();
                        }
                    }
                });
                // A failed track is skipped: the equalizer stops and the next track is chosen as
                // if the current one had finished.
                mediaPlayer.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError(Exception e) {

                        // Hide equalizer view
                        hideEqualizerView();

                        // Get next track
                        prepareNextTrack(true);

                        return false;
                    }
                });

                // Init audio manager
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                // Request audio focus
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                // Register broadcast receiver for notification
                context.registerReceiver(notificationBroadcastReceiver, new IntentFilter("Tracks_Tracks"));



            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "542");
            }


        }

        return rootView;
    }

    // Method for resize photo layout size
    private void setSizes() {
        // Sizes the big artwork from the screen width. The outer square is 85% of the width with a
        // 4% top margin, the inner circle is that size minus one and a half seek bar thumbs, and
        // the backdrop is 40% of the inner circle. For a 1080 px width and a 40 px thumb this
        // gives a 918 px square, a 43 px margin, a 918 - 60 = 858 px circle and a 343 px backdrop.
        try {
            // Get standard size of phone screen
            int displayWidth = context.methods.getScreenSize()[0];

            // Initialize main photo size and photo stroke size
            int photoSize = displayWidth * 85/100;
            // Each size multiplies before dividing, because in integer arithmetic 85/100 or 4/100
            // alone would be 0.
            int photoSmallSize = displayWidth * 4/100;
            int secondPhotoSize = photoSize - context.getResources().getDimensionPixelSize(R.dimen.thumb_size) * 3/2;

            // Take main photo layout and change it's size
            LinearLayout.LayoutParams photoParams = (LinearLayout.LayoutParams) photoLyt.getLayoutParams();
            photoParams.width = photoSize;
            photoParams.height = photoSize;
            photoParams.setMargins(0, photoSmallSize, 0, 0);

            // Take photo stroke layout and change it's size
            RelativeLayout.LayoutParams photoSecondParams = (RelativeLayout.LayoutParams) bigPhotoSecondLyt.getLayoutParams();
            photoSecondParams.width = secondPhotoSize;
            photoSecondParams.height = secondPhotoSize;

            // Scaled by 100 so the 40% stays an integer calculation; both sides below divide it
            // back.
            int backSizeTimes100 = secondPhotoSize * 40;

            // Take photo second back layout and change it's size
            RelativeLayout.LayoutParams photoBackParams = (RelativeLayout.LayoutParams) bigPhotoBck.getLayoutParams();
            photoBackParams.width = backSizeTimes100 / 100;
            photoBackParams.height = backSizeTimes100 / 100;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "543");
        }
    }

    // Set default information
    private void setDefaults() {
        // Restores saved preferences into the views: the theme background, the repeat icon and the
        // shuffle icon, then it loads the listen-later snapshot. The snapshot is appended without
        // clearing, which depends on onResume calling this only once.
        try {
            // Set theme
            int theme = context.configSettings.getTheme();

            if(bigPlayerManiLyt != null) {
                bigPlayerManiLyt.setBackgroundResource(theme);
            }

            // Set play order
            switch (context.configSettings.getPlayOrder()) {
                // The stored play order is one of the three fixed strings that changePlayOrder
                // cycles through; any other value leaves the repeat icon as the layout set it.
                case "Order":

                    picasso.load(R.drawable.play_order_white).into(repeatImg);

                    break;
                case "Repeat ON":

                    picasso.load(R.drawable.repeat_white).into(repeatImg);

                    break;
                case "Repeat Current":

                    picasso.load(R.drawable.repeat_current_white).into(repeatImg);

                    break;
            }

            // Set shuffle preference
            if (context.configSettings.getShuffle()) {
                picasso.load(R.drawable.shuffle_white).into(shuffleImg);
            } else {
                picasso.load(R.drawable.shuffle_gray).into(shuffleImg);
            }

            // Update listen later
            listenLatersInfo.addAll(context.modifiers.getListenLater());


        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "544");
        }

    }

    // Method for set track information, if user want to listen online track (song)
    private void setOnlinePlayInfo(String trackId, String title, String photo, String duration) {
        // Fills the small and big player for an Online or ListenLater track and starts loading its
        // artwork. It changes only views and the stored metadata; prepareToPlayOnline starts
        // playback separately.
        try {
            photoBitmap = null;
            onlineId = trackId;
            onlineName = title;
            onlinePhotoUrl = photo;
            onlineDuration = duration;

            // Change ui texts
            smallTrackName.setText(title);
            bigTrackName.setText(title);

            // Change ui photos
            picasso.load(photo).into(smallPhoto);
            picasso.load(photo).into(bigPhoto);

            // Set time
            if (duration.contains("_")) {
                String totalTime = duration.replaceAll("_", ":");

                bigTotalTimeTxt.setText(totalTime);
            }
            bigPassedTimeTxt.setText("00:00");

            // Change hidden ui texts
            smallDotImg.setVisibility(View.GONE);
            // The album line and its separator dot apply only to local songs, so both are hidden
            // here and shown again by setLocalPlayInfo.
            smallTrackAlbum.setVisibility(View.GONE);

            // Set views visibility depends on play type
            switch (playType) {
                // Only the two online types are handled here; setLocalPlayInfo sets these labels
                // for Local.
                case Online:
                    // Set texts
                    playTypeTxt.setText(context.getResources().getString(R.string.tab_online));
                    smallTrackArtist.setText(context.getResources().getString(R.string.tab_online));

                    break;
                case ListenLater:
                    // Set texts
                    playTypeTxt.setText(context.getResources().getString(R.string.frg_playlists_listen_later));
                    smallTrackArtist.setText(context.getResources().getString(R.string.frg_playlists_listen_later));

                    break;
            }

            // Hide lyrics lyt
            hideLyricsLyt();

            // Set lyrics depends on track
            setLyrics();

            // Set add icons
            if(context.modifiers.checkListenLater(trackId) == -1) {
                // checkListenLater returns -1 for an id that is not in the listen-later list,
                // which shows the empty heart; for online types the heart means listen later, not
                // favorites.
                picasso.load(R.drawable.heart_line_white).into(bigAddFavImg);
            } else {
                picasso.load(R.drawable.heart_fill_white).into(bigAddFavImg);
            }

            // Get photo
            picasso.load(photo).into(photoTarget = new Target() {
                // When the art arrives it is kept for the notification. The notification is then
                // redrawn with the player's live state, so its play/pause icon matches the audio;
                // a failed load leaves photoBitmap null.
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    photoBitmap = bitmap;

                    if(mediaPlayer.isPlaying()) {
                        createNotification(true);
                    } else {
                        createNotification(false);
                    }

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "545");
        }
    }

    // Method for set track information, if user want to listen local track (song)
    private void setLocalPlayInfo(SongInfo songInfo) {
        try {
            // Local counterpart of setOnlinePlayInfo: it fills the names, album line, artwork,
            // total time, lyrics and heart from the SongInfo, then loads the album art for the
            // notification.
            String title = songInfo.title;
            int albumId = songInfo.albumId;
            long duration = songInfo.duration;
            photoBitmap = null;

            // Change hidden ui texts
            smallDotImg.setVisibility(View.VISIBLE);
            smallTrackAlbum.setVisibility(View.VISIBLE);


            // Change ui texts
            smallTrackName.setText(title);
            smallTrackArtist.setText(songInfo.artist);
            smallTrackAlbum.setText(songInfo.album);
            bigTrackName.setText(title);

            // Change ui photos
            String photoAlbum = context.modifiers.getDeviceTrackAlbumArt(albumId);
            // A missing album art path clears both images, so the previous track's art is not left
            // on screen.
            if(photoAlbum == null || photoAlbum.equals("")) {
                smallPhoto.setImageDrawable(null);
                bigPhoto.setImageDrawable(null);
            } else {
                picasso.load(new File(photoAlbum)).into(smallPhoto);
                picasso.load(new File(photoAlbum)).into(bigPhoto);
            }

            // Set time
            long seconds = duration/1000;
            // Local durations are milliseconds; for example 245000 becomes 245 seconds before
            // formatting.
            String totalTime = context.methods.convertSecondsToHours(seconds);
            bigTotalTimeTxt.setText(totalTime);
            bigPassedTimeTxt.setText("00:00");

            // Set playing type
            playTypeTxt.setText(songInfo.album);

            // Hide lyrics lyt
            hideLyricsLyt();

            // Set lyrics depends on track
            setLyrics();

            // Reads playingSongInfo, not the parameter; every caller passes playingSongInfo, so
            // both are the same song.
            if(context.modifiers.isTrackFavorite(playingSongInfo.trackId)) {
                picasso.load(R.drawable.heart_fill_white).into(bigAddFavImg);
            } else {
                picasso.load(R.drawable.heart_line_white).into(bigAddFavImg);
            }

            // Without art no target is created, and the notification keeps the null photoBitmap
            // set above.
            if(photoAlbum == null || photoAlbum.equals("")) {
                return;
            }

            // Get photo
            picasso.load(new File(photoAlbum)).into(photoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    photoBitmap = bitmap;

                    if(mediaPlayer.isPlaying()) {
                        createNotification(true);
                    } else {
                        createNotification(false);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "546");
        }
    }

    public void setLyrics() {
        // Looks up lyrics by string id in the online store for Online and ListenLater, or by
        // integer song id in the local store. An empty result shows the add-lyrics action and
        // placeholder text; otherwise the lyrics appear with the edit action.
        try {
            // Get lyrics depends on track
            String lyrics = "";
            if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) {
                lyrics = context.modifiers.getTrackLyrics(onlineId);
            } else if (playType.equals(Enums.PlayType.Local)) {
                lyrics = context.modifiers.getLocalTrackLyrics(playingSongInfo.trackId);
            }

            // Set it
            if (lyrics.equals("")) {
                bigLyricsActionTxt.setText(context.getResources().getString(R.string.player_add_lyrics));
                bigLyricsTxt.setText(context.getResources().getString(R.string.player_no_lyrics));
            } else {
                bigLyricsActionTxt.setText(context.getResources().getString(R.string.player_edit));
                bigLyricsTxt.setText(lyrics);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "547");
        }
    }

    // Show listened / total tracks count
    public void setListenedCount() {
        // Writes the played/total counter. Online has no fixed total, so both sides use the
        // history size (three online tracks played shows 3/3). ListenLater shows the
        // played-in-cycle ids against the snapshot size, and Local shows the activity's listened
        // list against its queue.
        try {

            if(playType == null) {
                return;
            }

            // Take listened tracks list depends on play type
            // Change ui
            switch (playType) {
                case Online:

                    // Set listened count
                    listenedCount.setText(listenedOnline.size() + "/" + listenedOnline.size());

                    break;
                case ListenLater:

                    // Set count
                    listenedCount.setText(listenedListenLater.size() + "/" + listenLatersInfo.size());

                    break;
                case Local:

                    // An empty queue shows 0/0 even if listened ids remain.
                    if (context.playingQueue.size() == 0) {

                        // Set title
                        listenedCount.setText("0/0");

                    } else {

                        // Set listened count
                        listenedCount.setText(context.listenedLocalTracks.size() + "/" + context.playingQueue.size());
                    }

                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "548");
        }
    }

    // Method for revert seek back to the start of position
    private void resetSeekBarPosition() {
        // Returns both seek bars to zero. The small bar moves in one step (animated from API 24).
        // The big bar animates over 700 ms from its current value, for example from 120 down to 0,
        // and isAnimating keeps the updater from overwriting it while the animation runs.
        try {
            // First reset small seekBar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                smallSeekBar.setProgress(0, true);
            } else {
                smallSeekBar.setProgress(0);
            }

            // Init new ValueAnimator for big seekBar animation
            seekBarResetAnim = ValueAnimator.ofInt((int) bigSeekBar.getProgress(), 0);
            seekBarResetAnim.setDuration(700);
            seekBarResetAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Take the anim value for change seekBar position
                    int animProgress = (int) animation.getAnimatedValue();

                    // Set new position
                    bigSeekBar.setProgress(animProgress);
                }
            });
            seekBarResetAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Start animation
            seekBarResetAnim.start();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "549");
        }
    }

    // Method for start seekBar updater runnable
    private void updateSeekBarPosition() {
        // Sets both maxima to the duration in seconds and restarts the update loop. Removing
        // pending callbacks first keeps a single loop running, however often tracks are prepared.
        try {

            long totalDuration = mediaPlayer.getDuration();

            // Set max duration for small seekBar and big seekBar
            smallSeekBar.setMax((int) (totalDuration / 1000));
            bigSeekBar.setMax(totalDuration / 1000);

            // Clear previews seekBar updater
            updateSeekBarHandler.removeCallbacks(updateSeekBarRunnable);

            // Start seekBar updater
            updateSeekBarHandler.post(updateSeekBarRunnable);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "550");
        }
    }

    // Async for refresh seekBar position
    private Handler updateSeekBarHandler = new Handler();
    /**
     * Reposts itself every 1000 ms for as long as it runs without an exception, whether or not
     * audio plays. Only while playing, untouched and not animating does it copy the position in
     * seconds to both bars and the elapsed-time text. An exception before the repost ends the loop
     * until updateSeekBarPosition posts it again; onDestroy removes it.
     */
    public Runnable updateSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        if (!isTrackingTouch) {
                            if (!isAnimating) {
                                // Get current position
                                long currentPosition = mediaPlayer.getCurrentPosition() / 1000;

                                // Set small seekBar and big seekBar current position
                                smallSeekBar.setProgress((int) currentPosition);
                                bigSeekBar.setProgress((int) currentPosition);

                                String time = context.methods.convertSecondsToHours(currentPosition);

                                bigPassedTimeTxt.setText(time);
                            }
                        }
                    }
                }

                updateSeekBarHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "551");
            }

        }
    };

    // Notification broad cast receiver
    BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action_name extra: previous, play/pause toggle, next, close and
            // favorite. Close pauses only if audio is playing and then removes the notification.
            // Favorite toggles listen later or local favorites the same way the heart button does,
            // then redraws the notification so its heart matches. Failures here are only recorded,
            // with no toast.
            try {
                // Get notification action
                String actionName = intent.getExtras().getString("action_name");

                switch (actionName) {
                    case Const.actionPrevious:
                        preparePreviousTrack();
                        break;
                    case Const.actionPlay:

                        changePlayerState();

                        break;
                    case Const.actionNext:

                        prepareNextTrack(true);

                        break;
                    case Const.actionClose:

                        if(mediaPlayer.isPlaying()) {
                            changePlayerState();
                        }

                        dismissNotification();

                        break;
                    case Const.actionFavorite:
                        if (playType.equals(Enums.PlayType.Online) ||
                                playType.equals(Enums.PlayType.ListenLater)) {
                            prepareToChangeListenLater(onlineId, onlineName, onlineDuration, onlinePhotoUrl);
                        } else if(playType.equals(Enums.PlayType.Local)) {
                            prepareToChangeFavorites();
                        }

                        if(mediaPlayer.isPlaying()) {
                            createNotification(true);
                        } else {
                            createNotification(false);
                        }

                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
            }
        }
    };

    // Method for prepare to play online track and check which track should be played
    private void prepareToPlayOnline(String id, String title, String photo, String duration) {
        // Shared start path for Online and ListenLater tracks. It abandons any running conversion
        // and related lookup and requests related tracks only for Online. It then tells listeners
        // the track changed, stops the old audio, records the track as listened, resets the seek
        // bars, updates the count, and shows a playing notification before any audio is ready.
        try {
            // Cancel running convert and related requests
            context.converter.cancelConvertForListen();
            context.ecoServer.cancelRelatedItem();

            // If play type is Online
            if (playType.equals(Enums.PlayType.Online)) {
                onlineRelatedInfo.clear();

                // Send request for related videos
                context.scheduleTask(Enums.LiveDataMsg.GetRelated, id);
            }

            // Notify fragment track changed
            context.scheduleTask(Enums.LiveDataMsg.TrackChanged, null);

            // Pause then reset stops the previous audio before the new source is chosen.
            mediaPlayer.pause();
            mediaPlayer.reset();

            // Hide equalizer view
            hideEqualizerView();

            // Count that track as listened
            prepareToAddToListened(id, title, photo, duration);

            // Reset seekBar position
            resetSeekBarPosition();

            // Set listened count
            setListenedCount();

            // Start notification
            createNotification(true);


            // An already converted file is played at once. Otherwise a ConvertForListen request is
            // scheduled and its result arrives as ConvertForListenDone in the observer; the name,
            // photo and duration are stored under the id so they can be looked up later and
            // removed if conversion fails.
            String path = context.modifiers.getListenDownloadTrackPath(id);
            if (!path.equals("")) {
                playTrack(path);
            } else {

                // Send request for convert url to listen
                context.scheduleTask(Enums.LiveDataMsg.ConvertForListen, id);

                // Add title, photo and duration to database for later get
                context.modifiers.addDownloadTrackName(id, title);
                context.modifiers.addDownloadTrackPhoto(id, photo);
                context.modifiers.addDownloadTrackDuration(id, duration);
            }

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "552");
        }

    }

    // Method for play local track
    private void prepareToPlayLocal(SongInfo localSongInfo) {
        // Local counterpart of prepareToPlayOnline, with no related request and no conversion.
        // After the listened lists, counter, seek bars and notification are updated, the song's
        // own data path goes straight to playTrack.
        try {
            // Notify fragment track changed
            context.scheduleTask(Enums.LiveDataMsg.TrackChanged, null);

            mediaPlayer.pause();
            mediaPlayer.reset();

            // Hide equalizer view
            hideEqualizerView();

            // Count that track as listened
            addToLocalListened(localSongInfo.trackId);

            // Reset seekBar position
            resetSeekBarPosition();

            // Set listened count
            setListenedCount();

            // Start notification
            createNotification(true);

            // Play track
            playTrack(localSongInfo.data);

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "553");
        }
    }

    // Method for prepare the mediaPlayer for play
    private void playTrack(String path) {
        // Loads a path or URI string into the player and prepares it asynchronously; playback
        // starts in onPrepared if isPlaying is set.
        try {
            // Set audio path
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(Uri.parse(path));
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "554");
        }
    }

    // Method for prepare to do any action from notification
    private void createNotification(boolean isPlaying) {
        // The parameter shadows the isPlaying field, so the play/pause icon follows the caller's
        // argument and not the fragment's state. Nothing is shown while playType is null. The
        // counts default to 1/1, and each play type overwrites them with the same numbers
        // setListenedCount shows. For Local the text is 'artist - album' over the title; for
        // online types it is the type label over the name.
        try {

            if(playType == null) {
                return;
            }

            // Prepare data to show on notification
            String bottomTitle = "";
            String topTitle = "";
            int notificationPlayPauseIcon = R.drawable.notification_play;
            int listenedTracksCount = 1;
            int allTracksCount = 1;
            boolean isTrackFavorite = false;

            switch (playType) {
                case Online:
                    bottomTitle = onlineName;
                    topTitle = context.getResources().getString(R.string.tab_online);
                    listenedTracksCount = listenedOnline.size();
                    allTracksCount = listenedOnline.size();
                    break;
                case ListenLater:
                    bottomTitle = onlineName;
                    topTitle = context.getResources().getString(R.string.frg_playlists_listen_later);
                    listenedTracksCount = listenedListenLater.size();
                    allTracksCount = listenLatersInfo.size();
                    break;
                case Local:
                    topTitle = playingSongInfo.artist + " - " + playingSongInfo.album;
                    bottomTitle = playingSongInfo.title;
                    listenedTracksCount = context.listenedLocalTracks.size();
                    allTracksCount = context.playingQueue.size();
                    break;
            }

            if (isPlaying) {
                notificationPlayPauseIcon = R.drawable.notification_pause;
            }

            // Check is is track favorite
            switch (playType) {
                case Online:
                case ListenLater:
                    // For online types, the notification heart means the id is in the listen-later
                    // list.
                    if(context.modifiers.checkListenLater(onlineId) != -1) {
                        isTrackFavorite = true;
                    }
                    break;
                case Local:
                    isTrackFavorite = context.modifiers.isTrackFavorite(playingSongInfo.trackId);
                    break;
            }

            // Set prepared data
            context.createNotification.setNotificationInfo(
                    photoBitmap,
                    isTrackFavorite,
                    topTitle,
                    bottomTitle,
                    notificationPlayPauseIcon,
                    listenedTracksCount,
                    allTracksCount);

            // Start notification
            context.createNotification.createNotification();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "555");
        }

    }

    // Method for dismiss notification
    private void dismissNotification() {
        try {
            context.createNotification.dismissNotification();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "556");
        }
    }



    @Override
    public void onClick(final View view) {
        // Every click disables its view for 200 ms to absorb double taps, and the finally block
        // re-enables it even when the handler throws. After the switch, every click that did not
        // throw also sends the local broadcast below, whichever button it was.
        try {

            // Disable view for avoid double click problem
            view.setEnabled(false);

            switch (view.getId()) {
                // Show big player
                case R.id.playerSmall:

                    // Expanding hides the bar and the divider; showSmallPlayer reverses exactly
                    // these three changes.
                    divider.setVisibility(View.GONE);
                    smallPlayerLyt.setVisibility(View.GONE);
                    bigPlayerLyt.setVisibility(View.VISIBLE);

                    // Show big player and hide tabs with add button
                    context.showBigPlayer(false);

                    break;
                // Show queue window
                case R.id.smallPlayerQueueLyt:
                case R.id.bigQueueLyt:

                    // The queue buttons expand the big player first when it is hidden, so the
                    // queue always opens over the expanded player. The current play type is passed
                    // along with the queue fragment's tag.
                    if (bigPlayerLyt.getVisibility() != View.VISIBLE) {
                        divider.setVisibility(View.GONE);
                        smallPlayerLyt.setVisibility(View.GONE);
                        bigPlayerLyt.setVisibility(View.VISIBLE);
                        context.showBigPlayer(true);
                    }

                    // Open playing queue fragment
                    context.commitFragment("playing_queue_frg", playType);

                    break;
                // Hide big player and show tabs with adds button
                case R.id.bigResizeLyt:
                    // Show small player
                    showSmallPlayer();
                    break;
                case R.id.smallPlayerStateLyt:
                case R.id.bigStateLyt:

                    changePlayerState();
                    break;
                case R.id.bigNextLyt:

                    // Take next track
                    prepareNextTrack(true);

                    break;
                case R.id.bigPreviousLyt:

                    // Take previews track
                    preparePreviousTrack();

                    break;

                case R.id.bigRepeatLyt:

                    // Change play order
                    changePlayOrder();
                    break;
                case R.id.bigShuffleLyt:

                    // Change shuffle state
                    changeShuffleState();
                    break;
                case R.id.bigAddFavoritesLyt:

                    // Online and ListenLater toggle listen-later membership; any other type
                    // toggles the Favorites playlist.
                    if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) {
                        prepareToChangeListenLater(onlineId, onlineName, onlineDuration, onlinePhotoUrl);
                    } else {
                        prepareToChangeFavorites();
                    }

                    break;
                case R.id.bigOverflowLyt:
                    // Make options
                    prepareOptions(view);
                    break;
                case R.id.bigLyricsLyt:
                case R.id.bigTrackInfoLyt:
                case R.id.bigLyricsTxt:
                    // Change photo and lyrics visibility
                    setupPhotoAndLyricsLyt();
                    break;
                case R.id.bigAddLyricsLyt:

                    // Change lyrics
                    addLyrics();

                    break;
            }

            // Send broadcast for show interstitial ad
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "557");
        } finally {

            // Enable back again
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }

    }

    /**
     * Collapses the big player back to the bar and divider, then lets the activity restore its own
     * layout.
     */
    public void showSmallPlayer() {
        try {
            // Change ui
            divider.setVisibility(View.VISIBLE);
            smallPlayerLyt.setVisibility(View.VISIBLE);
            bigPlayerLyt.setVisibility(View.GONE);

            // Show small player and show tabs with add button
            context.showSmallPlayer();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "558");
        }

    }

    /**
     * The icon shows the state after the toggle: an id not yet stored (-1) gets the filled heart
     * because changeListenLater is about to add it, and a stored one gets the empty heart. The
     * check runs before the change, so it sees the old membership.
     */
    private void prepareToChangeListenLater(String trackId, String title, String duration, String photo) {
        try {
            // Change image
            if (context.modifiers.checkListenLater(trackId) == -1) {
                picasso.load(R.drawable.heart_fill_white).into(bigAddFavImg);
            } else {
                picasso.load(R.drawable.heart_line_white).into(bigAddFavImg);
            }

            // Send request for change action
            context.modifiers.changeListenLater(trackId, title, duration, photo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "559");
        }
    }

    /**
     * Toggles the current song in the Favorites playlist, whose id comes from the store; the heart
     * shows the new state.
     */
    private void prepareToChangeFavorites() {
        try {
            boolean isFavorite = context.modifiers.isTrackFavorite(playingSongInfo.trackId);
            int playlistId = context.modifiers.getFavoritesId();

            if(isFavorite) {
                // Remove track from playlist
                context.modifiers.removeTrackFromPlaylist(playingSongInfo.trackId,
                        playlistId);

                // Change image
                picasso.load(R.drawable.heart_line_white).into(bigAddFavImg);
            } else {
                int[] trackIds = {playingSongInfo.trackId};

                String playlistName = context.getResources().getString(R.string.tab_favorites);

                // Add track to playlist
                context.modifiers.addTracksToPlaylist(trackIds, playlistId, playlistName);

                // Change image
                picasso.load(R.drawable.heart_fill_white).into(bigAddFavImg);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "560");
        }
    }

    /**
     * Swaps which of the track info and lyrics panels is visible. INVISIBLE, rather than GONE,
     * keeps the hidden panel's space in the layout.
     */
    private void setupPhotoAndLyricsLyt() {
        try {
            if (trackInfoLyt.getVisibility() == View.VISIBLE) {
                trackInfoLyt.setVisibility(View.INVISIBLE);
                bigLyricsLyt.setVisibility(View.VISIBLE);
            } else {
                trackInfoLyt.setVisibility(View.VISIBLE);
                bigLyricsLyt.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "561");
        }
    }

    /**
     * The edit dialog is created once and reused. Online types pass the string id and the name;
     * Local passes the song id as a string and 'artist title' as the title. Both pass the current
     * lyrics and the play type.
     */
    private void addLyrics() {
        try {
            // Initialize edit lyrics frg
            if (editLyricsFrg == null) {
                editLyricsFrg = new EditLyricsFrg();
            }

            String trackId = "", title = "", lyrics = "";

            if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) {
                trackId = onlineId;
                title = onlineName;
                lyrics = context.modifiers.getTrackLyrics(onlineId);
            } else if (playType.equals(Enums.PlayType.Local)) {
                trackId = String.valueOf(playingSongInfo.trackId);
                title = playingSongInfo.artist + " " + playingSongInfo.title;
                lyrics = context.modifiers.getLocalTrackLyrics(playingSongInfo.trackId);
            }

            // Set initial data
            editLyricsFrg.setTrackInfo(trackId, title, lyrics, playType);

            editLyricsFrg.show(context.getSupportFragmentManager(), "edit_lyrics_frg");
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "562");
        }
    }

    // Method for change pause/play state
    private void changePlayerState() {
        // Toggles between playing and paused, keeping the player, isPlaying, both state icons, the
        // equalizer and the notification in step. A Local type with an empty queue only shows a
        // toast and changes nothing. PlayerStateChanged is posted before and after the toggle, so
        // listeners receive it twice per call.
        try {

            if(mediaPlayer == null) {
                return;
            }

            if(playType.equals(Enums.PlayType.Local)) {
                if(context.playingQueue.size() == 0) {
                    context.scheduleTask(Enums.LiveDataMsg.ShowToast, context.getResources().getString(R.string.toast_play_queue_empty));
                    return;
                }
            }

            context.scheduleTask(Enums.LiveDataMsg.PlayerStateChanged, null);

            if (isPlaying) {
                mediaPlayer.pause();

                picasso.load(R.drawable.play_yellow).into(smallStateImg);
                picasso.load(R.drawable.play_black).into(bigStateImg);

                // Stop equalizer bars
                hideEqualizerView();

                isPlaying = false;

                // Change notification
                createNotification(false);

            } else {
                mediaPlayer.start();

                picasso.load(R.drawable.pause_yellow).into(smallStateImg);
                picasso.load(R.drawable.pause_black).into(bigStateImg);

                // Start equalizer bars
                showEqualizerView();

                isPlaying = true;

                // Change notification
                createNotification(true);
            }
            context.scheduleTask(Enums.LiveDataMsg.PlayerStateChanged, null);

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "563");
        }
    }

    // Method for select next track
    public void prepareNextTrack(boolean autoPlay) {

        // Chooses the next track for the current type, then uses the same display and start path
        // as a fresh selection. ListenLater and Local run in cycles: when the played count reaches
        // the total, Order mode stops and leaves the track paused at zero, while the repeat modes
        // clear the played list and continue. autoPlay matters only for Local; online types are
        // always switched to playing.
        try {
            // Get play order checked by user
            String playOrder = context.configSettings.getPlayOrder();

            switch (playType) {
                case Online:


                    // Nothing happens until GetRelatedDone fills the list; the current track stays
                    // as it is.
                    if (onlineRelatedInfo.size() == 0) {
                        return;
                    }

                    if (!isPlaying) {

                        picasso.load(R.drawable.pause_yellow).into(smallStateImg);
                        picasso.load(R.drawable.pause_black).into(bigStateImg);

                        // Show equalizer view
                        showEqualizerView();

                        isPlaying = true;
                    }

                    // Select next track
                    OnlineInfo onlineInfo = context.prepareTrack.getNextOnlineTrack(onlineRelatedInfo);

                    // Set data
                    onlineId = onlineInfo.id;
                    onlineName = onlineInfo.name;
                    onlinePhotoUrl = onlineInfo.photoUrl;
                    onlineDuration = onlineInfo.duration;

                    break;
                case ListenLater:

                    // If play type is order and all listen laters listened
                    if (playOrder.equals("Order")) {
                        // For example, with 3 listen-later tracks and all 3 played, Order stops
                        // here; under Repeat ON the played list is cleared below and a fresh cycle
                        // begins.
                        if (listenedListenLater.size() == listenLatersInfo.size()) {
                            // Change ui
                            picasso.load(R.drawable.play_yellow).into(smallStateImg);
                            picasso.load(R.drawable.play_black).into(bigStateImg);
                            bigPassedTimeTxt.setText("00:00");

                            isPlaying = false;
                            // isPlaying is cleared before the seek, so the seek completion
                            // listener does not restart playback; the track stays loaded and
                            // paused at its start.
                            mediaPlayer.pause();

                            // Reset seekBar position
                            mediaPlayer.seekTo(0);
                            resetSeekBarPosition();

                            createNotification(false);

                            return;
                        }
                    }

                    if (!isPlaying) {

                        picasso.load(R.drawable.pause_yellow).into(smallStateImg);
                        picasso.load(R.drawable.pause_black).into(bigStateImg);

                        // Show equalizer view
                        showEqualizerView();

                        isPlaying = true;
                    }
                    // Clear listened from there when user listened all listen laters
                    if (listenedListenLater.size() == listenLatersInfo.size()) {
                        listenedListenLater.clear();
                    }

                    // Select next track
                    ListenLaterInfo listenLaterInfo = context.prepareTrack.getNextListenLaterTrack(onlineId,
                            listenLatersInfo, listenedListenLater);

                    // Set data
                    onlineId = listenLaterInfo.id;
                    onlineName = listenLaterInfo.name;
                    onlinePhotoUrl = listenLaterInfo.photoUrl;
                    onlineDuration = listenLaterInfo.duration;

                    break;
                case Local:


                    if (context.playingQueue.size() == 0) {
                        context.scheduleTask(Enums.LiveDataMsg.ShowToast, context.getResources().getString(R.string.toast_play_queue_empty));
                        return;
                    }

                    if (playOrder.equals("Order")) {
                        if (context.listenedLocalTracks.size() == context.playingQueue.size()) {
                            // Change ui
                            picasso.load(R.drawable.play_yellow).into(smallStateImg);
                            picasso.load(R.drawable.play_black).into(bigStateImg);
                            bigPassedTimeTxt.setText("00:00");

                            isPlaying = false;
                            mediaPlayer.pause();

                            // Reset seekBar position
                            mediaPlayer.seekTo(0);
                            resetSeekBarPosition();

                            createNotification(false);

                            return;
                        }
                    }

                    // With autoPlay false (as in trackRemovedFromQueue), isPlaying stays false, so
                    // the next song is loaded but onPrepared does not start it.
                    if (autoPlay) {
                        if (!isPlaying) {
                            isPlaying = true;
                        }
                    }

                    // Clear listened from there when user listened all queue tracks
                    if (context.listenedLocalTracks.size() == context.playingQueue.size()) {
                        context.listenedLocalTracks.clear();
                    }

                    // Select next track
                    int nextSongId = context.prepareTrack.getNextLocalTrack(playingSongInfo.trackId);

                    // -1 means there is no next song, and the current one is left as it is.
                    if(nextSongId == -1) {
                        return;
                    }

                    playingSongInfo = context.modifiers.getTrackInfo(nextSongId);

                    break;
            }

            // Change ui
            if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) {
                // Set next track info
                setOnlinePlayInfo(onlineId, onlineName, onlinePhotoUrl, onlineDuration);

                // Play it
                prepareToPlayOnline(onlineId, onlineName,
                        onlinePhotoUrl, onlineDuration);
            } else if (playType.equals(Enums.PlayType.Local)) {

                // Set next track info
                setLocalPlayInfo(playingSongInfo);

                // Play it
                prepareToPlayLocal(playingSongInfo);

            }

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "564");
        }

    }

    // Method for select previews track
    private void preparePreviousTrack() {
        // Steps back for the current type: Online asks the session history, ListenLater the
        // played-in-cycle ids, and Local the activity's helper. A null, empty or -1 answer means
        // nothing comes before the current track, and nothing changes. A paused player is switched
        // to playing before the previous track starts.
        try {
            switch (playType) {
                case Online:

                    // Select previews track
                    OnlineInfo onlineInfo = context.prepareTrack.getPreviousOnlineTrack(listenedOnline, onlineId);

                    if (onlineInfo == null) {
                        return;
                    }

                    if (!isPlaying) {
                        picasso.load(R.drawable.pause_yellow).into(smallStateImg);
                        picasso.load(R.drawable.pause_black).into(bigStateImg);

                        // Show equalizer view
                        showEqualizerView();

                        isPlaying = true;
                    }

                    // Set data
                    onlineId = onlineInfo.id;
                    onlineName = onlineInfo.name;
                    onlinePhotoUrl = onlineInfo.photoUrl;
                    onlineDuration = onlineInfo.duration;

                    break;
                case ListenLater:

                    // Select previews track
                    String trackId = context.prepareTrack.getPreviousListenLaterTrack(listenedListenLater, onlineId);

                    if (trackId.equals("")) {
                        return;
                    }

                    if (!isPlaying) {
                        picasso.load(R.drawable.pause_yellow).into(smallStateImg);
                        picasso.load(R.drawable.pause_black).into(bigStateImg);

                        // Show equalizer view
                        showEqualizerView();

                        isPlaying = true;
                    }

                    // Only the id comes back from the history, so the full entry is read from the
                    // store.
                    ListenLaterInfo listenLaterInfo = context.modifiers.getListenLaterTrackInfo(trackId);

                    // Set data
                    onlineId = listenLaterInfo.id;
                    onlineName = listenLaterInfo.name;
                    onlinePhotoUrl = listenLaterInfo.photoUrl;
                    onlineDuration = listenLaterInfo.duration;

                    break;
                case Local:

                    if (context.playingQueue.size() == 0) {
                        context.scheduleTask(Enums.LiveDataMsg.ShowToast, context.getResources().getString(R.string.toast_play_queue_empty));
                        return;
                    }

                    // Select previews track
                    int songId = context.prepareTrack.getPreviousLocalTrack(playingSongInfo.trackId);

                    if(songId == -1) {
                        return;
                    }

                    if (!isPlaying) {
                        // Icons are not touched here; onPrepared swaps them to pause once the song
                        // is ready.
                        isPlaying = true;
                    }

                    playingSongInfo = context.modifiers.getTrackInfo(songId);

                    break;
            }

            // Change ui
            if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) {

                // Set track info
                setOnlinePlayInfo(onlineId, onlineName, onlinePhotoUrl, onlineDuration);
                prepareToPlayOnline(onlineId, onlineName,
                        onlinePhotoUrl, onlineDuration);
            } else if (playType.equals(Enums.PlayType.Local)) {
                // Set track info
                setLocalPlayInfo(playingSongInfo);
                prepareToPlayLocal(playingSongInfo);
            }

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "565");
        }

    }

    // Method for change play order
    private void changePlayOrder() {
        // Cycles Order, Repeat ON, Repeat Current and back to Order, saving the choice and
        // updating the icon. An unknown stored value changes nothing and shows an empty toast. The
        // new order takes effect at the next completion or next-track request.
        try {
            // Init toast for show user an info
            String toastText = "";

            // Change play order depends on selected position
            switch (context.configSettings.getPlayOrder()) {
                case "Order":

                    // Set new order
                    context.configSettings.setPlayOrder("Repeat ON");

                    // Change image
                    picasso.load(R.drawable.repeat_white).into(repeatImg);

                    // Set info for toast
                    toastText = context.getResources().getString(R.string.player_repeat_on);

                    break;
                case "Repeat ON":

                    // Set new order
                    context.configSettings.setPlayOrder("Repeat Current");

                    // Change image
                    picasso.load(R.drawable.repeat_current_white).into(repeatImg);

                    // Set info for toast
                    toastText = context.getResources().getString(R.string.player_repeat_current);

                    break;
                case "Repeat Current":

                    // Set new order
                    context.configSettings.setPlayOrder("Order");

                    // Change image
                    picasso.load(R.drawable.play_order_white).into(repeatImg);

                    // Set info for toast
                    toastText = context.getResources().getString(R.string.player_order);

                    break;
            }

            // Show info about changed play order
            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "566");
        }
    }

    // Method for change shuffle state
    private void changeShuffleState() {
        // Flips and saves the shuffle setting. Apart from this toggle and the icon in setDefaults,
        // this fragment never reads it.
        try {
            // Change shuffle preference
            boolean newShuffleState = !context.configSettings.getShuffle();
            String toastText;

            // Save changes
            context.configSettings.setShuffle(newShuffleState);

            // Set image and toast depends on selected position
            if (newShuffleState) {
                toastText = context.getResources().getString(R.string.player_shuffle_on);
                picasso.load(R.drawable.shuffle_white).into(shuffleImg);
            } else {
                toastText = context.getResources().getString(R.string.player_shuffle_off);
                picasso.load(R.drawable.shuffle_gray).into(shuffleImg);
            }

            // Show toast for user
            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "567");
        }
    }

    // Method for make track options
    private void prepareOptions(final View view) {
        // Builds the overflow menu for the online or local type. Actions on the local song pass it
        // by setting it as the anchor view's tag before calling the activity's option helpers;
        // download uses the online fields.
        try {
            // Initialize popup menu
            PopupMenu popup = new PopupMenu(context, view);

            // Inflate menu by online or local track
            if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) {
                popup.inflate(R.menu.player_online_option);
            } else if(playType.equals(Enums.PlayType.Local)) {
                popup.inflate(R.menu.player_local_option);
            }

            // Set click listener to popup menu
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Get menu action
                    switch (item.getItemId()) {
                        case R.id.playerOptionSleepTimer:

                            // The sleep timer dialog is kept on the activity and created once, on
                            // first use.
                            if(context.sleepTimerFrg == null) {
                                context.sleepTimerFrg = new SleepTimerFrg();
                            }

                            context.sleepTimerFrg.show(context.getSupportFragmentManager(), "sleep_timer_frg");

                            break;
                        case R.id.playerOptionLyrics:

                            // Show lyrics
                            showLyricsLyt();

                            break;
                        case R.id.playerOptionRingtoneCutter:

                            Toast.makeText(context,
                                    context.getResources().getString(R.string.next_release_sections),
                                    Toast.LENGTH_SHORT).show();

                            break;
                        case R.id.playerOptionSocialShare:

                            // Initialize social share frg
                            if (socialShareFrg == null) {
                                socialShareFrg = new SocialShareFrg();
                            }

                            // Set track name
                            if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) {
                                socialShareFrg.setInfo(onlineName);
                            } else if(playType.equals(Enums.PlayType.Local)) {
                                socialShareFrg.setInfo(playingSongInfo.title);
                            }

                            socialShareFrg.show(context.getSupportFragmentManager(), "social_share_frg");

                            break;
                        case R.id.playerOptionShare:

                            // Online types share a screenshot through the chooser; Local shares
                            // the song itself through the option helper.
                            if (playType.equals(Enums.PlayType.Online) || playType.equals(Enums.PlayType.ListenLater)) {
                                // Share screenshot
                                shareType = Enums.ShareType.Other;
                                prepareToShare();
                            } else if(playType.equals(Enums.PlayType.Local)) {
                                // Share local track
                                view.setTag(playingSongInfo);
                                context.optionActions.prepareTrackToShare(view);
                            }


                            break;
                        case R.id.playerOptionDownload:

                            context.methods.prepareToCovertForDownload(onlineId, onlineName, onlinePhotoUrl, onlineDuration);

                            break;
                        case R.id.playerOptionAddToPlaylist:
                            view.setTag(playingSongInfo);

                            context.optionActions.prepareAddToPlaylist(view);

                            break;
                        case R.id.playerOptionRename:
                            view.setTag(playingSongInfo);

                            context.optionActions.prepareToRenameTrack(view);

                            break;
                        case R.id.playerOptionDelete:

                            view.setTag(playingSongInfo);

                            context.optionActions.prepareToDeleteTrack(view, Enums.DeleteType.DeviceTrack);

                            break;
                        case R.id.playerOptionDetails:

                            view.setTag(playingSongInfo);

                            context.optionActions.showTrackDetails(view);

                            break;
                        case R.id.playerOptionVolume:

                            // Open volume manager
                            context.optionActions.prepareToOpenVolume();

                            break;
                        case R.id.playerOptionPlayerTheme:

                            // Not available yet
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.next_release_sections),
                                    Toast.LENGTH_SHORT).show();

                            break;
                    }

                    return true;
                }
            });

            // Show popup menu
            popup.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "568");
        }

    }

    // Method for add track to listened if it should be added
    private void prepareToAddToListened(String id, String title, String photo, String duration) {
        // addToLocalListened records local songs in prepareToPlayLocal, so only the two online
        // types are handled here.
        try {
            switch (playType) {
                case Online:

                    addToOnlineListened(id, title, photo, duration);

                    break;
                case ListenLater:

                    addToListenLaterListened(id);

                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "569");
        }
    }

    // Method for share screenshot to a social app
    private void prepareToShareSocial() {
        // Shares a screenshot with a caption to the one social app chosen by shareType. On API 23
        // and later without the storage permission, it only requests the permission and returns;
        // onRequestPermissionsResult calls back in with the same shareType. A null screenshot
        // shows a generic error toast.
        try {
            // Check write external storage permission for Android 6 or later devices
            // If it's not allowed, show permission to user for allow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // The request code must match the check in onRequestPermissionsResult. The
                    // share is abandoned here and retried from there after a grant.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.writeExternalStorageRequestCode);

                    return;
                }
            }

            // Send screenshot to social app
            File screenShot = takeScreenShot();
            if(screenShot == null) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.toast_something_wrong),
                        Toast.LENGTH_SHORT).show();

                return;
            }

            // Get screenShot Uri
            Uri imageUri = FileProvider.getUriForFile(context,
                    "am.itsoft.youtomp3.fileprovider",
                    screenShot);

            // Initialize new intent for share content
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The image is shared through a content URI from FileProvider. getUriForFile throws if
            // the authority or the file's location is not configured for the provider, and that
            // ends in the general catch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);

            // The caption is the listening label, then the local title or the online name, then
            // the 'with' label, followed by a fixed hashtag and store address.
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.frg_social_share_listening) + " " + (playType.equals(Enums.PlayType.Local) ? playingSongInfo.title : onlineName) +
                    " " + context.getResources().getString(R.string.frg_social_share_with) +
                    " #ecoplayer\nhttps://play.google.com/store/apps/details?id=am.itsoft.youtomp3");

            // Set target app
            switch (shareType) {
                // setPackage limits the send to one installed app; Other adds no package. If the
                // app is missing, startActivity throws ActivityNotFoundException and the toast
                // names the app.
                case Twitter:

                    intent.setPackage("com.twitter.android");

                    break;
                case Facebook:

                    intent.setPackage("com.facebook.katana");

                    break;
                case Instagram:

                    intent.setPackage("com.instagram.android");


                    break;
            }

            // Start share activity
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            switch (shareType) {
                case Twitter:

                    Toast.makeText(context,
                            "Twitter " + context.getResources().getString(R.string.toast_app_not_found), Toast.LENGTH_SHORT).show();

                    break;
                case Facebook:

                    Toast.makeText(context,
                            "Facebook " + context.getResources().getString(R.string.toast_app_not_found), Toast.LENGTH_SHORT).show();

                    break;
                case Instagram:

                    Toast.makeText(context,
                            "Instagram " + context.getResources().getString(R.string.toast_app_not_found), Toast.LENGTH_SHORT).show();

                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "570");
        }

    }

    /**
     * Same screenshot and caption as prepareToShareSocial, but offered through the system chooser,
     * so no particular app is required. The permission path is identical and resumes through
     * shareType Other.
     */
    private void prepareToShare() {
        try {
            // Check write external storage permission for Android 6 or later devices
            // If it's not allowed, show permission to user for allow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.writeExternalStorageRequestCode);
                    return;
                }
            }

            File screenShot = takeScreenShot();
            if(screenShot == null) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.toast_something_wrong),
                        Toast.LENGTH_SHORT).show();

                return;
            }

            // Get screenShot Uri
            Uri imageUri = FileProvider.getUriForFile(context,
                    "am.itsoft.youtomp3.fileprovider",
                    screenShot);

            // Share message
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String msg = context.getResources().getString(R.string.frg_social_share_listening) + " " + (playType.equals(Enums.PlayType.Local) ? playingSongInfo.title : onlineName) +
                    " " + context.getResources().getString(R.string.frg_social_share_with) +
                    " #ecoplayer\nhttps://play.google.com/store/apps/details?id=am.itsoft.youtomp3";

            intent.putExtra(Intent.EXTRA_TEXT, msg);

            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            context.startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "571");
        }

    }

    private File takeScreenShot() {
        // Captures the activity's whole window into a fixed JPEG in an eco_player folder on
        // external storage, overwriting the previous capture. It returns null when the failure
        // happens before the file object is created.
        File imageFile = null;
        try {
            // Create directory if there is not
            String path = Environment.getExternalStorageDirectory() + "/eco_player";
            File fileDir = new File(path);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // Create bitmap screen capture
            View v = context.getWindow().getDecorView().getRootView();
            // The drawing cache is enabled just long enough to copy it into a new bitmap;
            // disabling it afterwards releases the cache.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            // Write image to app's directory
            imageFile = new File(path + "/eco_player.jpg");

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // 100 is the highest JPEG quality setting that compress accepts.
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "572");
        }
        return imageFile;
    }

    // Show lyrics lyt
    private void showLyricsLyt() {
        // One-way version of setupPhotoAndLyricsLyt used from the menu; it only ever reveals the
        // lyrics.
        try {
            if (bigLyricsLyt.getVisibility() != View.VISIBLE) {
                trackInfoLyt.setVisibility(View.INVISIBLE);
                bigLyricsLyt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "573");
        }
    }

    // Method for change song name
    public void updateTrackName(String songName) {
        // Changes only the displayed name; stored names such as onlineName stay unchanged. The
        // null checks cover calls that arrive before onCreateView has found the views.
        try {
            if (smallTrackName != null && bigTrackName != null) {
                // Set the track name to the UI Elements
                smallTrackName.setText(songName);
                bigTrackName.setText(songName);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "574");
        }
    }

    // Hide lyrics lyt
    private void hideLyricsLyt() {
        // Called at every track change, so a new track opens on the artwork panel.
        try {
            if (bigLyricsLyt.getVisibility() != View.INVISIBLE) {
                trackInfoLyt.setVisibility(View.VISIBLE);
                bigLyricsLyt.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "575");
        }
    }

    // Method for add track to listened
    private void addToOnlineListened(String trackId, String title, String photo, String duration) {
        // Moves the id to the end of the session history: an existing entry is removed before a
        // fresh one is appended, so ids stay unique and the list is ordered by last play. For [A,
        // B, C], playing B gives [A, C, B].
        try {
            for (int i = 0; i < listenedOnline.size(); i++) {
                OnlineInfo onlineInfo = listenedOnline.get(i);
                if (onlineInfo.id.equals(trackId)) {
                    listenedOnline.remove(onlineInfo);
                    break;
                }
            }

            OnlineInfo onlineInfo = new OnlineInfo();
            onlineInfo.id = trackId;
            onlineInfo.name = title;
            onlineInfo.photoUrl = photo;
            onlineInfo.duration = duration;

            listenedOnline.add(onlineInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "576");
        }
    }

    // Method for add track to listened
    private void addToListenLaterListened(String trackId) {
        try {
            // remove(Object) takes out the one existing copy, since the list never holds
            // duplicates; the id then goes to the end as the most recent.
            if (listenedListenLater.contains(trackId)) {
                listenedListenLater.remove(trackId);
            }

            listenedListenLater.add(trackId);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "577");
        }
    }

    // Method for add local track to listened
    private void addToLocalListened(int trackId) {
        // Moves the song id to the end of both activity lists. listenedLocalTracks is the current
        // cycle, which prepareNextTrack clears when it is complete; allListenedLocalTracks is
        // never cleared here. Removal goes by index with remove(i), because remove with an int
        // argument removes by position, not by value. The song is then also added to most played
        // and to history.
        try {
            for (int i = 0; i < context.listenedLocalTracks.size(); i++) {
                int songId = context.listenedLocalTracks.get(i);
                if (songId == trackId) {
                    context.listenedLocalTracks.remove(i);
                    break;
                }
            }

            for (int i = 0; i < context.allListenedLocalTracks.size(); i++) {
                int songId = context.allListenedLocalTracks.get(i);
                if (songId == trackId) {
                    context.allListenedLocalTracks.remove(i);
                    break;
                }
            }

            context.listenedLocalTracks.add(trackId);
            context.allListenedLocalTracks.add(trackId);

            // Add track to most played tracks
            context.optionActions.prepareAddToMostPlayed(trackId);

            // Add track to history
            context.optionActions.prepareAddToHistory(trackId);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "578");
        }
    }

    // Method for stop and hide equalizer bars
    private void hideEqualizerView() {
        // The equalizer view is null until onCreateView; both equalizer helpers allow calls made
        // before that.
        try {
            if (smallEqualizerView == null) {
                return;
            }

            // Stop equalizer bars
            smallEqualizerView.stopBars();
            smallEqualizerView.setVisibility(View.GONE);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "579");
        }
    }

    // Method for show and start equalizer bars
    private void showEqualizerView() {
        try {
            if (smallEqualizerView == null) {
                return;
            }

            // Start equalizer bars
            smallEqualizerView.setVisibility(View.VISIBLE);
            smallEqualizerView.animateBars();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "580");
        }
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
        // Only drags update the elapsed-time text, reading progress as seconds. The seek itself
        // waits for onStopTrackingTouch, and progress set by the updater is ignored here.
        try {
            if(mediaPlayer != null) {
                if(fromUser) {
                    String time = context.methods.convertSecondsToHours((long)progress);
                    bigPassedTimeTxt.setText(time);
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "581");
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        try {
            // Clearing the flag lets the updater resume. The player is paused before seeking, and
            // seconds are converted to milliseconds (95.5 becomes 95500 ms); the seek completion
            // listener restarts playback only if isPlaying is set.
            isTrackingTouch = false;

            float progress = seekBar.getProgress();

            // Change position
            mediaPlayer.pause();
            mediaPlayer.seekTo((long) (progress * 1000));
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "582");
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
        try {
            // While set, the updater stops moving the bar under the user's finger.
            isTrackingTouch = true;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "583");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the storage request code. The permission is checked again with
        // checkSelfPermission instead of reading grantResults. When granted, two device-track
        // tasks are scheduled and the share that asked for the permission resumes from shareType.
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (requestCode == Const.writeExternalStorageRequestCode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }

                context.scheduleTask(Enums.LiveDataMsg.UpdateDeviceTrackList, null);
                context.scheduleTask(Enums.LiveDataMsg.PrepareToMoveTrack, null);

                switch (shareType) {
                    case Instagram:

                        // Share
                        prepareToShareSocial();


                        break;
                    case Facebook:

                        // Share
                        prepareToShareSocial();

                        break;
                    case Twitter:

                        // Share
                        prepareToShareSocial();

                        break;
                    case Other:

                        // Share
                        prepareToShare();

                        break;
                }

            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "584");
        }
    }

    public void releasePlayer() {
        // Stops playback and clears the player's source but keeps the instance, so a later
        // playTrack can load into it again. The UI is set to paused, the big title is emptied and
        // the notification removed. Unlike onDestroy, it releases neither the player nor audio
        // focus.
        try {
            if (mediaPlayer != null) {

                // Stop playing
                mediaPlayer.pause();
                mediaPlayer.reset();

                picasso.load(R.drawable.play_yellow).into(smallStateImg);
                picasso.load(R.drawable.play_black).into(bigStateImg);

                // Stop equalizer bars
                hideEqualizerView();

                isPlaying = false;
                bigTrackName.setText("");

                // Dismiss notification
                dismissNotification();
            }

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "585");
        }

    }

    public void trackRemovedFromQueue() {
        // Resets to paused first, so prepareNextTrack(false) loads the next local song without
        // starting it; for online types, prepareNextTrack switches back to playing regardless.
        try {
            // Reset initial data because of ui and variables

            picasso.load(R.drawable.play_yellow).into(smallStateImg);
            picasso.load(R.drawable.play_black).into(bigStateImg);

            // Stop equalizer bars
            hideEqualizerView();

            isPlaying = false;

            // Reset seekBar position
            resetSeekBarPosition();

            // Reconfigure ui and data and start new track
            prepareNextTrack(false);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "586");
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Responds to focus changes without touching isPlaying, so a pause the user chose stays
        // paused and a focus-driven pause resumes on regain. GAIN restores full volume and
        // restarts if isPlaying is set, both losses pause, and a duckable loss lowers the volume
        // to 10%.
        try {

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:

                    if (mediaPlayer != null) {
                        if(isPlaying) {
                            mediaPlayer.setVolume(1.0f, 1.0f);
                            mediaPlayer.start();

                            picasso.load(R.drawable.pause_yellow).into(smallStateImg);
                            picasso.load(R.drawable.pause_black).into(bigStateImg);

                            // Show equalizer view
                            showEqualizerView();

                            // Create notification
                            createNotification(true);
                        }
                    }

                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (mediaPlayer != null) {
                        if(isPlaying) {
                            mediaPlayer.pause();

                            picasso.load(R.drawable.play_yellow).into(smallStateImg);
                            picasso.load(R.drawable.play_black).into(bigStateImg);

                            // Hide equalizer view
                            hideEqualizerView();

                            // Create notification
                            createNotification(false);
                        }
                    }

                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mediaPlayer != null) {
                        if(isPlaying) {
                            mediaPlayer.setVolume(0.1f, 0.1f);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "587");
        }
    }

    // When the fragment is destroyed, release the media player
    @Override
    public void onDestroy() {
        // Releases the player, which cannot be used afterwards, and removes the notification. It
        // deletes each converted download recorded in listenedTrackIds along with its stored name,
        // photo and duration. It then stops the seek bar loop, gives up audio focus and
        // unregisters the receiver, so none of these callbacks reach the destroyed fragment.
        try {
            // Stop playing
            mediaPlayer.pause();

            // Release resources
            mediaPlayer.release();

            // Dismiss notification
            context.createNotification.dismissNotification();

            // Remove full downloaded information
            for (int i = 0; i < context.listenedTrackIds.size(); i++) {

                String trackId = context.listenedTrackIds.get(i);

                // Remove possible downloads
                context.modifiers.deleteDownload(trackId);
                context.modifiers.removeDownloadTrackPhoto(trackId);
                context.modifiers.removeDownloadTrackName(trackId);
                context.modifiers.removeDownloadTrackDuration(trackId);
            }

            // Stop the seek bar updater, give up audio focus and the notification receiver
            updateSeekBarHandler.removeCallbacks(updateSeekBarRunnable);
            audioManager.abandonAudioFocus(this);
            context.unregisterReceiver(notificationBroadcastReceiver);

            super.onDestroy();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "588");
        }
    }
}
