/*
 * Two-button consent dialog on the shared hint layout with caller-chosen button labels. Each
 * button closes the dialog and reports its own label, so one listener can tell the two answers
 * apart.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Policy/permission consent: title, text, and the caller's cancel and confirm labels. Each button
 * closes the dialog and hands its label to the listener.
 */
public class AreaAddWindowPermission extends Dialog {

    public interface PeriodListener {
        void refreshListener(String confirm);

        void cancelListener(String cancel);
    }

    public AreaAddWindowPermission(Context context, int theme, String title, PeriodListener listener, String content,
                                   boolean isShowTost, String cancelText, String confirmText) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(content);
        Button btnCancel = findViewById(R.id.btnDialogCancel);
        Button btnConfirm = findViewById(R.id.btnDialogConfirm);
        btnCancel.setText(cancelText);
        btnConfirm.setText(confirmText);
        // With isShowTost the cancel button is gone and only confirm can answer. The back key,
        // which a Dialog allows by default, closes it without any callback.
        btnCancel.setVisibility(isShowTost ? View.GONE : View.VISIBLE);
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            // listener is used without a null check, so the caller must always supply one.
            listener.refreshListener(confirmText);
        });
        btnCancel.setOnClickListener(v -> {
            dismiss();
            listener.cancelListener(cancelText);
        });
    }
}
