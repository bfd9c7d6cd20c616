/*
 * Drives the Bluetooth connection screens under Robolectric against simulated BMS devices. Each
 * test grants permissions, switches on the shadow adapter and makes devices advertise. It then
 * clicks through ConnectTypeActivity, MainBLEListActivity and MainControlActivity, running the
 * main looper after each step so posted callbacks take effect. State is shared through
 * process-wide objects: ClientManager's client, ConnectTypeActivity's instance and its saved
 * BLE_MAC_LIST preference. For that reason renamedDevicesKeepEveryRecord clears the client field
 * before it starts. The last test checks only SearchResult equality and its string form.
 */
package ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.library.search.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import bluetooth.ClientManager;
import bluetooth.NEWBLE.ConnectTypeActivity;
import bluetooth.NEWBLE.LiveDataActivity;
import bluetooth.NEWBLE.MainBLEListActivity;
import bluetooth.NEWBLE.MainControlActivity;
import bms.BleBmsDevice;
import bms.BmsDevice;
import hosting.LocalActivitySupport;

/**
 * Job: from the connection screen, a scan lists the two BMS devices in range, choosing one connects
 * and keeps it in the device record list, the link comes back after a drop, and the control screen
 * opens on the connected device. Renamed devices keep every record; a phone without Bluetooth says so.
 */
@RunWith(RobolectricTestRunner.class)
public class BleConnectJobTest {

