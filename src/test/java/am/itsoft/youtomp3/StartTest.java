package am.itsoft.youtomp3;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunShowsIntro() {
        Device.setUp();
        PrepareActivity activity = Device.start(false);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("intro"));
    }
}
