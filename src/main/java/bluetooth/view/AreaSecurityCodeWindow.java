/*
 * Input dialog for a security code. The hint text is shown as the message and reused as the error.
 * Confirm passes the trimmed entry on; cancel closes and reports.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Asks for the firmware security code; confirm with a code hands it on.
 */
public class AreaSecurityCodeWindow extends Dialog {

    public interface PeriodListener {
        void refreshListener(String code);

        void cancelListener();
    }

    public AreaSecurityCodeWindow(Context context, int theme, PeriodListener listener, String hint) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_input);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_security_code_title);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(hint);
        EditText edCode = findViewById(R.id.edDialogInput);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            // Trimming first means an entry of only spaces counts as empty.
            String code = edCode.getText().toString().trim();
            // An empty entry marks the field with the hint as its error and leaves the dialog
            // open; nothing reaches the listener.
            if (TextUtils.isEmpty(code)) {
                edCode.setError(hint);
                return;
            }
            dismiss();
            // The code is handed on with no check beyond being non-empty.
            listener.refreshListener(code);
        });
        findViewById(R.id.btnDialogCancel).setOnClickListener(v -> {
            dismiss();
            listener.cancelListener();
        });
    }
}