    /**
     * Runs every task queued on the main looper. Bluetooth callbacks and list updates posted there
     * are not visible to the assertions until this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanConnectRecordReconnectAndOpenControl() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleBmsDevice bms1 = new BleBmsDevice(new BmsDevice(), "C8:47:80:00:00:01", "DL-BMS-1");
        BleBmsDevice bms2 = new BleBmsDevice(new BmsDevice(), "C8:47:80:00:00:02", "DL-BMS-2");

        ActivityController<ConnectTypeActivity> connectType = Robolectric.buildActivity(ConnectTypeActivity.class).setup();
        ConnectTypeActivity cta = connectType.get();
        bms1.advertise();
        bms2.advertise();
        idle();

        // single-unit mode opens the scan list
        cta.findViewById(com.inuker.bluetooth.Fusion.R.id.llSingleUnit).performClick();
        Intent next = shadowOf(cta).getNextStartedActivity();
        assertEquals(MainBLEListActivity.class.getName(), next.getComponent().getClassName());
        // The connection screen is paused while the list screen is in front, and it is resumed
        // before the link drops.
        connectType.pause();
        MainBLEListActivity list = Robolectric.buildActivity(MainBLEListActivity.class, next).setup().get();
        bms1.advertise();
        bms2.advertise();
        idle();
        ListView listView = list.findViewById(com.aliyun.iot.demo.R.id.listview);
        assertEquals(2, listView.getAdapter().getCount());

        // choosing the first connects it and opens the control screen
        listView.getAdapter().getView(0, null, listView).performClick();
        idle();
        assertTrue(bms1.isConnected());
        assertEquals(2, ClientManager.getClient().getConnectStatus(bms1.mac));
        // The control screen's intent is read from the connection screen, not the list screen:
        // ConnectTypeActivity starts it after a device is chosen from the list.
        Intent control = shadowOf(cta).getNextStartedActivity();
        assertNotNull(control);
        assertEquals(MainControlActivity.class.getName(), control.getComponent().getClassName());
        // mDevices holds the record list in memory and the BLE_MAC_LIST preference holds it saved;
        // both must name the chosen device.
        SearchResult recorded = cta.mDevices.get(0);
        assertEquals(1, cta.mDevices.size());
        assertEquals(bms1.mac, recorded.getAddress());
        assertTrue(cta.getValueBySharedPreferences("BLE_MAC_LIST").contains(bms1.mac));

        // the link drops, the record stays and shows disconnected; choosing it connects again
        connectType.resume();
        bms1.drop();
        idle();
        // The record's state reads 3 after the drop and 2 after the reconnect, the same 2 the
        // client reported right after the first connect. The list keeps one entry throughout, so a
        // drop changes a record's state and does not remove it.
        assertEquals(3, recorded.getState());
        assertEquals(1, cta.mDevices.size());
        ListView records = cta.findViewById(com.inuker.bluetooth.Fusion.R.id.listview);
        // records is the connection screen's own list view, which uses a different R class from
        // the scan list. Tapping the disconnected record brings the link back.
        records.getAdapter().getView(0, null, records).performClick();
        idle();
        assertEquals(2, recorded.getState());
        assertTrue(bms1.isConnected());

        // the connected record opens the control screen on that device
        records.getAdapter().getView(0, null, records).performClick();
        Intent open = shadowOf(cta).getNextStartedActivity();
        assertEquals(MainControlActivity.class.getName(), open.getComponent().getClassName());
        // LocalActivitySupport is installed before the control screen is built, in the same order
        // BleBench uses.
        LocalActivitySupport.install(app);
        MainControlActivity mca = Robolectric.buildActivity(MainControlActivity.class, open).setup().get();
        idle();
        assertEquals(bms1.mac, ConnectTypeActivity.getInstance().nowSelectDevice.getAddress());
        // At least one frame reached the device model over the link.
        assertTrue(bms1.bms.received().size() > 0);
        assertNotNull(mca.findViewById(com.aliyun.iot.demo.R.id.container));
        // The name is read through LiveDataActivity's singleton rather than from mca, because that
        // page is hosted in its own window. The device advertised as DL-BMS-1 is expected to be
        // shown as BMS-1.
        TextView shownName = LiveDataActivity.Companion.getInstance().findViewById(com.aliyun.iot.demo.R.id.tvBLEName);
        assertEquals("BMS-1", shownName.getText().toString());
    }

    @Test
    public void renamedDevicesKeepEveryRecord() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears ClientManager's static client so this test does not reuse connection state that
        // an earlier test left in the same JVM.
        ReflectionHelpers.setStaticField(ClientManager.class, "mClient", null);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Seeds the saved state with connection type 0 and two records written as
        // semicolon-terminated name,address pairs. The connection screen therefore starts with two
        // records before any scan.
        app.getSharedPreferences("SharedPreferencesInfo", Context.MODE_PRIVATE).edit().putString("CONNECT_TYPE", "0")
                .putString("BLE_MAC_LIST", "DL-BMS-1,C8:47:80:00:00:01;DL-BMS-9,C8:47:80:00:00:09;").commit();
        // The first record's device advertises under a changed name and refuses connections, so
        // only its name can change, not its link.
        BleBmsDevice recorded = new BleBmsDevice(new BmsDevice(), "C8:47:80:00:00:01", "DL-BMS-1A");
        recorded.setAccepting(false);
        BleBmsDevice other = new BleBmsDevice(new BmsDevice(), "C8:47:80:00:00:02", "DL-BMS-2");
        ConnectTypeActivity cta = Robolectric.buildActivity(ConnectTypeActivity.class).setup().get();
        // Both saved records are loaded during setup, including the one whose device never
        // advertises.
        assertEquals(2, cta.mDevices.size());

        // a record seen under a new name, and a device not recorded that is renamed while in range
        recorded.advertise();
        other.advertise();
        // Renaming the shadow remote device between two advertisements makes the unrecorded device
        // appear under a second name while it is in range.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(other.mac)).setName("DL-BMS-2A");
        other.advertise();
        idle();
        // The record takes the newly advertised name, and the saved list still holds both original
        // addresses: neither the rename nor the unrecorded device drops a record. Passing saved as
        // the message prints the list if the check fails.
        assertEquals("DL-BMS-1A", cta.mDevices.get(0).getName());
        String saved = cta.getValueBySharedPreferences("BLE_MAC_LIST");
        assertTrue(saved, saved.contains("C8:47:80:00:00:01") && saved.contains("C8:47:80:00:00:09"));
    }

    @Test
    public void aPhoneWithoutBluetoothSaysSoAndLeavesQuietly() {
        // With Bluetooth reported as unsupported, the connection screen is expected to toast the
        // not-supported string during setup. The rest of the test only checks that the list screen
        // can be opened and both screens torn down without throwing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<ConnectTypeActivity> connectType = Robolectric.buildActivity(ConnectTypeActivity.class).setup();
        assertEquals(connectType.get().getString(com.aliyun.iot.demo.R.string.buzhichi_lanya), ShadowToast.getTextOfLatestToast());
        connectType.get().findViewById(com.inuker.bluetooth.Fusion.R.id.llSingleUnit).performClick();
        ActivityController<MainBLEListActivity> list = Robolectric.buildActivity(MainBLEListActivity.class,
                shadowOf(connectType.get()).getNextStartedActivity()).setup();
        list.pause().stop().destroy();
        connectType.pause().stop().destroy();
    }

    /** A record rebuilt from its saved "name,address" entry has no BluetoothDevice: it compares and prints by address. */
    @Test
    public void savedRecordsCompareByAddress() {
        // Two records with the same address and different names count as one entry in the set, so
        // a renamed device does not produce a second record.
        Set<SearchResult> records = new HashSet<>();
        records.add(new SearchResult("C8:47:80:00:00:01", "DL-BMS-1"));
        records.add(new SearchResult("C8:47:80:00:00:01", "DL-BMS-1A"));
        records.add(new SearchResult("C8:47:80:00:00:09", "DL-BMS-9"));
        assertEquals(2, records.size());
        assertEquals(", mac = C8:47:80:00:00:09", new SearchResult("C8:47:80:00:00:09", "DL-BMS-9").toString());
    }
}
