/*
 * Two-way choice dialog reusing the hint layout. Its buttons are relabelled for server and e-mail,
 * and each closes the dialog before calling its listener method.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Chooses where the history goes: to the server or by e-mail.
 */
public class ServerOrEmailWindowHint extends Dialog {

    public interface PeriodListener {
        void sendServier();

        void sendEmail();
    }

    public ServerOrEmailWindowHint(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_send_title);
        // The layout's cancel button becomes the server choice and confirm the e-mail choice;
        // swapping these ids swaps the actions.
        Button btnServer = findViewById(R.id.btnDialogCancel);
        Button btnEmail = findViewById(R.id.btnDialogConfirm);
        btnServer.setText(R.string.ui_send_server);
        btnEmail.setText(R.string.ui_send_email);
        // listener is not null-checked and must be supplied.
        btnServer.setOnClickListener(v -> {
            dismiss();
            listener.sendServier();
        });
        btnEmail.setOnClickListener(v -> {
            dismiss();
            listener.sendEmail();
        });
    }
}
