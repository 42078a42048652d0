/*
 * Shows a dialog listing the user's playlists so that songs handed in with setTrackInfo can be
 * added to one of them, or passed to a create-and-add dialog through the New button. onResume
 * reloads the playlists into ChoosePlaylistRva each time the dialog comes back. playlistChoosed
 * removes duplicate track ids, lets the activity's modifiers filter them for the chosen playlist,
 * and adds what is left. The dialog stays open when nothing is left to add and closes after a
 * successful add.
 */
package am.itsoft.youtomp3.choose_playlist;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.PlaylistInfo;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChoosePlaylistFrg extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity from onAttach; it supplies modifiers for playlist reads and writes and holds
     * the shared CreateAndAddToPlaylistFrg.
     */
    private PrepareActivity context;
    private LiveData<TaskInfo> taskInfoChanged;
    private Dialog dialog;

    private Button newPlaylist;

    private RecyclerView recyclerView;
    private ChoosePlaylistRva choosePlaylistRva;

    /**
     * Songs to add, set by setTrackInfo before the dialog is used; the same list object is passed
     * on when a new playlist is requested.
     */
    private ArrayList<SongInfo> songsInfo;

    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                }
            }
            catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "42");
            }
        }
    };

    @Override
    public void onAttach(Context con) {
        try {
            super.onAttach(con);
            context = (PrepareActivity) con;
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "40");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // The subscription happens only once per instance, but the playlists are reloaded on
            // every resume so they reflect changes made while the dialog was away.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }

            preparePlaylists();
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "41");
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        try {
            super.onDismiss( dialog );
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "43");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fragment_choose_playlist);

        try {
            newPlaylist = dialog.findViewById(R.id.choosePlaylistNew);
            newPlaylist.setOnClickListener(this);
            // The adapter starts empty; onResume fills it, and onResume runs after onCreateDialog.
            choosePlaylistRva = new ChoosePlaylistRva(context);
            recyclerView = dialog.findViewById(R.id.choosePlaylistRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.hasFixedSize();
            recyclerView.setAdapter(choosePlaylistRva);
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "44");
        }

        return dialog;
    }

    /**
     * Stores the reference as given. playlistChoosed and the New button both read it later, so it
     * must be set before either runs.
     */
    public void setTrackInfo(ArrayList<SongInfo> songsInfo) {
        try {
            this.songsInfo = songsInfo;
        }
        catch (Exception e) {
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "45");
        }
    }

    /**
     * Without write-storage permission on Android 6.0 and later, returns before touching the
     * adapter and leaves whatever rows it already has.
     */
    private void preparePlaylists() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            ArrayList<PlaylistInfo> playlistsInfo = context.modifiers.getPlaylists(true, true);

            // The adapter's clear and addAll do not notify, so the explicit notifyDataSetChanged
            // is what redraws the list.
            choosePlaylistRva.clear();
            choosePlaylistRva.addAll(playlistsInfo);
            choosePlaylistRva.notifyDataSetChanged();
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "46");
        }
    }

    /**
     * Adds the stored songs to the given playlist. Track ids are de-duplicated in first-seen
     * order, so songs with ids 5, 7, 5 give [5, 7], and the result is then filtered by modifiers
     * for this playlist.
     */
    public void playlistChoosed(PlaylistInfo playlistInfo) {
        try {
            ArrayList<Integer> trackIdList = new ArrayList<>();
            for (int ind = 0; ind < songsInfo.size(); ++ind) {
                SongInfo songInfo = songsInfo.get(ind);
                if (!trackIdList.contains(songInfo.trackId)) {
                    trackIdList.add(songInfo.trackId);
                }
            }

            trackIdList = context.modifiers.filterTracksBeforeAddToPlaylist(playlistInfo.id, trackIdList);

            // When the filter leaves nothing, a short toast naming the playlist between two string
            // resources is shown, and the dialog stays open so another playlist can be picked.
            if (trackIdList.size() == 0) {
                String messageText = context.getResources().getString(R.string.toast_track_exists) + " " + playlistInfo.name + " " + context.getResources().getString(R.string.toast_playlist);
                Toast toast = Toast.makeText(context, messageText, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            // addTracksToPlaylist takes a primitive array, so the list is unboxed element by
            // element.
            int[] trackIdTempList = new int[trackIdList.size()];
            for (int ind = 0; ind < trackIdList.size(); ++ind) {
                trackIdTempList[ind] = trackIdList.get(ind);
            }

            context.modifiers.addTracksToPlaylist(trackIdTempList, playlistInfo.id, playlistInfo.name);
            // Dismissed only after the add call returns; if that call throws, the dialog stays
            // showing.
            dialog.dismiss();
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "47");
        }
    }

    @Override
    public void onClick(final View v) {
        try {
            v.setEnabled(false);

            if (v.getId() == R.id.choosePlaylistNew) {
                dialog.dismiss();

                // One CreateAndAddToPlaylistFrg is kept on the activity and reused each time; it
                // receives the same songs list before being shown.
                if (context.createAndAddToPlaylistFrg == null) {
                    context.createAndAddToPlaylistFrg = new CreateAndAddToPlaylistFrg();
                }
                context.createAndAddToPlaylistFrg.setTrackInfo( songsInfo );
                context.createAndAddToPlaylistFrg.show(context.getSupportFragmentManager(), "create_and_add_to_playlist_frg");
            }
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "48");
        }
        finally {
            // Re-enables the button after 200 ms whether or not the click succeeded, which blocks
            // double taps in that window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled( true );
                }
            }, 200);
        }
    }
}
