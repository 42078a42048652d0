/*
 * Checks what the application sets up in onCreate under Robolectric: the crash reporter, the
 * static context, and its uncaught-exception handler. The handler test installs a recording
 * handler in place of the system's, reruns onCreate so the app wraps it, then sends a crash
 * through the new default handler. It expects the crash logged once under the crash reporter's tag
 * and passed on once to the recorded handler.
 */
package am.itsoft.youtomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EcoApplicationTest {
    @Test
    public void onCreateSetsCrashReporterAndContext() {
        assertNotNull(EcoApplication.firebaseCrashlytics);
        assertSame(RuntimeEnvironment.getApplication(), EcoApplication.getContext());
    }

    @Test
    public void uncaughtThrowableIsRecordedAndHandedToTheSystemsHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> system = new ArrayList<>();
        try {
            // the handler the system installs before the app starts
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> system.add(e));
            RuntimeEnvironment.getApplication().onCreate();
            // Logs from startup are cleared so get(0) below is the crash's entry.
            ShadowLog.clear();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), system);
            assertSame(crash, ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable);
        } finally {
            // The default handler is process-wide; restoring it keeps the wrapper out of later
            // tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
