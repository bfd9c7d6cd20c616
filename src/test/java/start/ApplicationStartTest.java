/*
 * Launches the app through StartApp, after its standIns call, and follows which activities come up
 * with walk, front and next. Four tests cover consent and the mode chooser's update offer, a
 * refusal and the kaiqi_gps stop, a consent given at the second ask, and denied Bluetooth
 * permissions. The last test shares a generated firmware image into the app and follows it to
 * ConnectTypeActivity. It then connects to the bench BMS and runs an upgrade while the server
 * offers a different image, checking that the shared bytes reach the device. The main looper is
 * pumped against real time wherever server replies or upgrade timers are involved.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.ilopmain.FirstActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.SelectControlModeActivity;
import com.inuker.bluetooth.data.DataAnalysisHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import bluetooth.NEWBLE.ConnectTypeActivity;
import bluetooth.NEWBLE.ServicePolicyInfoActivity;
import bluetooth.NEWBLE.WelcomeActivity;
import bluetooth.view.CheckappDailog;
import bms.BmsDevice;
import hosting.LocalActivitySupport;

/**
 * Job: the app starts from its launcher through the welcome screen and the privacy policy to the
 * mode chooser; a consent once given is not asked again; a refusal ends the start (the Bluetooth entry asks
 * twice); Bluetooth without its permissions offers the app's settings. A firmware file
 * shared in from another app goes with the chain to the Bluetooth side's update and is what the BMS gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    private final StartApp start = new StartApp();

    @After
    public void stop() {
        start.server.stop();
    }

    private Intent launcher() {
        // The launcher intent the package manager gives for the app's own package.
        return start.app.getPackageManager().getLaunchIntentForPackage(start.app.getPackageName());
    }

    @Test
    public void firstStartAsksConsentOnceAndReachesTheModeChooser() throws Exception {
        start.standIns(true);
        start.server.setAppVersion("2.0");
        start.launch(launcher());
        // A first start shows five screens: the welcome screen comes back after the policy, before
        // the chooser.
        assertEquals(Arrays.asList(FirstActivity.class, WelcomeActivity.class, ServicePolicyInfoActivity.class,
                WelcomeActivity.class, SelectControlModeActivity.class), start.walk(true));
        // the chooser asks the server for the app's newest version and offers the update
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof CheckappDailog); i++) {
            // Up to 300 rounds of 10 ms, about 3 s, until the update dialog is the latest one.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckappDailog);

        // A second launch skips ServicePolicyInfoActivity because the consent was stored.
        start.launch(launcher());
        assertEquals(Arrays.asList(FirstActivity.class, WelcomeActivity.class, SelectControlModeActivity.class),
                start.walk(true));
    }

    @Test
    public void refusalOrLocationOffStopsBeforeTheModeChooser() throws Exception {
        start.standIns(false);
        start.launch(launcher());
        assertEquals(Arrays.asList(FirstActivity.class, WelcomeActivity.class, ServicePolicyInfoActivity.class,
                WelcomeActivity.class), start.walk(false));
        // After the refusal, no activity is left in front.
        assertNull(start.front());

        start.launch(launcher());
        start.walk(true);
        // With standIns(false), even a consenting walk stops on WelcomeActivity with the kaiqi_gps
        // message.
        assertTrue(start.front() instanceof WelcomeActivity);
        assertEquals(start.front().getString(R.string.kaiqi_gps),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent)).getText().toString());
    }

    @Test
    public void theBluetoothEntryGoesOnWhenConsentComesAtTheSecondAsk() throws Exception {
        start.standIns(true);
        // Grants these four permissions before the Bluetooth entry starts.
        shadowOf(start.app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK);
        start.launch(new Intent(start.app, bluetooth.FirstActivity.class));
        // The first ask is refused with cancel; the second is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        // Despite the first refusal, the start goes on to WelcomeActivity.
        assertTrue(start.next() instanceof WelcomeActivity);
    }

    @Test
    public void bluetoothWithPermissionsRefusedOffersTheAppSettings() throws Exception {
        start.standIns(true);
        start.launch(launcher());
        start.walk(true);
        Activity chooser = start.front();
        // Only BLUETOOTH_SCAN is denied.
        shadowOf(start.app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        chooser.findViewById(R.id.rlBLE).performClick();
        // The first tap's dialog is dismissed with cancel; the second tap then shows
        // queshao_quanxian_tishi2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chooser.findViewById(R.id.rlBLE).performClick();
        assertEquals(chooser.getString(R.string.queshao_quanxian_tishi2),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent)).getText().toString());
        // No activity starts: the chooser stays, and only the dialog offers the settings.
        assertNull(shadowOf(start.app).getNextStartedActivity());
    }

    /** A bin image: a version at 0x4000 and the APPINTEG mark 16 bytes after it, 65 packets of 256 bytes. */
    private static byte[] binImage(String version, int seed) {
        // 0x4100 = 16640 bytes = 65 × 256.
        byte[] image = new byte[0x4100];
        // The filler depends on seed, so images built with different seeds differ outside the
        // marks.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * seed >> 4);
        // Copies exactly four bytes of the version, so it needs at least four; "V2.2" has four.
        System.arraycopy(version.getBytes(), 0, image, 0x4000, 4);
        // 0x4010 is 16 bytes after the version.
        System.arraycopy("APPINTEG".getBytes(), 0, image, 0x4010, 8);
        return image;
    }

    @Test
    public void sharedFirmwareFileReachesTheBluetoothUpdate() throws Exception {
        start.standIns(true);
        // Installs a helper bound to this app as the companion's instance before the chain starts.
        DataAnalysisHelper.Companion.setDataAnalysisHelper(new DataAnalysisHelper(start.app));
        byte[] firmware = binImage("V2.2", 7);
        Uri uri = Uri.parse("content://files.example/shared/bms_v2.2.bin");
        // The shadow content resolver hands out the image's bytes for this URI.
        shadowOf(start.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(firmware));
        // The share intent the app starts with, carrying the file's URI.
        start.launch(new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, uri));
        start.walk(true);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        assertTrue(start.next() instanceof ConnectTypeActivity);
        String path = ConnectTypeActivity.getInstance().filePath;
        // The copy keeps the shared file's name.
        assertTrue(path.endsWith("bms_v2.2.bin"));
        // It also holds the same bytes as the shared image.
        assertTrue(Arrays.equals(firmware, Files.readAllBytes(Paths.get(path))));

        // connected to the BMS; the live-data tab's update downloads the server's bin firmware,
        // but the device gets the shared file
        start.server.setFirmware("2468", "V3.0", "bms_v3.0.bin", binImage("V3.0", 5));
        LocalActivitySupport.install(start.app);
        start.front().findViewById(com.inuker.bluetooth.Fusion.R.id.llSingleUnit).performClick();
        Activity list = start.next();
        start.ble.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = list.findViewById(R.id.listview);
        // Clicks the first device row the list adapter builds after the advertisement.
        devices.getAdapter().getView(0, null, devices).performClick();
        // The container's first child is the live-data page.
        View page = ((ViewGroup) start.next().findViewById(R.id.container)).getChildAt(0);
        page.findViewById(R.id.llOTA).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edDialogInput)).setText("2468");
        code.findViewById(R.id.btnDialogConfirm).performClick();
        // Waits at most 10 s for a dialog other than the code dialog, then confirms it.
        until(() -> ShadowDialog.getLatestDialog() != code, 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        // Allows up to 120 s for the upgrade's real-time timers to reach the success toast.
        until(() -> "升级成功！".equals(ShadowToast.getTextOfLatestToast()), 120);

        // until returns on timeout without failing, so the toast is asserted again here.
        assertEquals("升级成功！", ShadowToast.getTextOfLatestToast());
        // The device got the shared file, not the server's V3.0 image.
        assertTrue(Arrays.equals(firmware, start.ble.bms.firmware()));
        // Its version text is the V2.2 written at 0x4000.
        assertEquals("V2.2", start.ble.bms.getText(BmsDevice.VERSION_MCU, 8));
    }

    /** Runs the main looper along with real time (the upgrade's timers) until done, at most the given seconds. */
    private static void until(BooleanSupplier done, int seconds) throws InterruptedException {
        // Each round moves the looper's clock 10 ms and sleeps 10 ms of real time, so posted tasks
        // and real timers both progress. The deadline counts real milliseconds, and the method
        // returns on timeout without failing.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
