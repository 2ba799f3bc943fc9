package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app from Android's launcher until it waits for the user, each screen
 * printed. Its name keeps it out of the test run (surefire runs *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHost.launch(true);
    }
}
