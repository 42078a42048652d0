/*
 * Lists the device tracks that are not yet in one playlist, lets the user tick them one at a time
 * or all at once, and adds the ticked ones to that playlist. A caller passes the playlist id
 * through setInfo, which flags a refresh. The next onResume then clears the selection and rebuilds
 * the adapter's list from the host activity's modifiers. Selection is held twice, as each row's
 * selected flag and as selectedTrackIds; chooseTrack and selectAll update both together, then
 * setAddSelectedInfo redraws the add bar's count. Pressing the add bar writes the ids to the
 * playlist and goes back.
 */
package am.itsoft.youtomp3.choose_tracks;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.ChooseTrackInfo;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ChooseTracksFrg extends Fragment implements View.OnClickListener {

    /**
     * Host activity set in onAttach; every data call goes through its modifiers.
     */
    private PrepareActivity context;
    /**
     * Inflated once and reused, so coming back to this fragment keeps the same views and adapter
     * instead of building new ones.
     */
    private View rootView;

    private LinearLayout backLyt;
    private LinearLayout selectAllLyt;
    private CheckBox checkBox;
    private LinearLayout addSelectedLyt;
    private TextView addSelectedTxt;
    private RecyclerView recyclerView;
    private ChooseTracksRva chooseTracksRva;

    /**
     * Starts true so the first onResume loads the list; setInfo sets it again when a playlist is
     * chosen.
     */
    private boolean refresh = true;

    private LiveData<TaskInfo> taskInfoChanged;

    private int playlistId;

    /**
     * Ids of ticked rows, in tick order. Its size drives the add bar's text, and its order is the
     * order passed to addTracksToPlaylist.
     */
    private ArrayList<Integer> selectedTrackIds = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            this.context = (PrepareActivity) context;
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "57");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Registers only once, with this fragment as lifecycle owner, so the observer lives as
            // long as this fragment.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(this, taskInfoObserver);
            }
            // onCreateView has already run when onResume is called, so checkBox, the add bar and
            // the adapter exist for setDefaults and prepareTracks.
            if(refresh){
                // The flag is cleared before loading, so if prepareTracks returns early, a later
                // resume will not reload until setInfo is called again.
                refresh = false;
                setDefaults();
                prepareTracks();
            }
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "58");
        }
    }

    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                // No message is handled here yet
                switch (taskInfo.liveDataMsg) {
                }
            } catch (Exception ex) {
                EcoApplication.firebaseCrashlytics.recordException(ex);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "59");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_choose_tracks, container, false);
                backLyt = rootView.findViewById(R.id.chooseTracksBackLyt);
                selectAllLyt = rootView.findViewById(R.id.chooseTracksSelectAllLyt);
                checkBox = rootView.findViewById(R.id.chooseTracksCheckBox);
                addSelectedLyt = rootView.findViewById(R.id.chooseTracksAddSelectedLyt);
                addSelectedTxt = rootView.findViewById(R.id.chooseTracksAddSelectedTxt);

                backLyt.setOnClickListener(this);
                selectAllLyt.setOnClickListener(this);
                addSelectedLyt.setOnClickListener(this);

                chooseTracksRva = new ChooseTracksRva(context);
                recyclerView = rootView.findViewById(R.id.chooseTracksRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(chooseTracksRva);
            } catch (Exception ex) {
                EcoApplication.firebaseCrashlytics.recordException(ex);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "60");
            }
        }

        return rootView;
    }

    public void setInfo(int playlistId) {
        try {
            // Only records the id; the list is rebuilt on the next onResume, so call this before
            // the fragment is shown.
            this.playlistId = playlistId;
            refresh = true;
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "61");
        }
    }

    private void setDefaults() {
        try {
            // A fresh list drops ticks left from a previous playlist, and with zero ids
            // setAddSelectedInfo hides the add bar.
            selectedTrackIds = new ArrayList<>();
            checkBox.setChecked(false);
            setAddSelectedInfo();
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "62");
        }
    }

    private void prepareTracks() {
        try {
            // Without write-storage permission on API level M and later, the list is left as it
            // was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Ids already in the playlist; any device track with one of these ids is left out. For
            // example, device tracks 1, 2, 3 and playlist track 2 give rows for 1 and 3 only, both
            // unticked.
            ArrayList<Integer> playlistSongIds = new ArrayList<>();
            ArrayList<SongInfo> playlistSongsInfo = context.modifiers.getPlaylistTracks(playlistId);
            for (int i = 0; i < playlistSongsInfo.size(); i++) {
                playlistSongIds.add(playlistSongsInfo.get(i).trackId);
            }

            ArrayList<ChooseTrackInfo> chooseTrackInfo = new ArrayList<>();
            ArrayList<SongInfo> deviceSongsInfo = context.modifiers.getDeviceTracks();
            for (int i = 0; i < deviceSongsInfo.size(); i++) {
                SongInfo deviceSongInfo = deviceSongsInfo.get(i);
                if (!playlistSongIds.contains(deviceSongInfo.trackId)) {
                    ChooseTrackInfo cti = new ChooseTrackInfo();
                    cti.selected = false;
                    cti.songInfo = deviceSongInfo;
                    chooseTrackInfo.add(cti);
                }
            }
            // Replaces the adapter's contents. clear and addAll do not notify, so this single
            // notifyDataSetChanged redraws the whole list.
            chooseTracksRva.clear();
            chooseTracksRva.addAll(chooseTrackInfo);
            chooseTracksRva.notifyDataSetChanged();
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "63");
        }
    }

    public void chooseTrack(ChooseTrackInfo cti) {
        try {
            // These are the adapter's own row objects, so flipping selected here changes what the
            // next bind draws.
            ArrayList<ChooseTrackInfo> chooseTrackInfoAll = chooseTracksRva.getAll();
            for (int i = 0; i < chooseTrackInfoAll.size(); i++) {
                ChooseTrackInfo ctiOther = chooseTrackInfoAll.get(i);
                // Rows are matched by trackId rather than by object, and the break limits the
                // toggle to the first match.
                if (ctiOther.songInfo.trackId == cti.songInfo.trackId) {
                    ctiOther.selected = !ctiOther.selected;

                    if (ctiOther.selected) {
                        if (!selectedTrackIds.contains(ctiOther.songInfo.trackId)) {
                            selectedTrackIds.add(ctiOther.songInfo.trackId);
                        }
                    } else {
                        if (selectedTrackIds.contains(ctiOther.songInfo.trackId)) {
                            // Looking up the index and removing by position avoids remove(int)
                            // taking the id itself as a position.
                            int index = selectedTrackIds.indexOf(ctiOther.songInfo.trackId);
                            selectedTrackIds.remove(index);
                        }
                    }
                    break;
                }
            }
            // Redraws all rows after the toggle, then refreshes the add bar's count.
            chooseTracksRva.notifyDataSetChanged();
            setAddSelectedInfo();
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "64");
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // Same 200 ms tap guard as the dialog: the view is re-enabled in finally.
            view.setEnabled(false);

            switch (view.getId()) {
                case R.id.chooseTracksBackLyt:
                    // Leaves this screen through the activity's back handling, the same way the
                    // add action finishes.
                    context.onBackPressed();
                    break;
                case R.id.chooseTracksSelectAllLyt:
                    selectAll();
                    break;
                case R.id.chooseTracksAddSelectedLyt:
                    prepareAddToPlaylist();
                    break;
            }
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "65");
        } finally {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    private void selectAll() {
        try {
            boolean status;
            // The header box flips first, and its new state is then applied to every row. For
            // example, with 3 rows and 1 ticked, an unchecked box becomes checked and all 3 ids
            // end up in selectedTrackIds.
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                status = false;
            } else {
                checkBox.setChecked(true);
                status = true;
            }

            ArrayList<ChooseTrackInfo> chooseTrackInfoAll = chooseTracksRva.getAll();
            for (int i = 0; i < chooseTrackInfoAll.size(); i++) {
                ChooseTrackInfo ctiOther = chooseTrackInfoAll.get(i);
                ctiOther.selected = status;
                if (status) {
                    // The contains checks keep each id at most once, so rows ticked earlier are
                    // not counted twice.
                    if (!selectedTrackIds.contains(ctiOther.songInfo.trackId)) {
                        selectedTrackIds.add(ctiOther.songInfo.trackId);
                    }
                } else {
                    if (selectedTrackIds.contains(ctiOther.songInfo.trackId)) {
                        int index = selectedTrackIds.indexOf(ctiOther.songInfo.trackId);
                        selectedTrackIds.remove(index);
                    }
                }
            }
            chooseTracksRva.notifyDataSetChanged();
            setAddSelectedInfo();
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "66");
        }
    }

    private void setAddSelectedInfo() {
        try {
            // The bar is GONE while nothing is ticked, so the add action is only reachable with at
            // least one selected id.
            if (selectedTrackIds.size() > 0) {
                addSelectedLyt.setVisibility(View.VISIBLE);
                // The text joins the add string, the count and the selected string with spaces.
                String textSelectedTracks = context.getResources().getString(R.string.frg_choose_tracks_add) + " " + selectedTrackIds.size() + " " + context.getResources().getString(R.string.frg_choose_tracks_selected);
                addSelectedTxt.setText(textSelectedTracks);
            } else {
                addSelectedLyt.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "67");
        }
    }

    private void prepareAddToPlaylist() {
        try {
            // The name is looked up from the id because addTracksToPlaylist takes both.
            String playlistName = context.modifiers.getPlaylistName(playlistId);
            // Copies the ids into an int array, keeping tick order.
            int[] tracksToSave = new int[selectedTrackIds.size()];
            for (int i = 0; i < selectedTrackIds.size(); i++) {
                tracksToSave[i] = selectedTrackIds.get(i);
            }
            context.modifiers.addTracksToPlaylist(tracksToSave, playlistId, playlistName);
            // Goes back right after the add call instead of refreshing this list.
            context.onBackPressed();
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "68");
        }
    }

}
