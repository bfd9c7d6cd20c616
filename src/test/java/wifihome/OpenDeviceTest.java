/*
 * Checks which link the control screen uses when a bound device is opened. A device that also
 * answers on the local network opens in local TCP mode, while one only in the cloud opens through
 * the cloud. Leaving the list while the local probe is under way opens nothing. Where a device
 * opens, the test starts the control screen itself from the captured intent and waits for a frame
 * starting D203 on the side that should carry it.
 */
package wifihome;

import android.content.Intent;
import android.os.Looper;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import bluetooth.wifiActivity.WIFIDeviceListActivity;
import bluetooth.wifiActivity.WIFIMainControlActivity;
import bms.WifiBmsDevice;
import hosting.LocalActivitySupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenDeviceTest extends HomeBench {

    @Test
    public void aDeviceOnTheLanOpensInLocalMode() throws Exception {
        login(account());
        WifiBmsDevice d = onLan(ownDevice("BMS-L"));
        home(1);
        WIFIDeviceListActivity list = deviceList();
        // The device is first added to the home group so that it can be opened from the home
        // screen's list.
        row(list, 0).findViewById(R.id.imgState).performClick();
        backHome();
        row(main, 0).findViewById(R.id.llWIFI).performClick();
        // The LAN side receiving APP shows that the app tried the local link.
        waitFor(() -> d.lanReceived().contains("APP"));
        runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WIFIMainControlActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("wifi", open.getStringExtra("devicetype"));
        assertTrue(DemoApplication.getInstance().istcpmode);
        assertEquals(d.deviceName, DemoApplication.getInstance().tcpdevicename);
        control(open);
        // Frames arriving on the LAN side confirm that the control screen reads over the local
        // link.
        runUntil(() -> d.lanReceived().stream().anyMatch(f -> f.startsWith("D203")));
    }

    @Test
    public void aDeviceNotOnTheLanOpensThroughTheCloud() throws Exception {
        login(account());
        WifiBmsDevice d = ownDevice("BMS-C");
        home(1);
        WIFIDeviceListActivity list = deviceList();
        row(list, 0).findViewById(R.id.llWIFI).performClick();
        runUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(WIFIMainControlActivity.class.getName(), open.getComponent().getClassName());
        // With no LAN answer the app stays out of TCP mode, so the frame is expected at the device
        // through the cloud.
        assertFalse(DemoApplication.getInstance().istcpmode);
        control(open);
        runUntil(() -> d.bms.received().stream().anyMatch(f -> f.startsWith("D203")));
    }

    @Test
    public void leavingTheListWhileTheLanLinkIsTriedOpensNothing() throws Exception {
        login(account());
        WifiBmsDevice d = onLan(ownDevice("BMS-Q"));
        home(1);
        WIFIDeviceListActivity list = deviceList();
        row(list, 0).findViewById(R.id.llWIFI).performClick();
        waitFor(() -> d.lanReceived().contains("APP"));
        backHome();
        // Four seconds of app time leave the pending probe room to finish. It must neither switch
        // to TCP mode nor start a screen from the destroyed list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(DemoApplication.getInstance().istcpmode);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** The control screen the tap opened: it reads the device's registers. */
    private static void control(Intent open) {
        // Installed on the application before the control screen starts, as the base
        // control-screen setup also does.
        LocalActivitySupport.install(RuntimeEnvironment.getApplication());
        start(WIFIMainControlActivity.class, open);
    }
}
