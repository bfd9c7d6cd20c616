package bluetooth.view.code;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Notice that the firmware upgrade is refused while the device has alarms or current flows.
 */
public class ProhibitOtaDailog extends Dialog {

    /**
     * Confirm only closes; nothing is reported back.
     */
    public ProhibitOtaDailog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_hint_title);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(R.string.ui_prohibit_ota_text);
        // The cancel button is hidden so the notice has one button.
        findViewById(R.id.btnDialogCancel).setVisibility(View.GONE);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> dismiss());
    }
}
