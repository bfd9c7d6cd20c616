/*
 * Update notice on the shared hint layout. Caller text is used where given and string resources
 * otherwise, and the two buttons report fixed codes through one listener.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * New app version notice. Empty title or text fall back to the standard update wording.
 * Confirm answers "2", cancel "1".
 */
public class CheckappDailog extends Dialog {

    public interface PeriodListener {
        void refreshListener(String str);

        void cancelListener(String str);
    }

    public CheckappDailog(Context context, int theme, String title, PeriodListener listener, String content) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_hint);
        TextView tvTitle = findViewById(R.id.tvDialogTitle);
        TextView tvContent = findViewById(R.id.tvDialogContent);
        // TextUtils.isEmpty treats null and an empty string alike, so either falls back to the
        // resource.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText(R.string.ui_new_version_title);
        } else {
            tvTitle.setText(title);
        }
        if (TextUtils.isEmpty(content)) {
            tvContent.setText(R.string.ui_new_version_text);
        } else {
            tvContent.setText(content);
        }
        // Both buttons close the dialog before calling back, so the listener runs with the dialog
        // already gone.
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            dismiss();
            // The listener is used without a null check, so callers must supply one. A back-key
            // close reports neither code.
            listener.refreshListener("2");
        });
        findViewById(R.id.btnDialogCancel).setOnClickListener(v -> {
            dismiss();
            listener.cancelListener("1");
        });
    }
}
