/*
 * Builds read, write and password frames with CreateCtrDataHelper and checks their CRCs. It then
 * feeds device replies through DemoApplication.SyncData and the helper's analysis, and checks the
 * shared per-device state map and the last broadcast. Replies may arrive split, and each device
 * keeps its own unfinished text. A bad CRC drops its frame without blocking later ones, and a
 * write-many reply that is too short is dropped with no broadcast. Each test uses its own device
 * key, so entries in the shared map cannot cross between tests.
 */
package protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.data.CreateCtrDataHelper;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.DeviceWorkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The frame rules the BLE and Wi-Fi jobs rest on: frames the app builds end in a Modbus CRC-16
 * (low byte first); device replies are checked, cut out of the received text and taken apart
 * into the device's DeviceWorkInfo, each device's text on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameProtocolTest {

    /** A run-data reply: 62 registers, cell 1 at 3300 mV, sensor 1 at 25 C, alarm word 1 = 0x0400. */
    private static String runDataReply() {
        // Each register is four hex digits; 62 of them are 124 bytes, which is 7C, the count
        // written ahead of them.
        StringBuilder registers = new StringBuilder();
        for (int i = 0; i < 62; i++) {
            // Register 0 = 0CE4 = 3300 mV; register 32 = 0041 = 65, which the +40 offset gives as
            // 25; register 58 = 0400.
            registers.append(i == 0 ? "0CE4" : i == 32 ? "0041" : i == 58 ? "0400" : "0000");
        }
        String frame = "D2037C" + registers;
        // The whole frame is 6 + 248 hex digits plus 4 of CRC, 258 in all.
        return frame + BaseVolume.getCRC(frame);
    }

    @Test
    public void readAndWriteFramesEndInTheirModbusCrc() {
        // The known Modbus example: the CRC of 01 03 00 00 00 0A is 0xCDC5, sent low byte first as
        // C5CD.
        assertEquals("C5CD", BaseVolume.getCRC("01030000000A")); // the Modbus check value
        // Address 0x80 and count 0x29 each become four hex digits after D203.
        String read = CreateCtrDataHelper.Companion.getReadDataByLocNumber(0x80, 0x29);
        assertEquals("D20300800029" + BaseVolume.getCRC("D20300800029"), read);
        String write = CreateCtrDataHelper.Companion.getWriteDataByLocNumber(0xD1, 1);
        assertEquals("D20600D10001" + BaseVolume.getCRC("D20600D10001"), write);
        // A write-many at 0x00C9 for three registers, followed by the six password characters as
        // hex bytes.
        String pwd = CreateCtrDataHelper.Companion.getWritePwd("123456");
        assertEquals("D21000C90003313233343536" + BaseVolume.getCRC("D21000C90003313233343536"), pwd);
    }

    @Test
    public void aRunDataReplyArrivingInTwoPartsIsTakenApart() {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        String reply = runDataReply();
        // The first 100 of 258 digits are not a whole frame, so nothing may be stored yet.
        app.SyncData("dev-run", reply.substring(0, 100));
        assertNull(DataAnalysisHelper.Companion.getDeviceStateMap().get("dev-run"));
        // The rest completes the buffered text into one frame, which is then parsed.
        app.SyncData("dev-run", reply.substring(100));

        DeviceWorkInfo state = DataAnalysisHelper.Companion.getDeviceStateMap().get("dev-run");
        assertEquals("3.300V", state.getBatteryVArray().get(0));
        assertEquals("25", state.getBatteryTemperArray().get(0));
        // 0x0400 as sixteen bits, most significant first: only bit 10 is set.
        assertEquals("0000010000000000", state.getAlarmInfo1());
        Intent sent = lastBroadcast(app);
        assertEquals("BROADCAST_RECVPIPE_TYPE_RUNINFO", sent.getAction());
        // The device key goes out as the BLE_MAC extra, so receivers can tell devices apart.
        assertEquals("dev-run", sent.getStringExtra("BLE_MAC"));
    }

    @Test
    public void aReplyWithABadCrcIsRefusedAndTheNextOneStillRead() {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        String good = runDataReply();
        // Only the last four digits, the CRC, are replaced.
        String bad = good.substring(0, good.length() - 4) + "0000";
        app.SyncData("dev-crc", bad);
        assertNull(DataAnalysisHelper.Companion.getDeviceStateMap().get("dev-crc"));

        // A single-register write echo, register 0x00D1 with value 0002, with a good CRC.
        String modeReply = "D20600D10002" + BaseVolume.getCRC("D20600D10002");
        app.SyncData("dev-crc", modeReply);
        DeviceWorkInfo state = DataAnalysisHelper.Companion.getDeviceStateMap().get("dev-crc");
        assertEquals(2, state.getStrCommunicationMode());
        // The refused run-data frame left no cell voltages behind.
        assertTrue(state.getBatteryVArray().isEmpty());
        Intent sent = lastBroadcast(app);
        assertEquals("BROADCAST_BMS_WRITE_DATA", sent.getAction());
        // The written value is passed on as its four hex digits.
        assertEquals("0002", sent.getStringExtra("BROADCAST_BMS_WRITE_DATA_VALUE"));
    }

    @Test
    public void aPartialFrameOfOneDeviceDoesNotHoldBackAnothers() {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        String reply = runDataReply();
        app.SyncData("dev-a", reply.substring(0, 100));
        // dev-b's whole reply is parsed at once, even though dev-a still holds half a frame.
        app.SyncData("dev-b", reply);
        assertEquals("3.300V", DataAnalysisHelper.Companion.getDeviceStateMap().get("dev-b").getBatteryVArray().get(0));
        assertNull(DataAnalysisHelper.Companion.getDeviceStateMap().get("dev-a"));
        // dev-a's second half joins its own first half.
        app.SyncData("dev-a", reply.substring(100));
        assertEquals("3.300V", DataAnalysisHelper.Companion.getDeviceStateMap().get("dev-a").getBatteryVArray().get(0));
    }

    @Test
    public void aWriteManyReplyTooShortForItsAddressIsDropped() {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        DataAnalysisHelper helper = new DataAnalysisHelper(app);
        // Installs the fresh helper as the companion's instance; the test also calls it directly
        // below.
        DataAnalysisHelper.Companion.setDataAnalysisHelper(helper);
        // Broadcasts are counted before the call, so only new ones are compared.
        int before = shadowOf(app).getBroadcastIntents().size();
        // Ten hex digits, shorter than the twelve plus CRC of the password echo below, so no
        // broadcast is made.
        helper.analysisPressValueByCan("dev-short", "D21000ABCD");
        assertEquals(before, shadowOf(app).getBroadcastIntents().size());
        // A full write-many echo: address 00C9, count 0003, then the CRC.
        String pwdReply = "D21000C90003" + BaseVolume.getCRC("D21000C90003");
        helper.analysisPressValueByCan("dev-short", pwdReply);
        assertEquals("BROADCAST_RECVPIPE_TYPE_SETI_PWD", lastBroadcast(app).getAction());
    }

    /**
     * The last broadcast the app sent; throws if none has been sent.
     */
    private static Intent lastBroadcast(DemoApplication app) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }
}
