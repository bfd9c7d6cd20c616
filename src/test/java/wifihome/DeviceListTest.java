/*
 * Drives a logged-in account's device list and home screen against the in-memory cloud. It covers
 * listing devices, adding one to the home group, renaming and unbinding through the long-press
 * menu, and logging out when a list request finds no session. It also covers keeping a device
 * online through a short offline spell, removing the home fragment mid-animation, and a
 * shunt-corrected current under a German locale. Every test makes a new account and uniquely named
 * devices, so tests that share the cloud do not see each other's devices.
 */
package wifihome;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import alterio.HomeFragment;
import alterio.accountInfo.MyLoginActivity;
import bluetooth.wifiActivity.WIFIDeviceListActivity;
import bms.WifiBmsDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DeviceListTest extends HomeBench {

    @Test
    public void theAccountsTwoDevicesAreListedAndOneJoinsTheHomeGroup() throws Exception {
        login(account());
        WifiBmsDevice a = ownDevice("BMS-A"), b = ownDevice("BMS-B");
        HomeFragment home = home(2);
        WIFIDeviceListActivity list = deviceList();
        // The list is expected in binding order, with a before b.
        assertEquals(Arrays.asList(a.deviceName, b.deviceName), names(list));
        assertEquals(list.getString(R.string.danzu_shebei), ((TextView) list.findViewById(R.id.title)).getText().toString());

        // Tapping the state icon of the second row puts device b in the home group. Home's counter
        // then reads 1, and the first entry of home's list is b.
        row(list, 1).findViewById(R.id.imgState).performClick();
        assertEquals("1", ((TextView) home.requireView().findViewById(R.id.tvAddSum)).getText().toString());
        assertEquals(b.deviceName, bean(main, 0).getDeviceName());
    }

    @Test
    public void aLongPressRenamesADevice() throws Exception {
        login(account());
        ownDevice("BMS-A");
        home(1);
        WIFIDeviceListActivity list = deviceList();
        row(list, 0).findViewById(R.id.llWIFI).performLongClick();
        ListView menu = dialog().findViewById(R.id.lvDialogMenu);
        // Menu position 0 opens the rename input, and the new name must show in the list once the
        // cloud answers.
        menu.performItemClick(null, 0, 0);
        ((EditText) dialog().findViewById(R.id.edDialogInput)).setText("Garage battery");
        dialog().findViewById(R.id.btnDialogConfirm).performClick();
        waitFor(() -> names(list).equals(Arrays.asList("Garage battery")));
    }

    @Test
    public void aLongPressUnbindsADevice() throws Exception {
        login(account());
        ownDevice("BMS-A");
        WifiBmsDevice b = ownDevice("BMS-B");
        HomeFragment home = home(2);
        WIFIDeviceListActivity list = deviceList();
        row(list, 0).findViewById(R.id.llWIFI).performLongClick();
        ListView menu = dialog().findViewById(R.id.lvDialogMenu);
        // Menu position 3 asks to unbind and the confirm button carries it out. Afterwards only
        // device b remains, both in the list and on home.
        menu.performItemClick(null, 3, 3);
        dialog().findViewById(R.id.btnDialogConfirm).performClick();
        waitFor(() -> names(list).equals(Arrays.asList(b.deviceName)));
        assertEquals(1, home.getWifiDeviceInfoBeanList().size());
    }

    @Test
    public void aListReplyWithoutSessionLogsOutToTheLoginScreen() throws Exception {
        login(account());
        ownDevice("BMS-A");
        HomeFragment home = home(1);
        // The flag is set first, so finding it false afterwards shows that the logout cleared it.
        DemoApplication.getInstance().saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN", true);
        // Logging out in the cloud leaves the app's next list request without a session.
        IoTCloud.get().logout();
        home.initDeviceList();
        waitFor(main::isFinishing);
        assertEquals(MyLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DemoApplication.getInstance().getBooleanBySharedPreferences("SHARED_AUTO_LOGIN"));
    }

    @Test
    public void aDeviceBackOnlineWithinTenSecondsStaysOnline() throws Exception {
        login(account());
        ownDevice("BMS-S");
        HomeFragment home = home(1);
        String iotId = home.getWifiDeviceInfoBeanList().get(0).getIotId();
        // Status 3 arrives twice and then status 1, each delivery handled before the next. Eleven
        // seconds of app time later, the device must still show status 1.
        for (int status : new int[]{3, 3, 1}) {
            MobileChannel.getInstance().deliver("/thing/status", "{\"iotId\":\"" + iotId + "\",\"status\":{\"value\":" + status + "}}");
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, home.getWifiDeviceInfoBeanList().get(0).getStatus());
    }

    @Test
    public void leavingHomeWhileItsPointerMovesIsQuiet() throws Exception {
        login(account());
        ownDevice("BMS-G");
        HomeFragment home = home(1);
        home.requireView().findViewById(R.id.llSingleUnit).performClick(); // the gauge is reset, its pointer moves
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        // There is no assertion here: the test passes if two seconds of looper time after the
        // removal throw nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Settings 0x8C/0x8E at 3.71 V and 2.71 V mark a shunt: the group's current is read 3.472 times over, in any language. */
    @Test
    public void theGroupsCurrentIsCorrectedForItsShuntInAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // A German locale writes decimals with a comma, so expecting 34.7A with a point checks
        // that the text does not follow the locale. The old locale is restored in the finally
        // block for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            login(account());
            WifiBmsDevice d = ownDevice("BMS-H");
            d.bms.setRegister(0x8C, 3710);
            d.bms.setRegister(0x8E, 2710);
            d.bms.setRegister(0x29, 30100);
            HomeFragment home = home(1);
            WIFIDeviceListActivity list = deviceList();
            // The tap adds the device to the home group, whose current the home screen then shows.
            row(list, 0).findViewById(R.id.imgState).performClick();
            backHome();
            TextView current = home.requireView().findViewById(R.id.tvDLValue);
            runUntil(() -> "34.7A".equals(current.getText().toString()));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
