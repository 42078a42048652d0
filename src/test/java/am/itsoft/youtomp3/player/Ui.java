package am.itsoft.youtomp3.player;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;



import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;

/** A user's hands for the tests: taps, rows found by their text, popup menu items, dialog views. */
final class Ui {
    static void tap(View v) {
        assertTrue(v.performClick());
        Device.run(300);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown row of a list that holds the text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Picks the item of the popup menu on screen. */
    static void menu(String title) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            ListView list = listIn(windows.getRootView(names[i]));
            for (int p = 0; list != null && p < list.getAdapter().getCount(); p++) {
                Object item = list.getAdapter().getItem(p);
                if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle().toString())) {
                    list.performItemClick(null, p, p);
                    Device.run(300);
                    return;
                }
            }
        }
        fail("no menu item " + title);
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) v).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    static View dialogView(PrepareActivity app, String tag, int id) {
        return ((DialogFragment) app.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }
}
