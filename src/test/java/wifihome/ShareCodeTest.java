/*
 * Checks device sharing end to end through the screens: the owner opens the share page from the
 * home screen's long-press menu and reads the share code shown there, then a second login enters
 * that code on the add-device page and expects the device in its list, not owned.
 */
package wifihome;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;

import java.util.Arrays;

import alterio.ShareDeviceActivity;
import bluetooth.wifiActivity.SelectAddModeActivity;
import bluetooth.wifiActivity.WIFIDeviceListActivity;
import bms.WifiBmsDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShareCodeTest extends HomeBench {

    @Test
    public void aShareCodeMadeOnTheHomeScreenAddsTheDeviceToAnotherAccount() throws Exception {
        login(account());
        WifiBmsDevice shared = ownDevice("BMS-S");
        home(1);
        WIFIDeviceListActivity owner = deviceList();
        row(owner, 0).findViewById(R.id.imgState).performClick();
        backHome();
        row(main, 0).findViewById(R.id.llWIFI).performLongClick();
        ((ListView) dialog().findViewById(R.id.lvDialogMenu)).performItemClick(null, 1, 1);
        // The share page is not started at once, so the test polls before taking it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ShareDeviceActivity page = start(ShareDeviceActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(shared.deviceName, ((TextView) page.findViewById(R.id.tvDeviceName)).getText().toString());
        String qrKey = ((TextView) page.findViewById(R.id.tvQrKey)).getText().toString();

        login(account());
        home(0);
        WIFIDeviceListActivity list = deviceList();
        list.findViewById(R.id.imgAdd).performClick();
        SelectAddModeActivity add = start(SelectAddModeActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.edShareCode)).setText(qrKey);
        add.findViewById(R.id.btnShareCode).performClick();
        waitFor(() -> names(list).equals(Arrays.asList(shared.deviceName)));
        // In the in-memory cloud a binding made from a share code carries owned 0; the owner's
        // carries 1.
        assertEquals(0, bean(list, 0).getOwned());
    }
}
