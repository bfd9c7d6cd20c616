package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.ilopmain.FirstActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.SelectControlModeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import bluetooth.NEWBLE.ConnectTypeActivity;
import bluetooth.NEWBLE.ServicePolicyInfoActivity;
import bluetooth.NEWBLE.WelcomeActivity;
import bluetooth.view.CheckappDailog;

/**
 * Job: the app starts from its launcher through the welcome screen and the privacy policy to the
 * mode chooser; a consent once given is not asked again; a refusal ends the start. A firmware file
 * shared in from another app goes with the chain to the Bluetooth side's update.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    private final StartApp start = new StartApp();

    @After
    public void stop() {
        start.server.stop();
    }

    private Intent launcher() {
        return start.app.getPackageManager().getLaunchIntentForPackage(start.app.getPackageName());
    }

    @Test
    public void firstStartAsksConsentOnceAndReachesTheModeChooser() throws Exception {
        start.standIns(true);
        start.server.setAppVersion("2.0");
        start.launch(launcher());
        assertEquals(Arrays.asList(FirstActivity.class, WelcomeActivity.class, ServicePolicyInfoActivity.class,
                WelcomeActivity.class, SelectControlModeActivity.class), start.walk(true));
        // the chooser asks the server for the app's newest version and offers the update
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof CheckappDailog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckappDailog);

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
        assertNull(start.front());

        start.launch(launcher());
        start.walk(true);
        assertTrue(start.front() instanceof WelcomeActivity);
        assertEquals(start.front().getString(R.string.kaiqi_gps),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent)).getText().toString());
    }

    @Test
    public void sharedFirmwareFileReachesTheBluetoothUpdate() throws Exception {
        start.standIns(true);
        byte[] firmware = {0x41, 0x50, 0x50, 0x49, 0x4E, 0x54, 0x45, 0x47};
        Uri uri = Uri.parse("content://files.example/shared/bms_v2.1.bin");
        shadowOf(start.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(firmware));
        start.launch(new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, uri));
        start.walk(true);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        assertTrue(start.next() instanceof ConnectTypeActivity);
        String path = ConnectTypeActivity.getInstance().filePath;
        assertTrue(path.endsWith("bms_v2.1.bin"));
        assertTrue(Arrays.equals(firmware, Files.readAllBytes(Paths.get(path))));
    }
}
