package wifihome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import alterio.HomeFragment;
import alterio.MainActivity;
import alterio.bleTool.ClientManager;
import alterio.util.TCPClientS;
import bluetooth.wifiActivity.WIFIDeviceListActivity;
import bms.BmsDevice;
import bms.WifiBmsDevice;
import wifi.WifiJobTest;

import static org.robolectric.Shadows.shadowOf;

/** An account logged in to the in-memory cloud, its devices online there, the home screen open. */
public abstract class HomeBench extends WifiJobTest {
    static final String PK = "a1vs6BOHCoa";
    /**
     * Added to every generated name so that two calls in the same nanoTime step still differ.
     */
    private static int serial;
    protected MainActivity main;
    private ActivityController<MainActivity> mainScreen;
    private ActivityController<WIFIDeviceListActivity> listScreen;
    protected final List<WifiBmsDevice> onLan = new ArrayList<>();

    @Before
    public void atHome() {
        // A new app process: the provisioning Bluetooth client of the last test goes; LAN queries go to this machine.
        ReflectionHelpers.setStaticField(ClientManager.class, "mClient", null);
        // Cleared in leave(), so later tests do not inherit it.
        System.setProperty("bms.udp.host", "127.0.0.1");
    }

    @After
    public void leave() throws Exception {
        System.clearProperty("bms.udp.host");
        // Closes the LAN connection a test may have opened, then stops every device serving on the
        // LAN.
        TCPClientS.getInstance().disconnect();
        for (WifiBmsDevice d : onLan) d.stopLan();
    }

    /** The device answers on this machine's LAN as well. */
    protected WifiBmsDevice onLan(WifiBmsDevice d) throws Exception {
        // Each served device is recorded so leave() can stop it.
        d.serveLan();
        onLan.add(d);
        return d;
    }

    /** A fresh account name (the cloud outlives a test). */
    protected static String account() {
        // "1390000", up to four digits of the clock, then the serial: 1234 and serial 5 give
        // "139000012345".
        return "1390000" + (System.nanoTime() % 10000) + (++serial);
    }

    protected static String deviceName(String base) {
        return base + "-" + System.nanoTime() % 100000 + (++serial);
    }

    protected static void login(String account) {
        // The cloud is told which account an auth code belongs to, then the login uses that code.
        IoTCloud.get().acceptAuthCode("code-" + account, account);
        IoTCloud.get().loginByAuthCode("code-" + account);
    }

    /** A device online in the cloud and bound to the logged-in account, as a past provisioning left it. */
    protected static WifiBmsDevice ownDevice(String base) {
        WifiBmsDevice d = new WifiBmsDevice(new BmsDevice(), PK, deviceName(base));
        // Online before the bind, as after a provisioning.
        d.online();
        Map<String, Object> p = new HashMap<>();
        p.put("productKey", PK);
        p.put("deviceName", d.deviceName);
        cloud("/awss/time/window/user/bind", p);
        return d;
    }

    /** A request to the cloud as the app makes it (the answer is not needed). */
    protected static void cloud(String path, Map<String, Object> params) {
        // Same API version and auth type as the app's own requests.
        IoTRequest r = new IoTRequestBuilder().setPath(path).setApiVersion("1.0.2").setAuthType("iotAuth").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(r, new IoTCallback() {
            public void onFailure(IoTRequest q, Exception e) { }
            public void onResponse(IoTRequest q, IoTResponse a) { }
        });
    }

    /** Opens the home screen and waits for the device list of the account. */
    protected HomeFragment home(int devices) throws InterruptedException {
        mainScreen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = mainScreen.get();
        // The fragment loads the list on its own; the test goes on only once it holds the expected
        // count.
        waitFor(() -> HomeFragment.Companion.getInstance().getWifiDeviceInfoBeanList().size() == devices);
        return HomeFragment.Companion.getInstance();
    }

    /** The home screen's add button: with no mode chosen it opens the device list (single mode). */
    protected WIFIDeviceListActivity deviceList() {
        main.findViewById(R.id.imgAddDevice).performClick();
        // The list screen covers home, so home is paused until backHome resumes it.
        mainScreen.pause();
        listScreen = Robolectric.buildActivity(WIFIDeviceListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return listScreen.get();
    }

    /** Back from the device list to home. */
    protected void backHome() {
        listScreen.pause().stop().destroy();
        mainScreen.resume();
    }

    /** The row views of a list screen's list (through its adapter, as the list draws them). */
    protected static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listview);
        // A null convert view makes the adapter build a fresh row each call, so every call returns
        // a new view.
        return list.getAdapter().getView(position, null, list);
    }

    protected static List<String> names(Activity screen) {
        ListView list = screen.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(screen, i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    protected static CKDeviceInfoBean bean(Activity screen, int position) {
        return (CKDeviceInfoBean) ((ListView) screen.findViewById(R.id.listview)).getAdapter().getItem(position);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper, its clock moving on, until the condition holds (at most 2 min of app time). */
    protected static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1200 rounds of 100 ms app time (2 min); the short sleep lets device threads
        // answer.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // The last check is left to waitFor.
        waitFor(condition);
    }
}
