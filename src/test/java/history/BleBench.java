/*
 * Builds a shared fixture for the history and firmware tests. The constructor resets process-wide
 * objects and starts a local MakerServer, whose URL goes into the bms.server.url property. It sets
 * the device password, then clicks through the connection and scan screens to connect to the one
 * device and open the control screen. Tests reach the shown tab page through page() and wait with
 * until. They must call close to stop the server and clear the property.
 */
package history;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.inuker.bluetooth.data.DataAnalysisHelper;

import java.util.function.BooleanSupplier;

import bluetooth.ClientManager;
import bluetooth.NEWBLE.ConnectTypeActivity;
import bluetooth.NEWBLE.MainBLEListActivity;
import bluetooth.NEWBLE.MainControlActivity;
import bms.BleBmsDevice;
import bms.BmsDevice;
import hosting.LocalActivitySupport;
import server.MakerServer;

/** The app connected to one stand-in BMS, with the replacement server behind bms.server.url. */
public final class BleBench {
    public final MakerServer server;
    public final BleBmsDevice ble = new BleBmsDevice(new BmsDevice(), "C8:47:80:00:00:07", "DL-BMS-7");
    public final BmsDevice bms = ble.bms;
    public ConnectTypeActivity cta;
    public MainControlActivity mca;

    public BleBench(String password) throws Exception {
        // Each test is a new app process: what the last one left in the process-wide singletons goes.
        ReflectionHelpers.setStaticField(ClientManager.class, "mClient", null);
        // Replaces the parse helper, empties its per-address map and installs a new current state,
        // so nothing parsed in an earlier test remains.
        DataAnalysisHelper.Companion.setDataAnalysisHelper(new DataAnalysisHelper(RuntimeEnvironment.getApplication()));
        DataAnalysisHelper.Companion.getDeviceStateMap().clear();
        DataAnalysisHelper.Companion.setDeviceState(new com.inuker.bluetooth.data.DeviceWorkInfo(""));
        server = new MakerServer();
        // The property is set before any screen is built.
        System.setProperty("bms.server.url", server.url());
        // Stores the given password in the device model before the app connects, so each test
        // chooses the password the device holds.
        bms.setText(BmsDevice.PASSWORD, 3, password);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        cta = Robolectric.buildActivity(ConnectTypeActivity.class).setup().get();
        cta.findViewById(com.inuker.bluetooth.Fusion.R.id.llSingleUnit).performClick();
        MainBLEListActivity list = Robolectric.buildActivity(MainBLEListActivity.class, shadowOf(cta).getNextStartedActivity()).setup().get();
        ble.advertise();
        idle();
        ListView listView = list.findViewById(com.aliyun.iot.demo.R.id.listview);
        // Clicks the only scanned row, which connects the app to this device.
        listView.getAdapter().getView(0, null, listView).performClick();
        idle();
        // The control screen's intent is taken from the connection screen, which starts it once a
        // device is chosen.
        Intent control = shadowOf(cta).getNextStartedActivity();
        LocalActivitySupport.install(app);
        mca = Robolectric.buildActivity(MainControlActivity.class, control).setup().get();
        idle();
    }

    /** The tab page the control screen shows (a hosted window: the screen's own lookups stop at it). */
    public android.view.View page() {
        // Returns the container's first child so callers can call findViewById inside the page;
        // ViewGroup.getChildAt gives null if the container has no child yet.
        return ((android.view.ViewGroup) mca.findViewById(com.aliyun.iot.demo.R.id.container)).getChildAt(0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, at most 10 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock by 100 ms, so 500 rounds cover 50 s of posted
        // delays. The 20 ms sleep lets the server and other threads run, which bounds the wait at
        // 10 s of real time. The method returns without failing if the condition never holds, so
        // callers assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public void close() {
        // Tests call this in finally, so the server is stopped and the property cleared even after
        // a failed assertion.
        server.stop();
        System.clearProperty("bms.server.url");
    }
}
