/*
 * Runs a search tab. Text typed in the SearchView is sent to the host PrepareActivity as scheduled
 * GetSuggestion and GetSearch tasks, and the answers come back through one LiveData<TaskInfo>
 * observer that fills the suggestion list or the result list, or shows the no-result or error
 * panel. Each result row's popup menu either adds the item to a listen-later store or starts a
 * download through helpers on the activity. Scrolling the results collapses or restores the search
 * bar with a height animation; the hide and show paths share one ValueAnimator and the
 * hideInProgress flag. Most methods catch any exception, record it to Crashlytics and schedule a
 * ShowToast task with a code string.
 */
package am.itsoft.youtomp3.tabs;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.common.Const;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.OnlineInfo;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.tabs.adapters.OnlineRva;
import am.itsoft.youtomp3.tabs.adapters.SuggestionRva;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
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

import java.util.ArrayList;

/**
 * The class is its own focus listener, for the search query, and its own touch listener, for both
 * lists.
 */
public class OnlineTabFrg extends Fragment implements View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Set in onAttach. Its scheduleTask, modifiers, methods and commonUtility fields are the route
     * for all work that leaves this tab.
     */
    private PrepareActivity context;
    private View rootView;

    /**
     * Holds the last submitted query so the retry button can run it again. It is empty until the
     * first submit.
     */
    private String searchWord = "";

    private SearchView searchView;

    private RecyclerView recyclerView;
    private OnlineRva onlineRva;

    private RecyclerView suggestionRecyclerView;
    private SuggestionRva suggestionRva;

    private RelativeLayout progressLyt;

    private LinearLayout noResult;

    private LinearLayout errorLyt;
    private LinearLayout retryLyt;
    private TextView errorText;

    /**
     * Fetched only once. The null check in onResume keeps the observer from being registered a
     * second time on later resumes.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    /**
     * Shared by hideSearchView and showSearchView. Each cancels the running animator before
     * starting its own, so only one height animation runs at a time.
     */
    private ValueAnimator valueAnimator;

    /**
     * True from the start to the end of a hide animation. showSearchView reads it to tell a bar
     * that is collapsing apart from one that is already shown.
     */
    private boolean hideInProgress = false;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            // The cast throws if the host is not a PrepareActivity, so this tab only works inside
            // that activity.
            this.context = (PrepareActivity) context;
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "194");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The observer is tied to the activity's lifecycle, not the fragment's, so it keeps
            // receiving updates after this fragment's view is paused or rebuilt.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "195");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again on later calls, so listeners, adapters
        // and the restored panel states are set up only once.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_tab_online, container, false);
                searchView = rootView.findViewById(R.id.tabOnlineSearchView);
                searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                searchView.setFocusable(false);
                searchView.setOnQueryTextFocusChangeListener(this);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Hides suggestions and drops focus before storing the query for retry and
                        // starting the search. Returning false lets the SearchView also run its
                        // default submit handling.
                        hideSuggestionView();
                        searchView.clearFocus();
                        searchWord = query;
                        prepareToSearch(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Every edit, including one that clears the text, schedules a suggestion
                        // fetch. The reply arrives in the observer as GetSuggestionDone.
                        context.scheduleTask(Enums.LiveDataMsg.GetSuggestion, newText);
                        return false;
                    }
                });
                // Looks up the framework's internal search plate by resource name to clear its
                // background. The null check covers platforms where that view isn't found.
                int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
                View searchPlateView = searchView.findViewById(searchPlateId);
                if (searchPlateView != null) {
                    searchPlateView.setBackgroundColor(Color.TRANSPARENT);
                }

                onlineRva = new OnlineRva(context);
                recyclerView = rootView.findViewById(R.id.tabOnlineRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // Touches reach onTouch, which drops search focus and closes suggestions before
                // the list handles the gesture.
                recyclerView.setOnTouchListener(this);
                recyclerView.setAdapter(onlineRva);
                recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Example: scrolling down while item 3 or later is the first fully visible
                        // item hides the bar; scrolling up shows it only once items 0–2 are
                        // reached. NO_POSITION (-1) counts as ≤ 2, so an upward scroll with no
                        // fully visible item also shows the bar.
                        int firstCompletelyVisiblePositionItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        if (dy > 0) {
                            if (firstCompletelyVisiblePositionItem > 2) {
                                hideSearchView();
                            }
                        } else {
                            if (firstCompletelyVisiblePositionItem <= 2) {
                                showSearchView();
                            }
                        }
                    }
                });

                suggestionRva = new SuggestionRva(context);
                suggestionRecyclerView = rootView.findViewById(R.id.tabOnlineSuggestionRecyclerView);
                suggestionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                suggestionRecyclerView.setOnTouchListener(this);
                suggestionRecyclerView.setAdapter(suggestionRva);

                progressLyt = rootView.findViewById(R.id.onlineProgressLyt);
                noResult = rootView.findViewById(R.id.onlineNoResult);

                errorLyt = rootView.findViewById(R.id.onlineErrorLyt);
                errorLyt.setVisibility(View.GONE);
                errorText = rootView.findViewById(R.id.searchErrorText);
                retryLyt = rootView.findViewById(R.id.searchRetryLyt);
                // Reuses searchWord, so retry repeats the last submitted query, not whatever is
                // typed in the box now.
                retryLyt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorLyt.setVisibility(View.GONE);
                        prepareToSearch(searchWord);
                    }
                });
            }catch (Exception e){
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "197");
            }
        }

        return rootView;
    }

    /**
     * Every other message type is ignored here. A null taskInfo ends in the catch block.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    // All three panels are hidden first, and then at most one is shown again. Data
                    // of any type other than String or ArrayList leaves the tab blank.
                    case GetSearchDone:
                        progressLyt.setVisibility(View.GONE);
                        errorLyt.setVisibility(View.GONE);
                        noResult.setVisibility(View.GONE);
                        if (taskInfo.data instanceof String) {
                            String error = (String) taskInfo.data;
                            showErrorViewStr(error);
                        } else if (taskInfo.data instanceof ArrayList) {
                            ArrayList<OnlineInfo> onlineInfoArrayList = (ArrayList<OnlineInfo>) taskInfo.data;
                            if (onlineInfoArrayList.size() == 0) {
                                noResult.setVisibility(View.VISIBLE);
                            } else {
                                // prepareToSearch has already emptied the adapter, so this append
                                // shows only the new results.
                                onlineRva.addAll(onlineInfoArrayList);
                                onlineRva.notifyDataSetChanged();
                            }
                        }
                        break;
                    case GetSuggestionDone:
                        if (taskInfo.data instanceof ArrayList) {
                            // Each reply replaces the whole suggestion list. An empty reply also
                            // closes the suggestion view.
                            ArrayList<String> arrayList = (ArrayList<String>) taskInfo.data;
                            suggestionRva.clear();
                            suggestionRva.addAll(arrayList);
                            suggestionRva.notifyDataSetChanged();
                            if (arrayList.size() > 0) {
                                showSuggestionView();
                            } else {
                                hideSuggestionView();
                            }
                        }
                        break;
                }
            }catch (Exception e){
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "196");
            }
        }
    };

    /**
     * Passing true as the submit flag sends the chosen text through onQueryTextSubmit, so it
     * follows the normal search path, including storing it for retry.
     */
    public void suggestedClicked(String suggestionString) {
        try {
            hideSuggestionView();
            searchView.setQuery(suggestionString, true);
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "198");
        }
    }

    /**
     * Clears old rows and panels and shows the progress panel before scheduling GetSearch. Without
     * the clear, the observer would append the new results after the old ones. The parameter hides
     * the searchWord field.
     */
    private void prepareToSearch(String searchWord) {
        try {
            if (errorLyt.getVisibility() != View.GONE) {
                errorLyt.setVisibility(View.GONE);
            }
            if (noResult.getVisibility() != View.GONE) {
                noResult.setVisibility(View.GONE);
            }
            progressLyt.setVisibility(View.VISIBLE);
            onlineRva.clear();
            onlineRva.notifyDataSetChanged();
            context.scheduleTask(Enums.LiveDataMsg.GetSearch, searchWord);
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "199");
        }
    }

    /**
     * Only the two known error strings bring up the error panel. Any other string just hides the
     * progress panel and leaves the tab empty.
     */
    private void showErrorViewStr(String error) {
        try {
            progressLyt.setVisibility(View.GONE);
            if (error.equals(Const.connectionError)) {
                errorText.setText(context.getResources().getString(R.string.no_connection));
                errorLyt.setVisibility(View.VISIBLE);
            } else if (error.equals(Const.unknownError)) {
                errorText.setText(context.getResources().getString(R.string.something_wrong));
                errorLyt.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "200");
        }
    }

    /**
     * The view passed in is the row whose tag holds its OnlineInfo, and both menu actions read
     * that tag. Each menu click first sends a local SHOW_AD broadcast.
     */
    public void prepareOptions(View view) {
        try {
            PopupMenu popup = new PopupMenu(context, view);
            popup.inflate(R.menu.online_option);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EcoApplication.SHOW_AD));
                    switch (item.getItemId()) {
                        case R.id.onlineOptionAddToListenLater:
                            prepareToAddToListenLater(view);
                            break;
                        case R.id.onlineOptionDownload:
                            // While youtube-dl is not marked updated, this click only triggers the
                            // update and starts no download.
                            if (!context.isYouTubeDlUpdated) {
                                context.commonUtility.updateYoutubeDl();
                            } else {
                                prepareToDownload(view);
                            }
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "201");
        }
    }

    /**
     * The item id is the listen-later key. A check result of -1 adds the entry; any other value
     * only shows the already-exists toast.
     */
    private void prepareToAddToListenLater(View view) {
        try {
            OnlineInfo onlineInfo = (OnlineInfo) view.getTag();
            String url = onlineInfo.id;
            String fileTitle = onlineInfo.name;
            String photoUrl = onlineInfo.photoUrl;
            String duration = onlineInfo.duration;
            if (context.modifiers.checkListenLater(url) == -1) {
                context.modifiers.changeListenLater(url, fileTitle, duration, photoUrl);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.toast_listen_later_exists), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "202");
        }
    }

    /**
     * On Android 6.0 (API 23) and later, a missing write permission makes this method request it
     * and return. The item is not queued when the permission is later granted.
     */
    private void prepareToDownload(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    context.scheduleTask(Enums.LiveDataMsg.RequestPermission, null);
                    return;
                }
            }
            OnlineInfo onlineInfo = (OnlineInfo) view.getTag();
            String url = onlineInfo.id;
            String fileTitle = onlineInfo.name;
            String photoUrl = onlineInfo.photoUrl;
            String duration = onlineInfo.duration;
            context.methods.prepareToCovertForDownload(url, fileTitle, photoUrl, duration);
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "203");
        }
    }

    /**
     * Starts a hide only from full height. A bar that is already shorter, whether collapsed or
     * mid-animation, is left alone. The bar's height H animates down to 0 over 500 ms by rewriting
     * layoutParams.height on each frame.
     */
    private void hideSearchView() {
        try {
            int searchViewHeight = searchView.getMeasuredHeight();
            if (searchViewHeight < (int) getResources().getDimension(R.dimen.search_view_height)) {
                return;
            }
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            valueAnimator = ValueAnimator.ofInt(searchViewHeight, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = searchView.getLayoutParams();
                    layoutParams.height = value;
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
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "204");
        }
    }

    /**
     * The null checks let callers use this before the view exists; in that case it does nothing.
     */
    public void scrollToTop() {
        try {
            if (recyclerView != null && searchView != null) {
                recyclerView.smoothScrollToPosition(0);
                showSearchView();
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "205");
        }
    }

    /**
     * Returns early when the bar has height and no hide is running, meaning it is already shown or
     * growing. Example: cancelling a hide that has reached half of H restarts the animation from
     * H/2 up to H. A bar at 0 always expands. This animation has no listener, so hideInProgress
     * stays false while it runs.
     */
    private void showSearchView() {
        try {
            int searchViewHeight = searchView.getMeasuredHeight();
            if (searchViewHeight > 0) {
                if (hideInProgress == false) {
                    return;
                }
            }

            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            hideInProgress = false;
            valueAnimator = ValueAnimator.ofInt(searchViewHeight, (int) getResources().getDimension(R.dimen.search_view_height));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = searchView.getLayoutParams();
                    layoutParams.height = value;
                    searchView.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.setDuration(500);
            valueAnimator.start();
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "206");
        }
    }

    /**
     * Setting visibility at animation start makes a GONE list visible just before it fades in over
     * 400 ms.
     */
    private void showSuggestionView() {
        try {
            // A list still fading out is visible but below full alpha; it is faded in again.
            if (suggestionRecyclerView.getVisibility() == View.VISIBLE && suggestionRecyclerView.getAlpha() == 1f) {
                return;
            }
            suggestionRecyclerView.setAlpha(suggestionRecyclerView.getAlpha());
            suggestionRecyclerView.animate().alpha(1f).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    suggestionRecyclerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "207");
        }
    }

    /**
     * Fades to alpha 0 over 400 ms and sets GONE only at the end. Until then the list still counts
     * as VISIBLE.
     */
    public void hideSuggestionView() {
        try {
            if (suggestionRecyclerView.getVisibility() == View.GONE) {
                return;
            }
            suggestionRecyclerView.setAlpha(suggestionRecyclerView.getAlpha());
            suggestionRecyclerView.animate().alpha(0f).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    suggestionRecyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "208");
        }
    }

    /**
     * Returns true while the list is visible, including during a fade-out, and false if reading it
     * throws.
     */
    public boolean getSuggestionViewVisibility() {
        boolean isVisible = false;
        try {
            if (suggestionRecyclerView.getVisibility() == View.VISIBLE) {
                isVisible = true;
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "209");
        }
        return isVisible;
    }

    /**
     * On gaining focus, suggestions reopen only if the adapter still holds items from an earlier
     * fetch. Losing focus does nothing here.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        try {
            if(b && suggestionRva.getItemCount() > 0){
                showSuggestionView();
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "210");
        }
    }

    /**
     * Only clears the search view's focus. The null check covers calls made before the view is
     * created.
     */
    public void hideKeyboard(){
        try {
            if(searchView != null){
                searchView.clearFocus();
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "212");
        }
    }

    /**
     * Touching the results drops focus and closes suggestions. Touching the suggestion list only
     * drops focus, so the list stays open for a pick. Returning false lets each list still scroll
     * and handle clicks.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            switch (view.getId()) {
                case R.id.tabOnlineRecyclerView:
                    if (searchView.hasFocus()) {
                        searchView.clearFocus();
                    }
                    hideSuggestionView();
                    break;
                case R.id.tabOnlineSuggestionRecyclerView:
                    if(searchView.hasFocus()){
                        searchView.clearFocus();
                    }
                    break;
            }
        }catch (Exception e){
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "211");
        }
        return false;
    }
}
