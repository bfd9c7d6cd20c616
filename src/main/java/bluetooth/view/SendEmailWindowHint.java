/*
 * Input dialog for a mail address under a caller-given title. Confirm trims the entry and hands it
 * on if it is non-empty; cancel just closes.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Asks for the e-mail address the data file goes to; confirm with an address hands it on.
 */
public class SendEmailWindowHint extends Dialog {

    public interface PeriodListener {
        void refreshListener(String mail);
    }

    public SendEmailWindowHint(Context context, int theme, String title, PeriodListener listener) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_input);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        EditText edMail = findViewById(R.id.edDialogInput);
        edMail.setHint(R.string.ui_mail_hint);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            String mail = edMail.getText().toString().trim();
            // Only emptiness is checked, not the address format; an empty entry sets a field error
            // and keeps the dialog open.
            if (TextUtils.isEmpty(mail)) {
                edMail.setError(context.getString(R.string.ui_mail_hint));
                return;
            }
            dismiss();
            listener.refreshListener(mail);
        });
        // Cancel closes without any callback, so the listener only ever hears of an address.
        findViewById(R.id.btnDialogCancel).setOnClickListener(v -> dismiss());
    }
}
