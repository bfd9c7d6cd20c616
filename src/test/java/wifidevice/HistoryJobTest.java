package wifidevice;

import android.widget.ListView;

import com.aliyun.iot.demo.R;

import org.junit.Test;

import bluetooth.wifiActivity.WIFIHistoryActivity;
import bluetooth.wifiActivity.WIFILiveDataActivity;
import bms.BmsDevice;

import static org.junit.Assert.assertEquals;

/** Job: the settings page's history opens the list of the alarms the live-data page collected. */
public class HistoryJobTest extends WifiDeviceJobTest {

    @Override
    protected void prepare(BmsDevice bms) {
        bms.setText(BmsDevice.PASSWORD, 3, "123456");
        bms.setRegister(58, 0b11);
    }

    @Test
    public void listsTheAlarmsHandedOver() throws Exception {
        until(() -> WIFILiveDataActivity.Companion.getInstance().getAlarmInfoList().size() == 2);
        openSettings().view5.findViewById(R.id.tvHistory).performClick();
        WIFIHistoryActivity history = next(WIFIHistoryActivity.class);
        ListView list = history.findViewById(R.id.lvHistory);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(WIFILiveDataActivity.Companion.getInstance().getAlarmInfoList().get(0), list.getAdapter().getItem(0));
    }
}
