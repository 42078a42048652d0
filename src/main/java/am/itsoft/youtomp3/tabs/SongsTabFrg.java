/*
 * Shows the device's tracks as a list tab, with a shuffle button, a media-scan button that asks
 * the host for permission, and a popup of actions for each track. The host PrepareActivity
 * supplies the track list through its modifiers, the per-track actions through optionActions, and
 * a shared LiveData of TaskInfo messages. On the first resume the fragment subscribes and builds
 * the list. After that it rebuilds the list when a message reports changed album art, a renamed
 * artist, granted storage permission or an updated device track list. Every method catches its own
 * exceptions, records them with Crashlytics and asks the host to show a toast with a numeric code
 * string.
 */
package am.itsoft.youtomp3.tabs;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.SongInfo;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.tabs.adapters.SongsRva;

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
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Random;

public class SongsTabFrg extends Fragment implements View.OnClickListener {
	/**
	 * Host activity, cast in onAttach; every other method relies on it being set.
	 */
	private PrepareActivity context;
	/**
	 * Inflated once and reused, so recreating the view keeps the same widgets and adapter.
	 */
	private View rootView;
	private RecyclerView recyclerView;
	private LinearLayout emptyLyt, scanMediaLyt, shuffleLyt;
	private SongsRva songsRva;
	/**
	 * Non-null once onResume has subscribed; it is the flag that keeps the observer from being
	 * registered twice.
	 */
	private LiveData<TaskInfo> taskInfoChanged;
	private Random random;

