package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bluetooth.NEWBLE.SetValueActivity;
import bluetooth.view.AreaAddWindowHint;
import history.BleBench;

/**
 * Job: the switches on the last settings page (charge MOS, heating, balance board) write their register after
 * the control password (a wrong one writes nothing) and a confirmation, and show what the device answers when read back;
 * the discharge switch, off, asks whether to turn discharging on.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchJobTest {

    @Test
    public void chargeAndHeatingSwitchedOnAndShown() throws Exception {
        // Only the password "123456" opens the switches; "654321" below is the wrong one.
        BleBench b = new BleBench("123456");
        try {
            SetValueActivity sva = SettingsJobTest.open(b);
            sva.findViewById(R.id.tvTitle5).performClick();
            // The switch views exist only once the tvTitle5 page has been built, so their clicks
            // must wait for it.
            BleBench.until(() -> sva.findViewById(R.id.imgChongSwitch) != null);

            // The write count is taken before the wrong password, so any write it causes shows as
            // a difference.
            long writes = SettingsJobTest.writes(b);
            sva.findViewById(R.id.imgChongSwitch).performClick();
            SettingsJobTest.password("654321");
            Dialog pwd = ShadowDialog.getLatestDialog();
            assertTrue(pwd.isShowing());
            // A wrong password leaves its dialog open; cancelling it must still leave the device
            // without a new write.
            pwd.findViewById(R.id.btnDialogCancel).performClick();
            BleBench.idle();
            assertEquals(writes, SettingsJobTest.writes(b));

            // Each switch is checked three ways: the answer on screen, the register read back from
            // the device, and the drawable shown.
            assertEquals(sva.getString(R.string.shezhi_chenggong), toggle(sva, R.id.imgChongSwitch));
            assertEquals(1, b.bms.getRegister(0xA5));
            assertEquals(R.drawable.img_switch_open, image(sva, R.id.imgChongSwitch));

            assertEquals(sva.getString(R.string.shezhi_chenggong), toggle(sva, R.id.imgJiaReSwitch));
            assertEquals(1, b.bms.getRegister(0xD8));
            assertEquals(R.drawable.img_switch_open, image(sva, R.id.imgJiaReSwitch));

            toggle(sva, R.id.tvqiyongkaiguanstatu);
            // The register is polled rather than read once, because the write for this switch can
            // land after the confirmation returns.
            BleBench.until(() -> b.bms.getRegister(0xE6) == 1);
            assertEquals(1, b.bms.getRegister(0xE6));

            // The discharge switch goes through no password; pressing it while off only opens the
            // question dialog.
            sva.findViewById(R.id.imgFangSwitch).performClick();
            TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent);
            assertEquals(sva.getString(R.string.queding_kaifang), ask.getText().toString());
        } finally {
            b.close();
        }
    }

    /** Presses a switch, gives the password when asked, confirms, and returns what the screen then tells. */
    private static String toggle(SetValueActivity sva, int id) throws Exception {
        // Clears earlier toasts so that one from a previous switch cannot be taken as this press's
        // answer.
        ShadowToast.reset();
        sva.findViewById(id).performClick();
        SettingsJobTest.password("123456");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Checking the class makes a different dialog, such as a password dialog still open, fail
        // here rather than on a missing button.
        assertEquals(AreaAddWindowHint.class, confirm.getClass());
        confirm.findViewById(R.id.btnDialogConfirm).performClick();
        return SettingsJobTest.outcome(sva);
    }

    private static int image(SetValueActivity sva, int id) {
        // getCreatedFromResId is the drawable resource the image was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) sva.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
