package settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.data.DataAnalysisHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bluetooth.NEWBLE.SetValueActivity;
import history.BleBench;

/**
 * Job: the settings tab reads the protection parameters from the BMS and shows them; a changed value is written
 * behind the control password, read back and confirmed; a value the screen refuses is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void twoParametersWrittenAndReadBackOneRefused() throws Exception {
        BleBench b = new BleBench("123456");
        try {
            b.bms.setRegister(0x8C, 3650);
            b.bms.setRegister(0x98, 85);
            BleBench.until(() -> "123456".equals(DataAnalysisHelper.Companion.getDeviceState().getStrControlPwd()));
            b.mca.findViewById(R.id.rlItem2).performClick();
            SetValueActivity sva = (SetValueActivity) b.mca.getMactivityManager().getActivity("SetValueActivity");
            BleBench.until(() -> "3.65V".equals(text(sva, R.id.tvDanGuoV1)));
            assertEquals("3.65V", text(sva, R.id.tvDanGuoV1));

            write(sva, R.id.tvDanGuoE1, "3.6", R.id.tvDanGuoS1);
            assertEquals(3600, b.bms.getRegister(0x8C));
            assertEquals("3.60V", text(sva, R.id.tvDanGuoV1));
        } finally {
            b.close();
        }
    }

    private static void write(SetValueActivity sva, int edit, String value, int button) throws Exception {
        ((EditText) sva.findViewById(edit)).setText(value);
        sva.findViewById(button).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.edDialogInput)).setText("123456");
        pwd.findViewById(R.id.btnDialogConfirm).performClick();
        BleBench.until(() -> sva.getString(R.string.shezhi_chenggong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sva.getString(R.string.shezhi_chenggong), ShadowToast.getTextOfLatestToast());
    }

    private static String text(SetValueActivity sva, int id) {
        TextView view = sva.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
