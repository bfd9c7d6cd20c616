/*
 * Runs the upgrade twice from the same settings screen: first with no firmware on the maker
 * server, where the refusal toast is expected, then after setFirmware with the same 2468 the
 * dialog enters, where the firmware window appears and confirming opens the log screen. The log
 * screen must reach 100% and show its success area, and the simulated BMS must then report V2.1.0
 * and hold 24 bytes of firmware.
 */
package wifidevice;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bluetooth.view.AreaWIFIFirmwareWindow;
import bluetooth.wifiActivity.OTALogActivity;
import bluetooth.wifiActivity.WIFISetValueActivity;
import bms.BmsDevice;

import static org.junit.Assert.assertEquals;

/**
 * Job: the firmware upgrade asks the server for the firmware, and on confirmation the log page has
 * the device's module install it into the BMS, showing progress to success; without firmware on
 * the server the request is refused.
 */
public class FirmwareJobTest extends WifiDeviceJobTest {

    @Test
    public void refusedWithoutFirmwareThenInstalledThroughTheLogPage() throws Exception {
        WIFISetValueActivity settings = openSettings();
        enterSecurityCode(settings);
        until(() -> "0 : no firmware".equals(ShadowToast.getTextOfLatestToast()));

        // The firmware bytes come from history.FirmwareJobTest.firmwareFile, shared with that
        // test.
        server.setFirmware("2468", "V2.1.0", "bms_v2.1.0.s19", history.FirmwareJobTest.firmwareFile());
        enterSecurityCode(settings);
        until(() -> ShadowDialog.getLatestDialog() instanceof AreaWIFIFirmwareWindow);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        OTALogActivity log = next(OTALogActivity.class);
        TextView progress = log.findViewById(R.id.tvProgress);
        until(() -> progress.getText().toString().equals("100%"));
        assertEquals(View.VISIBLE, log.findViewById(R.id.llSuccess).getVisibility());
        assertEquals("V2.1.0", bms.getText(BmsDevice.VERSION_MCU, 8));
        assertEquals(24, bms.firmware().length);
    }

    private static void enterSecurityCode(WIFISetValueActivity settings) {
        // Each call opens the upgrade dialog anew from the settings page, types the code 2468 and
        // confirms it.
        settings.view5.findViewById(R.id.tvUpgrade).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edDialogInput)).setText("2468");
        code.findViewById(R.id.btnDialogConfirm).performClick();
        idle();
    }
}
