/*
 * Wi-Fi firmware offer on the shared hint layout. The version and size go into the
 * ui_firmware_info text, and either button closes the dialog before calling its listener method.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Offers the Wi-Fi module firmware (version and size); confirm asks the device to upgrade.
 */
public class AreaWIFIFirmwareWindow extends Dialog {

    public interface PeriodListener {
        void refreshListener();

        void cancelListener();
    }

    public AreaWIFIFirmwareWindow(Context context, int theme, String versions, String size, PeriodListener listener) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_firmware_title);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(context.getString(R.string.ui_firmware_info, versions, size));
        // The listener is used unchecked, so one must be passed. Closing with the back key reaches
        // neither callback.
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            dismiss();
            listener.refreshListener();
        });
        findViewById(R.id.btnDialogCancel).setOnClickListener(v -> {
            dismiss();
            listener.cancelListener();
        });
    }
}
