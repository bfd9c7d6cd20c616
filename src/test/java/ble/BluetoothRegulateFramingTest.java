/*
 * Checks how BluetoothRegulate joins notifications from a simulated BMS with a small MTU. The test
 * builds the link directly and records each listener callback as text, then runs the main looper.
 * It sends a long read and a one-register write, both built by CreateCtrDataHelper. It then
 * inspects what DataAnalysisHelper stored and what the app broadcast.
 */
package ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.inuker.bluetooth.data.CreateCtrDataHelper;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.DeviceWorkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import bluetooth.data.BluetoothRegulate;
import bms.BleBmsDevice;
import bms.BmsDevice;

/**
 * The link's framing: a reply longer than one notification (MTU 23: 20 bytes each) is joined into
 * one frame before DataAnalysisHelper reads it, and the next, short reply is read on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRegulateFramingTest {

    @Test
    public void longReplyJoinedAcrossNotificationsThenWriteReplyAlone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BmsDevice bms = new BmsDevice();
        // Fills registers 0 to 0x3D with 1000 + 7 times the index, so each value identifies its
        // register: register 0 holds 1000 and register 0x3D holds 1427.
        for (int i = 0; i < 0x3E; i++) bms.setRegister(i, 1000 + i * 7);
        BleBmsDevice module = new BleBmsDevice(bms, "C8:47:80:00:00:09", "DL-BMS-9");
        module.setMtuLimit(23);
        List<String> events = new ArrayList<>();
        BluetoothRegulate regulate = new BluetoothRegulate(module.mac, app, new BluetoothRegulate.OnConnectListener() {
            public void onBLEConnect(String mac, boolean state) { events.add("connect " + state); }
            public void onSetMTU(String mac, boolean state) { events.add("mtu " + state); }
            public void onGetSever(String mac, boolean state) { events.add("server " + state); }
            public void onNotifyRsp(String mac, boolean state, String data, boolean isB40) { events.add("notify " + state); }
            public void onNotifyOTA(String mac, boolean isOTA, byte[] data) { events.add("ota"); }
            public void onSendOutTime(String mac, boolean isSend) { events.add("timeout"); }
            public void onChangeName(String mac, boolean isChange, String nameNow) { }
            public void onSendDataResult(String mac, boolean state) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The exact list fixes the setup order: connect, service discovery, MTU, then
        // notifications enabled. A failed or reordered step changes this list.
        assertEquals(List.of("connect true", "server true", "mtu true", "notify true"), events);

        // 62 registers: a 129-byte frame, seven notifications
        regulate.startSendData(CreateCtrDataHelper.Companion.getReadDataByLocNumber(0x00, 0x3E));
        shadowOf(Looper.getMainLooper()).idle();
        // DataAnalysisHelper keeps parsed state per device address, so the reply is looked up
        // under the module's address.
        DeviceWorkInfo info = DataAnalysisHelper.Companion.getDeviceStateMap().get(module.mac);
        assertEquals(0x3E, info.getContentByteArrayByReadRun().size());
        assertEquals(1000, (int) info.getContentByteArrayByReadRun().get(0));
        assertEquals(1000 + 0x3D * 7, (int) info.getContentByteArrayByReadRun().get(0x3D));

        // Writes value 1 to register 0xA5. The device model must then hold the value, and the
        // app's broadcast must carry the register as A5 and the value as 0001.
        regulate.startSendData(CreateCtrDataHelper.Companion.getWriteDataByLocNumber(0xA5, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bms.getRegister(0xA5));
        boolean writeReply = false;
        // Only the last write broadcast decides the result, because writeReply is overwritten on
        // each match.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("BROADCAST_BMS_WRITE_DATA".equals(intent.getAction())) {
                writeReply = "A5".equals(intent.getStringExtra("D206")) && "0001".equals(intent.getStringExtra("BROADCAST_BMS_WRITE_DATA_VALUE"));
            }
        }
        assertTrue(writeReply);
        // No send timeout and no OTA callback occurred, so the split reply was taken as ordinary
        // data in time.
        assertTrue(!events.contains("timeout") && !events.contains("ota"));
    }
}
