package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.ilopmain.SelectControlModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bluetooth.ClientManager;
import bluetooth.NEWBLE.ServicePolicyInfoActivity;
import bms.BleBmsDevice;
import bms.BmsDevice;
import server.MakerServer;

/**
 * Starts the app under Robolectric as Android starts it and prints what each screen shows: the app
 * made from the manifest, the launcher activity opened with the launch intent, then each screen the
 * one in front starts (one started for a result hands its result back when it finishes), the
 * privacy policy agreed to, up to the mode chooser; -Dstart.mode=ble or wifi goes on to the first
 * screen of that mode. Stand-ins: the maker server behind bms.server.url, a BMS on the air and
 * online in the cloud, location and Bluetooth on, the permissions granted.
 * <pre>mvn -q -o test -Dtest=StartApp -Dstart.mode=ble</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The application Robolectric built from the manifest.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A stack of screens; the head is the screen in front.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Maps a caller to the intent it started for a result, so the result can be handed back when
     * the started screen finishes.
     */
    private final Map<Activity, Intent> startedForResult = new HashMap<>();
    /**
     * Keeps each dialog from being printed more than once.
     */
    private final Set<Dialog> printed = new HashSet<>();
    MakerServer server;
    BleBmsDevice ble;

    @Test
    public void start() throws Exception {
        standIns(true);
        try {
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            walk(true);
            String mode = System.getProperty("start.mode", "");
            // A mode is chosen only if the walk reached the chooser.
            if (front() instanceof SelectControlModeActivity && !mode.isEmpty()) {
                System.out.println("   -> " + mode);
                front().findViewById(mode.equals("ble") ? R.id.rlBLE : R.id.rlWIFI).performClick();
                next();
            }
        } finally {
            server.stop();
        }
    }

    void standIns(boolean locationOn) throws Exception {
        // What an earlier run in this process left in the BLE client goes (each start is a new process).
        ReflectionHelpers.setStaticField(ClientManager.class, "mClient", null);
        server = new MakerServer();
        // Set before any screen is built, so the app reaches this server.
        System.setProperty("bms.server.url", server.url());
        System.setProperty("bms.udp.host", "127.0.0.1"); // a LAN device search stays on this machine
        ble = new BleBmsDevice(new BmsDevice(), "C8:47:80:00:00:07", "DL-BMS-7");
        ble.advertise();
        // Cloud commands sent to this device are answered by the same BMS that answers over
        // Bluetooth.
        IoTCloud.get().attach(IoTCloud.get().device("BMS", ble.name()).iotId, ble.bms::answer);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = app.getSystemService(LocationManager.class);
        // Both providers follow locationOn; with false, the welcome screen asks for GPS instead of
        // going on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
    }

    Activity front() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** Opens the activity the intent resolves to through the manifest, as Android does. */
    Activity launch(Intent intent) throws Exception {
        // Null when no activity in the manifest matches, for example an intent to the system
        // settings.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("== (outside the app) " + intent);
            return null;
        }
        ActivityController<? extends Activity> screen =
                Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
        // setup runs create, start and resume, the same as a real launch.
        screens.push(screen.setup());
        show();
        return front();
    }

    /**
     * Runs the main looper (at most 5 s) until the screen in front starts another, opened then, or
     * finishes: it goes, its caller gets its result if it asked for one and comes to the front.
     * Returns the screen in front, null when none is left.
     */
    Activity next() throws Exception {
        // 500 rounds of 10 ms give the 5 s limit.
        for (int i = 0; i < 500 && front() != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                ShadowActivity.IntentForResult asked = shadowOf(front()).getNextStartedActivityForResult();
                // A plain startActivity goes through startActivityForResult with -1, so only a
                // request code of 0 or more counts as a call for a result.
                if (asked != null && asked.requestCode >= 0) {
                    startedForResult.put(front(), started);
                }
                ActivityController<? extends Activity> caller = screens.peek();
                caller.pause();
                // A caller that finished while starting the next screen is taken down now, so it
                // never comes back to the front.
                if (caller.get().isFinishing()) {
                    screens.pop().stop().destroy();
                }
                Activity opened = launch(started);
                // When the started screen lies outside the app, the caller stays in front.
                return opened == null ? front() : opened;
            }
            if (front().isFinishing()) {
                Activity done = screens.pop().pause().stop().destroy().get();
                if (front() != null) {
                    // The entry is removed so the result is delivered once only.
                    Intent request = startedForResult.remove(front());
                    if (request != null) {
                        shadowOf(front()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    // As Android: a screen that finished on its result is not resumed.
                    if (!front().isFinishing()) {
                        screens.peek().resume();
                        show();
                    }
                }
                return front();
            }
            Thread.sleep(10);
        }
        return front();
    }

    /** Goes through the start chain, agreeing to or refusing the policy; the screens in front, in turn. */
    List<Class<?>> walk(boolean agree) throws Exception {
        List<Class<?>> seen = new ArrayList<>();
        for (Activity now = front(); now != null && !(now instanceof SelectControlModeActivity); ) {
            seen.add(now.getClass());
            if (now instanceof ServicePolicyInfoActivity) {
                System.out.println("   -> " + (agree ? "agree" : "refuse"));
                now.findViewById(agree ? R.id.btnAgree : R.id.btnRefuse).performClick();
            }
            Activity before = now;
            now = next();
            // The same screen, unfinished, after 5 s means the walk is stuck; stopping here
            // prevents an endless loop.
            if (now == before && !now.isFinishing()) break;
        }
        // Adds the chooser the walk stopped at; nothing is added when no screen is left.
        if (front() != null) seen.add(front().getClass());
        return seen;
    }

    /** Prints the visible texts of the screen in front and of the dialogs it shows. */
    private void show() {
        System.out.println("== " + front().getClass().getSimpleName() + ": " + texts(front().getWindow().getDecorView()));
        // Idling first lets dialogs opened while resuming appear.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && printed.add(d)) {
                System.out.println("   [dialog] " + texts(d.getWindow().getDecorView()));
            }
        }
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only visible, non-empty texts are printed.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
