package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import bms.BmsDevice;

/**
 * Job: the live-data screen asks the server for firmware with the security code, downloads the file
 * and sends it to the BMS boot loader (request, check, clear, data, finish); the result goes to the
 * server. Without firmware on the server nothing goes to the device and the failure is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobTest {

    /** An S3 record: count, address, data, ones' complement of the sum. */
    private static String s3(long address, byte[] data) {
        // count covers the 4 address bytes, the data and the checksum byte: 16 data bytes give 21
        // (0x15).
        int count = data.length + 5, sum = count;
        StringBuilder sb = new StringBuilder(String.format("S3%02X%08X", count, address));
        // The sum takes the count, the four address bytes and the data; only the complement of its
        // low byte is written.
        for (int i = 0; i < 4; i++) sum += (address >> (8 * i)) & 0xFF;
        for (byte d : data) {
            sb.append(String.format("%02X", d & 0xFF));
            sum += d & 0xFF;
        }
        return sb.append(String.format("%02X", ~sum & 0xFF)).toString();
    }

    /** An S19 file of firmware V2.1.0: the version record, one data record, the end record. */
    public static byte[] firmwareFile() {
        // The version text is padded with zero bytes to 16 (6 + 10).
        String file = s3(0x08000000L, "V2.1.0\0\0\0\0\0\0\0\0\0\0".getBytes(StandardCharsets.US_ASCII)) + "\n"
                + s3(0x08000010L, new byte[]{0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80}) + "\n"
                + "S70508000000F2\n";
        return file.getBytes(StandardCharsets.US_ASCII);
    }

    private static Dialog enterSecurityCode(BleBench b) {
        b.page().findViewById(R.id.llOTA).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edDialogInput)).setText("2468");
        code.findViewById(R.id.btnDialogConfirm).performClick();
        return code;
    }

    @Test
    public void firmwareUpdateReachesSuccess() throws Exception {
        BleBench b = new BleBench("123456");
        try {
            b.server.setFirmware("2468", "V2.1.0", "bms_v2.1.0.s19", firmwareFile());
            Dialog code = enterSecurityCode(b);
            // Waits until a new dialog replaces the code dialog, then confirms that one.
            BleBench.until(() -> ShadowDialog.getLatestDialog() != code);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
            BleBench.until(() -> !b.server.received("ota/result").isEmpty());

            Map<String, String> result = b.server.received("ota/result").get(0);
            assertEquals("true", result.get("state"));
            assertEquals("2468", result.get("safetyCode"));
            assertEquals("V2.1.0", b.bms.getText(BmsDevice.VERSION_MCU, 8));
            // 24 bytes: the 16 of the version record and the 8 of the data record.
            assertEquals(24, b.bms.firmware().length);
        } finally {
            b.close();
        }
    }

    @Test
    public void noFirmwareOnServer() throws Exception {
        BleBench b = new BleBench("123456");
        try {
            // No setFirmware here, so the server has nothing for this code and no second dialog is
            // waited for.
            enterSecurityCode(b);
            BleBench.until(() -> !b.server.received("ota/result").isEmpty());

            Map<String, String> result = b.server.received("ota/result").get(0);
            assertEquals("false", result.get("state"));
            assertEquals("no firmware", result.get("msg"));
            // Exactly one info query, with no retry.
            assertTrue(b.server.received("firmware/info").size() == 1);
            // No frame starting with either prefix reached the device; the other frames of the
            // connection are allowed.
            assertFalse(b.bms.received().stream().anyMatch(f -> f.startsWith("A54001") || f.startsWith("A54004")));
        } finally {
            b.close();
        }
    }
}
