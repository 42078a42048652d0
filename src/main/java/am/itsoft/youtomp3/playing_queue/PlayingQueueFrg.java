/*
 * Shows one of three track lists in a single RecyclerView, picked by the play type that setInfo
 * stores: online related results, the listen-later list, or the local playing queue. The hosting
 * PrepareActivity owns the shared data (playingQueue, listenedLocalTracks and the player
 * fragment's state), and this fragment both reads and changes it. onResume subscribes once to the
 * activity's TaskInfo LiveData, then refreshAdapters attaches the matching adapter and setDefaults
 * fills the header; player events that arrive through the observer repeat parts of that path.
 * Every method catches its own exceptions, records them and schedules a ShowToast task carrying
 * its own code string.
 */
package am.itsoft.youtomp3.playing_queue;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.common.Const;
import am.itsoft.youtomp3.listen_later.ListenLaterRva;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.ListenLaterInfo;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.tabs.adapters.OnlineRva;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Acts as the click listener for the back, options and retry layouts wired in onCreateView;
 * onClick tells them apart by view id.
 */
public class PlayingQueueFrg extends Fragment implements View.OnClickListener {

    /**
     * Kept across view recreation: onCreateView inflates and wires everything only while this is
     * null, so later calls return the same tree, adapters and listeners.
     */
    private View rootView;
    /**
     * Set in onAttach by casting the attaching Context, so the host must be a PrepareActivity.
     * Every other method reaches the shared queue, listened sets, player fragment and helpers
     * through it.
     */
    private PrepareActivity context;
    /**
     * Three adapters are built once in onCreateView, and refreshAdapters attaches only one of them
     * at a time, according to playType.
     */
    private OnlineRva onlineRva;
    private ListenLaterRva listenLaterRva;
    private PlayingQueueRva playingQueueRva;

    private RecyclerView recyclerView;

    private LinearLayout backLyt;
    private LinearLayout optionLyt;
    private LinearLayout infoLyt;

    private LinearLayout errorLyt;
    private LinearLayout retryLyt;
    private TextView errorText;

    private TextView title;
    private TextView tracksCount;
    private TextView leftDuration;

    private RelativeLayout progressLyt;
    private LinearLayout noResult;

