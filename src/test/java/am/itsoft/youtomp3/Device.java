package am.itsoft.youtomp3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.PicassoProvider;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import am.itsoft.youtomp3.standin.MediaServer;
import am.itsoft.youtomp3.standin.MediaStoreProvider;

/**
 * The device's part, for the tests and the start command: the stand-in server (set before the app's
 * Const loads), the media library, the permissions a user grants, songs on the card, and the clock.
 */
public class Device {
    public static final MediaServer server;

    static {
        try {
            server = MediaServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("youtomp3.server", server.getUrl());
    }

    /** Registers the media library and grants what a user would grant. */
    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // each test is a new process: LocalBroadcastManager outlives Robolectric's reset
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // one card, as on a phone: the public folders lie under the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots of an earlier test's card
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Robolectric creates none of the providers the app's manifest declares, as a phone does
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // the device's player plays any source as 30 s of sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return app;
    }

    /** A tagged MP3 of silent frames in Music, entered into the media library. */
    public static File song(String title, String artist, String album, String genre, int seconds) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = 0x64;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < seconds * 44100 / 1152; i++) out.write(frame);
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        audio.commit();
        scan(file);
        return file;
    }

    /** Enters an audio file into the media library and tells the decoder its genre and format. */
    public static void scan(File file) throws Exception {
        Tag tag = AudioFileIO.read(file).getTag();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_GENRE, tag == null ? "" : tag.getFirst(FieldKey.GENRE));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), new byte[0]);
        RuntimeEnvironment.getApplication().getContentResolver().call(
                Uri.parse("content://" + MediaStore.AUTHORITY), MediaStore.SCAN_FILE_CALL, file.getPath(), null);
    }

    /** Runs the main looper for ms of the app's time, letting background threads answer. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(2); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A shuffle whose draws never end fails the test instead of hanging it. */
    public static void failEndlessShuffle(PrepareActivity activity) {
        ReflectionHelpers.setField(activity.prepareTrack, "random", new Random() {
            int draws;
            @Override public int nextInt(int bound) {
                if (++draws > 10_000) throw new AssertionError("the shuffle draws endlessly");
                return super.nextInt(bound);
            }
        });
    }

    /** Runs until the condition holds, at most ms of the app's time. */
    public static boolean runUntil(BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms; t += 100) {
            if (condition.getAsBoolean()) return true;
            run(100);
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        return condition.getAsBoolean();
    }

    /** Launches the app from its launcher activity, as a tap on its icon, until PrepareActivity shows. */
    public static PrepareActivity start(boolean introSeen) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("set_intro_shown", introSeen).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            run(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        PrepareActivity activity = (PrepareActivity) launch(next);
        run(1000);
        return activity;
    }

    /** Starts the activity an intent of the app's names, as the system would. */
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
