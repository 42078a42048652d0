/*
 * Robolectric tests of how the app starts: the first-run intro and theme pick, the splash on later
 * runs, the store update offer driven by the build number Device.server reports, moving downloads
 * left in the data directory into the public Music folder, and deleting listened downloads when
 * the activity is destroyed. Each test begins from Device.setUp and drives PrepareActivity through
 * clicks, reading the tag of the screen on top with Ui.top. Every click and reopen is followed by
 * Device.run, so posted work has happened before the asserts. Tests that change the server's build
 * number set it back to 39 in a finally block.
 */
package am.itsoft.youtomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import am.itsoft.youtomp3.model.SongInfo;

/** Start, the update check, old downloads; the exit clean-up of listened downloads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        // Device.setUp returns the Application whose data directory and package-named preferences
        // the tests read and write.
        app = Device.setUp();
    }

    @Test
    public void firstRunWalksIntroThenThemesThenTabs() {
        // Tests that expect the intro pass false to Device.start; tests that expect to be past it
        // pass true.
        PrepareActivity activity = Device.start(false);
        ViewPager pager = activity.findViewById(R.id.introRootViewPager);
        assertEquals(7, pager.getAdapter().getCount());
        // Seven pages, indices 0 to 6: six Next taps move from page 0 to the last page, where the
        // checked image shows, and a seventh tap leaves the intro for the themes screen.
        for (int i = 0; i < 6; i++) click(activity, R.id.introRootNextLyt);
        assertEquals(6, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.introRootCheckedImg).getVisibility());
        click(activity, R.id.introRootNextLyt);
        assertEquals("themes", Ui.top(activity));
        click(activity, R.id.themesChoosedLyt);
        assertEquals("tabs", Ui.top(activity));
    }

    @Test
    public void introPagesGoWithTheIntro() {
        PrepareActivity activity = Device.start(false);
        // Skip goes to the themes screen, and back then returns to the intro, whose pager must
        // still render its pages, such as the "Welcome" text.
        click(activity, R.id.introRootSkipLyt);
        activity.onBackPressed();
        Device.run(300);
        assertTrue(Ui.texts(activity.findViewById(R.id.introRootViewPager)).contains("Welcome"));
        click(activity, R.id.introRootSkipLyt);
        click(activity, R.id.themesChoosedLyt);
        // Once a theme is chosen, no fragment whose class lives in a package ending ".intro" may
        // remain in the fragment manager, so the intro pages go with the intro.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(f.toString(), f.getClass().getPackage().getName().endsWith(".intro"));
        }
    }

    @Test
    public void laterRunSplashOpensTabsOnSongs() {
        // The flag is committed synchronously to the preferences file named after the package, so
        // the splash built next sees it.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("set_intro_shown", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // runUntil reports whether the splash finished by itself within 10 000 ms.
        assertTrue(Device.runUntil(splash::isFinishing, 10_000));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashNameImg).getVisibility());
        // The activity the splash started is read from its shadow and launched through
        // Device.launch.
        PrepareActivity activity = (PrepareActivity) Device.launch(shadowOf(splash).getNextStartedActivity());
        Device.run(1000);
        assertEquals("tabs", Ui.top(activity));
        // Page 1 is the songs page, in the tab order Ui.tab uses.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.tabsRootViewPager)).getCurrentItem());
    }

    @Test
    public void introComesBackUntilAThemeIsChosen() {
        // Skipping without choosing a theme leaves saved state under which a reopened activity
        // shows the intro again; only after a theme is picked does open() land on the tabs.
        click(Device.start(false), R.id.introRootSkipLyt);
        PrepareActivity again = open().get();
        assertEquals("intro", Ui.top(again));
        click(again, R.id.introRootSkipLyt);
        click(again, R.id.themesChoosedLyt);
        assertEquals("tabs", Ui.top(open().get()));
    }

    @Test
    public void newerBuildOffersTheStore() {
        // Build 40 is above the 39 the finally block restores for the other tests, and the reset
        // runs even when an assertion fails.
        Device.server.setBuildNumber(40);
        try {
            PrepareActivity activity = Device.start(true);
            // The update check ends asynchronously, so the test polls for up to 10 s for a showing
            // update dialog.
            assertTrue(Device.runUntil(() -> updateDialog() != null, 10_000));
            updateDialog().findViewById(R.id.dlgUpdateSubmit).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            // Submitting opens the market page for the app's package id.
            assertEquals("market://details?id=am.itsoft.youtomp3", store.getDataString());
        } finally {
            Device.server.setBuildNumber(39);
        }
    }

    @Test
    public void sameOrOlderBuildShowsNoUpdate() throws Exception {
        try {
            // An equal build (39) and an older one (38) must both leave no update dialog showing.
            for (int build : new int[]{39, 38}) {
                Device.server.setBuildNumber(build);
                Device.start(true);
                // The real sleep lets work on other threads progress before Device.run and the
                // check.
                Thread.sleep(500);
                Device.run(3000);
                assertNull(updateDialog());
            }
        } finally {
            Device.server.setBuildNumber(39);
        }
    }

    @Test
    public void oldDownloadsMoveToMusicOneAfterAnother() throws Exception {
        File old = new File(app.getApplicationInfo().dataDir, "downloadedSongs");
        old.mkdirs();
        Files.write(new File(old, "Song ADavHovLusid1DavHovLus215.opus").toPath(), new byte[64]);
        Files.write(new File(old, "Song BDavHovLusid2DavHovLus180.opus").toPath(), new byte[64]);
        PrepareActivity activity = Device.start(true);
        // The move counts as done once the old folder is empty; waiting on that, not a fixed time,
        // covers files moved one after another.
        assertTrue(Device.runUntil(() -> old.list().length == 0, 10_000));
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Each file is expected in the public Music folder as an .mp3 named by its song title.
        assertTrue(new File(music, "Song A.mp3").isFile() && new File(music, "Song B.mp3").isFile());
        ArrayList<String> titles = new ArrayList<>();
        // The moved songs must also appear in getDeviceTracks under those titles.
        for (SongInfo song : activity.modifiers.getDeviceTracks()) titles.add(song.title);
        assertTrue(titles.contains("Song A") && titles.contains("Song B"));
    }

    @Test
    public void exitDeletesListenedDownloads() throws Exception {
        ActivityController<PrepareActivity> controller = open();
        // The file is named after the track id added below; destroying the activity must delete
        // it.
        File listened = new File(app.getApplicationInfo().dataDir, "downloadedListenSongs/vid1.mp3");
        listened.getParentFile().mkdirs();
        Files.write(listened.toPath(), new byte[64]);
        controller.get().listenedTrackIds.add("vid1");
        // Pause, stop and destroy are driven in lifecycle order, as on exit.
        controller.pause().stop().destroy();
        assertFalse(listened.exists());
    }

    /** Opens PrepareActivity again with what the earlier runs saved. */
    private static ActivityController<PrepareActivity> open() {
        // setup() runs the activity through create, start and resume over the state earlier steps
        // saved; Device.run(1000) then lets its posted start-up work run.
        ActivityController<PrepareActivity> controller = Robolectric.buildActivity(PrepareActivity.class).setup();
        Device.run(1000);
        return controller;
    }

    private static void click(PrepareActivity activity, int id) {
        activity.findViewById(id).performClick();
        Device.run(300);
    }

    private static Dialog updateDialog() {
        // Only the latest dialog is checked, and it counts only if showing and holding the update
        // submit button, so any other dialog yields null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dlgUpdateSubmit) != null ? dialog : null;
    }
}
