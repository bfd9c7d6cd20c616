package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Device menu: 0 rename, 1 share, 2 manage, 3 remove. A device shared to this account (owned
 * not 1) offers only remove. A tap closes the menu and hands the item's number on.
 */
public class SelectMenuWindowDialog extends Dialog {

    public interface PeriodListener {
        void refreshListener(int number);
    }

    public SelectMenuWindowDialog(Context context, int theme, int owned, PeriodListener listener) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_menu);
        int[] labels = {R.string.ui_menu_rename, R.string.ui_menu_share, R.string.ui_menu_manage, R.string.ui_menu_remove};
        List<Integer> numbers = new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            // A device that is not owned (owned is not 1) keeps only remove, index 3; owners get
            // all four items.
            if (owned == 1 || i == 3) {
                // numbers keeps the menu index of each row, so a tap on row 0 of a shared device
                // still reports 3.
                numbers.add(i);
                items.add(context.getString(labels[i]));
            }
        }
        ListView lvMenu = findViewById(R.id.lvDialogMenu);
        lvMenu.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        lvMenu.setOnItemClickListener((parent, view, position, id) -> {
            // Closed before the listener runs.
            dismiss();
            listener.refreshListener(numbers.get(position));
        });
    }
}
