/*
 * Runs the app on a Robolectric device for a person to drive by text commands, with device state
 * set up from system properties first: songs on the card, the server's build number and an earlier
 * version's downloads. It keeps its own stack of the app's activities: follow launches each intent
 * aimed at the app and records intents meant for other apps, and top drops activities that are
 * finishing. After each command, frames advances the clock in 50 ms steps and draws every window,
 * then follow runs again. screen prints the top activity, its visible fragments, each window's id
 * or text views, toasts, notifications and the last outside intent. Views are found by resource
 * entry name or exact text.
 */
package am.itsoft.youtomp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The device for a person (README, Start the app): runs the app as Device does and takes commands,
 * one a line, from -Dcommands=FILE or standard input. -Dsongs=DIR: its audio files are put on the card.
 * -Dintro=true: the first run. -DserverBuild=N: the server's build number. -Dold=DIR: its files are an earlier
 * version's downloads. Not a test: surefire runs only *Test classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {
    /**
     * The app's activities, bottom first; finishing ones are removed only when top() is asked.
     */
    private final List<Activity> stack = new ArrayList<>();
    private Application app;
    /**
     * request is the gallery or camera intent a later pick answers; other is the last intent aimed
     * at another app, printed by screen.
     */
    private Intent request, other;
    /**
     * Toast count at the last screen, so each screen prints a toast only if one is new.
     */
    private int toasts;
    /**
     * The text field last typed into; enter sends its editor action.
     */
    private TextView typed;
    /**
     * Captured at class load, before any network off replaces the default, so network on can put
     * it back.
     */
    private static final ProxySelector NETWORK = ProxySelector.getDefault();

    @Test
    public void run() throws Exception {
        // Logs go to standard error so standard output holds only the screens and replies.
        ShadowLog.stream = System.err;
        // windows (dialogs, popups) take the size they ask for, placed by their gravity, as on a phone
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        // frames come with the clock, as on a display; unpaused, each frame an animation asks for moves the clock on
        ShadowChoreographer.setPaused(true);
        app = Device.setUp();
        String dir = System.getProperty("songs");
        // Without -Dsongs the card gets three tagged songs of 20, 25 and 30 s, two sharing an
        // artist and album.
        if (dir == null) {
            Device.song("Morning Light", "Anna Berg", "Sunrise", "Pop", 20);
            Device.song("River Road", "Anna Berg", "Sunrise", "Pop", 25);
            Device.song("Night Train", "The Lanterns", "Late Hours", "Rock", 30);
        } else {
            File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            music.mkdirs();
            for (File f : new File(dir).listFiles()) {
                // Only names ending in an audio extension, in any case, are copied and scanned;
                // other files are skipped.
                if (!f.getName().matches("(?i).*\\.(mp3|m4a|ogg|flac|wav)")) continue;
                File copy = new File(music, f.getName());
                Files.copy(f.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Device.scan(copy);
            }
        }
        // 39 when -DserverBuild is unset.
        Device.server.setBuildNumber(Integer.getInteger("serverBuild", 39));
        String old = System.getProperty("old");
        if (old != null) {
            // an earlier version's downloads, as a user updating the app has them
            File to = new File(app.getApplicationInfo().dataDir, "downloadedSongs");
            to.mkdirs();
            for (File f : new File(old).listFiles()) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // -Dintro=true gives start(false): the intro is not marked as seen, as on a first run.
        stack.add(Device.start(!Boolean.getBoolean("intro")));
        // Two seconds of frames let the first screen settle before any started activity is
        // followed and the screen is printed.
        frames(2000);
        follow();
        screen();
        String file = System.getProperty("commands");
        BufferedReader in = new BufferedReader(file == null ? new InputStreamReader(System.in) : new FileReader(file));
        // Stops at end of input, at a quit line, or once no activity is left.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit") && top() != null; ) {
            // Two spaces of padding make split always yield three parts: "back" gives "back", "",
            // "" and "type q hello world" gives "type", "q", "hello world".
            String[] w = (line.trim() + "  ").split(" ", 3);
            System.out.println("> " + line);
            // Everything after the command word, so "click Play all" clicks "Play all".
            String arg = (w[1] + " " + w[2]).trim();
            switch (w[0]) {
                case "click": click(arg); break;
                case "type": type(w[1], w[2].trim()); break;
                case "back": back(); break;
                case "swipe": swipe(); break;
                case "network": network(arg.equals("on")); break;
                // Does nothing before a type command; the mask keeps only the field's action bits.
                case "enter": if (typed != null) typed.onEditorAction(typed.getImeOptions() & EditorInfo.IME_MASK_ACTION); break;
                case "wait": frames(Long.parseLong(arg)); break;
                case "pick": pick(new File(arg)); break;
                case "screen": screen(); break;
                case "screenshot": screenshot(arg); break;
                case "": break;
                default: System.out.println("commands: click <id or text>, type <id> <text>, enter, back, swipe, network on|off, wait <ms>, pick <file>, screen, screenshot <png>, quit");
            }
            // Every command, unknown ones included, is followed by 500 ms of frames and a follow.
            frames(500);
            follow();
        }
        if (top() == null) System.out.println("the app closed");
    }

    private Activity top() {
        while (!stack.isEmpty() && stack.get(stack.size() - 1).isFinishing()) stack.remove(stack.size() - 1);
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Starts the app's own activities it asks for; keeps what it sends to other apps. */
    private void follow() {
        // Drains the application's queue of started intents, in the order they were started.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                Activity a = Device.launch(i);
                Device.run(500);
                // An activity that finished within 500 ms returns its result to the activity below
                // it, which top() still names because this one was never pushed.
                if (a.isFinishing()) shadowOf(top()).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                else stack.add(a);
                continue;
            }
            other = i;
            // Choosers are unwrapped so the action checked is the one the chooser carries.
            String action = inner(i).getAction();
            if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)
                    || MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) request = i;
        }
    }

    private static Intent inner(Intent i) {
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    /** The windows on screen, bottom first: the top activity, then dialogs and popups. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        // The top activity's decor comes first; later windows are drawn over it and are searched
        // before it.
        out.add(top().getWindow().getDecorView());
        for (View v : WindowManagerGlobal.getInstance().getWindowViews())
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) out.add(v);
        return out;
    }

    private void screen() {
        Activity a = top();
        System.out.println("== " + a.getClass().getSimpleName());
        if (a instanceof FragmentActivity) {
            List<String> shown = new ArrayList<>();
            fragments(((FragmentActivity) a).getSupportFragmentManager(), shown);
            System.out.println("fragments: " + String.join(", ", shown));
        }
        for (View w : windows()) {
            int type = ((WindowManager.LayoutParams) w.getLayoutParams()).type;
            if (type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
                System.out.println(type == WindowManager.LayoutParams.TYPE_APPLICATION ? "-- dialog" : "-- popup");
            print(w);
        }
        // Prints only when the count grew since the last screen, then stores the new count.
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications()) {
            StringBuilder s = new StringBuilder("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
            // A progress bar is printed as current/max, such as 40/100, only when its max is above
            // zero.
            if (n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0) s.append(" ").append(n.extras.getInt(Notification.EXTRA_PROGRESS)).append("/").append(n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            if (n.actions != null) for (Notification.Action act : n.actions) s.append(" [").append(act.title).append("]");
            System.out.println(s);
        }
        if (other != null) {
            Intent i = inner(other);
            StringBuilder s = new StringBuilder("the last intent sent to another app: " + i.getAction() + " " + i.getData() + " " + i.getType());
            if (i.getExtras() != null) for (String k : i.getExtras().keySet()) {
                Object x = i.getExtras().get(k);
                // String arrays are expanded, since their own toString prints only a type and
                // hash.
                s.append(" ").append(k).append("=").append(x instanceof String[] ? Arrays.toString((String[]) x) : x);
            }
            System.out.println(s);
        }
    }

    private void fragments(FragmentManager fm, List<String> out) {
        for (Fragment f : fm.getFragments()) {
            // A hidden fragment is skipped with all its children, which are listed after their
            // parent.
            if (!f.isVisible() || !shown(f.getView())) continue;
            out.add(f.getClass().getSimpleName() + (f.getTag() == null ? "" : "(" + f.getTag() + ")"));
            fragments(f.getChildFragmentManager(), out);
        }
    }

    private boolean shown(View v) {
        // isShown checks visibility up the parent chain; getGlobalVisibleRect is false when the
        // view is clipped out, as when scrolled out of sight.
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private String id(View v) {
        try {
            // No id, or an id with no resource entry (a generated one), gives null.
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void print(View v) {
        if (!shown(v)) return;
        String id = id(v), text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            // An image is printed as its drawable's resource name in brackets when it was loaded
            // from a resource.
            int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            if (res > 0) text = "[" + app.getResources().getResourceEntryName(res) + "]";
        }
        // Views with neither id nor text print nothing but their children are still visited; a
        // hidden view stops the walk for its whole subtree.
        if (id != null || !text.isEmpty()) System.out.println("  " + (id == null ? "" : id + " ") + (text.isEmpty() ? "" : "\"" + text + "\"") + (v.isSelected() ? " (selected)" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }

    /** The view showing s (id or text); strict: only on screen, else also scrolled out of sight. */
    private View find(View v, String s, boolean strict) {
        // Strict mode skips views that are off screen; loose mode skips only invisible ones.
        if (strict ? !shown(v) : !v.isShown()) return null;
        // Matches the resource entry name or the exact full text, so "Play" does not match "Play
        // all".
        if (s.equals(id(v)) || v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), s, strict);
            if (f != null) return f;
        }
        return null;
    }

    private View find(String s) {
        List<View> w = windows();
        // First pass: visible views only, topmost window first; second pass allows scrolled-out
        // views. So a visible match in a lower window beats a scrolled-out one in the top window.
        for (int pass = 0; pass < 2; pass++)
            for (int i = w.size() - 1; i >= 0; i--) {
                View v = find(w.get(i), s, pass == 0);
                if (v != null) return v;
            }
        return null;
    }

    /** A popup menu's item titled s, through its list's adapter (rows below the fold are not laid out). */
    private boolean menuItem(View v, String s) {
        // Reads the list's adapter, since rows below the fold are not laid out as views to find.
        if (v instanceof AdapterView) for (int p = 0; p < ((AdapterView<?>) v).getCount(); p++) {
            Object o = ((AdapterView<?>) v).getItemAtPosition(p);
            if (o instanceof MenuItem && s.equals(String.valueOf(((MenuItem) o).getTitle()))) {
                // A disabled item still counts as found, so click stops without trying other
                // targets.
                if (!((MenuItem) o).isEnabled()) System.out.println("not enabled: " + s);
                else ((AdapterView<?>) v).performItemClick(null, p, ((AdapterView<?>) v).getItemIdAtPosition(p));
                return true;
            }
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (menuItem(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    /** Presses the button titled s of the app's latest notification; false if it has none. */
    private boolean action(String s) throws Exception {
        // The latest notification is the one with the greatest when time.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().max(Comparator.comparingLong(x -> x.when)).orElse(null);
        if (n != null && n.actions != null) for (Notification.Action a : n.actions)
            if (s.equals(String.valueOf(a.title))) {
                a.actionIntent.send();
                // The pending intent's receiver runs on the looper, so 100 ms pass before
                // returning.
                Device.run(100);
                return true;
            }
        return false;
    }

    /** A finger's tap reaches no view that is disabled or sits in a disabled parent. */
    private boolean enabled(View v) {
        // Walks up through parents that are views; the loop ends at the view root.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (!v.isEnabled()) return false;
        return true;
    }

    /** Taps the view: the nearest clickable one around it, or its row in a list; else a menu item or a notification button. */
    private void click(String s) throws Exception {
        List<View> w = windows();
        // Starts at the topmost window and stops before index 0, so only dialogs and popups are
        // searched for menu items.
        for (int i = w.size() - 1; i > 0; i--) if (menuItem(w.get(i), s)) return;
        View v = find(s);
        // When the name matched a notification button, v stays null and the steps below do
        // nothing.
        if (v == null && !action(s)) System.out.println("not on screen: " + s);
        if (v != null && !enabled(v)) {
            System.out.println("not enabled: " + s);
            return;
        }
        // Climbs to the nearest clickable ancestor; a row inside an AdapterView is tapped through
        // the list instead, as a finger would, so its item listener runs.
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = parent;
        }
        if (v != null) v.performClick();
    }

    /** The back key, to the topmost window (a popup, a dialog or the activity). */
    private void back() {
        List<View> w = windows();
        // The last window is the topmost; it gets both the down and the up event, which back
        // handling usually waits for.
        View v = w.get(w.size() - 1);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Airplane mode off or on: every connection goes through a closed port. */
    private void network(boolean on) throws Exception {
        if (on) {
            ProxySelector.setDefault(NETWORK);
            return;
        }
        int port;
        // Binds a free port and closes it at once, so the proxy points at a port with nothing
        // listening and connections through it fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Proxy none = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        ProxySelector.setDefault(new ProxySelector() {
            // Every URI gets the dead proxy; this reaches only HTTP clients that ask the default
            // ProxySelector.
            @Override public List<Proxy> select(URI uri) { return List.of(none); }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
    }

    /** A finger drawn from the left edge across the screen (opens the drawer). */
    private void swipe() {
        View v = top().findViewById(R.id.mainLyt);
        // Does nothing when the top screen has no drawer layout or the drawer is already open.
        if (!(v instanceof DrawerLayout) || ((DrawerLayout) v).isDrawerOpen(GravityCompat.START)) return;
        long t0 = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Starts 2 px from the left edge and moves 7% of the width per step; on a 1000 px wide
            // view the up event lands at 702 px.
            MotionEvent e = MotionEvent.obtain(t0, t0 + i * 50, action, 2 + i * v.getWidth() * 0.07f, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            // The clock advances 50 ms between events, matching their event times, so the drawer
            // sees a drag of realistic speed.
            if (i < 10) Device.run(50);
        }
    }

    private void type(String id, String text) {
        View v = find(id);
        // A missing view is reported and then falls through both branches, leaving typed
        // unchanged.
        if (v == null) System.out.println("not on screen: " + id);
        if (v instanceof SearchView) {
            ((SearchView) v).setQuery(text, false);
            typed = v.findViewById(v.getResources().getIdentifier("android:id/search_src_text", null, null));
        } else if (v instanceof TextView) {
            ((TextView) v).setText(text);
            typed = (TextView) v;
        }
    }

    /** Answers the app's waiting gallery or camera request with the file. */
    private void pick(File file) throws Exception {
        if (request == null) {
            System.out.println("no gallery or camera request waiting");
            return;
        }
        Intent i = inner(request);
        // A camera answer writes the file to the output the app asked for; a content URI is first
        // resolved to its file path through the _data column.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())) {
            Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            String path = out.getPath();
            if ("content".equals(out.getScheme())) {
                try (Cursor c = app.getContentResolver().query(out, new String[]{"_data"}, null, null, null)) {
                    c.moveToFirst();
                    path = c.getString(0);
                }
            }
            Files.copy(file.toPath(), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
            // The camera result carries no data; the app finds the photo at the output it gave.
            shadowOf(top()).receiveResult(request, Activity.RESULT_OK, null);
        } else {
            // a gallery answers with the picture's row in the media library
            ContentValues v = new ContentValues();
            // The picture is inserted into the media library, and the new row's URI is returned as
            // the gallery's answer.
            v.put(MediaStore.Images.Media.DATA, file.getPath());
            v.put(MediaStore.Images.Media.TITLE, file.getName());
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        }
        // Cleared so each request is answered once; a second pick reports nothing waiting.
        request = null;
    }

    /** A frame of the display: every window drawn (this also runs scroll animations). */
    private Bitmap draw() {
        View root = top().getWindow().getDecorView();
        // The bitmap takes the top activity's decor size; windows outside it are clipped.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (View w : windows()) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            // A dimming window darkens everything drawn so far by its dim amount (0.5 gives alpha
            // 127) before it is drawn itself.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            c.save();
            // Each window is drawn at its screen position, then the canvas is restored for the
            // next.
            c.translate(at[0], at[1]);
            w.draw(c);
            c.restore();
        }
        return b;
    }

    /** Runs the clock ms, drawing a frame every 50 ms as a display does. */
    private void frames(long ms) {
        // Stops early once the app has closed; the second top() check catches a close during the
        // step.
        for (long t = 0; t < ms && top() != null; t += 50) {
            Device.run(50);
            if (top() != null) draw();
        }
    }

    private void screenshot(String png) throws Exception {
        try (FileOutputStream o = new FileOutputStream(png)) {
            // Draws a fresh frame for the file rather than reusing one from the last wait.
            draw().compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("wrote " + png);
    }
}
