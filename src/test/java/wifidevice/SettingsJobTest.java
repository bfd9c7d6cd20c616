/*
 * Runs the settings job on top of a Wi-Fi device test base. prepare seeds the BMS with control
 * password 654321 and two protection registers before the test starts. The test first shows that
 * the password gate turns away a wrong entry, then writes through set. set types, clicks and idles
 * without waiting for the device, so each check polls with until.
 */
package wifidevice;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bluetooth.view.CheckPwdDialog;
import bms.BmsDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: behind the control password, the settings page writes a protection value, reads it back and shows it. */
public class SettingsJobTest extends WifiDeviceJobTest {

    @Override
    protected void prepare(BmsDevice bms) {
        bms.setText(BmsDevice.PASSWORD, 3, "654321");
        // The seeded 3600 and 2700 show as 3.60V and 2.70V until the test overwrites them with
        // 3650 and 2800.
        bms.setRegister(0x8C, 3600);
        bms.setRegister(0x8E, 2700);
    }

    @Test
    public void passwordGateThenTypedValuesAndOneRefused() throws Exception {
        until(() -> "654321".equals(com.inuker.bluetooth.data.DataAnalysisHelper.Companion.getDeviceState().getStrControlPwd()));
        mca.findViewById(R.id.rlItem2).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate instanceof CheckPwdDialog);
        ((EditText) gate.findViewById(R.id.edDialogInput)).setText("000000");
        gate.findViewById(R.id.btnDialogConfirm).performClick();
        // After a wrong password the gate stays open.
        assertTrue(gate.isShowing());
        ((EditText) gate.findViewById(R.id.edDialogInput)).setText("654321");
        gate.findViewById(R.id.btnDialogConfirm).performClick();
        // Once the right password is accepted, the item is clicked again and view 2 is expected to
        // be showing.
        mca.findViewById(R.id.rlItem2).performClick();
        idle();
        assertEquals(2, mca.getNowShowViewNumber());
        TextView danGuo = page().findViewById(R.id.tvDanGuoV1);
        until(() -> danGuo.getText().toString().equals("3.60V"));

        set(R.id.tvDanGuoE1, R.id.tvDanGuoS1, "3.65");
        until(() -> danGuo.getText().toString().equals("3.65V"));
        until(() -> "Set successfully".equals(ShadowToast.getTextOfLatestToast()));
        set(R.id.tvDanQianE1, R.id.tvDanQianS1, "2.8");
        TextView danQian = page().findViewById(R.id.tvDanQianV1);
        until(() -> danQian.getText().toString().equals("2.80V"));
        assertEquals(3650, bms.getRegister(0x8C));
        assertEquals(2800, bms.getRegister(0x8E));

        // The refusal is expected at once through the Invalid setting toast, while the received
        // count and 0x8C stay as they were.
        int sent = bms.received().size();
        set(R.id.tvDanGuoE1, R.id.tvDanGuoS1, "70");
        assertEquals("Invalid setting", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, bms.received().size());
        assertEquals(3650, bms.getRegister(0x8C));

        page().findViewById(R.id.tvTitle2).performClick();
        set(R.id.tvSOCE2, R.id.tvSOCS2, "50.5");
        // 50.5 is stored as 505, a scale of ten.
        until(() -> bms.getRegister(0xA7) == 505);
    }

    private void set(int edit, int button, String value) {
        ((EditText) page().findViewById(edit)).setText(value);
        page().findViewById(button).performClick();
        // idle lets queued work run, but device replies may still come later, so callers poll.
        idle();
    }
}
