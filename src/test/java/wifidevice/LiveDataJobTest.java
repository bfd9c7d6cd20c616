/*
 * Starts the control screen on a device whose registers hold two cell voltages, two temperatures,
 * a pack voltage and an alarm count. It checks that the live-data tab shows these values, then
 * changes the registers and taps refresh to see the page read them again.
 */
package wifidevice;

import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;

import java.util.Arrays;

import bluetooth.wifiActivity.WIFILiveDataActivity;
import bms.BmsDevice;

import static org.junit.Assert.assertEquals;

/** Job: the live-data page shows the device's values, cells, temperatures and alarms, and a refresh reads them again. */
public class LiveDataJobTest extends WifiDeviceJobTest {

    @Override
    protected void prepare(BmsDevice bms) {
        bms.setRegister(0, 3301);
        bms.setRegister(1, 3302);
        bms.setRegister(49, 2);
        bms.setRegister(32, 65);
        bms.setRegister(33, 66);
        bms.setRegister(50, 2);
        bms.setRegister(40, 532);
        bms.setRegister(58, 1);
    }

    @Test
    public void valuesCellsTemperaturesAlarmsAndRefresh() throws Exception {
        TextView voltage = page().findViewById(R.id.tvDYValue);
        // The pack voltage text is the sign that the first read has finished. The value 532 in
        // register 40 is expected to show as 53.2V.
        until(() -> voltage.getText().toString().equals("53.2V"));
        WIFILiveDataActivity ld = WIFILiveDataActivity.Companion.getInstance();
        assertEquals(Arrays.asList("3.301V", "3.302V"), ld.graidAdapter.getmDataList());
        assertEquals(Arrays.asList("25", "26"), ld.graidTemperAdapter.getmDataList());
        assertEquals("1", ((TextView) page().findViewById(R.id.tvAlarmMaxNumber)).getText().toString());

        // The new values can only reach the page through the refresh tap, so seeing 54.5V and an
        // alarm count of 0 proves that a second read happened.
        bms.setRegister(40, 545);
        bms.setRegister(58, 0);
        page().findViewById(R.id.llshuaxin).performClick();
        until(() -> voltage.getText().toString().equals("54.5V"));
        assertEquals("0", ((TextView) page().findViewById(R.id.tvAlarmMaxNumber)).getText().toString());
    }
}
