/*
 * Checks the History entries of a Wi-Fi device: two records are added to the simulated BMS, and
 * the History button on the live data screen must open WIFIHistoryActivity listing both; a row's
 * click must open details for this device's iotId, and the settings page's History button must
 * list the same two. A device with no records instead gets a toast and starts no screen. The
 * started-activity queue is cleared before each History click, so the intent read afterwards is
 * the one that click started.
 */
package wifidevice;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bluetooth.NEWBLE.HistoryDetailsActivity;
import bluetooth.wifiActivity.WIFIHistoryActivity;
import bluetooth.wifiActivity.WIFILiveDataActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: both History buttons list the device's own fault records and a row opens its details; a device with none says so. */
public class HistoryJobTest extends WifiDeviceJobTest {

    @Test
    public void bothHistoryButtonsListTheDevicesRecords() throws Exception {
        // 2024-12-11 10:30:00 fault 12 raised / 10:31:00 fault 12 cleared
        bms.addHistory("180C0B0A1E00" + "1201" + "0214" + "7594" + "03E8" + "03" + "0CE4" + "01" + "0C80" + "02" + "41" + "01" + "3C" + "02" + "12");
        // Two records are added, which is why the lists below must count exactly 2 items.
        bms.addHistory("180C0B0A1F00" + "1200" + "0212" + "7530" + "03DE" + "01" + "0CE0" + "03" + "0C7A" + "04" + "40" + "02" + "3B" + "01" + "00");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        WIFILiveDataActivity.Companion.getInstance().findViewById(R.id.tvHistory).performClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WIFIHistoryActivity.class.getName(), open.getComponent().getClassName());
        // The activity is built by hand from the started intent and kept as a controller, so it
        // can be torn down before the settings route opens its own history screen.
        ActivityController<WIFIHistoryActivity> fromLivePage = Robolectric.buildActivity(WIFIHistoryActivity.class, open).setup();
        RecyclerView list = fromLivePage.get().findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 2);

        RecyclerView.Adapter adapter = list.getAdapter();
        // A view holder for position 1 is created and bound directly, giving a row to click
        // without taking one from the list's children.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.llItem).performClick();
        Intent details = shadowOf(fromLivePage.get()).getNextStartedActivity();
        // The details intent must carry this device's iotId under the key iotID.
        assertEquals(device.iotId, details.getStringExtra("iotID"));
        TextView text = Robolectric.buildActivity(HistoryDetailsActivity.class, details).setup().get().findViewById(R.id.tvHistoryDetails);
        // Only a prefix of the time text is matched, so the last seconds digit is not pinned.
        assertTrue(text.getText().toString().contains("2024-12-11 10:31:0"));
        // The first history screen is torn down before the settings route builds another.
        fromLivePage.pause().stop().destroy();

        openSettings().view5.findViewById(R.id.tvHistory).performClick();
        RecyclerView fromSettings = next(WIFIHistoryActivity.class).findViewById(R.id.recyclerView);
        until(() -> fromSettings.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aDeviceWithoutRecordsSaysSo() throws Exception {
        WIFILiveDataActivity live = WIFILiveDataActivity.Companion.getInstance();
        // Clearing first means the final assertNull checks only what this History click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        live.findViewById(R.id.tvHistory).performClick();
        // With no records added, the expected outcome is a toast equal to the
        // meiyou_lishi_gaojing_jilu string.
        until(() -> live.getString(R.string.meiyou_lishi_gaojing_jilu).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
