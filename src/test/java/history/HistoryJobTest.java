/*
 * Runs the history job on a BleBench. Two history records are placed in the device model, and the
 * history screen is opened from the live-data page and waited on until both rows load. Row 1 is
 * then opened in the details screen. Finally the list is mailed, and the file the server received
 * is written back to disk and read as a spreadsheet cell by cell. Every wait goes through
 * BleBench.until, because these steps finish only after the looper or the server has run.
 */
package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import bluetooth.NEWBLE.HistoryActivity;
import bluetooth.NEWBLE.HistoryDetailsActivity;
import bluetooth.NEWBLE.LiveDataActivity;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Job: from the live-data page the device's history is read and listed, a record opens its details,
 * and the list is exported to a spreadsheet and sent by e-mail through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

    @Test
    public void twoRecordsListedDetailedExportedAndMailed() throws Exception {
        BleBench b = new BleBench("123456");
        try {
            // 2024-12-11 10:30:00 fault 12 raised / 10:31:00 fault 12 cleared
            b.bms.addHistory("180C0B0A1E00" + "1201" + "0214" + "7594" + "03E8" + "03" + "0CE4" + "01" + "0C80" + "02" + "41" + "01" + "3C" + "02" + "12");
            b.bms.addHistory("180C0B0A1F00" + "1200" + "0212" + "7530" + "03DE" + "01" + "0CE0" + "03" + "0C7A" + "04" + "40" + "02" + "3B" + "01" + "00");
            b.page().findViewById(R.id.tvHistory).performClick();
            // The history screen's start is looked for on the application's shadow rather than on
            // an activity's.
            BleBench.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());

            HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
            RecyclerView list = history.findViewById(R.id.recyclerView);
            // The list fills only after the records are read from the device, so the test waits
            // for two rows before asserting.
            BleBench.until(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(2, list.getAdapter().getItemCount());

            RecyclerView.Adapter adapter = list.getAdapter();
            // Creating and binding row 1 by hand gives a view for the second record without laying
            // out the RecyclerView.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
            adapter.bindViewHolder(row, 1);
            row.itemView.findViewById(R.id.llItem).performClick();
            Intent details = shadowOf(history).getNextStartedActivity();
            // The details screen receives the row index as the Position extra, 1 here; -1 is only
            // the default used when the extra is missing.
            assertEquals(1, details.getIntExtra("Position", -1));
            TextView text = Robolectric.buildActivity(HistoryDetailsActivity.class, details).setup().get().findViewById(R.id.tvHistoryDetails);
            // The expected time text omits the last digit of the seconds, so the match does not
            // depend on it.
            assertTrue(text.getText().toString().contains("2024-12-11 10:31:0"));

            history.findViewById(R.id.imgSendEmail).performClick();
            Dialog mail = ShadowDialog.getLatestDialog();
            ((EditText) mail.findViewById(R.id.edDialogInput)).setText("service@example.com");
            mail.findViewById(R.id.btnDialogConfirm).performClick();
            // Mailing goes through the server, so the test waits until the server has logged an
            // email request.
            BleBench.until(() -> !b.server.received("email").isEmpty());

            Map<String, String> email = b.server.received("email").get(0);
            assertEquals("service@example.com", email.get("toMail"));
            File xls = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sent.xls");
            // The attachment arrives as a string. Writing it back as ISO-8859-1, which maps bytes
            // 0 to 255 one to one, restores the original bytes so jxl can read the workbook from a
            // file.
            Files.write(xls.toPath(), email.get("file").getBytes(StandardCharsets.ISO_8859_1));
            Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
            // Three rows: row 0, then one row per record in the order the records were added.
            assertEquals(3, sheet.getRows());
            assertEquals("2024-12-11 10:30:0", sheet.getCell(0, 1).getContents());
            // Column 3 of the first record row must read 53.2, the value the app derives from that
            // record's fields.
            assertEquals("53.2", sheet.getCell(3, 1).getContents());
            assertEquals("2024-12-11 10:31:0", sheet.getCell(0, 2).getContents());
            assertEquals("0", sheet.getCell(2, 2).getContents());
        } finally {
            // close runs in finally, so the server stops and the property is cleared even when an
            // assertion fails.
            b.close();
        }
    }
}
