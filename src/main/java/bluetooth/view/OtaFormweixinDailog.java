package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Asks whether a firmware file shared in from another app is to be flashed over Bluetooth. It
 * shows itself when built (its caller never calls show). Confirm answers "2", cancel "1".
 */
public class OtaFormweixinDailog extends Dialog {

    public interface PeriodListener {
        void refreshListener(String str);
    }

    public OtaFormweixinDailog(Context context, PeriodListener listener) {
        // The theme is fixed here, not passed in by the caller.
        super(context, R.style.dialog_style);
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_firmware_title);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(R.string.ui_ota_file_text);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            dismiss();
            // Both buttons share one callback, and only the string tells them apart.
            listener.refreshListener("2");
        });
        findViewById(R.id.btnDialogCancel).setOnClickListener(v -> {
            dismiss();
            listener.refreshListener("1");
        });
        // Building it displays it, so calling show again would be redundant.
        show();
    }
}
