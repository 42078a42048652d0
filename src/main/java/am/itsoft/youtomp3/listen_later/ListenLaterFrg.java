/*
 * Shows the saved listen-later list in a RecyclerView with a search box that filters rows by name
 * and collapses while the user scrolls down. On the first resume it subscribes to the host
 * activity's TaskInfo LiveData and loads the list from context.modifiers; each later
 * ListenLaterChanged message reloads the whole list. Row option buttons call prepareOptions, whose
 * popup deletes, renames or downloads the item stored in the tapped view's tag, each time through
 * the host activity. Most methods wrap their bodies in try/catch, record the exception with
 * Crashlytics and schedule a toast carrying a numeric code.
 */
package am.itsoft.youtomp3.listen_later;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.interfaces.IStringCallback;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.ListenLaterInfo;
import am.itsoft.youtomp3.model.TaskInfo;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ListenLaterFrg extends Fragment implements View.OnTouchListener, View.OnClickListener {

    /**
     * Cached after the first inflation, so later onCreateView calls return the same view and skip
     * rebuilding listeners and the adapter.
     */
    private View rootView;
    private PrepareActivity context;
    private LinearLayout backLyt;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private TextView noFavTxt;
    private ListenLaterRva listenLaterRva;
    /**
     * The single height animation for the search box; a new hide or show cancels it before
     * starting its own, so two animations never fight over the layout height.
     */
    private ValueAnimator valueAnimator;
    /**
     * True only while a hide animation runs. It lets showSearchView reverse a collapse that is
     * still in progress even though the height is above zero.
     */
    private boolean hideInProgress = false;
    /**
     * Null until the first onResume. It also serves as the flag that the subscription and the
     * initial load have already happened.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            // The host is cast to PrepareActivity because every other method reaches the
            // activity's modifiers, methods, commonUtility and scheduleTask through this field.
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "125");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Only the first resume subscribes and loads the list. After that, refreshes come only
            // from ListenLaterChanged messages. The observer is bound to this fragment's lifecycle,
            // so it stays registered until the screen is removed.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(this, taskInfoObserver);
                // Show saved listen later list
                prepareListenLater();
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"126");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment can be asked for its view again, for example when it comes back from the
        // back stack. The view and its wiring are reused rather than rebuilt.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_listen_later, container, false);

                searchView = rootView.findViewById(R.id.listenLaterSearchView);
                // The keyboard shows a Done action. The box is made non-focusable so it does not
                // grab focus when the screen opens.
                searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                searchView.setFocusable(false);

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Filtering already happens on every keystroke, so submitting only drops
                        // focus to hide the keyboard.
                        searchView.clearFocus();
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each change refilters against the adapter's full list, so deleting
                        // characters brings hidden rows back.
                        listenLaterRva.getFilter().filter(newText);
                        return false;
                    }
                });

                // The framework's search plate has no public R id, so it is looked up by name. The
                // null check covers platforms where the lookup finds nothing.
                int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
                View searchPlate = searchView.findViewById(searchPlateId);
                if (searchPlate != null) {
                    searchPlate.setBackgroundColor(Color.TRANSPARENT);
                }

                backLyt = rootView.findViewById(R.id.listenLaterBackLyt);
                noFavTxt = rootView.findViewById(R.id.listenLaterNoFavTxt);

                backLyt.setOnClickListener(this);

                // The adapter starts empty; prepareListenLater fills it on the first resume.
                listenLaterRva = new ListenLaterRva(context);

                recyclerView = rootView.findViewById(R.id.listenLaterRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // Lets onTouch drop search focus whenever the list is touched.
                recyclerView.setOnTouchListener(this);
                recyclerView.setAdapter(listenLaterRva);
                // Scrolling down hides the box once the first fully visible row is past position
                // 2. Scrolling up shows it when that row is at 0 to 2. Example: going down with
                // row 3 fully on top collapses the box, and scrolling back until row 2 is fully
                // visible expands it. findFirstCompletelyVisibleItemPosition returns -1 when no
                // row is fully visible, which counts as at or below 2.
                recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstVisiblePos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                        if (dy > 0) {
                            if (firstVisiblePos > 2) {
                                hideSearchView();
                            }
                        } else {
                            if (firstVisiblePos <= 2) {
                                showSearchView();
                            }
                        }
                    }
                });

            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast,"128");
            }
        }

        return rootView;
    }

    // Reacts to task info changes
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(@Nullable final TaskInfo taskInfo) {
            try {
                // Only ListenLaterChanged is handled; every other message on the shared LiveData
                // is ignored here.
                switch (taskInfo.liveDataMsg) {
                    case ListenLaterChanged:
                        prepareListenLater();
                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast,"127");
            }
        }
    };

    // Init data in list
    private void prepareListenLater() {
        try {
            // The whole list is re-read each time. Clearing both adapter lists before addAll
            // prevents duplicates. Any active search text is not reapplied, so the full list shows
            // after a reload.
            ArrayList<ListenLaterInfo> listenLaterInfoArr = context.modifiers.getListenLater();
            if (listenLaterInfoArr.size() == 0) {
                // No data
                noFavTxt.setVisibility(View.VISIBLE);
                listenLaterRva.clear();
            } else {
                // Have item
                noFavTxt.setVisibility(View.GONE);
                listenLaterRva.clear();
                listenLaterRva.addAll(listenLaterInfoArr);
            }
            listenLaterRva.notifyDataSetChanged();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"129");
        }
    }

    // Open popup option
    public void prepareOptions(final View view) {
        try {
            // The popup is anchored to the tapped option button. That same view is passed on
            // because its tag holds the row's ListenLaterInfo, set in onBindViewHolder.
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.listen_later_option);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Set broadcast receiver for show ad
                    Intent intent = new Intent(EcoApplication.SHOW_AD);
                    // Every menu choice first sends the SHOW_AD local broadcast, before the chosen
                    // action runs.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    switch (item.getItemId()) {
                        case R.id.listenLaterOptionDelete:
                            prepareToDelete(view);
                            break;
                        case R.id.listenLaterOptionDownload:
                            // While youtube-dl is not marked updated, choosing Download starts the
                            // update instead, and this tap downloads nothing.
                            if (!context.isYouTubeDlUpdated) {
                                context.commonUtility.updateYoutubeDl();
                            } else {
                                prepareToDownload(view);
                            }
                            break;
                        case R.id.listenLaterOptionRename:
                            prepareToRename(view);
                            break;
                    }
                    return true;
                }
            });
            popupMenu.show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"130");
        }
    }

    // Delete listen later item
    private void prepareToDelete(View view) {
        try {
            ListenLaterInfo listenLaterInfo = (ListenLaterInfo) view.getTag();
            String id = listenLaterInfo.id;
            String name = listenLaterInfo.name;
            String url = listenLaterInfo.photoUrl;
            String duration = listenLaterInfo.duration;
            // The list is not changed here. It is reloaded only when the observer later receives
            // ListenLaterChanged. The arguments go in the order id, name, duration, photo URL,
            // which differs from the download call.
            context.modifiers.changeListenLater(id, name, duration, url);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"131");
        }
    }

    // Rename listen later item
    private void prepareToRename(View view) {
        try {

            final ListenLaterInfo listenLaterInfo = (ListenLaterInfo) view.getTag();
            // The current name goes to the dialog, and the callback receives the entered text and
            // renames by item id. The item is final so the anonymous callback can capture it.
            context.commonUtility.renameDlg(listenLaterInfo.name, Enums.RenameType.RenameListenLater, new IStringCallback() {
                @Override
                public void execute(String text) {
                    context.modifiers.renameListenLater(listenLaterInfo.id, text);
                }
            });

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"132");
        }
    }

    // Download listen later item
    private void prepareToDownload(View view) {
        try {
            // From API 23 on, write permission is checked at run time. Without it, the activity is
            // asked to request permission and the download is dropped, so the user must choose
            // Download again. Older versions grant it at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    context.scheduleTask(Enums.LiveDataMsg.RequestPermission, null);
                    return;
                }
            }

            ListenLaterInfo listenLaterInfo = (ListenLaterInfo) view.getTag();
            String id = listenLaterInfo.id;
            String name = listenLaterInfo.name;
            String url = listenLaterInfo.photoUrl;
            String duration = listenLaterInfo.duration;

            // The values go in the order id, name, photo URL, duration.
            context.methods.prepareToCovertForDownload(id, name, url, duration);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"133");
        }
    }

    // Hide searchView animation
    private void hideSearchView() {
        try {
            int startHeight = searchView.getMeasuredHeight();
            int defaultHeight = (int) getResources().getDimension(R.dimen.search_view_height);
            // A height below the full dimension means the box is hidden or mid-animation, so no
            // new hide starts. Example: with a full height of 120px and the box at 60px while a
            // show is still expanding, this returns and the show finishes.
            if (startHeight < defaultHeight) {
                // Already hided
                return;
            }

            if (valueAnimator != null) {
                valueAnimator.cancel();
            }

            // Shrinks from the current height to 0 over 500 ms. Each frame writes the animated
            // value into the layout params so the list below moves up with it.
            valueAnimator = ValueAnimator.ofInt(startHeight, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = searchView.getLayoutParams();
                    layoutParams.height = animatedValue;
                    searchView.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hideInProgress = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideInProgress = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            valueAnimator.setDuration(500);
            valueAnimator.start();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"134");
        }
    }

    // Show searchView animation
    private void showSearchView() {
        try {
            int startHeight = searchView.getMeasuredHeight();
            int defaultHeight = (int) getResources().getDimension(R.dimen.search_view_height);
            // Returns only when the box has height and no hide is running. So a show during a hide
            // reverses it: with the box at 40px of 120px mid-collapse, the old animator is
            // cancelled and 40 animates back to 120.
            if (startHeight > 0 && !hideInProgress) {
                // Already showed
                return;
            }

            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            // Cleared here because this show animator has no listener of its own. Otherwise a
            // later show at full height would not be treated as already shown.
            hideInProgress = false;

            valueAnimator = ValueAnimator.ofInt(startHeight, defaultHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = searchView.getLayoutParams();
                    layoutParams.height = animatedValue;
                    searchView.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.setDuration(500);
            valueAnimator.start();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"135");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.listenLaterRecyclerView:
                    // Touching the list takes focus off the search box, which hides the keyboard.
                    if (searchView.hasFocus()) {
                        searchView.clearFocus();
                    }
                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"136");
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and rows still
        // receive clicks.
        return false;
    }

    @Override
    public void onClick(final View view) {
        try {
            // The view is disabled at once and re-enabled 200 ms later in finally, even after an
            // exception, so a quick double tap cannot trigger back twice.
            view.setEnabled(false);
            int id = view.getId();
            switch (id) {
                // Hide keyboard & open previous Fragment
                case R.id.listenLaterBackLyt:
                    hideKeyboard();
                    // Navigation back to the previous screen is left to the activity.
                    context.onBackPressed();
                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"137");
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    // Hide keyboard from view
    public void hideKeyboard() {
        try {
            // The null check matters because this public method can run before onCreateView has
            // built the views.
            if (searchView != null) {
                searchView.clearFocus();
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast,"138");
        }
    }
}
