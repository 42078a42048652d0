/*
 * Drives PrepareActivity's navigation drawer after Device launches the app with the intro already
 * seen, and checks what each entry does: a toast, intents sent to other apps (caught by the shadow
 * activity), the sleep timer fragment, and the support and themes screens pushed on top.
 * AdStandIn.shows is read as a list that grows by one for each ad shown, so a test takes its size
 * first and checks only the growth. The support form is checked on both sides of its length limit:
 * 75 characters send a mail, 74 send nothing.
 */
package am.itsoft.youtomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import am.itsoft.youtomp3.model.ThemeInfo;
import am.itsoft.youtomp3.standin.AdStandIn;

/** The drawer, themes, support and ads. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private PrepareActivity activity;

    @Before
    public void setUp() {
        // Device.setUp must run before the launch: it clears the previous test's
        // LocalBroadcastManager and registers the media and image providers the app queries on
        // start.
        Device.setUp();
        // true stores set_intro_shown, so the splash hands over to PrepareActivity, which start
        // casts and returns.
        activity = Device.start(true);
    }

    @Test
    public void drawerItemsActAndEachShowsAnAd() {
        // The launch may already have shown ads, so only the growth after this baseline is
        // counted.
        int ads = AdStandIn.shows.size();
        tap(R.id.navigationDrawerRingtoneCutterLyt);
        assertEquals(activity.getString(R.string.next_release_sections), ShadowToast.getTextOfLatestToast());
        tap(R.id.navigationDrawerRateLyt);
        assertEquals("market://details?id=am.itsoft.youtomp3", next().getDataString());
        tap(R.id.navigationDrawerShareLyt);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=am.itsoft.youtomp3"));
        tap(R.id.navigationDrawerFacebookLyt);
        assertEquals("www.facebook.com", next().getData().getHost());
        tap(R.id.navigationDrawerInstagramLyt);
        assertEquals("instagram.com", next().getData().getHost());
        tap(R.id.navigationDrawerSleepTimerLyt);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sleep_timer_frg"));
        // The dialog fragment is closed so the next drawer tap reaches the activity instead of the
        // dialog.
        activity.sleepTimerFrg.dismiss();
        tap(R.id.navigationDrawerSupportLyt);
        assertEquals("support", Ui.top(activity));
        tap(R.id.navigationDrawerThemesLyt);
        assertEquals("themes", Ui.top(activity));
        // The last entry leaves the drawer closed behind the themes screen.
        assertFalse(activity.mainLyt.isDrawerOpen(GravityCompat.START));
        // Eight entries were tapped (ringtone cutter, rate, share, the two social pages, sleep
        // timer, support, themes), and each adds one ad.
        assertEquals(ads + 8, AdStandIn.shows.size());
    }

    @Test
    public void pickedThemeDressesScreenDrawerAndPlayerThenChooseOpensTabs() {
        tap(R.id.navigationDrawerThemesLyt);
        RecyclerView themes = activity.findViewById(R.id.themesRecyclerView);
        View row = themes.getChildAt(0);
        int theme = ((ThemeInfo) row.getTag()).themeDrawable;
        // The first row must differ from the current theme; otherwise the matches below would pass
        // without the click changing anything.
        assertNotEquals(activity.configSettings.getTheme(), theme);
        row.performClick();
        Device.run(500);
        assertTrue(shows(activity.mainLyt, theme));
        assertTrue(shows(activity.findViewById(R.id.navDrawerMainLyt), theme));
        assertTrue(shows(activity.findViewById(R.id.bigPlayerManiLyt), theme));
        // Choosing confirms the theme, which then shows the tabs screen and is stored in
        // configSettings.
        activity.findViewById(R.id.themesChoosedLyt).performClick();
        Device.run(500);
        assertEquals("tabs", Ui.top(activity));
        assertEquals(theme, activity.configSettings.getTheme());
    }

    @Test
    public void supportMailsAFullText() {
        tap(R.id.navigationDrawerSupportLyt);
        Intent mail = send("x".repeat(75));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("x".repeat(75)));
    }

    @Test
    public void supportRefusesTextUnder75() {
        tap(R.id.navigationDrawerSupportLyt);
        // 74 characters is one below the limit: no intent is started and support stays on top.
        assertNull(send("x".repeat(74)));
        assertEquals("support", Ui.top(activity));
    }

    @Test
    public void tabSwitchShowsAnAd() {
        int ads = AdStandIn.shows.size();
        Ui.tab(activity, 2);
        assertEquals(ads + 1, AdStandIn.shows.size());
        assertEquals(PrepareActivity.class.getName(), AdStandIn.shows.get(ads));
    }

    /**
     * Opens the drawer and waits 300 ms for it to slide in, then waits again after the click so
     * the handler and any screen change finish.
     */
    private void tap(int id) {
        activity.mainLyt.openDrawer(GravityCompat.START);
        Device.run(300);
        activity.findViewById(id).performClick();
        Device.run(300);
    }

    private Intent next() {
        // Each call removes one intent from the shadow's queue, so calls must follow the order in
        // which the taps started them.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks "Report a problem", types the text and taps send; returns the intent started, if any. */
    private Intent send(String text) {
        ((Spinner) activity.findViewById(R.id.supportSpinner)).setSelection(1);
        Device.run(300);
        ((EditText) activity.findViewById(R.id.supportEditText)).setText(text);
        activity.findViewById(R.id.supportSendLyt).performClick();
        Device.run(300);
        return next();
    }

    /**
     * getDrawable builds a new Drawable on each call, so the check compares the shared
     * ConstantState of drawables loaded from one resource.
     */
    private static boolean shows(View view, int drawable) {
        return view.getBackground().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
    }
}
