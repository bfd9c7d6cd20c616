/*
 * Changes the device password from the settings tab's password screen, first from the default
 * 123456 and then once more. It checks that an old password that does not match the device's is
 * turned away with nothing sent, and that the screen drops its broadcast receiver once destroyed.
 * The screen is built through its own controller so the test can drive it through pause, stop and
 * destroy.
 */
package wifidevice;

import android.content.Intent;
import android.widget.EditText;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bluetooth.wifiActivity.WIFISetPwdActivity;
import bms.BmsDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job: from the settings page, the device password is changed (twice); a wrong old password is refused; the closed screen stops listening. */
public class SetPasswordJobTest extends WifiDeviceJobTest {

    @Test
    public void changeTwiceAndRefuseWrongOldPassword() throws Exception {
        openSettings().view5.findViewById(R.id.llMiMa).performClick();
        // The screen is built from the intent the settings tab started, and the controller is kept
        // for the teardown at the end.
        ActivityController<WIFISetPwdActivity> screen = Robolectric.buildActivity(WIFISetPwdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        WIFISetPwdActivity pwd = screen.get();

        change(pwd, "123456", "222222");
        until(() -> "222222".equals(bms.getText(BmsDevice.PASSWORD, 3)));
        until(() -> "Password accepted".equals(ShadowToast.getTextOfLatestToast()));
        change(pwd, "222222", "333333");
        until(() -> "333333".equals(bms.getText(BmsDevice.PASSWORD, 3)));

        // The third change gives 222222 while the device already holds 333333, so the screen must
        // refuse it locally. The count of frames the device received must not grow.
        int sent = bms.received().size();
        change(pwd, "222222", "444444");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, bms.received().size());
        assertEquals("333333", bms.getText(BmsDevice.PASSWORD, 3));

        // closed, the screen no longer listens for the device's answers
        screen.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("BROADCAST_RECVPIPE_TYPE_SETI_PWD")));
    }

    /**
     * Fills the old password, the new one and its repeat before confirming; idling the looper lets
     * the click's work run.
     */
    private static void change(WIFISetPwdActivity pwd, String old, String now) {
        ((EditText) pwd.findViewById(R.id.edOldPwd)).setText(old);
        ((EditText) pwd.findViewById(R.id.edNewPwd)).setText(now);
        ((EditText) pwd.findViewById(R.id.edReNewPwd)).setText(now);
        pwd.findViewById(R.id.btnConfirm).performClick();
        idle();
    }
}