	@Override
	public void onAttach(Context context) {
		try {
			super.onAttach(context);
			this.context = (PrepareActivity) context;
		} catch (Exception e) {
			EcoApplication.firebaseCrashlytics.recordException(e);
			this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "225");
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// Only the first resume subscribes and loads tracks; later refreshes come through the
			// observer.
			if (taskInfoChanged == null) {
				taskInfoChanged = context.getTaskInfoForObserve();
				// Observed with the activity as lifecycle owner, so the subscription follows the
				// activity's lifecycle rather than this fragment's view.
				taskInfoChanged.observe(context, taskInfoObserver);

				showTracks();
			}
		} catch (Exception e) {
			EcoApplication.firebaseCrashlytics.recordException(e);
			context.scheduleTask(Enums.LiveDataMsg.ShowToast, "226");
		}
	}

	Observer taskInfoObserver = new Observer<TaskInfo>() {
		@Override
		public void onChanged(TaskInfo info) {
			try {
				// Other message kinds are ignored here.
				switch (info.liveDataMsg) {
					case AlbumPhotoChanged:
					case ArtistRenamed:
					case StoragePermissionGranted:
					case UpdateDeviceTrackList:
						showTracks();
						break;
				}
			} catch (Exception e) {
				EcoApplication.firebaseCrashlytics.recordException(e);
				context.scheduleTask(Enums.LiveDataMsg.ShowToast, "227");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When a view already exists, inflation is skipped and the cached view is returned.
		if (rootView == null) {
			try {
				rootView = inflater.inflate(R.layout.fragment_tab_songs, container, false);
				emptyLyt = rootView.findViewById(R.id.tabSongsEmptyLyt);
				scanMediaLyt = rootView.findViewById(R.id.tabSongsScanMediaLyt);
				shuffleLyt = rootView.findViewById(R.id.tabSongsShuffleLyt);
				shuffleLyt.setOnClickListener(this);
				scanMediaLyt.setOnClickListener(this);

				songsRva = new SongsRva(context);
				recyclerView = rootView.findViewById(R.id.tabSongsRecyclerView);
				recyclerView.setLayoutManager(new LinearLayoutManager(context));
				recyclerView.setAdapter(songsRva);

				// Used by prepareToShuffle to pick an index.
				random = new Random();
			} catch (Exception e) {
				EcoApplication.firebaseCrashlytics.recordException(e);
				context.scheduleTask(Enums.LiveDataMsg.ShowToast, "228");
			}
		}
		return rootView;
	}

	/**
	 * Rebuilds the adapter contents from the host's current device track list and toggles the
	 * empty and shuffle panels.
	 */
	private void showTracks() {
		try {
			// Before Android M, permissions are granted at install, so the check only runs on M
			// and later; without write access only the empty panel is shown and the list is left
			// as it was.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED) {
				emptyLyt.setVisibility(View.VISIBLE);
			} else {
				ArrayList<SongInfo> trackList = context.modifiers.getDeviceTracks();

				// An empty list shows the empty panel and hides shuffle, so the shuffle button is
				// not offered with zero tracks.
				if (trackList.size() == 0) {
					emptyLyt.setVisibility(View.VISIBLE);
					shuffleLyt.setVisibility(View.GONE);
				} else {
					emptyLyt.setVisibility(View.GONE);
					shuffleLyt.setVisibility(View.VISIBLE);
				}

				// Clearing before adding replaces the rows rather than appending, so repeated
				// refreshes do not duplicate tracks.
				songsRva.clear();
				songsRva.addAll(trackList);
				songsRva.notifyDataSetChanged();
			}
		} catch (Exception e) {
			EcoApplication.firebaseCrashlytics.recordException(e);
			context.scheduleTask(Enums.LiveDataMsg.ShowToast, "229");
		}
	}

	/**
	 * Opens the song option popup anchored to a row view; the actions receive that view, and the
	 * queue action casts its tag to SongInfo.
	 */
	public void prepareOptions(final View view) {
		try {
			PopupMenu popupMenu = new PopupMenu(context, view);
			popupMenu.inflate(R.menu.song_option);
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Every menu choice first broadcasts the ad request locally, then runs its
					// action.
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
					switch (item.getItemId()) {
						case R.id.songOptionTagEditor:
							context.optionActions.openTrackTagEditor(view);
							break;
						case R.id.songOptionSetRingtone:
							context.optionActions.prepareToSetRingtone(view);
							break;
						case R.id.songOptionAddToPlayingQueue:
							SongInfo trackInfo = (SongInfo) view.getTag();
							// The queue action takes a list, so the single track is wrapped in a
							// one-element list.
							ArrayList<SongInfo> songsToAddToQueue = new ArrayList<>();
							songsToAddToQueue.add(trackInfo);

							context.optionActions.prepareToAddToQueue(songsToAddToQueue);
							break;
						case R.id.songOptionRingtoneCutter:
							Toast.makeText(context, context.getResources().getString(R.string.next_release_sections), Toast.LENGTH_SHORT)
									.show();
							break;
						case R.id.songOptionAddToPlaylist:
							context.optionActions.prepareAddToPlaylist(view);
							break;
						case R.id.songOptionDetails:
							context.optionActions.showTrackDetails(view);
							break;
						case R.id.songOptionDelete:
							context.optionActions.prepareToDeleteTrack(view, Enums.DeleteType.DeviceTrack);
							break;
						case R.id.songOptionShare:
							context.optionActions.prepareTrackToShare(view);
							break;
						case R.id.songOptionGoAlbum:
							context.optionActions.goToAlbum(view);
							break;
						case R.id.songOptionGoArtist:
							context.optionActions.goToArtist(view, Enums.TracksType.DeviceTrack);
							break;
					}
					// Returning true marks the click as handled, including ids not matched above.
					return true;
				}
			});
			popupMenu.show();
		} catch (Exception e) {
			EcoApplication.firebaseCrashlytics.recordException(e);
			context.scheduleTask(Enums.LiveDataMsg.ShowToast, "230");
		}
	}

	public void scrollToTop() {
		try {
			if (recyclerView != null) {
				// Does nothing before the view has been created.
				recyclerView.smoothScrollToPosition(0);
			}
		} catch (Exception e) {
			EcoApplication.firebaseCrashlytics.recordException(e);
			context.scheduleTask(Enums.LiveDataMsg.ShowToast, "231");
		}
	}

	@Override
	public void onClick(final View view) {
		try {
			// The view stays disabled for 200 ms so a quick double tap cannot start two shuffles
			// or permission requests; the finally block re-enables it even if the action throws.
			view.setEnabled(false);

			switch (view.getId()) {
				case R.id.tabSongsShuffleLyt:
					prepareToShuffle();
					break;
				case R.id.tabSongsScanMediaLyt:
					context.scheduleTask(Enums.LiveDataMsg.RequestPermission, null);
					break;
			}
		} catch (Exception e) {
			EcoApplication.firebaseCrashlytics.recordException(e);
			context.scheduleTask(Enums.LiveDataMsg.ShowToast, "232");
		} finally {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setEnabled(true);
				}
			}, 200L);
		}
	}

	private void prepareToShuffle() {
		try {
			// Reads the host's list again rather than the adapter's copy, so the pick comes from
			// the current tracks.
			ArrayList<SongInfo> trackList = context.modifiers.getDeviceTracks();
			// Picks a uniform index from 0 to size-1; for example, 10 tracks give 0 to 9. With
			// zero tracks nextInt throws, and the catch turns that into a toast.
			int number = random.nextInt(trackList.size());
			SongInfo trackInfo = trackList.get(number);
			context.onSongShuffle(trackInfo);
		} catch (Exception e) {
			EcoApplication.firebaseCrashlytics.recordException(e);
			context.scheduleTask(Enums.LiveDataMsg.ShowToast, "523");
		}
	}
}