    /**
     * Set only through setInfo. It picks the adapter, which header parts are visible, and which
     * observer messages are acted on. refreshAdapters returns early while it is null, but
     * setDefaults and the observer switch on it directly.
     */
    private Enums.PlayType playType;
    /**
     * Stays null until the first onResume, so it doubles as the flag that prevents a second
     * observer registration.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(Context mainActivity) {
        try {
            super.onAttach(mainActivity);
            context = (PrepareActivity) mainActivity;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "117");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // The observer is registered only once per fragment instance. It is bound to this
            // fragment's lifecycle, not to its view's, so later resumes skip registering it
            // again.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(this, taskInfoObserver);
            }

            // Runs on every resume, not only the first, so the list and header match the shared
            // queue and listened sets as they are at that moment.
            refreshAdapters();
            setDefaults();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "118");
        }
    }

    /**
     * Handles four message kinds from the activity's LiveData. Any other message falls through the
     * switch and changes nothing.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case PlayerStateChanged: {
                        refreshAdapters();
                        break;
                    }
                    case GetRelated: {
                        // The loading state is shown only while the online list is on screen; for
                        // any other type the return leaves onChanged without touching views.
                        if (!playType.equals(Enums.PlayType.Online)) return;

                        progressLyt.setVisibility(View.VISIBLE);
                        errorLyt.setVisibility(View.GONE);
                        noResult.setVisibility(View.GONE);
                        break;
                    }
                    case GetRelatedDone: {
                        if (!playType.equals(Enums.PlayType.Online)) return;

                        progressLyt.setVisibility(View.GONE);
                        errorLyt.setVisibility(View.GONE);
                        noResult.setVisibility(View.GONE);

                        // The result is either a String error code or an ArrayList of items. Data
                        // of any other type leaves the progress, error and no-result views all
                        // hidden.
                        if (taskInfo.data instanceof String) {
                            String error = (String) taskInfo.data;
                            showErrorViewStr(error);
                        } else if (taskInfo.data instanceof ArrayList) {
                            ArrayList result = (ArrayList) taskInfo.data;
                            // An empty result only shows the noResult view; the adapter's rows are
                            // replaced only when at least one item came back.
                            if (result.size() == 0) noResult.setVisibility(View.VISIBLE);
                            else {
                                onlineRva.clear();
                                onlineRva.addAll(result);
                                onlineRva.notifyDataSetChanged();
                            }
                        }
                        break;
                    }
                    case TrackChanged: {

                        switch (playType) {
                            case Online:

                                // When the player fragment holds no related items for the new
                                // track, the list is emptied and the spinner shown; the later
                                // GetRelatedDone message hides it again.
                                if (context.playerFrg.onlineRelatedInfo.size() == 0) {
                                    onlineRva.clear();
                                    onlineRva.notifyDataSetChanged();
                                    progressLyt.setVisibility(View.VISIBLE);
                                } else {
                                    onlineRva.clear();
                                    onlineRva.addAll(context.playerFrg.onlineRelatedInfo);
                                    onlineRva.notifyDataSetChanged();
                                }
                                break;
                            case ListenLater:
                                // The listen-later rows are redrawn in place; the adapter's data
                                // is not refilled here.
                                listenLaterRva.notifyDataSetChanged();
                                break;
                            case Local:

                                // setTracksOrder moves listened tracks to the front of the shared
                                // queue and returns the index of the last listened one, which the
                                // adapter paints as playing. With 2 listened of 5, it returns 1,
                                // and row 1 is scrolled to the top with offset 0.
                                int position = playingQueueRva.setTracksOrder();
                                playingQueueRva.notifyDataSetChanged();
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(position, 0);
                                break;
                        }

                        // The header is refilled after every track change because the listened
                        // count and remaining time depend on which tracks are listened.
                        setDefaults();
                        break;
                    }
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "119");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_playing_queue, container, false);

                backLyt = rootView.findViewById(R.id.playingQueueBackLyt);
                optionLyt = rootView.findViewById(R.id.playingQueueOptionsLyt);
                infoLyt = rootView.findViewById(R.id.playingQueueInfoLyt);
                title = rootView.findViewById(R.id.playingQueueTitle);
                tracksCount = rootView.findViewById(R.id.playingQueueTracksCount);
                leftDuration = rootView.findViewById(R.id.playingQueueLeftDuration);
                progressLyt = rootView.findViewById(R.id.playingQueueProgressLyt);
                noResult = rootView.findViewById(R.id.playingQueueNoResult);

                errorLyt = rootView.findViewById(R.id.playingQueueErrorLyt);
                retryLyt = rootView.findViewById(R.id.playingQueueRetryLyt);
                errorText = rootView.findViewById(R.id.playingQueueErrorText);

                backLyt.setOnClickListener(this);
                optionLyt.setOnClickListener(this);
                retryLyt.setOnClickListener(this);

                // A TextView's marquee scrolls only while the view is selected, so this lets a
                // long title scroll if the layout sets marquee ellipsizing.
                title.setSelected(true);

                onlineRva = new OnlineRva(context);
                onlineRva.setType(true);

                listenLaterRva = new ListenLaterRva(context);
                listenLaterRva.setType(true);

                playingQueueRva = new PlayingQueueRva(context);

                recyclerView = rootView.findViewById(R.id.playingQueueRecyclerView);
                // A LinearLayoutManager is required because refreshAdapters and the observer cast
                // getLayoutManager to it to call scrollToPositionWithOffset.
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "120");
            }
        }

        return rootView;
    }

    /**
     * Only stores the type and touches no views; the choice takes effect at the next onResume or
     * observer event.
     */
    public void setInfo(Enums.PlayType playType) {
        try {
            this.playType = playType;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "121");
        }
    }

    /**
     * Header rules by type: Local shows the options button and the info row, ListenLater shows
     * only the info row, and Online hides both, so no counts are computed for it.
     */
    private void setDefaults() {
        try {
            switch (playType) {
                case Local: {
                    optionLyt.setVisibility(View.VISIBLE);
                    infoLyt.setVisibility(View.VISIBLE);
                    prepareToSetInfo();
                    break;
                }
                case ListenLater: {
                    optionLyt.setVisibility(View.GONE);
                    infoLyt.setVisibility(View.VISIBLE);
                    prepareToSetInfo();
                    break;
                }
                case Online: {
                    optionLyt.setVisibility(View.GONE);
                    infoLyt.setVisibility(View.GONE);
                    break;
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "516");
        }
    }

    private void prepareToSetInfo() {
        try {
            // Online has no case here, so it leaves the header text untouched.
            switch (playType) {
                case ListenLater: {
                    setListenLaterInfo();
                    break;
                }
                case Local: {
                    setLocalInfo();
                    break;
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "517");
        }
    }

    private void setListenLaterInfo() {
        try {
            // The header shows listened over total, e.g. 2 listened of 7 entries gives "2/7".
            // Listened entries are matched by their string id in the player fragment's
            // listenedListenLater list.
            ArrayList<ListenLaterInfo> myListenLater = context.modifiers.getListenLater();

            int listenedCount = context.playerFrg.listenedListenLater.size();
            int queueSize = myListenLater.size();

            tracksCount.setText(listenedCount + "/" + queueSize);

            long durationSeconds = 0;

            for (int i = 0; i < myListenLater.size(); i++) {
                ListenLaterInfo info = myListenLater.get(i);
                String id = info.id;
                // Only entries not yet listened add to the remaining time.
                if (context.playerFrg.listenedListenLater.contains(id)) continue;
                String songTime = info.duration;
                // Durations may be stored with underscores as separators; they are rewritten to
                // colons before parsing, so "3_45" becomes "3:45".
                if (songTime.contains("_")) songTime = songTime.replaceAll("_", ":");
                durationSeconds += context.methods.convertStringTimeToSeconds(songTime);
            }

            String durationStr = context.methods.convertSecondsToHours(durationSeconds);
            leftDuration.setText(durationStr);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "518");
        }
    }

    private void setLocalInfo() {
        try {
            int listenedCount = context.listenedLocalTracks.size();
            int queueSize = context.playingQueue.size();
            // An empty queue shows "0/0" however many ids remain in listenedLocalTracks.
            if (queueSize == 0) tracksCount.setText("0/0");
            else tracksCount.setText(listenedCount + "/" + queueSize);

            // When the counts match or the queue is empty, the loop is skipped and "0:00" is
            // shown. The test compares sizes only, not which ids are listened.
            if (listenedCount == queueSize || queueSize == 0) {
                leftDuration.setText("0:00");
            } else {
                long leftDurationValue = 0;

                for (int i = 0; i < context.playingQueue.size(); i++) {
                    SongInfo info = context.playingQueue.get(i);
                    int trackId = info.trackId;
                    if (context.listenedLocalTracks.contains(trackId)) continue;
                    // SongInfo.duration is summed as milliseconds: 180000 and 240000 for the two
                    // unlistened tracks give 420000.
                    leftDurationValue += info.duration;
                }
                // Dividing once after the sum truncates only the final remainder, so 420000 ms
                // becomes 420 s before it is formatted.
                leftDurationValue /= 1000;
                String durationStr = context.methods.convertSecondsToHours(leftDurationValue);
                leftDuration.setText(durationStr);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "519");
        }
    }

    /**
     * Returns at once while no play type is set, so an onResume that comes before setInfo leaves
     * the list empty.
     */
    private void refreshAdapters() {
        try {
            if (playType == null) return;

            switch (playType) {
                case Online: {

                    title.setText(context.getResources().getString(R.string.player_online_related));
                    onlineRva.clear();
                    // The online rows are rebuilt from the player fragment's related list, which
                    // the TrackChanged and GetRelatedDone paths also feed.
                    onlineRva.addAll(context.playerFrg.onlineRelatedInfo);
                    recyclerView.setAdapter(onlineRva);
                    break;
                }
                case Local: {

                    title.setText(context.getResources().getString(R.string.frg_playing_queue_playing_queue));
                    // The progress, no-result and error views belong only to the online list, so
                    // both offline types hide them in case an online load left one showing.
                    progressLyt.setVisibility(View.GONE);
                    noResult.setVisibility(View.GONE);
                    errorLyt.setVisibility(View.GONE);
                    recyclerView.setAdapter(playingQueueRva);

                    // The same reorder-and-scroll as on TrackChanged, so on opening, the playing
                    // track is the first row visible.
                    int position = playingQueueRva.setTracksOrder();
                    playingQueueRva.notifyDataSetChanged();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position, 0);

                    break;
                }
                case ListenLater: {

                    title.setText(context.getResources().getString(R.string.frg_playlists_listen_later));
                    progressLyt.setVisibility(View.GONE);
                    noResult.setVisibility(View.GONE);
                    errorLyt.setVisibility(View.GONE);
                    recyclerView.setAdapter(listenLaterRva);

                    // The listen-later rows are refilled from the activity's modifiers helper each
                    // time, not kept between resumes.
                    ArrayList<ListenLaterInfo> myListenLater = context.modifiers.getListenLater();
                    listenLaterRva.clear();
                    listenLaterRva.addAll(myListenLater);
                    listenLaterRva.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "122");
        }
    }

    /**
     * Only the connection and unknown error codes show the error layout; any other string just
     * hides the progress view and shows nothing.
     */
    private void showErrorViewStr(String errorStr) {
        try {
            progressLyt.setVisibility(View.GONE);

            if (errorStr.equals(Const.connectionError)) {
                errorText.setText(context.getResources().getString(R.string.no_connection));
                errorLyt.setVisibility(View.VISIBLE);
            } else if (errorStr.equals(Const.unknownError)) {
                errorText.setText(context.getResources().getString(R.string.something_wrong));
                errorLyt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "123");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The tapped view is disabled so repeated taps are ignored; the finally block enables
            // it again after 200 ms, even when the action throws.
            v.setEnabled(false);

            switch (v.getId()) {
                case R.id.playingQueueBackLyt: {
                    // Back is handed to the activity, which decides what leaving this screen
                    // means.
                    context.onBackPressed();
                    break;
                }
                case R.id.playingQueueOptionsLyt: {
                    prepareOptions(v);
                    break;
                }
                case R.id.playingQueueRetryLyt: {

                    progressLyt.setVisibility(View.VISIBLE);
                    errorLyt.setVisibility(View.GONE);
                    noResult.setVisibility(View.GONE);

                    // Retry asks again for related items of the player's current online id. The
                    // answer comes back as GetRelatedDone through the observer, which hides the
                    // progress view set here.
                    context.scheduleTask(Enums.LiveDataMsg.GetRelated, context.playerFrg.onlineId);
                    break;
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "124");
        } finally {
            // The Handler is created on the thread running onClick, so the re-enable runs on that
            // same looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 200);
        }
    }

    // OPTION MENU

    public void prepareOptions(View v) {
        try {
            // The popup is anchored to the options layout that was tapped and uses the queue menu
            // resource.
            PopupMenu popup = new PopupMenu(context, v);
            popup.inflate(R.menu.playing_queue_option);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // The SHOW_AD local broadcast goes out before every menu action, including for
                    // an item id that matches no case.
                    Intent intent = new Intent(EcoApplication.SHOW_AD);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    switch (item.getItemId()) {
                        case R.id.playingQueueOptionClearQueue:
                            // Clear is handled in this fragment because it must also reset the
                            // adapter, header and player.
                            clearQueue();
                            break;
                        case R.id.playingQueueOptionShare:
                            context.optionActions.prepareTracksToShare();
                            break;
                        case R.id.playingQueueOptionSaveAsPlaylist:
                            // The shared queue list itself is passed, so the option actions
                            // receive the live queue, not a snapshot.
                            context.optionActions.prepareAddToPlaylist(context.playingQueue);
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "513");
        }
    }


    private void clearQueue() {
        try {
            // Order matters: the shared list is emptied before the adapter is notified,
            // setDefaults then shows "0/0" and "0:00", and only after that are the player released
            // and its listened count refreshed.
            context.playingQueue.clear();
            playingQueueRva.notifyDataSetChanged();
            setDefaults();
            context.playerFrg.releasePlayer();
            context.playerFrg.setListenedCount();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "515");
        }
    }

    public void removeTrackFromQueue(SongInfo songInfo) {
        try {

            // If the removed track is the one playing, the player fragment is told first, while
            // the track is still in the queue.
            if (songInfo.trackId == context.playerFrg.playingSongInfo.trackId) {
                // means removed playing track
                context.playerFrg.trackRemovedFromQueue();
            }

            // Tracks are matched by trackId and only the first match is removed. The adapter is
            // notified with that same index because it reads the shared list directly.
            for (int i = 0; i < context.playingQueue.size(); i++) {
                int queueTrackId = context.playingQueue.get(i).trackId;
                if (queueTrackId == songInfo.trackId) {
                    context.playingQueue.remove(i);
                    playingQueueRva.notifyItemRemoved(i);
                    break;
                }
            }

            if (context.listenedLocalTracks.contains(songInfo.trackId)) {
                // indexOf gives a position for remove; passing the int trackId straight to remove
                // would select the remove-by-index overload and remove the wrong element.
                int index = context.listenedLocalTracks.indexOf(songInfo.trackId);
                context.listenedLocalTracks.remove(index);
            }

            // The header and the player's listened count are refreshed after both lists change, so
            // they reflect the removal.
            setDefaults();
            context.playerFrg.setListenedCount();

            // Removing the last track releases the player, as clearQueue does.
            if (context.playingQueue.size() == 0) context.playerFrg.releasePlayer();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "512");
        }
    }

}
