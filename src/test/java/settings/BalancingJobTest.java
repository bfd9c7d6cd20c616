/*
 * Sets register 0x3F to 1 on the bench's BMS, passes the active-balancing password gate, and
 * checks the balancing screen's state text and its switch. The screen is found by name through the
 * main activity's activity manager. The switch press counts as finished once its loading dialog
 * has closed.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.data.DataAnalysisHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bluetooth.NEWBLE.ZhuDongJunHengActivity;
import history.BleBench;

/**
 * Job: the active-balancing tab (after the device password) shows whether the BMS is balancing and its balancing
 * switch; pressing the switch writes it on the device and shows the value read back.
 */
@RunWith(RobolectricTestRunner.class)
public class BalancingJobTest {

    @Test
    public void stateShownSwitchWrittenAndReadBack() throws Exception {
        BleBench b = new BleBench("123456");
        try {
            b.bms.setRegister(0x3F, 1);
            // The tab compares the typed password with the one read from the device, so that read
            // must arrive first.
            BleBench.until(() -> "123456".equals(DataAnalysisHelper.Companion.getDeviceState().getStrControlPwd()));
            b.mca.findViewById(R.id.rlItem3).performClick();
            ((EditText) b.page().findViewById(R.id.shurumima)).setText("123456");
            assertEquals(4, b.mca.getNowShowViewNumber());
            ZhuDongJunHengActivity junHeng = (ZhuDongJunHengActivity) b.mca.getMactivityManager().getActivity("ZhuDongJunHengActivity");
            TextView state = junHeng.findViewById(R.id.tvJunHengState);
            // 0x3F = 1 is expected to show junheng_on.
            BleBench.until(() -> junHeng.getString(R.string.junheng_on).equals(state.getText().toString()));
            assertEquals(junHeng.getString(R.string.junheng_on), state.getText().toString());

            ImageView sw = junHeng.findViewById(R.id.imgJunHengSwitch);
            sw.performClick();
            // The assertions wait until the loading dialog the press opened is no longer showing.
            BleBench.until(() -> !junHeng.loadingDialog.isShowing());
            // The switch's press lands in 0xCF as 1, and the open image shows it.
            assertEquals(1, b.bms.getRegister(0xCF));
            assertEquals(R.drawable.img_switch_open, shadowOf(sw.getDrawable()).getCreatedFromResId());
        } finally {
            b.close();
        }
    }
}
