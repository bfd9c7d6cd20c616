/*
 * Runs the control screen as a cellular device whose serial number sits in its registers, and
 * gives the cloud three positions for that serial. It then checks the map screen reached from the
 * settings tab: the label must show the latest position, and the track list must show the
 * positions of a day chosen in a date picker.
 */
package wifidevice;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.data.DataAnalysisHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import bluetooth.wifiActivity.BaiDuMapActivity;
import bms.BmsDevice;

import static org.junit.Assert.assertEquals;

/** Job: a cellular device's map screen shows its last position and the track of a chosen day. */
public class MapJobTest extends WifiDeviceJobTest {
    private static final String SN = "SN2026120001";

    @Override
    protected void prepare(BmsDevice bms) {
        // This is set here because the base setup calls prepare before it starts the control
        // screen, so the launch intent carries 4g instead of wifi.
        devicetype = "4g";
        bms.setText(87, 12, SN);
    }

    @Test
    public void lastPositionAndADaysTrack() throws Exception {
        server.addPosition(SN, 22.51, 113.92, "2026-12-11 08:00:00");
        server.addPosition(SN, 22.52, 113.93, "2026-12-12 09:00:00");
        server.addPosition(SN, 22.53, 113.94, "2026-12-12 10:30:00");
        // The app must have read the serial from the device before the map can look up positions
        // by it.
        until(() -> DataAnalysisHelper.Companion.getDeviceStateMap().get(device.iotId) != null
                && SN.equals(DataAnalysisHelper.Companion.getDeviceStateMap().get(device.iotId).getSNCode()));
        openSettings().view5.findViewById(R.id.tvGPS).performClick();
        BaiDuMapActivity map = next(BaiDuMapActivity.class);
        TextView location = map.findViewById(R.id.tvLocation);
        // The label must show the last of the three positions, not the first one added.
        until(() -> location.getText().toString().equals("22.53,113.94 2026-12-12 10:30:00"));

        ListView track = map.findViewById(R.id.lvTrack);
        chooseDay(map, 12);
        until(() -> track.getAdapter() != null && track.getAdapter().getCount() == 2);
        assertEquals("2026-12-12 09:00:00 22.52,113.93", track.getAdapter().getItem(0));
        chooseDay(map, 10);
        until(() -> track.getAdapter().getCount() == 0);
    }

    private static void chooseDay(BaiDuMapActivity map, int day) {
        map.findViewById(R.id.tvDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is the twelfth month, the one the positions
        // were recorded in. Day 12 holds two of the positions and day 10 holds none.
        picker.updateDate(2026, 11, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
