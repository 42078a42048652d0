/*
 * Lets the user pick a background theme and previews it behind a sample list of templates.
 * onCreateView builds the two RecyclerViews once and caches the root view. The first onResume
 * subscribes to the activity's task LiveData and fills both lists, reading the saved theme from
 * configSettings. themeSelected moves the check mark, saves the choice and repaints the preview.
 * Tapping the chosen-theme layout marks the intro as done and switches to the tabs fragment. Each
 * handler reports exceptions to Crashlytics and asks the activity to show a toast with a numeric
 * code.
 */
package am.itsoft.youtomp3.themes;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.TaskInfo;
import am.itsoft.youtomp3.model.TemplateInfo;
import am.itsoft.youtomp3.model.ThemeInfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ThemesFrg extends Fragment implements View.OnClickListener {

    private PrepareActivity context;
    private ThemesRva themesRva;
    private TemplateRva templateRva;
    private RecyclerView recyclerView;
    private RecyclerView templateRecyclerView;
    private View rootView;
    private ThemeInfo selectedThemInfo;
    private LiveData<TaskInfo> taskInfoChanged;
    private LinearLayout choosedLyt;
    private LinearLayout templateMainLyt;

    @Override
    public void onAttach(Context _context) {
        try {
            super.onAttach(_context);
            // The cast requires the host to be a PrepareActivity, and later steps use its
            // configSettings, methods and scheduleTask.
            context = (PrepareActivity) _context;
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "258");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // The null check makes subscription and list filling happen only once per fragment
            // instance. Both prepare methods append with addAll, so a second run would duplicate
            // every item. They rely on the views from onCreateView, which runs before onResume.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // This fragment is the lifecycle owner here, so the observation lasts as long as
                // the fragment, not the activity.
                taskInfoChanged.observe(this, taskInfoObserver);
                prepareThemes();
                prepareTemplate();
            }
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "259");
        }
    }

    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {

                switch (taskInfo.liveDataMsg) {


                }
            } catch (Exception ex) {
                EcoApplication.firebaseCrashlytics.recordException(ex);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "260");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached root keeps the adapters and their items when the view is requested
        // again, instead of inflating empty lists.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_themes, container, false);
                choosedLyt = rootView.findViewById(R.id.themesChoosedLyt);
                templateMainLyt = rootView.findViewById(R.id.themeTemplateMainLyt);
                choosedLyt.setOnClickListener(this);

                themesRva = new ThemesRva(context);
                recyclerView = rootView.findViewById(R.id.themesRecyclerView);

                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL,
                        false));
                recyclerView.setAdapter(themesRva);

                templateRva = new TemplateRva(context);
                templateRecyclerView = rootView.findViewById(R.id.themeTemplateRecyclerView);
                // Vertical scrolling is turned off for the template list, so it stays fixed inside
                // its preview frame.
                templateRecyclerView.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                templateRecyclerView.setAdapter(templateRva);


            } catch (Exception ex) {
                EcoApplication.firebaseCrashlytics.recordException(ex);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "261");
            }
        }
        return rootView;
    }


    private void prepareThemes() {
        try {
            int selectedPosition = 0;
            ArrayList<Integer> themesDrawable = new ArrayList<>();
            ArrayList<ThemeInfo> themesInfo = new ArrayList<>();

            themesDrawable.add(R.drawable.theme_img_1);
            themesDrawable.add(R.drawable.theme_img_2);
            themesDrawable.add(R.drawable.theme_img_3);
            themesDrawable.add(R.drawable.theme_img_4);
            themesDrawable.add(R.drawable.box_theme_1);
            themesDrawable.add(R.drawable.box_theme_2);
            themesDrawable.add(R.drawable.box_theme_3);
            themesDrawable.add(R.drawable.box_theme_4);
            themesDrawable.add(R.drawable.box_theme_5);
            themesDrawable.add(R.drawable.box_theme_6);
            themesDrawable.add(R.drawable.box_theme_7);
            themesDrawable.add(R.drawable.box_theme_8);
            themesDrawable.add(R.drawable.box_theme_9);
            themesDrawable.add(R.drawable.box_theme_10);
            themesDrawable.add(R.drawable.box_theme_11);
            themesDrawable.add(R.drawable.box_theme_12);
            themesDrawable.add(R.drawable.box_theme_13);
            themesDrawable.add(R.drawable.box_theme_14);

            // The drawable id matching the saved theme is marked checked and remembered. If none
            // match, no cell is checked, selectedThemInfo stays null and the scroll target stays
            // 0.
            for (int i = 0; i < themesDrawable.size(); i++) {
                ThemeInfo t = new ThemeInfo();
                t.themeDrawable = themesDrawable.get(i);
                if (t.themeDrawable == context.configSettings.getTheme()) {
                    t.themeChecked = true;
                    selectedThemInfo = t;
                    selectedPosition = i;
                }
                themesInfo.add(t);
            }

            themesRva.addAll(themesInfo);
            themesRva.notifyDataSetChanged();

            // Scrolling to the item before the selection leaves a neighbour visible on its left: a
            // selection at index 5 scrolls to 4, while index 0 stays at 0.
            if (selectedPosition - 1 >= 0) {
                selectedPosition = selectedPosition - 1;
            }
            recyclerView.scrollToPosition(selectedPosition);

        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "262");
        }
    }


    private void prepareTemplate() {
        try {
            int templateLayoutSide = context.methods.getScreenSize()[0];
            // Side margins are 15% of the first value from getScreenSize, using integer division,
            // so 1080 gives 162.
            int side = (15 * templateLayoutSide ) / 100;
            final ViewTreeObserver observer = templateMainLyt.getViewTreeObserver();
            if (observer.isAlive()) {
                // Height is 0 until the layout pass, so the listener waits for a nonzero height.
                // It then removes itself so the margins are set only once, and sets top to 2% and
                // bottom to 5% of that height: a height of 2000 gives 40 and 100.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int h = templateMainLyt.getHeight();
                        if (h != 0) {
                            templateMainLyt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int top = (h * 2) / 100;
                            int bottom = (h * 5) / 100;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) templateMainLyt.getLayoutParams();
                            params.setMargins(side, top, side, bottom);
                            templateMainLyt.setLayoutParams(params);

                        }
                    }
                });
            }

            ArrayList<TemplateInfo> templatesInfo = new ArrayList<>();
            templatesInfo.add(new TemplateInfo("Luis Fonsi - Despacito ft. Daddy Yankee", R.drawable.despacito, "4:41"));
            templatesInfo.add(new TemplateInfo("Eagles - Hotel California", R.drawable.hote_california, "6:30"));
            templatesInfo.add(new TemplateInfo("Scorpions - You And I", R.drawable.you_and_i, "4:06"));
            templatesInfo.add(new TemplateInfo("Billie Eilish - Bad Guy", R.drawable.bad_guy, "3:25"));
            templatesInfo.add(new TemplateInfo("Metallica - Nothing Else Matters", R.drawable.nothing_else_matters, "6:25"));
            templatesInfo.add(new TemplateInfo("La Casa de Papel - Bella Ciao", R.drawable.bella_ciao, "2:19"));
            templatesInfo.add(new TemplateInfo("Nemra - Nare / Նարե", R.drawable.nare, "4:09"));

            templateRva.addAll(templatesInfo);
            templateRva.notifyDataSetChanged();

            // The preview starts with the saved theme drawable as its background.
            templateMainLyt.setBackgroundResource(context.configSettings.getTheme());


        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "263");
        }

    }


    /**
     * The previous selection is unchecked before the new one is checked, so at most one item
     * carries the flag, and notifyDataSetChanged then redraws every cell to move the overlay. If
     * selectedThemInfo is null, only the new item is marked.
     */
    public void themeSelected(ThemeInfo themeInfo) {
        try {
            if (selectedThemInfo != null) {
                selectedThemInfo.themeChecked = false;
            }

            themeInfo.themeChecked = true;
            // The saved drawable id is what prepareThemes later matches against to restore the
            // check mark.
            context.configSettings.setTheme(themeInfo.themeDrawable);
            context.setTheme();
            themesRva.notifyDataSetChanged();

            selectedThemInfo = themeInfo;
            templateMainLyt.setBackgroundResource(themeInfo.themeDrawable);

        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "264");
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // The view is disabled while the click is handled and re-enabled 200 ms later from the
            // finally block. Quick repeat taps are therefore ignored, and the view comes back even
            // if handling throws.
            view.setEnabled(false);
            switch (view.getId()) {

                case R.id.themesChoosedLyt:


                    // The intro flag is set to true before switching to the tabs fragment, and is
                    // only written when it is still false.
                    if (!context.configSettings.getIntro()) {
                        context.configSettings.setIntro(true);
                    }
                    context.commitFragment("tabs");
                    break;
            }

        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "265");

        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }
}
