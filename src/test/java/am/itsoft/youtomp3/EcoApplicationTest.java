package am.itsoft.youtomp3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EcoApplicationTest {
    @Test
    public void onCreateSetsCrashReporterAndContext() {
        assertNotNull(EcoApplication.firebaseCrashlytics);
        assertSame(RuntimeEnvironment.getApplication(), EcoApplication.getContext());
    }
}
