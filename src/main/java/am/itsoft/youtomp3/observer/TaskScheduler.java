/*
 * Runs app work off a repeating timer. Callers queue TaskInfo objects with scheduleTask, and each
 * timer tick first publishes at most one queued result to the appTask LiveData, then handles at
 * most one queued task. Request tasks start server, converter or file work on the activity's
 * helpers. The JSON, XML and string callbacks at the bottom turn the replies into lists or status
 * strings and queue them again through the activity's scheduleTask. Result messages are moved to a
 * second queue, so each one reaches observers on a later tick instead of in the middle of handling
 * a task. Lifecycle events start, pause and tear down the timer.
 */
package am.itsoft.youtomp3.observer;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.common.AppTimer;
import am.itsoft.youtomp3.common.Const;
import am.itsoft.youtomp3.interfaces.IJsonCallback;
import am.itsoft.youtomp3.interfaces.IStringCallback;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.OnlineInfo;
import am.itsoft.youtomp3.model.TaskInfo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class TaskScheduler implements LifecycleObserver {
    private PrepareActivity context;
    /**
     * Re-entry guard for doPendings. It is set while a task is being handled and cleared in the
     * finally block, so a tick that arrives meanwhile returns without polling.
     */
    private Boolean busy = false;
    private MutableLiveData<TaskInfo> appTask = new MutableLiveData<>();
    /**
     * Incoming tasks from scheduleTask, drained one per tick by doPendings.
     */
    private final Queue<TaskInfo> pendingTasks = new LinkedList<>();
    /**
     * Results waiting for observers. onTick publishes one per tick, so a burst of three results
     * reaches observers over three ticks.
     */
    private final Queue<TaskInfo> pendingValues = new LinkedList<>();
    private AppTimer appTimer;

    public TaskScheduler(PrepareActivity context) {
        this.context = context;
    }

    /**
     * Leaves context unset, while doPendings and the callbacks read context for every server,
     * converter and scheduling call.
     */
    public TaskScheduler() {

    }

    /**
     * Returns whichever LiveData instance is current. destroy swaps in a new one, so a reference
     * fetched before destroy no longer receives values.
     */
    public LiveData<TaskInfo> getAppTask() {
        return appTask;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void create() {

    }

    /**
     * Replacing appTask cuts off every observer of the old instance, and nulling appTimer makes
     * the next startTimer build a fresh timer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        appTask = new MutableLiveData<>();
        if (appTimer != null) {
            appTimer.cancel();
            appTimer = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void stop() {

    }

    /**
     * Stops ticks but keeps the timer object and marks it paused, which startTimer checks to
     * restart it on resume. Queued tasks and values stay in their queues meanwhile.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void pause() {
        if (appTimer != null) {
            appTimer.cancel();
            appTimer.paused = true;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        startTimer();
    }

    /**
     * Builds the timer once, then starts it only while its paused flag is set, so repeated resume
     * calls do not start a second run.
     */
    private void startTimer() {
        if (appTimer == null) {
            // Long.MAX_VALUE as the total length makes the countdown practically endless, ticking
            // every Const.TIMER_REQUEST_DELAY. onFinish restarts it if it ever ends.
            appTimer = new AppTimer(Long.MAX_VALUE, Const.TIMER_REQUEST_DELAY) {
                @Override
                public void onTick(long millisUntilFinished) {
                    super.onTick(millisUntilFinished);
                    // The value is published before doPendings runs, so a result queued by this
                    // tick's task waits at least until the next tick.
                    TaskInfo pendingValue = pendingValues.poll();
                    if (pendingValue != null) {
                        appTask.setValue(pendingValue);
                    }
                    doPendings();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    start();
                }
            };
        }
        if (appTimer.paused) {
            appTimer.start();
            appTimer.paused = false;
        }
    }

    /**
     * Only enqueues. Nothing runs until a later tick polls the queue, and any exception is
     * recorded instead of reaching the caller.
     */
    public void scheduleTask(TaskInfo taskInfo) {
        try {
            synchronized (pendingTasks) {
                pendingTasks.add(taskInfo);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Handles one task per call. Request messages start asynchronous work whose callback queues a
     * result message, and result messages are moved to pendingValues for onTick to publish. busy
     * stays true through the whole switch.
     */
    private void doPendings() {
        synchronized (busy) {
            if (busy) return;
            busy = true;
        }
        try {
            TaskInfo task = pendingTasks.poll();
            // Returning here still runs the finally block, which clears busy again.
            if (task == null) {
                synchronized (busy) {
                    busy = false;
                }
                return;
            }
            switch (task.liveDataMsg) {
                case GetSearch:
                    if (task.data instanceof String) {
                        String query = (String) task.data;
                        context.ecoServer.getSearchItem(query, getSearchDone);
                    }
                    break;
                case GetRelated:
                    if (task.data instanceof String) {
                        String id = (String) task.data;
                        context.ecoServer.getRelatedItem(id, getRelatedDone);
                    }
                    break;
                // These messages are published to the LiveData on the next timer tick
                case ShowToast:
                case ThemeSelected:
                case GetSearchDone:
                case GetRelatedDone:
                case ListenLaterChanged:
                case ConvertForListenDone:
                case ConvertForDownloadDone:
                case GetSuggestionDone:
                case TrackChanged:
                case ListenLaterRenamed:
                case ListenLaterAdded:
                case ListenLaterDeleted:
                case ShareTwitter:
                case ShareInstagram:
                case ShareFacebook:
                case ShareOthers:
                case UpdateSeekBarMax:
                case CheckForUpdateDone:
                case UpdateDeviceTrackList:
                case TrackDeleted:
                case OnBackPress:
                case PrepareToMoveNextTrack:
                case RequestPermission:
                case PlaylistTrackDeleted:
                case PlaylistCreated:
                case PlaylistRenamed:
                case PlaylistDeleted:
                case ArtistRenamed:
                case AlbumRenamed:
                case AddedToPlaylist:
                case ArtistPhotoChanged:
                case AlbumPhotoChanged:
                case PlaylistPhotoChanged:
                case StoragePermissionGranted:
                case LyricsUpdate:
                case TrackRenamed:
                case QueueUpdated:
                case PlayerStateChanged:
                    synchronized (pendingValues) {
                        pendingValues.add(task);
                    }
                    break;
                case ConvertForListen:
                    if (task.data instanceof String) {
                        String id = (String) task.data;
                        context.converter.convertForListen(id);
                    }
                    break;
                case ConvertForDownload:
                    // data is expected as {id, songName}. A shorter array or non-String elements
                    // throw, and the catch below records the exception and drops the task.
                    if (task.data instanceof Object[]) {
                        Object[] download = (Object[]) task.data;
                        String id = (String) download[0];
                        String songName = (String) download[1];
                        context.converter.convertForDownload(id, songName);
                    }
                    break;
                case GetSuggestion:
                    if (task.data instanceof String) {
                        String query = (String) task.data;
                        context.googleServer.getSuggestedWords(query, getSuggestionDone);
                    }
                    break;
                case CheckForUpdate:
                    // CheckForUpdate carries no data and ignores task.data.
                    context.ecoServer.getBuildNumber(getBuildNumberDone);
                    break;
                case PrepareToMoveTrack:
                    // Below Android 6.0 (API 23, M) storage permission is granted at install, so
                    // the runtime check applies only from M onward. Without permission, or with
                    // the move setting off, the task is dropped without any result message.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if (context.configSettings.getMoveTracks()) {
                            context.modifiers.moveDownloadsToMusic();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // A failing task is recorded and discarded, never requeued.
            EcoApplication.firebaseCrashlytics.recordException(e);
        } finally {
            synchronized (busy) {
                busy = false;
            }
        }
    }

    /**
     * Turns a search reply into a list of OnlineInfo, or passes a connection or unknown error
     * status through unchanged. Every path, the catch included, answers with exactly one
     * GetSearchDone.
     */
    private IJsonCallback getSearchDone = new IJsonCallback() {
        @Override
        public void execute(JSONObject data) {
            try {
                String ecoServerStatus = data.getString("ecoPlayerStatus");
                if (ecoServerStatus.equals(Const.connectionError) || ecoServerStatus.equals(Const.unknownError)) {
                    context.scheduleTask(Enums.LiveDataMsg.GetSearchDone, ecoServerStatus);
                    return;
                }
                ArrayList<OnlineInfo> infos = new ArrayList<>();
                JSONObject response = data.getJSONObject("response");
                JSONArray items = response.getJSONArray("data");
                for (int i = 0; i < items.length(); i++) {
                    OnlineInfo nextCommonItem = new OnlineInfo();
                    JSONObject item = items.getJSONObject(i);
                    String itemId = item.getString("VideoId");
                    // Decodes HTML entities in titles, e.g. "&amp;" becomes "&".
                    String itemName = Html.fromHtml(item.getString("VideoTitle")).toString();
                    String itemPhoto = item.getString("VideoPhoto");
                    // Colons become underscores, e.g. "3:45" is stored as "3_45".
                    String itemDuration = item.getString("VideoDuration").replaceAll(":", "_");
                    nextCommonItem.id = itemId;
                    nextCommonItem.name = itemName;
                    nextCommonItem.photoUrl = itemPhoto;
                    nextCommonItem.duration = itemDuration;
                    infos.add(nextCommonItem);
                }
                // Items are sent only after the whole array parses. An error on any item discards
                // the items read before it and reports Const.unknownError instead.
                context.scheduleTask(Enums.LiveDataMsg.GetSearchDone, infos);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                // Any missing field or parse error is reported to observers as Const.unknownError.
                context.scheduleTask(Enums.LiveDataMsg.GetSearchDone, Const.unknownError);
            }
        }
    };

    /**
     * Same parsing and error handling as getSearchDone, applied to related items and reported as
     * GetRelatedDone.
     */
    private IJsonCallback getRelatedDone = new IJsonCallback() {
        @Override
        public void execute(JSONObject data) {
            try {
                String ecoServerStatus = data.getString("ecoPlayerStatus");
                if (ecoServerStatus.equals(Const.connectionError) || ecoServerStatus.equals(Const.unknownError)) {
                    context.scheduleTask(Enums.LiveDataMsg.GetRelatedDone, ecoServerStatus);
                    return;
                }
                ArrayList<OnlineInfo> infos = new ArrayList<>();
                JSONObject response = data.getJSONObject("response");
                JSONArray items = response.getJSONArray("data");
                for (int i = 0; i < items.length(); i++) {
                    OnlineInfo nextCommonItem = new OnlineInfo();
                    JSONObject item = items.getJSONObject(i);
                    String itemId = item.getString("VideoId");
                    String itemName = Html.fromHtml(item.getString("VideoTitle")).toString();
                    String itemPhoto = item.getString("VideoPhoto");
                    String itemDuration = item.getString("VideoDuration").replaceAll(":", "_");
                    nextCommonItem.id = itemId;
                    nextCommonItem.name = itemName;
                    nextCommonItem.photoUrl = itemPhoto;
                    nextCommonItem.duration = itemDuration;
                    infos.add(nextCommonItem);
                }
                context.scheduleTask(Enums.LiveDataMsg.GetRelatedDone, infos);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.GetRelatedDone, Const.unknownError);
            }
        }
    };

    /**
     * Reads a suggestion reply that org.json converts from XML, where attributes become keys, so
     * an element like suggestion data="abc" yields "abc". Every path queues GetSuggestionDone with
     * a list. The list is empty for an empty reply or missing elements, and after an exception it
     * holds the words read before the failure.
     */
    private IStringCallback getSuggestionDone = new IStringCallback() {
        @Override
        public void execute(String data) {
            ArrayList<String> suggestedWords = new ArrayList<>();
            try {
                // A null reply throws here and is caught, so observers still receive an empty
                // list.
                if (!data.equals("")) {
                    JSONObject xmlJsonObj = XML.toJSONObject(data);
                    if (xmlJsonObj.has("toplevel")) {
                        xmlJsonObj = xmlJsonObj.getJSONObject("toplevel");
                        if (xmlJsonObj.has("CompleteSuggestion")) {
                            JSONArray importantData = xmlJsonObj.optJSONArray("CompleteSuggestion");
                            // A single suggestion converts to an object, not an array.
                            if (importantData == null) importantData = new JSONArray().put(xmlJsonObj.getJSONObject("CompleteSuggestion"));
                            for (int i = 0; i < importantData.length(); i++) {
                                JSONObject jsonObject = importantData.getJSONObject(i);
                                if (jsonObject.has("suggestion")) {
                                    jsonObject = jsonObject.getJSONObject("suggestion");
                                    if (jsonObject.has("data")) {
                                        // Html.fromHtml decodes entities in each word, as in the
                                        // search titles.
                                        String suggestedWord = Html.fromHtml(jsonObject.getString("data")).toString();
                                        suggestedWords.add(suggestedWord);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
            }
            context.scheduleTask(Enums.LiveDataMsg.GetSuggestionDone, suggestedWords);
        }
    };

    /**
     * Reports the server's version string under CheckForUpdateDone. It sends an empty string when
     * the reply has no version field, or the error status itself on failure.
     */
    private IJsonCallback getBuildNumberDone = new IJsonCallback() {
        @Override
        public void execute(JSONObject data) {
            try {
                String ecoServerStatus = data.getString("ecoPlayerStatus");
                if (ecoServerStatus.equals(Const.connectionError) || ecoServerStatus.equals(Const.unknownError)) {
                    context.scheduleTask(Enums.LiveDataMsg.CheckForUpdateDone, ecoServerStatus);
                    return;
                }
                String newVersion = data.has("version") ? data.getString("version") : "";
                // Observers receive a version and an error status as the same String type. They
                // tell them apart only by comparing against Const.connectionError and
                // Const.unknownError.
                context.scheduleTask(Enums.LiveDataMsg.CheckForUpdateDone, newVersion);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.CheckForUpdateDone, Const.unknownError);
            }
        }
    };
}
