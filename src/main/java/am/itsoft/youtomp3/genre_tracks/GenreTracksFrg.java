/*
 * Shows the tracks of one genre: a header with the genre's name, track count, total play time and
 * cover, above a list filled by GenreTracksRva. The host must call setSelectedGenreId before the
 * fragment resumes, because onResume reads that id through setInfo to load the genre and its
 * tracks from the activity. A LiveData observer registered on the first resume calls setInfo again
 * whenever a track is deleted from a genre list. The header buttons and popup menus hand their
 * actions to the activity's optionActions, and each menu pick first sends a broadcast to show an
 * ad.
 */
package am.itsoft.youtomp3.genre_tracks;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.GenreInfo;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class GenreTracksFrg extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the host, so any host activity must be a PrepareActivity; every
     * other method reaches the data layer through it.
     */
    private PrepareActivity context;
    private GenreTracksRva genreTracksRva;

    private View rootView;
    private LinearLayout backLyt, shuffleLyt, optionLyt;
    private TextView name, tracksCount, totalTime;
    private RecyclerView recyclerView;
    private RelativeLayout photoLyt;
    private ImageView photo, bckPhoto;

    private Picasso picasso = Picasso.get();

    /**
     * Stays null until the first onResume, and that null check makes the observer and the sizing
     * run only once per fragment instance.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    /**
     * Stays 0 until setSelectedGenreId is called; every lookup of the genre and its tracks uses
     * it.
     */
    private int selectedGenreId;

    /**
     * Created in onCreateView, so shuffling needs the view to have been built first.
     */
    private Random random;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "471");
        }
    }

    @Override
    public void onResume() {
        // Each resume calls setInfo, so the header and list are read again after the user returns
        // from another screen.
        try {
            super.onResume();
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // This fragment is the lifecycle owner, so the observer stays active until the
                // screen is removed.
                taskInfoChanged.observe(this, taskInfoObserver);
                // Runs after onCreateView has set photoLyt and bckPhoto, which it resizes.
                setSizes();
            }
            setInfo();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "472");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a later onCreateView returns the same view and its
        // listeners and adapter instead of building new ones.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_genre_tracks, container, false);
                backLyt = rootView.findViewById(R.id.genreTracksBackLyt);
                shuffleLyt = rootView.findViewById(R.id.genreTracksShuffleLyt);
                optionLyt = rootView.findViewById(R.id.genreTracksOptionLyt);
                photoLyt = rootView.findViewById(R.id.genreTracksPhotoLyt);
                photo = rootView.findViewById(R.id.genreTracksAlbumArt);
                bckPhoto = rootView.findViewById(R.id.genreTracksBckPhoto);
                name = rootView.findViewById(R.id.genreTracksName);
                tracksCount = rootView.findViewById(R.id.genreTracksCount);
                totalTime = rootView.findViewById(R.id.genreTracksTotalTime);

                backLyt.setOnClickListener(this);
                shuffleLyt.setOnClickListener(this);
                optionLyt.setOnClickListener(this);

                genreTracksRva = new GenreTracksRva(context);
                recyclerView = rootView.findViewById(R.id.genreTracksRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(genreTracksRva);

                random = new Random();

            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "474");
            }
        }
        return rootView;
    }

    private void setSizes() {
        try {
            // The cover side is half of the first value from getScreenSize() once three margins
            // are taken off; for 1080 and a 20 px margin, (1080 - 60) / 2 = 510, and the inner
            // background photo gets 40 percent of that, 510 * 40 / 100 = 204.
            int size = (context.methods.getScreenSize()[0] - context.getResources().getDimensionPixelOffset(R.dimen.album_track_mrg) * 3) / 2;
            int newSize = (size * 40) / 100;
            LinearLayout.LayoutParams lytParams = (LinearLayout.LayoutParams) photoLyt.getLayoutParams();
            lytParams.width = size;
            lytParams.height = size;
            // These changes go straight onto the existing LayoutParams objects and are not passed
            // back through setLayoutParams.
            lytParams = (LinearLayout.LayoutParams) bckPhoto.getLayoutParams();
            lytParams.width = newSize;
            lytParams.height = newSize;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "475");
        }
    }

    /**
     * Only stores the id; the screen does not update until setInfo runs on the next resume or
     * after a deletion.
     */
    public void setSelectedGenreId(int selectedGenreId) {
        try {
            this.selectedGenreId = selectedGenreId;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "476");
        }
    }

    private void setInfo() {
        try {
            GenreInfo genreInfo = context.modifiers.getGenreInfo(selectedGenreId);
            // A genre with no tracks left, for example after its last track was deleted, makes the
            // activity go back instead of showing an empty screen.
            if (genreInfo.trackCount == 0) {
                context.scheduleTask(Enums.LiveDataMsg.OnBackPress, null);
            } else {
                updateInfo(genreInfo);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "479");
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateInfo(GenreInfo genreInfo) {
        try {
            // With no name the method returns early, so the header and list keep whatever they
            // showed before.
            if (genreInfo.name == null) {
                return;
            }
            name.setText(genreInfo.name);
            // Only a count of exactly 1 takes the singular string; 0 and 2 or more take the plural
            // one.
            if (genreInfo.trackCount == 1) {
                tracksCount.setText(genreInfo.trackCount + " " + context.getResources().getString(R.string.frg_playlist_song));
            } else {
                tracksCount.setText(genreInfo.trackCount + " " + context.getResources().getString(R.string.frg_playlist_songs));
            }
            // Genres with no entry in genresCovers get their photo cleared, so a cover shown
            // earlier does not stay on screen.
            if (context.genresCovers.containsKey(genreInfo.genreId)) {
                int coverIndex = context.genresCovers.get(genreInfo.genreId);
                int res = context.methods.getCoverPhoto(coverIndex);
                picasso.load(res).into(photo);

            } else {
                photo.setImageDrawable(null);
            }
            ArrayList<SongInfo> songsInfo = context.modifiers.getGenreTracks(genreInfo.genreId);
            // The durations are summed into a long and divided by 1000 before formatting; three
            // tracks of 200000 give 600000, shown as 600 seconds.
            long totalDuration = 0;
            for (int i = 0; i < songsInfo.size(); i++) {
                totalDuration += songsInfo.get(i).duration;
            }
            totalTime.setText(context.methods.convertSecondsToHours(totalDuration / 1000));

            // The adapter's clear and addAll do not notify the RecyclerView themselves, so
            // notifyDataSetChanged must follow them.
            genreTracksRva.clear();
            genreTracksRva.addAll(songsInfo);
            genreTracksRva.notifyDataSetChanged();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "480");
        }
    }

    /**
     * ACTIONS
     */
    public void prepareOptions(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.genre_track_option);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The ad broadcast is sent before the switch, so it goes out for every menu
                    // pick, including ids the switch does not handle.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
                    switch (menuItem.getItemId()) {
                        case R.id.genreTrackOptionAddToPlaylist:
                            context.optionActions.prepareAddToPlaylist(view);
                            break;
                        case R.id.genreTrackOptionTagEditor:
                            context.optionActions.openTrackTagEditor(view);
                            break;
                        case R.id.genreTrackOptionDetails:
                            context.optionActions.showTrackDetails(view);
                            break;
                        case R.id.genreTrackOptionSetRingtone:
                            context.optionActions.prepareToSetRingtone(view);
                            break;
                        case R.id.genreTrackOptionRingtoneCutter:
                            Toast.makeText(context, context.getResources().getString(R.string.next_release_sections), Toast.LENGTH_SHORT).show();
                            break;

                        case R.id.genreTrackOptionAddToPlayingQueue:
                            // The single tagged track is wrapped in a list because
                            // prepareToAddToQueue takes a list, the same call the whole-genre menu
                            // uses.
                            ArrayList<SongInfo> songsInfo = new ArrayList<>();
                            SongInfo songInfo = (SongInfo) view.getTag();
                            songsInfo.add(songInfo);
                            context.optionActions.prepareToAddToQueue(songsInfo);
                            break;
                        case R.id.genreTrackOptionShare:
                            context.optionActions.prepareTrackToShare(view);
                            break;
                        case R.id.genreTrackOptionDelete:
                            context.optionActions.prepareToDeleteTrack(view, Enums.DeleteType.GenreTracks);
                            break;
                        case R.id.genreTrackOptionGoArtist:
                            context.optionActions.goToArtist(view, Enums.TracksType.DeviceTrack);
                            break;
                        case R.id.genreTrackOptionGoAlbum:
                            context.optionActions.goToAlbum(view);
                            break;
                    }
                    // Returning true for every item marks each click as handled.
                    return true;
                }
            });
            popupMenu.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "481");
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // The view is disabled at once and re-enabled 200 ms later from the finally block,
            // even if the action throws, so quick repeat taps cannot start the same action twice.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.genreTracksBackLyt:
                    context.onBackPressed();
                    break;
                case R.id.genreTracksShuffleLyt:
                    prepareToShuffle();
                    break;
                case R.id.genreTracksOptionLyt:
                    prepareMainOptions(view);
                    break;

            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "482");
        } finally {
            // The Handler is created on the thread that handles the click, so the re-enable runs
            // there as well.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    private void prepareToShuffle() {
        try {
            ArrayList<SongInfo> songsInfo = context.modifiers.getGenreTracks(selectedGenreId);
            // nextInt picks an index from 0 to size - 1, so with 5 tracks any of 0 to 4; an empty
            // list makes nextInt throw, which the catch below turns into a toast.
            int index = random.nextInt(songsInfo.size());
            SongInfo songInfo = songsInfo.get(index);
            context.onGenreShuffle(songInfo);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "510");
        }
    }


    /**
     * Unlike prepareOptions, these actions work on the whole genre through selectedGenreId and do
     * not read the view's tag.
     */
    public void prepareMainOptions(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.genre_track_main_option);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
                    switch (menuItem.getItemId()) {
                        case R.id.genreTrackMainOptionAddToPlaylist:
                            context.optionActions.prepareAddToPlaylist(selectedGenreId, Enums.TracksType.GenreTracks);
                            break;
                        case R.id.genreTrackMainOptionAddToPlayingQueue:
                            ArrayList<SongInfo> songsInfo = context.modifiers.getGenreTracks(selectedGenreId);
                            context.optionActions.prepareToAddToQueue(songsInfo);
                            break;
                        case R.id.genreTrackMainOptionShare:
                            context.optionActions.prepareTracksToShare(selectedGenreId, Enums.TracksType.GenreTracks);
                            break;
                    }
                    return true;
                }
            });
            popupMenu.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "483");
        }
    }

    /**
     * OBSERVERS
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case TrackDeleted:
                        if (taskInfo.data instanceof Enums.DeleteType &&
                                ((Enums.DeleteType) taskInfo.data).equals(Enums.DeleteType.GenreTracks)) {
                            setInfo();
                        }
                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "473");
            }
        }
    };
}
