/*
 * Seeds the bench BMS's registers, opens the control screen's first tab and checks what it shows.
 * Then it changes registers and checks that the next poll updates the grids. The three static
 * helpers read the page's views, and LiveDataRulesTest imports them too, so changing their
 * signatures affects both files. Each wait goes through BleBench.until on text that a reading
 * fills in, and the assertions follow after it.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import bluetooth.circleprogress.CircleProgress;
import bluetooth.view.AreaCountDownWindow;
import bms.BmsDevice;
import history.BleBench;

/**
 * Job: the control screen's first tab polls the connected BMS and shows its values, cells,
 * temperatures and alarms, and follows the device when the readings change.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDataJobTest {

    /**
     * Text of a TextView on the page; the cast throws if the id names some other kind of view.
     */
    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * One string per adapter item via String.valueOf, so the test compares what the adapter holds
     * rather than the drawn cells.
     */
    static List<String> items(View page, int gridId) {
        GridView grid = page.findViewById(gridId);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) list.add(String.valueOf(grid.getAdapter().getItem(i)));
        return list;
    }

    /**
     * Text of the first child in each alarm row. Each row must be a LinearLayout whose first child
     * is a TextView, or the casts throw.
     */
    static List<String> alarms(View page) {
        LinearLayout panel = page.findViewById(R.id.llAlarmInfo);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) list.add(((TextView) ((LinearLayout) panel.getChildAt(i)).getChildAt(0)).getText().toString());
        return list;
    }

    @Test
    public void dashboardFollowsTheDevice() throws Exception {
        BleBench b = new BleBench("654321");
        try {
            Context c = RuntimeEnvironment.getApplication();
            BmsDevice bms = b.bms;
            // Cells 1 to 4 in millivolts: 3301 shows as 3.301V.
            bms.setRegisters(0, 3301, 3302, 3303, 3304);
            bms.setRegisters(32, 65, 66);                       // 25 and 26 degrees (+40)
            bms.setRegisters(40, 132, 30050, 875);              // 13.2 V, 5.0 A, SOC 87.5 %
            bms.setRegisters(0x31, 4, 2, 7, 0, 1, 0);           // cells, temperatures, cycles, balance, charge MOS, discharge MOS
            bms.setRegister(58, 0x0004);                        // cell voltage low, level 1
            bms.setRegister(66, 75);                            // MOS 35 degrees
            // The serial: its arrival on the page is what the wait below watches for.
            bms.setText(87, 12, "SN2412110007");
            bms.setRegister(0xD7, 30);                          // force start, 30 s left
            bms.setText(0xA9, 8, "0.1.2V");                     // app version, characters reversed
            bms.setText(0xB9, 16, "DL-16S-100A");               // machine (battery) code
            bms.setRegister(0xE2, 2);                           // discharge MOS lock; the server holds 0 for this serial
            View page = b.page();
            // endsWith allows a label ahead of the serial text.
            BleBench.until(() -> text(page, R.id.tvSNCode).endsWith("SN2412110007"));

            assertEquals(View.VISIBLE, page.findViewById(R.id.llTopValue).getVisibility());
            assertEquals("13.2V", text(page, R.id.tvDYValue));
            assertEquals("5.0A", text(page, R.id.tvDLValue));
            assertEquals("87.5%", text(page, R.id.tvNowValue));
            // The ring holds the SOC: 875 tenths is 87.5, checked within 0.01.
            assertEquals(87.5f, ((CircleProgress) page.findViewById(R.id.circle_progress_bar)).getValue(), 0.01f);
            assertEquals("7" + c.getString(R.string.ci_shu), text(page, R.id.tvXunHuan));
            // Charge MOS register 1 gives the on image; discharge MOS 0 gives the off image.
            assertEquals(R.drawable.img_switch_on, shadowOf(((ImageView) page.findViewById(R.id.imgCDMOS)).getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.img_switch_off, shadowOf(((ImageView) page.findViewById(R.id.imgFDMOS)).getDrawable()).getCreatedFromResId());
            // 75 − 40 = 35 ℃, the same +40 offset the sensors use.
            assertEquals("35℃", text(page, R.id.tvMOSWenDu));
            // "0.1.2V" reversed character by character gives V2.1.0.
            assertEquals(c.getString(R.string.ruanjian_banben) + "V2.1.0", text(page, R.id.tvAppVersion));
            assertEquals(c.getString(R.string.dianchi_bianma) + "DL-16S-100A", text(page, R.id.tvDianChiNumber));
            assertEquals("4", text(page, R.id.tvDianChiMaxNumber));
            assertEquals(List.of("3.301V", "3.302V", "3.303V", "3.304V"), items(page, R.id.gridView));
            assertEquals(List.of("25", "26"), items(page, R.id.gridViewTemper));
            // Register 58 = 0x0004 sets a single bit, so one alarm.
            assertEquals("1", text(page, R.id.tvAlarmMaxNumber));
            assertEquals(List.of(c.getString(R.string.alarm_dianya_guodi1)), alarms(page));
            // the force-start state read (0xD7) opens the countdown and goes on to the heating read (0xD8)
            Dialog shown = ShadowDialog.getLatestDialog();
            // The countdown dialog comes from the 0xD7 reading of 30 s.
            assertTrue(shown instanceof AreaCountDownWindow && shown.isShowing());
            // A frame starting D20300D80001 reads one register at 0xD8, built the same way as the
            // read frames in FrameProtocolTest.
            assertTrue(bms.received().stream().anyMatch(f -> f.startsWith("D20300D80001")));

            // The server's 0 for this serial has to be written to 0xE2 on the device before this
            // wait passes.
            BleBench.until(() -> bms.getRegister(0xE2) == 0);
            // The first unlock/status request carried the serial read from the device.
            assertEquals("SN2412110007", b.server.received("unlock/status").get(0).get("sn"));
            assertEquals(0, bms.getRegister(0xE2));

            // the device reports other cells and temperatures: the next poll shows them
            bms.setRegisters(0, 3150, 3160, 3170);
            // 30, 40 and 100 minus 40 give -10, 0 and 60 degrees.
            bms.setRegisters(32, 30, 40, 100);
            // Three cells and three sensors now; registers from 0x33 on keep their earlier values.
            bms.setRegisters(0x31, 3, 3);
            // Both grids must reach three items before their values are compared.
            BleBench.until(() -> items(page, R.id.gridView).size() == 3 && items(page, R.id.gridViewTemper).size() == 3);
            assertEquals(List.of("3.150V", "3.160V", "3.170V"), items(page, R.id.gridView));
            assertEquals(List.of("-10", "0", "60"), items(page, R.id.gridViewTemper));
            assertEquals("3", text(page, R.id.tvTemperMaxNumber));
            // The alarm register was not changed, so the same single alarm still shows.
            assertEquals(List.of(c.getString(R.string.alarm_dianya_guodi1)), alarms(page));
        } finally {
            b.close();
        }
    }
}
