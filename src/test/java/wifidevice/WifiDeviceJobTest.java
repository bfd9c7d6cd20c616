package wifidevice;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean;
import com.inuker.bluetooth.data.DataAnalysisHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import alterio.HomeFragment;
import alterio.MainActivity;
import alterio.accountInfo.MyLoginActivity;
import bluetooth.wifiActivity.WIFIMainControlActivity;
import bluetooth.wifiActivity.WIFISetValueActivity;
import bms.BmsDevice;
import bms.WifiModuleOta;
import hosting.LocalActivitySupport;
import wifi.WifiJobTest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in account with one stand-in BMS bound and online in the cloud, its control screen open (cloud mode). */
public abstract class WifiDeviceJobTest extends WifiJobTest {
    /**
     * The device stands for the one bound below; each test gets a fresh one.
     */
    protected final BmsDevice bms = new BmsDevice();
    protected IoTCloud.Device device;
    protected WIFIMainControlActivity mca;
    /** What the home screen passes for the device's product ("4g" for the cellular ones). */
    protected String devicetype = "wifi";

    /** The device's registers before the screen opens (its password is 123456 unless set here). */
    protected void prepare(BmsDevice bms) {
    }

    @Before
    public void openControlScreen() throws Exception {
        // The default password goes in first so that prepare can replace it.
        bms.setText(BmsDevice.PASSWORD, 3, "123456");
        prepare(bms);
        // A fresh helper and an empty state map, so that state left by an earlier test cannot
        // satisfy the waits below early.
        DataAnalysisHelper.Companion.setDataAnalysisHelper(new DataAnalysisHelper(RuntimeEnvironment.getApplication()));
        DataAnalysisHelper.Companion.getDeviceStateMap().clear();
        server.addAccount("13800000009", "secret9");
        MyLoginActivity login = start(MyLoginActivity.class, new Intent());
        ((EditText) login.findViewById(com.aliyun.iot.demo.R.id.edPhone)).setText("13800000009");
        ((EditText) login.findViewById(com.aliyun.iot.demo.R.id.edPwd)).setText("secret9");
        login.findViewById(com.aliyun.iot.demo.R.id.btnLogin).performClick();
        // The login screen finishes once the account is in.
        waitFor(login::isFinishing);
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", "a1wifiBMS");
        params.put("deviceName", "DL-WIFI-9");
        // Binds the device to the logged-in account; the reply is not needed.
        new IoTAPIClientFactory().getClient().send(new IoTRequestBuilder().setPath("/awss/time/window/user/bind")
                .setParams(params).build(), new IoTCallback() {
            public void onFailure(IoTRequest request, Exception e) {}
            public void onResponse(IoTRequest request, IoTResponse response) {}
        });
        device = IoTCloud.get().device("a1wifiBMS", "DL-WIFI-9");
        // The device's module answers the cloud for this iotId from the BMS above.
        IoTCloud.get().attach(device.iotId, new WifiModuleOta(device.iotId, bms));
        idle();
        // The home screen comes first; the control screen reads its device from the home
        // fragment's chosen bean.
        start(MainActivity.class, new Intent());
        CKDeviceInfoBean bean = new CKDeviceInfoBean();
        bean.setIotId(device.iotId);
        bean.setDeviceName(device.deviceName);
        bean.setNickName(device.deviceName);
        bean.setProductKey(device.productKey);
        // Status 1 marks the device online.
        bean.setStatus(1);
        HomeFragment.Companion.getInstance().setNowCkDeviceInfoBean(bean);
        Application app = RuntimeEnvironment.getApplication();
        LocalActivitySupport.install(app);
        // devicetype is read by the control screen at start, so prepare must set it before this
        // line.
        mca = start(WIFIMainControlActivity.class,
                new Intent(app, WIFIMainControlActivity.class).putExtra("devicetype", devicetype));
        idle();
    }

    /** The screen's read timer is a thread of its own: it must not poll into the next test. */
    @After
    public void stopPolling() {
        // mca is null when set-up failed before the screen opened; the timer must still be stopped
        // whenever it started.
        if (mca != null) mca.startSendTimer(false);
    }

    /** With the device's password 123456 (no gate), opens the settings tab once its settings and run data arrived. */
    protected WIFISetValueActivity openSettings() throws InterruptedException {
        // Both the settings and the run data must have arrived, or the tab opens without values.
        until(() -> DataAnalysisHelper.Companion.getDeviceStateMap().get(device.iotId) != null
                && DataAnalysisHelper.Companion.getDeviceStateMap().get(device.iotId).getContentByteArrayByReadSet().size() > 0
                && DataAnalysisHelper.Companion.getDeviceStateMap().get(device.iotId).getContentByteArrayByReadRun().size() > 0);
        mca.findViewById(com.aliyun.iot.demo.R.id.rlItem2).performClick();
        idle();
        // The settings tab's screen is looked up by the name the control screen registers it
        // under.
        return (WIFISetValueActivity) mca.getMactivityManager().getActivity("SetValueActivity");
    }

    /** The screen the app started last, built and shown. */
    protected static <T extends android.app.Activity> T next(Class<T> type) {
        // Fails here if the app started a different screen than the one expected.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The tab page the control screen shows. */
    protected View page() {
        // The container holds the current tab page as its only child.
        return ((ViewGroup) mca.findViewById(com.aliyun.iot.demo.R.id.container)).getChildAt(0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds. */
    protected static void until(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 100 ms app time (30 s); the short sleep lets the device and timer
        // threads run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checked once more, so a condition never reached fails with this message.
        assertTrue("condition not reached", done.getAsBoolean());
    }
}
