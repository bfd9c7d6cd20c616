/*
 * Checks three decoding rules of the dashboard on the BLE bench. The first is how many cells
 * register 0x31 shows and where cells past 32 are read. The second is which alarm texts the set
 * bits of registers 58 to 61 yield. The third is the current correction for one pair of settings
 * under a German default locale. It reuses LiveDataJobTest's static view readers.
 */
package live;

import static live.LiveDataJobTest.alarms;
import static live.LiveDataJobTest.items;
import static live.LiveDataJobTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import history.BleBench;

/** The rules the dashboard reads the run registers by: cell count, alarm bits, the shunt's current correction. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataRulesTest {

    /** Register 0x31 decides how many cells show; past 32 the rest come from registers 0x47 on. */
    @Test
    public void cellCount() throws Exception {
        BleBench b = new BleBench("654321");
        try {
            // Cells 1 to 32 come from registers 0 to 31, each 3200 + index, so cell 32 reads
            // 3.231V.
            for (int i = 0; i < 32; i++) b.bms.setRegister(i, 3200 + i);
            // Cells 33 and 34 sit at 0x47 and 0x48, not right after register 31.
            b.bms.setRegisters(0x47, 3432, 3433);
            b.bms.setRegister(0x31, 34);
            View page = b.page();
            // Waits for the last cell's value, not just the count, so the extended registers have
            // been read.
            BleBench.until(() -> items(page, R.id.gridView).size() == 34 && items(page, R.id.gridView).get(33).equals("3.433V"));
            List<String> cells = items(page, R.id.gridView);
            assertEquals("34", text(page, R.id.tvDianChiMaxNumber));
            assertEquals("3.200V", cells.get(0));
            assertEquals("3.231V", cells.get(31));
            assertEquals("3.432V", cells.get(32));
            assertEquals("3.433V", cells.get(33));

            // Lowering the count shrinks the grid to the first two cells.
            b.bms.setRegister(0x31, 2);
            BleBench.until(() -> items(page, R.id.gridView).size() == 2);
            assertEquals(List.of("3.200V", "3.201V"), items(page, R.id.gridView));
            assertEquals("2", text(page, R.id.tvDianChiMaxNumber));
        } finally {
            b.close();
        }
    }

    /** Bit n of alarm register 58..61 names alarm n of its group; bits without an alarm add none. */
    @Test
    public void alarmBits() throws Exception {
        BleBench b = new BleBench("654321");
        try {
            Context c = RuntimeEnvironment.getApplication();
            // Eight bits are set across the four words (2 + 2 + 1 + 3), but six alarms are
            // expected, so two of the set bits name no alarm.
            b.bms.setRegisters(58, 0x8001, 0x1800, 0x0100, 0x1280);
            View page = b.page();
            // The count reaching 6 shows that the alarm words have been read.
            BleBench.until(() -> text(page, R.id.tvAlarmMaxNumber).equals("6"));
            assertEquals(List.of(c.getString(R.string.alarm_dianya_guogao1), c.getString(R.string.alarm_fangwen_guodi2),
                    c.getString(R.string.alarm_wencha_guoda2), c.getString(R.string.alarm_afe_xinpian),
                    "Reserved", c.getString(R.string.alarm_jiunhengtiaojianbumanzu)), alarms(page));

            // With all words zero, the count drops to 0 and the panel empties.
            b.bms.setRegisters(58, 0, 0, 0, 0);
            BleBench.until(() -> text(page, R.id.tvAlarmMaxNumber).equals("0"));
            assertEquals(List.of(), alarms(page));
        } finally {
            b.close();
        }
    }

    /** Settings 0x8C/0x8E at 3.71 V and 2.71 V mark a shunt whose current is read 3.472 times over, in any language. */
    @Test
    public void shuntCurrentCorrectionWhateverTheLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, but the expected text keeps a dot, so
        // the formatting must not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        BleBench b = new BleBench("654321");
        try {
            b.bms.setRegister(0x8C, 3710);
            b.bms.setRegister(0x8E, 2710);
            // LiveDataJobTest reads 30050 as 5.0 A, so 30100 is 10.0 A; 10.0 × 3.472 = 34.72,
            // shown as 34.7A.
            b.bms.setRegister(0x29, 30100);
            // Read from the connect screen's view through the Fusion module's id, not from the
            // page used elsewhere.
            TextView current = b.cta.findViewById(com.inuker.bluetooth.Fusion.R.id.tvDLValue);
            BleBench.until(() -> "34.7A".equals(current.getText().toString()));
            assertEquals("34.7A", current.getText().toString());
        } finally {
            b.close();
            // Restores the saved locale after close, so later tests keep the default they started
            // with.
            Locale.setDefault(locale);
        }
    }
}
