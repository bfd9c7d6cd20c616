/*
 * Titled list dialog whose rows are the given strings; the caller registers a PeriodListener with
 * setListener and receives the tapped row's index and text.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import java.util.List;

/**
 * Pick-one list under a title; a tap closes it and hands the position and item on.
 */
public class AddMenuWindowDialog extends Dialog {

    public interface PeriodListener {
        void refreshListener(int number, String strItem);
    }

    /**
     * Optional; while it is null, a tap only closes the dialog.
     */
    private PeriodListener listener;

    public AddMenuWindowDialog(Context context, int theme, List<String> list, String title) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_menu);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        ListView lvMenu = findViewById(R.id.lvDialogMenu);
        lvMenu.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list));
        lvMenu.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog closes before the callback runs, so a listener can open another dialog
            // without this one still showing.
            dismiss();
            if (listener != null) {
                // The adapter shows this same list, so position indexes it directly.
                listener.refreshListener(position, list.get(position));
            }
        });
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }
}
