/*
 * Walks Bluetooth provisioning from the device list's add button through mode choice, scanning and
 * the wait screen to the result screen. It runs once with the router's right password and once
 * with a wrong one. The device only knows the router HomeNet with right-pwd, so the typed password
 * decides the outcome. Success shows as a bound device renamed from the result screen; failure
 * shows a fail code and message and leaves the list empty.
 */
package wifihome;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import alterio.network.ConfigResultActivity;
import alterio.network.ScanBLEDevActivity;
import alterio.network.WaitConfigActivity;
import bluetooth.wifiActivity.SelectAddModeActivity;
import bluetooth.wifiActivity.WIFIDeviceListActivity;
import bms.BmsDevice;
import bms.WifiBmsDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProvisioningTest extends HomeBench {
    /**
     * Set by provision, so each test can check the device list after the result screen.
     */
    private WIFIDeviceListActivity list;

    /** From the device list's add button to the result screen, giving the router's name and this password. */
    private ConfigResultActivity provision(WifiBmsDevice device, String pwd) throws Exception {
        // The permission and an enabled adapter come first so that the scan screen can find the
        // advertising device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        login(account());
        home(0);
        list = deviceList();
        list.findViewById(R.id.imgAdd).performClick();
        SelectAddModeActivity mode = start(SelectAddModeActivity.class, shadowOf(list).getNextStartedActivity());
        mode.findViewById(R.id.llBleConfig).performClick();
        ScanBLEDevActivity scan = start(ScanBLEDevActivity.class, shadowOf(mode).getNextStartedActivity());
        // The address ends in the password's length modulo 10, so right-pwd gives 09 and wrong
        // gives 05.
        device.onBluetooth("C8:47:80:00:01:0" + (pwd.length() % 10)).advertise();
        ((EditText) scan.findViewById(R.id.edSSID)).setText("HomeNet");
        ((EditText) scan.findViewById(R.id.edPWD)).setText(pwd);
        ListView found = scan.findViewById(R.id.lvDevice);
        found.performItemClick(null, 0, 0);
        WaitConfigActivity wait = start(WaitConfigActivity.class, shadowOf(scan).getNextStartedActivity());
        // runUntil moves the clock on by up to two minutes until the wait screen finishes, and the
        // intent it started last leads to the result screen.
        runUntil(wait::isFinishing);
        Intent result = shadowOf(wait).getNextStartedActivity();
        return start(ConfigResultActivity.class, result);
    }

    private static WifiBmsDevice newDevice() {
        WifiBmsDevice d = new WifiBmsDevice(new BmsDevice(), PK, deviceName("BMS-P"));
        // Only this router name and password let the device join, so any other typed password ends
        // in failure.
        d.router("HomeNet", "right-pwd");
        return d;
    }

    @Test
    public void aDeviceJoinsTheWifiAndIsBoundUnderItsNewName() throws Exception {
        WifiBmsDevice d = newDevice();
        ConfigResultActivity done = provision(d, "right-pwd");
        // The result screen offers the device's own name first, and the name typed here is the one
        // the list must show.
        assertEquals(d.deviceName, ((EditText) done.findViewById(R.id.edName)).getText().toString());
        ((EditText) done.findViewById(R.id.edName)).setText("Boat battery");
        done.findViewById(R.id.btnNext).performClick();
        waitFor(() -> names(list).equals(Arrays.asList("Boat battery")));
    }

    @Test
    public void aWrongWifiPasswordEndsInTheFailureScreen() throws Exception {
        ConfigResultActivity failed = provision(newDevice(), "wrong");
        // Besides the fail code and message, the failure must leave the account with no bound
        // device.
        assertEquals("-999", ((TextView) failed.findViewById(R.id.tvFailCode)).getText().toString());
        assertEquals(failed.getString(R.string.peiwang_chaoshi), ((TextView) failed.findViewById(R.id.tvFailMsg)).getText().toString());
        assertEquals(0, names(list).size());
    }
}
