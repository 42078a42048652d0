/*
 * Helpers the tests use to find and act on views the way a user would. Searches walk the view tree
 * depth first: texts collects visible text, row climbs from a matching visible text view to its
 * nearest clickable ancestor, find returns the first view of a class, and menu looks through every
 * window root for a popup list. Each action runs Device.run after clicking, so the app's posted
 * work is done before the caller asserts. Screens are looked up by fragment tag, and tabs by
 * position among the six tab fragments of PrepareActivity.
 */
package am.itsoft.youtomp3;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import am.itsoft.youtomp3.model.SongInfo;

/** What a user sees and taps, for the tests: tabs, screens, rows found by their text, popup menu items, dialogs. */
public final class Ui {
    /** Selects the tab and returns its page. */
    public static View tab(PrepareActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabsRootTabLayout)).getTabAt(position).select();
        // The selected page may build its view on selection, so queued work runs before the view
        // is read.
        Device.run(300);
        // The index order must match the tab positions: 0 online, 1 songs, 2 albums, 3 artists, 4
        // playlists, 5 genres.
        Fragment[] f = {a.onlineTabFrg, a.songsTabFrg, a.albumsTabFrg, a.artistsTabFrg, a.playlistTabFrg, a.genresTabFrg};
        return f[position].getView();
    }

    /** The screen shown under the tag. */
    public static View screen(PrepareActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment, or one added but not visible, gives null, which tests use to assert
        // that a screen has closed.
        return f == null || !f.isVisible() ? null : f.getView();
    }

    /** The tag of the screen on top. */
    public static String top(PrepareActivity a) {
        // Throws NullPointerException if the main container holds no fragment.
        return a.getSupportFragmentManager().findFragmentById(R.id.mainContentLyt).getTag();
    }

    public static View dialog() {
        // The decor view of the most recent dialog, shown or not; fails if no dialog has been
        // created.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static View dialogView(PrepareActivity a, String tag, int id) {
        // Casts the tagged fragment to DialogFragment and searches its dialog's views by id.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    public static String title(PrepareActivity a) {
        // Null while the player has no playing song.
        return a.playerFrg.playingSongInfo == null ? null : a.playerFrg.playingSongInfo.title;
    }

    public static List<String> queue(PrepareActivity a) {
        List<String> out = new ArrayList<>();
        // Titles in queue order, duplicates kept.
        for (SongInfo s : a.playingQueue) out.add(s.title);
        return out;
    }

    /** The texts of the shown text views under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // Children are visited in index order, so texts come out in layout order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The tappable row (or button) that shows the text. */
    public static View row(View root, String s) {
        View r = row(root, root, s);
        // The failure message lists every visible text under root, to show what was on screen.
        if (r == null) throw new AssertionError("not shown: " + s + " in " + texts(root));
        return r;
    }

    private static View row(View root, View v, String s) {
        // Invisible subtrees are skipped, as in texts.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) {
            // Walks from the matching text view up through its parents and returns the first
            // clickable one, itself included; the walk ends after checking root, so a match with
            // no clickable ancestor inside root gives nothing here and the search goes on with
            // later views.
            for (View p = v; ; p = (View) p.getParent()) {
                if (p.isClickable()) return p;
                if (p == root) break;
            }
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(root, ((ViewGroup) v).getChildAt(i), s);
            if (r != null) return r;
        }
        return null;
    }

    /** The row of a list (its child) that holds the text. */
    public static View listRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only direct children of the list are tested, and shows ignores visibility, so a row
            // matches even when the text view holding the text is hidden.
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Whether a text view under v, shown or not, holds the text. */
    public static boolean shows(View v, String text) {
        // Unlike texts and row, visibility is not checked here.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    public static void type(View root, String s) {
        // Types into the first EditText found depth first; throws NullPointerException if there is
        // none.
        find(root, EditText.class).setText(s);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static <T extends View> T find(View v, Class<T> type) {
        // The view is tested before its children, so the first match in child-index order wins.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    public static void tap(View v) {
        // Fails when no click listener handled the tap, since performClick then returns false.
        assertTrue(v.performClick());
        Device.run(300);
    }

    public static void tap(View root, String s) {
        row(root, s).performClick();
        Device.run(500);
    }

    /** Opens the row's option menu and picks the item. */
    public static void option(View root, String rowText, String item) {
        // Finds the row holding rowText, then the "⋮" button inside that row, so the button must
        // lie within the row's clickable view.
        row(row(root, rowText), "⋮").performClick();
        Device.run(300);
        menu(item);
    }

    /** Picks an item of the popup menu shown last. */
    public static void menu(String item) {
        // Reads the private list of window root views by reflection, because a popup menu's list
        // lives in its own window, not under the activity's views.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Windows added later sit later in the list, so walking backwards picks the popup opened
        // most recently.
        for (int w = views.size() - 1; w >= 0; w--) {
            ListView list = find(views.get(w), ListView.class);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Items are compared by their string form, so the adapter's items must render as
                // the menu titles.
                if (String.valueOf(list.getAdapter().getItem(i)).equals(item)) {
                    // Clicks the item by position, with no row view passed.
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    Device.run(500);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + item);
    }
}
