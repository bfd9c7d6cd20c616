/*
 * Checks that a login is remembered across starts: after a real login against the maker server, a
 * newly built mode screen that chooses Wi-Fi opens the main screen directly, and after a logout it
 * opens the login screen again. wifiEntry builds a fresh mode screen on each call, so what it
 * opens depends only on state that outlives single activities, not on the screens built earlier in
 * the test.
 */
package wifi;

import android.content.Intent;
import android.widget.EditText;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.ilopmain.SelectControlModeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import alterio.HomeFragment;
import alterio.MainActivity;
import alterio.accountInfo.MyLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AutoLoginTest extends WifiJobTest {

    @Test
    public void nextStartLogsInByItselfUntilTheUserLogsOut() throws Exception {
        server.addAccount("13800000002", "secret123");
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edPhone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.edPwd)).setText("secret123");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        // Takes the intent the finished login screen started, so it is no longer queued when the
        // next started activity is read.
        shadowOf(login).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), wifiEntry().getComponent().getClassName());

        MainActivity main = start(MainActivity.class, new Intent());
        // Each declared HomeFragment method whose name begins with logoutHttp is invoked
        // reflectively on the fragment's shared instance; the main screen is then expected to
        // finish and start the login screen.
        for (Method m : HomeFragment.class.getDeclaredMethods()) {
            if (m.getName().startsWith("logoutHttp")) m.invoke(HomeFragment.Companion.getInstance());
        }
        waitFor(main::isFinishing);
        assertEquals(MyLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertEquals(MyLoginActivity.class.getName(), wifiEntry().getComponent().getClassName());
    }

    /** A new start of the app's mode screen, choosing Wi-Fi; returns the screen it opens. */
    private static Intent wifiEntry() throws InterruptedException {
        SelectControlModeActivity mode = Robolectric.buildActivity(SelectControlModeActivity.class).setup().get();
        mode.findViewById(R.id.rlWIFI).performClick();
        // The start caused by the click can come after the looper runs, so the test waits until an
        // intent is queued before taking it.
        waitFor(() -> shadowOf(mode).peekNextStartedActivity() != null);
        return shadowOf(mode).getNextStartedActivity();
    }
}
