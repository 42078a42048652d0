/*
 * Shows genres as a two-column grid inside a PrepareActivity host, and reloads them when the
 * host's task LiveData reports a track-list or permission change. onAttach stores the host and
 * onCreateView builds the layout, spacing decoration and adapter once. The first onResume
 * subscribes, sizes the cells from screen width and a dimension resource, and loads the list. Each
 * method catches its own exceptions, records them to Crashlytics and asks the host to schedule a
 * toast with a fixed string.
 */
package am.itsoft.youtomp3.tabs;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.genre_tracks.SpacesItemDecoration;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.GenreInfo;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.tabs.adapters.GenresRva;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class GenresTabFrg extends Fragment {

    /**
     * Host activity from onAttach; the source of the genre data, permissions and screen size.
     */
    private PrepareActivity context;
    private View rootView;
    private RecyclerView recyclerView;
    private GenresRva genresRva;
    private LinearLayout emptyLyt;
    /**
     * Non-null after the first resume's subscription and load, so that setup runs only once.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);

            // The cast requires a PrepareActivity host; otherwise ClassCastException goes to the
            // catch.
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            this.context.scheduleTask(Enums.LiveDataMsg.ShowToast, "459");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // First resume only. By then onCreateView has created genresRva, so setSizes and
            // showGenres have an adapter to fill.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);

                setSizes();
                showGenres();
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "460");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Built once; later calls return the cached rootView with its decoration, so the
        // decoration is not added a second time.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_tab_genres, container, false);
                emptyLyt = rootView.findViewById(R.id.tabGenresEmptyLyt);

                genresRva = new GenresRva(context);
                recyclerView = rootView.findViewById(R.id.tabGenresRecyclerView);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                // Uses the same genre_mrg dimension that setSizes subtracts from the screen width,
                // so the cell width and the spacing agree.
                recyclerView.addItemDecoration(new SpacesItemDecoration(2,
                        context.getResources().getDimensionPixelOffset(R.dimen.genre_mrg),
                        context.getResources().getDimensionPixelOffset(R.dimen.genre_mrg)
                ));

                recyclerView.setAdapter(genresRva);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "462");
            }
        }
        return rootView;
    }

    private void setSizes() {
        try {
            int screenWidth = context.methods.getScreenSize()[0];
            int mrg = context.getResources().getDimensionPixelOffset(R.dimen.genre_mrg);
            // Width is half the screen after removing two margins. Height is 37% of screen width.
            // For example, width 1080 with a margin of 16 gives (1080-32)/2 = 524 and 37*1080/100
            // = 399.
            int width = (screenWidth - mrg * 2) / 2;
            int height = (37 * screenWidth) / 100;
            genresRva.setSize(width, height);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "465");
        }
    }

    private void showGenres() {
        try {
            // On API 23 and later, a missing storage grant shows the placeholder and returns
            // before any load; a StoragePermissionGranted message reloads later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    emptyLyt.setVisibility(View.VISIBLE);
                    return;
                }
            }
            ArrayList<GenreInfo> genresList = context.modifiers.getGenres();

            // The placeholder shows for an empty result, but the adapter is still cleared below.
            if (genresList.size() == 0) {
                emptyLyt.setVisibility(View.VISIBLE);
            } else {
                emptyLyt.setVisibility(View.GONE);
            }

            // The whole list is replaced and then fully rebound.
            genresRva.clear();
            genresRva.addAll(genresList);
            genresRva.notifyDataSetChanged();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "463");
        }
    }

    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                // Only track-list updates and the storage grant trigger a reload here; renames and
                // photo changes do not.
                switch (taskInfo.liveDataMsg) {
                    case UpdateDeviceTrackList:
                    case StoragePermissionGranted:
                        showGenres();
                        break;
                }
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "461");
            }
        }
    };


    public void scrollToTop() {
        try {
            // Does nothing until onCreateView has set recyclerView.
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(0);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "464");
        }
    }
}
