/*
 * Drives the BLE bench through the active-balancing password gate and then a password change. The
 * test first waits for the device's password to reach DataAnalysisHelper's shared device state,
 * because the tab checks typed text against that value. It then checks the refusal dialog, the
 * move to view 4, the change screen's write and toast, and that no receiver is left after destroy.
 * Last, it sends a fresh read that brings the new value back.
 */
package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.data.CreateCtrDataHelper;
import com.inuker.bluetooth.data.DataAnalysisHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bluetooth.NEWBLE.ConnectTypeActivity;
import bluetooth.NEWBLE.SetPwdActivity;
import bms.BmsDevice;

/**
 * Job: the active-balancing tab asks for the device password (read from the BMS); a wrong one is refused, the
 * right one opens the tab; the password is then changed on the device and read back from it; the closed
 * password screen stops listening.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {

    @Test
    public void wrongRefusedRightAcceptedChangeReadBack() throws Exception {
        // The wait below expects 123456, the value this bench is built with, to arrive in the
        // shared state.
        BleBench b = new BleBench("123456");
        try {
            BleBench.until(() -> "123456".equals(DataAnalysisHelper.Companion.getDeviceState().getStrControlPwd()));
            b.mca.findViewById(R.id.rlItem3).performClick();
            assertEquals(3, b.mca.getNowShowViewNumber());
            EditText input = b.page().findViewById(R.id.shurumima);
            // Typing alone triggers the check, with no confirm button pressed. Six wrong digits
            // bring up the mima_cuowu dialog and leave the view at 3.
            input.setText("654321");
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(refused);
            assertEquals(b.mca.getString(R.string.mima_cuowu), shadowOf(refused).getMessage().toString());
            assertEquals(3, b.mca.getNowShowViewNumber());
            input.setText("123456");
            assertEquals(4, b.mca.getNowShowViewNumber());

            // setup() takes the change screen through create, start and resume before its fields
            // are filled.
            ActivityController<SetPwdActivity> screen = Robolectric.buildActivity(SetPwdActivity.class).setup();
            SetPwdActivity setPwd = screen.get();
            ((EditText) setPwd.findViewById(R.id.edOldPwd)).setText("123456");
            ((EditText) setPwd.findViewById(R.id.edNewPwd)).setText("888888");
            ((EditText) setPwd.findViewById(R.id.edReNewPwd)).setText("888888");
            setPwd.findViewById(R.id.btnConfirm).performClick();
            BleBench.until(() -> b.mca.getString(R.string.mima_chenggong).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(b.mca.getString(R.string.mima_chenggong), ShadowToast.getTextOfLatestToast());
            // Reads three registers at the bench BMS's PASSWORD address, so the new value is
            // checked on the device and not only through the toast.
            assertEquals("888888", b.bms.getText(BmsDevice.PASSWORD, 3));
            screen.pause().stop().destroy();
            // After destroy, no receiver may remain for the set-password reply action.
            assertFalse(shadowOf(setPwd.getApplication()).hasReceiverForIntent(new Intent("BROADCAST_RECVPIPE_TYPE_SETI_PWD")));

            // Clearing the stored password first means the wait below can only pass once a new
            // read reply has filled it in.
            DataAnalysisHelper.Companion.getDeviceState().setStrControlPwd("");
            // Sends the read frame straight over the bench's connection, looked up by its MAC,
            // instead of going back through the tab.
            ConnectTypeActivity.getInstance().bleCombination.get(b.ble.mac)
                    .startSendData(CreateCtrDataHelper.Companion.getReadDataByLocNumber(BmsDevice.PASSWORD, 3));
            BleBench.until(() -> "888888".equals(DataAnalysisHelper.Companion.getDeviceState().getStrControlPwd()));
            assertEquals("888888", DataAnalysisHelper.Companion.getDeviceState().getStrControlPwd());
        } finally {
            // Closing in finally releases the bench whether or not an assertion failed.
            b.close();
        }
    }
}
