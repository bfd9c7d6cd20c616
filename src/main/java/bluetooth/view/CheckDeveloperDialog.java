/*
 * Password dialog. The caller sets the expected password with setOldPwd and a listener with
 * setOnClickListener. Confirm compares the raw entry and either shows an error in the message line
 * or closes and reports the entry; cancel closes and reports.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Asks for the developer password. With the expected password set, only a matching entry closes the
 * dialog and reaches onClick; a wrong one shows an error and keeps the dialog open.
 */
public class CheckDeveloperDialog extends Dialog {

    public interface onClickListener {
        void onClick(String pwd);

        default void onCancel() {
        }
    }

    /**
     * Null or empty means no check, so any entry, even an empty one, is accepted.
     */
    private String oldPwd;
    private onClickListener listener;

    public CheckDeveloperDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_input);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_developer_title);
        TextView tvContent = findViewById(R.id.tvDialogContent);
        EditText edPwd = findViewById(R.id.edDialogInput);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            String pwd = edPwd.getText().toString();
            // The comparison is exact, with no trimming and case counting, so with 1234 expected
            // an entry of 1234 followed by a space is refused.
            if (oldPwd != null && !oldPwd.isEmpty() && !oldPwd.equals(pwd)) {
                // The error replaces the message text and is not restored; a later correct entry
                // still closes the dialog.
                tvContent.setText(R.string.ui_pwd_error);
                return;
            }
            dismiss();
            // The listener is optional; without one, an accepted entry only closes the dialog.
            if (listener != null) {
                listener.onClick(pwd);
            }
        });
        findViewById(R.id.btnDialogCancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }
}
