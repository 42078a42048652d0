/*
 * Picks the next or previous track for three sources: online results, a listen-later list and the
 * activity's local playing queue. With shuffle on, the next-track methods draw a random item, and
 * the listen-later and local ones skip ids already listened, clearing that history once every item
 * is in it. With shuffle off, they step to the item after the current one and wrap to the first.
 * The previous-track methods drop the current id from a history list and return the new last
 * entry, changing the caller's list. Any exception is recorded to Crashlytics and a toast is
 * scheduled, and the method's default result is returned.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.ListenLaterInfo;
import am.itsoft.youtomp3.model.OnlineInfo;
import am.itsoft.youtomp3.model.SongInfo;

import android.app.Application;

import java.util.ArrayList;
import java.util.Random;

public class PrepareTrack extends Application {

    /**
     * Activity whose shuffle setting, playing queue and listened local ids these methods read and
     * change.
     */
    private PrepareActivity context;
    /**
     * One generator shared by all shuffle draws.
     */
    private Random random;

    public PrepareTrack(PrepareActivity context) {
        this.context = context;
        random = new Random();
    }

    /**
     * Shuffle off returns the first element, not the one after the current track; shuffle on may
     * pick the track already playing. An empty list makes get or nextInt throw, and the blank
     * OnlineInfo created here is returned.
     */
    public OnlineInfo getNextOnlineTrack(ArrayList<OnlineInfo> onlineTracks) {
        OnlineInfo onlineTrack = new OnlineInfo();
        boolean shuffle = context.configSettings.getShuffle();
        try {
            if (shuffle) {
                onlineTrack = onlineTracks.get(random.nextInt(onlineTracks.size()));
            } else {
                onlineTrack = onlineTracks.get(0);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "452");
        }

        return onlineTrack;
    }

    /**
     * Treats the list as a play history: for [a, b, c] with current c the list becomes [a, b] and
     * b is returned. A one-item list is left as is and gives null; an empty list makes get(-1)
     * throw, and null is returned.
     */
    public OnlineInfo getPreviousOnlineTrack(ArrayList<OnlineInfo> onlineTracks, String currentId) {
        OnlineInfo onlineTrack = null;
        try {
            if (onlineTracks.size() != 1) {
                for (int i = 0; i < onlineTracks.size(); i++) {
                    OnlineInfo onlineInfo = onlineTracks.get(i);
                    String onlineId = onlineInfo.id;
                    // An entry with a null id throws here, which ends in the catch with a null
                    // result.
                    if (onlineId.equals(currentId)) {
                        onlineTracks.remove(onlineInfo);
                        break;
                    }
                }
                // If currentId was not found nothing was removed, so this can return the current
                // track itself.
                onlineTrack = onlineTracks.get(onlineTracks.size() - 1);//previous track
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "453");
        }

        return onlineTrack;
    }

    /**
     * Shuffle on ignores currentId and returns a random item whose id is not yet in
     * listenedLaterTracks; the chosen id is not added to that list here. Shuffle off returns the
     * item after currentId, so for ids [x, y, z] and current z it wraps to x; an unknown currentId
     * leaves the blank ListenLaterInfo.
     */
    public ListenLaterInfo getNextListenLaterTrack(String currentId, ArrayList<ListenLaterInfo> listenLaterList, ArrayList<String> listenedLaterTracks) {
        ListenLaterInfo listenLaterInfo = new ListenLaterInfo();
        boolean shuffle = context.configSettings.getShuffle();
        try {
            if (shuffle) {
                // The caller starts a new round only when the sizes match. With every item
                // listened no unlistened id is left to draw, so the round starts here.
                boolean allListened = true;
                for (ListenLaterInfo info : listenLaterList) allListened &= listenedLaterTracks.contains(info.id);
                if (allListened) listenedLaterTracks.clear();
                // After the possible clear at least one id is unlistened, so the redraw loop stops
                // once it lands on one; an empty list makes nextInt throw.
                int randomIndex = random.nextInt(listenLaterList.size());
                String randomId = listenLaterList.get(randomIndex).id;
                while (listenedLaterTracks.contains(randomId)) {
                    randomIndex = random.nextInt(listenLaterList.size());
                    randomId = listenLaterList.get(randomIndex).id;
                }
                listenLaterInfo = listenLaterList.get(randomIndex);
            } else {
                for (int i = 0; i < listenLaterList.size(); i++) {
                    String idInCurrentList = listenLaterList.get(i).id;
                    if (idInCurrentList.equals(currentId)) {
                        if (i == listenLaterList.size() - 1) {
                            listenLaterInfo = listenLaterList.get(0);
                        } else {
                            listenLaterInfo = listenLaterList.get(i + 1);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "454");
        }
        return listenLaterInfo;
    }

    /**
     * Removes the first entry equal to currentId and returns the new last id: [a, b, c] with
     * current c gives b. A one-entry history returns "" without change; an empty one makes get(-1)
     * throw and also returns "".
     */
    public String getPreviousListenLaterTrack(ArrayList<String> listenedLaterTracks, String currentId) {
        String previousTrackId = "";
        try {
            if (listenedLaterTracks.size() != 1) {
                listenedLaterTracks.remove(currentId);
                previousTrackId = listenedLaterTracks.get(listenedLaterTracks.size() - 1);
            }

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "455");
        }
        return previousTrackId;
    }

    /**
     * Returns a trackId from playingQueue, or -1 when currentId is not in the queue with shuffle
     * off, or on any exception. The shuffled pick is not added to listenedLocalTracks here.
     */
    public int getNextLocalTrack(int currentId) {
        boolean shuffle = context.configSettings.getShuffle();
        int nextId = -1;

        try {
            if (shuffle) {
                // The queue may hold a track twice, so every track can be listened while the
                // sizes still differ. No unlistened id is then left to draw, so a new round starts.
                boolean allListened = true;
                for (SongInfo info : context.playingQueue) allListened &= context.listenedLocalTracks.contains(info.trackId);
                if (allListened) context.listenedLocalTracks.clear();
                int randomIndex = random.nextInt(context.playingQueue.size());
                int randomId = context.playingQueue.get(randomIndex).trackId;
                // Redraws until an id outside the history comes up; the clear above guarantees one
                // exists unless the queue is empty, where nextInt throws.
                while (context.listenedLocalTracks.contains(randomId)) {
                    randomIndex = random.nextInt(context.playingQueue.size());
                    randomId = context.playingQueue.get(randomIndex).trackId;
                }
                nextId = context.playingQueue.get(randomIndex).trackId;
            } else {
                // Steps to the following entry with wraparound: queue ids [4, 7, 9] and current 9
                // give 4.
                for (int i = 0; i < context.playingQueue.size(); i++) {
                    int idInCurrentList = context.playingQueue.get(i).trackId;
                    if (idInCurrentList == currentId) {
                        if (i == context.playingQueue.size() - 1) {
                            nextId = context.playingQueue.get(0).trackId;
                        } else {
                            nextId = context.playingQueue.get(i + 1).trackId;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "487");
        }
        return nextId;
    }

    /**
     * Same history walk as the listen-later version on listenedLocalTracks: [3, 5, 8] with current
     * 8 becomes [3, 5] and returns 5. A single entry leaves it unchanged and returns -1, as does
     * an empty history through the caught get(-1).
     */
    public int getPreviousLocalTrack(int currentId) {
        int previousId = -1;
        try {
            if (context.listenedLocalTracks.size() != 1) {
                for (int i = 0; i < context.listenedLocalTracks.size(); i++) {
                    int listenedId = context.listenedLocalTracks.get(i);
                    if (listenedId == currentId) {
                        // Removal goes by the found position, so only the first matching entry
                        // leaves the history.
                        context.listenedLocalTracks.remove(i);
                        break;
                    }
                }
                previousId = context.listenedLocalTracks.get(context.listenedLocalTracks.size() - 1);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "489");
        }
        return previousId;
    }
}
