package am.itsoft.youtomp3.library;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.SongInfo;

/** What a user sees and taps, for the library tests. */
class Ui {
    /** Selects the tab and returns its page. */
    static View tab(PrepareActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabsRootTabLayout)).getTabAt(position).select();
        Device.run(300);
        Fragment[] f = {a.onlineTabFrg, a.songsTabFrg, a.albumsTabFrg, a.artistsTabFrg, a.playlistTabFrg, a.genresTabFrg};
        return f[position].getView();
    }

    /** The screen shown under the tag. */
    static View screen(PrepareActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || !f.isVisible() ? null : f.getView();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String title(PrepareActivity a) {
        return a.playerFrg.playingSongInfo == null ? null : a.playerFrg.playingSongInfo.title;
    }

    static List<String> queue(PrepareActivity a) {
        List<String> out = new ArrayList<>();
        for (SongInfo s : a.playingQueue) out.add(s.title);
        return out;
    }

    /** The texts of the shown text views under root, in order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The tappable row (or button) that shows the text. */
    static View row(View root, String s) {
        View r = row(root, root, s);
        if (r == null) throw new AssertionError("not shown: " + s + " in " + texts(root));
        return r;
    }

    private static View row(View root, View v, String s) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) {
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

    static void type(View root, String s) {
        find(root, EditText.class).setText(s);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static void tap(View root, String s) {
        row(root, s).performClick();
        Device.run(500);
    }

    /** Opens the row's option menu and picks the item. */
    static void option(View root, String rowText, String item) {
        row(row(root, rowText), "⋮").performClick();
        Device.run(300);
        menu(item);
    }

    /** Picks an item of the popup menu shown last. */
    static void menu(String item) {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int w = views.size() - 1; w >= 0; w--) {
            ListView list = list(views.get(w));
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).equals(item)) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    Device.run(500);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
