package wifidevice;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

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

    @Override
    protected void prepare(BmsDevice bms) {
        bms.setText(BmsDevice.PASSWORD, 3, "123456");
    }

    /** An S3 record: count, address, data, ones' complement of the sum. */
    private static String s3(long address, byte[] data) {
        int count = data.length + 5, sum = count;
        StringBuilder sb = new StringBuilder(String.format("S3%02X%08X", count, address));
        for (int i = 0; i < 4; i++) sum += (address >> (8 * i)) & 0xFF;
        for (byte d : data) {
            sb.append(String.format("%02X", d & 0xFF));
            sum += d & 0xFF;
        }
        return sb.append(String.format("%02X", ~sum & 0xFF)).toString();
    }

    @Test
    public void refusedWithoutFirmwareThenInstalledThroughTheLogPage() throws Exception {
        WIFISetValueActivity settings = openSettings();
        enterSecurityCode(settings);
        until(() -> "0 : no firmware".equals(ShadowToast.getTextOfLatestToast()));

        String file = s3(0x08000000L, "V2.1.0\0\0\0\0\0\0\0\0\0\0".getBytes(StandardCharsets.US_ASCII)) + "\n"
                + s3(0x08000010L, new byte[]{0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80}) + "\n"
                + "S70508000000F2\n";
        server.setFirmware("2468", "V2.1.0", "bms_v2.1.0.s19", file.getBytes(StandardCharsets.US_ASCII));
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
        settings.view5.findViewById(R.id.tvUpgrade).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edDialogInput)).setText("2468");
        code.findViewById(R.id.btnDialogConfirm).performClick();
        idle();
    }
}
