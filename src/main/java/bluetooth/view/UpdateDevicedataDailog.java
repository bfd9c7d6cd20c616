/*
 * Shows the upload question in the shared hint layout with a fixed title and text, and passes the
 * user's answer to the listener given to the constructor.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Asks whether the device's running data may be uploaded. Confirm answers "2", cancel "1".
 */
public class UpdateDevicedataDailog extends Dialog {

    public interface PeriodListener {
        void refreshListener(String string);
    }

    public UpdateDevicedataDailog(Context context, PeriodListener listener) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_hint_title);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(R.string.ui_update_data_text);
        // Touches outside the dialog do not close it, but a back press still cancels it without
        // calling the listener.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            // The dialog closes before the listener runs, for both buttons.
            dismiss();
            listener.refreshListener("2");
        });
        findViewById(R.id.btnDialogCancel).setOnClickListener(v -> {
            dismiss();
            listener.refreshListener("1");
        });
    }
}
