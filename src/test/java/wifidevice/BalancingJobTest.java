/*
 * Drives the balancing features of a Wi-Fi device against a simulated BmsDevice whose registers
 * the test sets and reads. prepare sets register 0x3F to 1; stateAndSwitch waits for device state,
 * confirms a dialog to reach view 3, waits for the state text and toggles the switch, checking
 * that register 0xCF goes to 1 and back to 0. balanceBoardSwitchTurnsOn goes through the settings
 * page, passes the password dialog when it appears, and expects register 0xE6 to become 1.
 */
package wifidevice;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import bluetooth.view.CheckPwdDialog;
import bms.BmsDevice;

import static org.junit.Assert.assertEquals;

/** Job: the active-balancing tab shows the balancing state and turns the balancing switch on and off; the settings page turns the balance board on. */
public class BalancingJobTest extends WifiDeviceJobTest {

    @Override
    protected void prepare(BmsDevice bms) {
        bms.setRegister(0x3F, 1);
    }

    @Test
    public void stateAndSwitch() throws Exception {
        // The state map keyed by this device's iotId must hold an entry before the item is
        // clicked.
        until(() -> com.inuker.bluetooth.data.DataAnalysisHelper.Companion.getDeviceStateMap().get(device.iotId) != null);
        mca.findViewById(R.id.rlItem3).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnDialogConfirm).performClick();
        idle();
        // After confirming, the shown view number must be 3, so the page() lookups below are made
        // with that view in front.
        assertEquals(3, mca.getNowShowViewNumber());
        TextView state = page().findViewById(R.id.tvJunHengState);
        until(() -> state.getText().toString().equals("Balancing on"));

        page().findViewById(R.id.imgJunHengSwitch).performClick();
        until(() -> bms.getRegister(0xCF) == 1);
        // Between switching on and off, the test also waits for the state map to report the switch
        // as on, so the second click starts from the on state.
        until(() -> com.inuker.bluetooth.data.DataAnalysisHelper.Companion.getDeviceStateMap().get(device.iotId).isJunHengKaiGuanValue());
        page().findViewById(R.id.imgJunHengSwitch).performClick();
        until(() -> bms.getRegister(0xCF) == 0);
    }

    @Test
    public void balanceBoardSwitchTurnsOn() throws Exception {
        openSettings().view5.findViewById(R.id.tvqiyongkaiguanstatu2).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        if (gate instanceof CheckPwdDialog) { // the control password, when not yet given
            ((EditText) gate.findViewById(R.id.edDialogInput)).setText("123456");
            gate.findViewById(R.id.btnDialogConfirm).performClick();
        }
        // Whether or not the password dialog appeared, the latest dialog is the one whose confirm
        // button is pressed next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        until(() -> bms.getRegister(0xE6) == 1);
    }
}
