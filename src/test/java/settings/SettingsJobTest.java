/*
 * Drives the settings screen end to end under Robolectric against a simulated BMS held by
 * BleBench. Each test seeds device registers, opens the screen through open, writes values through
 * the UI and checks both the register and the re-read display. write types a value, clicks the set
 * button, answers the password dialog through password and waits in outcome for the success or
 * timeout toast. outcome relies on ShadowToast being reset before each click, so that an earlier
 * toast is not taken for the new result. Every test closes its bench in finally.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.data.DataAnalysisHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bluetooth.NEWBLE.SetValueActivity;
import bluetooth.view.CheckPwdDialog;
import history.BleBench;

/**
 * Job: the settings tab reads the protection parameters from the BMS and shows them; a changed value (typed, or the
 * battery type and the communication mode / protocol type chosen) is written behind the control password, read back
 * and confirmed; a value the screen refuses is not sent. The rule: a write counts as done only when the value read
 * back is the one written.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void typedParametersWrittenAndReadBackOneRefused() throws Exception {
        BleBench b = new BleBench("123456");
        try {
            // Seeding 3650 makes the screen show 3.65V first; after "3.6" is written the register
            // holds 3600, so this field scales volts by 1000.
            b.bms.setRegister(0x8C, 3650);
            // With 65 in 0xE4 the heater field shows 25℃, and writing 30 stores 70, so this field
            // carries an offset of 40.
            b.bms.setRegister(0xE4, 65);
            SetValueActivity sva = open(b);
            assertEquals(sva.getString(R.string.shezhi_chenggong), write(sva, R.id.tvDanGuoE1, "3.6", R.id.tvDanGuoS1));
            assertEquals(3600, b.bms.getRegister(0x8C));
            assertEquals("3.60V", text(sva, R.id.tvDanGuoV1));

            // Counts the frames sent so far. The screen refuses 70, so this count must not change.
            long writes = writes(b);
            ((EditText) sva.findViewById(R.id.tvDanGuoE1)).setText("70");
            sva.findViewById(R.id.tvDanGuoS1).performClick();
            BleBench.idle();
            assertEquals(sva.getString(R.string.shezhi_wuxiao), ShadowToast.getTextOfLatestToast());
            assertEquals(writes, writes(b));

            sva.findViewById(R.id.tvTitle2).performClick();
            // 50.5 is stored as 505 in 0xA7, a scale of ten.
            assertEquals(sva.getString(R.string.shezhi_chenggong), write(sva, R.id.tvSOCE2, "50.5", R.id.tvSOCS2));
            assertEquals(505, b.bms.getRegister(0xA7));

            sva.findViewById(R.id.tvTitle4).performClick();
            // The heater page fills in only after the tab click, so the test waits for the seeded
            // value before it writes.
            BleBench.until(() -> "25℃".equals(text(sva, R.id.tvjiarekaiqiwendu)));
            assertEquals("25℃", text(sva, R.id.tvjiarekaiqiwendu));
            assertEquals(sva.getString(R.string.shezhi_chenggong), write(sva, R.id.edjiarekaiqiwendu, "30", R.id.btjiarekaiqiwendu));
            assertEquals(70, b.bms.getRegister(0xE4));
            // Waits for the re-read display as well as the register, since a write counts only
            // once it is read back.
            BleBench.until(() -> "30℃".equals(text(sva, R.id.tvjiarekaiqiwendu)));
            assertEquals("30℃", text(sva, R.id.tvjiarekaiqiwendu));
        } finally {
            b.close();
        }
    }

    @Test
    public void valueTheDeviceKeepsIsReportedNotSet() throws Exception {
        BleBench b = new BleBench("123456");
        try {
            b.bms.setRegister(0x8E, 2800);
            // With 0x8E kept, the written 2.5 never reaches the register, so outcome sees
            // chongxing_chaoshi and the display still shows 2.80V from 2800.
            b.bms.keep(0x8E);
            SetValueActivity sva = open(b);
            assertEquals(sva.getString(R.string.chongxing_chaoshi), write(sva, R.id.tvDanQianE1, "2.5", R.id.tvDanQianS1));
            assertEquals("2.80V", text(sva, R.id.tvDanQianV1));
        } finally {
            b.close();
        }
    }

    @Test
    public void batteryTypeAndProtocolChosenAndReadBack() throws Exception {
        BleBench b = new BleBench("123456");
        try {
            SetValueActivity sva = open(b);
            sva.findViewById(R.id.tvTitle2).performClick();
            // Waits until the page shows linsuan_tieli, so the later switch to san_yuan_li is a
            // real change.
            BleBench.until(() -> sva.getString(R.string.linsuan_tieli).equals(text(sva, R.id.tvDianLeiV2)));
            // Clears old toasts so that outcome reads only the result of this write.
            ShadowToast.reset();
            sva.findViewById(R.id.tvSelectDianChi).performClick();
            password("123456");
            // Item 1 of the menu dialog is expected to be stored as 1 in 0x89.
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDialogMenu)).performItemClick(1);
            assertEquals(sva.getString(R.string.shezhi_chenggong), outcome(sva));
            assertEquals(1, b.bms.getRegister(0x89));
            assertEquals(sva.getString(R.string.san_yuan_li), text(sva, R.id.tvDianLeiV2));

            sva.findViewById(R.id.tvTitle5).performClick();
            // The communication page is ready once its set button exists.
            BleBench.until(() -> sva.findViewById(R.id.tvSetType) != null);
            ((Spinner) sva.findViewById(R.id.spiCommunicationMode)).setSelection(1);
            ((Spinner) sva.findViewById(R.id.spiProtocolType)).setSelection(3);
            ShadowToast.reset();
            sva.findViewById(R.id.tvSetType).performClick();
            // Confirms the latest dialog, after which spinner positions 1 and 3 are expected in
            // 0xD1 and 0xD2.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
            assertEquals(sva.getString(R.string.shezhi_chenggong), outcome(sva));
            assertEquals(1, b.bms.getRegister(0xD1));
            assertEquals(3, b.bms.getRegister(0xD2));

            // Puts 0 and 5 into 0xD1 and 0xD2 on the device side, so the spinners can match them
            // only by reading back through tvRedType.
            b.bms.setRegisters(0xD1, 0, 5);
            sva.findViewById(R.id.tvRedType).performClick();
            BleBench.until(() -> sva.getString(R.string.duqu_chenggong).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, ((Spinner) sva.findViewById(R.id.spiCommunicationMode)).getSelectedItemPosition());
            assertEquals(5, ((Spinner) sva.findViewById(R.id.spiProtocolType)).getSelectedItemPosition());
        } finally {
            b.close();
        }
    }

    /** Opens the settings tab once the device password is known and the parameters are shown. */
    static SetValueActivity open(BleBench b) throws Exception {
        // The password is seeded through the BleBench constructor, and the tab is opened only once
        // the device state reports it.
        BleBench.until(() -> "123456".equals(DataAnalysisHelper.Companion.getDeviceState().getStrControlPwd()));
        b.mca.findViewById(R.id.rlItem2).performClick();
        // The tab is looked up by name in the activity manager of the main activity.
        SetValueActivity sva = (SetValueActivity) b.mca.getMactivityManager().getActivity("SetValueActivity");
        // The parameters count as shown once tvDanGuoV1 has non-empty text; text returns null
        // while that view is absent.
        BleBench.until(() -> text(sva, R.id.tvDanGuoV1) != null && !text(sva, R.id.tvDanGuoV1).isEmpty());
        return sva;
    }

    /** Types a value, presses its set button, gives the password, and returns what the screen then tells. */
    private static String write(SetValueActivity sva, int edit, String value, int button) throws Exception {
        // Some fields sit on pages that fill in later, so the edit box may not exist yet.
        BleBench.until(() -> sva.findViewById(edit) != null);
        ((EditText) sva.findViewById(edit)).setText(value);
        // Resetting here keeps a toast from an earlier write from being returned as this write's
        // result.
        ShadowToast.reset();
        sva.findViewById(button).performClick();
        password("123456");
        return outcome(sva);
    }

    /** Waits for the screen to tell how a write ended (set, or not confirmed in time) and returns that. */
    static String outcome(SetValueActivity sva) throws Exception {
        // Either toast ends the wait. Any other toast, such as shezhi_wuxiao, keeps it waiting.
        BleBench.until(() -> sva.getString(R.string.shezhi_chenggong).equals(ShadowToast.getTextOfLatestToast())
                || sva.getString(R.string.chongxing_chaoshi).equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    static long writes(BleBench b) {
        // Counts received frames whose text starts with D206. Comparing the count before and after
        // shows that a refused value sent nothing.
        return b.bms.received().stream().filter(f -> f.startsWith("D206")).count();
    }

    /** Answers the control-password dialog if it is up. */
    static void password(String pwd) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Does nothing when the latest dialog is some other dialog or is already closed, so
        // callers may use it whether or not a password is asked.
        if (dialog instanceof CheckPwdDialog && dialog.isShowing()) {
            ((EditText) dialog.findViewById(R.id.edDialogInput)).setText(pwd);
            dialog.findViewById(R.id.btnDialogConfirm).performClick();
        }
    }

    static String text(android.app.Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null for a view that is not on screen, so callers can poll for pages that are
        // not built yet.
        return view == null ? null : view.getText().toString();
    }
}
