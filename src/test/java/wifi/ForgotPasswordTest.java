/*
 * Walks the forgotten-password chain screen by screen: the phone screen asks the server for an SMS
 * code, the code screen submits the code the server holds, the password screen sets a new one, and
 * the first login screen then logs in with it. Each screen is built from the intent its
 * predecessor started, and each step waits for that screen to finish before reading the intent, so
 * the order of waits matters.
 */
package wifi;

import android.widget.EditText;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import alterio.MainActivity;
import alterio.accountInfo.ForgotCodeActivity;
import alterio.accountInfo.ForgotPhoneActivity;
import alterio.accountInfo.ForgotPwdActivity;
import alterio.accountInfo.MyLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ForgotPasswordTest extends WifiJobTest {

    @Test
    public void smsCodeSetsANewPasswordThatLogsIn() throws Exception {
        server.addAccount("13800000004", "oldsecret1");
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPwd).performClick();
        ForgotPhoneActivity phone = start(ForgotPhoneActivity.class, shadowOf(login).getNextStartedActivity());
        ((EditText) phone.findViewById(R.id.edPhone)).setText("13800000004");
        phone.findViewById(R.id.btnSendCode).performClick();
        waitFor(phone::isFinishing);

        ForgotCodeActivity code = start(ForgotCodeActivity.class, shadowOf(phone).getNextStartedActivity());
        ((EditText) code.findViewById(R.id.edCode)).setText(server.smsCode("13800000004"));
        code.findViewById(R.id.btnConfirm).performClick();
        waitFor(code::isFinishing);

        ForgotPwdActivity pwd = start(ForgotPwdActivity.class, shadowOf(code).getNextStartedActivity());
        ((EditText) pwd.findViewById(R.id.edPwd)).setText("newsecret1");
        ((EditText) pwd.findViewById(R.id.edAgainPwd)).setText("newsecret1");
        pwd.findViewById(R.id.btnConfirm).performClick();
        waitFor(pwd::isFinishing);

        ((EditText) login.findViewById(R.id.edPhone)).setText("13800000004");
        ((EditText) login.findViewById(R.id.edPwd)).setText("newsecret1");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
