/*
 * Logs in with a password that differs in its last character and expects the refusal as a toast,
 * with the login screen starting no other screen.
 */
package wifi;

import android.widget.EditText;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import alterio.accountInfo.MyLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WrongPasswordTest extends WifiJobTest {

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        server.addAccount("13800000003", "secret123");
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edPhone)).setText("13800000003");
        ((EditText) login.findViewById(R.id.edPwd)).setText("secret124");
        login.findViewById(R.id.btnLogin).performClick();
        // A refused login leaves the screen open, so the test waits for the toast rather than for
        // the screen to finish.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("0:wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
