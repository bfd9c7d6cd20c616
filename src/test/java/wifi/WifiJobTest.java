/*
 * Base for the Wi-Fi account tests: before each test a new maker server starts and bms.server.url
 * points at it, and after each test the server stops and the property is cleared, so each test
 * gets its own server. Subclasses build screens with start and wait on asynchronous answers with
 * waitFor.
 */
package wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import server.MakerServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The maker server on 127.0.0.1 with bms.server.url pointing at it; screens driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class WifiJobTest {
    protected MakerServer server;

    @Before
    public void startServer() throws Exception {
        server = new MakerServer();
        System.setProperty("bms.server.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("bms.server.url");
    }

    /** Runs the main looper until the condition holds (answers arrive from the server's thread). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idle plus a 10 ms sleep, at least about 5 s; the condition is
        // checked before each round, so one already true returns without running the looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the condition never held, the test fails here with "condition not reached" instead of
        // going on with a screen in the wrong state.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup takes the activity through create, start and resume, so its views exist when it is
        // returned.
        return controller.setup().get();
    }
}
