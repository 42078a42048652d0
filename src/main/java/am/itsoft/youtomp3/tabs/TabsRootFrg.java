/*
 * Hosts the tab strip and ViewPager of the main screen, runs the first-resume setup and reacts to
 * the result of the update check. On the first resume it subscribes to the host's TaskInfo
 * LiveData and requests storage permission when it is missing. It also initialises ads and
 * schedules an update check and a PrepareToMoveTrack task. When a CheckForUpdateDone message
 * carries a version code higher than the installed one, the update dialog is shown, or deferred
 * while the initialization dialog is still on screen. Selecting a tab triggers an ad broadcast,
 * leaving tab 0 hides its keyboard, and reselecting a tab scrolls that tab's list to the top.
 */
package am.itsoft.youtomp3.tabs;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.common.Const;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.tabs.adapters.TabsAdapter;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class TabsRootFrg extends Fragment {
	private PrepareActivity context;
	private View rootView;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private TabsAdapter tabsAdapter;
	private LiveData<TaskInfo> taskInfoChanged;
	/**
	 * This handler and the runnable below check once a second until the initialization dialog is
	 * gone, then show the update dialog.
	 */
	private Handler updateDlgHandler = new Handler();
	private Runnable updateDlgRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Dialog initializationDlg = context.initializationFrg.getDialog();
				// A missing or hidden dialog means the update prompt can show now; otherwise the
				// runnable reposts itself 1000 ms later.
				if (initializationDlg == null || !initializationDlg.isShowing()) {
					context.commonUtility.updateDlg();
				} else {
					updateDlgHandler.postDelayed(this, 1000);
				}
			} catch (Exception e) {
				EcoApplication.firebaseCrashlytics.recordException(e);
				context.scheduleTask(Enums.LiveDataMsg.ShowToast, "236");
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		try {
			super.onAttach(context);
			this.context = (PrepareActivity) context;
		} catch (Exception e) {
			EcoApplication.firebaseCrashlytics.recordException(e);
			this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "233");
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// Guards one-time setup: the observer, permission request, ads and update check run on
			// the first resume only.
			if (taskInfoChanged == null) {
				taskInfoChanged = context.getTaskInfoForObserve();
				taskInfoChanged.observe(context, taskInfoObserver);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED) {
					context.scheduleTask(Enums.LiveDataMsg.RequestPermission, null);
				}

				context.initAdMob();
				checkForUpdates();
				context.scheduleTask(Enums.LiveDataMsg.PrepareToMoveTrack, null);
			}
		} catch (Exception e) {
			EcoApplication.firebaseCrashlytics.recordException(e);
			context.scheduleTask(Enums.LiveDataMsg.ShowToast, "234");
		}
	}

	Observer taskInfoObserver = new Observer<TaskInfo>() {
		@Override
		public void onChanged(TaskInfo info) {
			try {
				switch (info.liveDataMsg) {
					case CheckForUpdateDone:
						// Only String payloads are handled; other payload types are ignored.
						if (info.data instanceof String) {
							String updateVersion = (String) info.data;
							// The error markers from Const end the handling without any prompt.
							if (updateVersion.equals(Const.connectionError) || updateVersion.equals(Const.unknownError)) {
								return;
							}
							// Any other text must parse as an int; a non-numeric string throws
							// NumberFormatException, which the catch turns into a toast.
							int newVersionCode = Integer.parseInt(updateVersion);
							PackageManager pm = context.getPackageManager();
							PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
							int currentVersion = pInfo.versionCode;
							// For example, installed code 41 with reported 42 prompts; an equal or
							// lower code does nothing.
							if (currentVersion < newVersionCode) {
								// The null checks cover the fragment or its dialog not existing
								// yet, in which case the dialog is shown at once.
								if (context.initializationFrg != null && context.initializationFrg.getDialog() != null &&
										context.initializationFrg.getDialog().isShowing()) {
									updateDlgHandler.postDelayed(updateDlgRunnable, 1000);
								} else {
									context.commonUtility.updateDlg();
								}
							}
						}
						break;
				}
			} catch (Exception e) {
				EcoApplication.firebaseCrashlytics.recordException(e);
				context.scheduleTask(Enums.LiveDataMsg.ShowToast, "235");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			try {
				rootView = inflater.inflate(R.layout.fragment_tabs_root, container, false);
				tabLayout = rootView.findViewById(R.id.tabsRootTabLayout);
				viewPager = rootView.findViewById(R.id.tabsRootViewPager);
				tabsAdapter = new TabsAdapter(getFragmentManager(), context);
				viewPager.setAdapter(tabsAdapter);
				tabLayout.setupWithViewPager(viewPager);
				// Index 1 is the songs tab, which matches case 1 in onTabReselected.
				viewPager.setCurrentItem(1); // setting viewPager start position to songsTab

				tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {
						// Position 0 is the online tab, the only one whose keyboard is hidden when
						// the user leaves it.
						if (tab.getPosition() == 0) {
							context.onlineTabFrg.hideKeyboard();
						}
					}

					@Override
					public void onTabReselected(TabLayout.Tab tab) {
						// Positions 0 to 5 map to the host's online, songs, albums, artists,
						// playlist and genres fragments; any other position does nothing.
						switch (tab.getPosition()) {
							case 0:
								context.onlineTabFrg.scrollToTop();
								break;
							case 1:
								context.songsTabFrg.scrollToTop();
								break;
							case 2:
								context.albumsTabFrg.scrollToTop();
								break;
							case 3:
								context.artistsTabFrg.scrollToTop();
								break;
							case 4:
								context.playlistTabFrg.scrollToTop();
								break;
							case 5:
								context.genresTabFrg.scrollToTop();
								break;
						}
					}
				});
			} catch (Exception e) {
				EcoApplication.firebaseCrashlytics.recordException(e);
				context.scheduleTask(Enums.LiveDataMsg.ShowToast, "237");
			}
		}
		return rootView;
	}

	/**
	 * Sends the check request through scheduleTask; taskInfoObserver handles the result when a
	 * CheckForUpdateDone message is posted.
	 */
	private void checkForUpdates() {
		try {
			context.scheduleTask(Enums.LiveDataMsg.CheckForUpdate, null);
		} catch (Exception e) {
			EcoApplication.firebaseCrashlytics.recordException(e);
			context.scheduleTask(Enums.LiveDataMsg.ShowToast, "238");
		}
	}
}
