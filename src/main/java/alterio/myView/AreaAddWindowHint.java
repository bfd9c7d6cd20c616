/*
 * Hint dialog whose message, button texts, cancel visibility and listener can all change after
 * construction. The listener is null-checked on each click, so it may be null or supplied later
 * through setListener. Confirm passes the text currently in tvContent, not the text given at
 * construction.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * System hint: title, message, cancel and confirm. Confirm hands the shown message to
 * refreshListener; with isShowTost only the confirm button is shown.
 */
public class AreaAddWindowHint extends Dialog {

    public interface PeriodListener {
        void refreshListener(String string);

        default void cancelListener() {
        }
    }

    private PeriodListener listener;
    private final TextView tvContent;
    private final Button btnCancel;
    private final Button btnConfirm;

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content) {
        // The shorter constructor keeps both buttons visible.
        this(context, theme, title, listener, content, false);
    }

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content,
                             boolean isShowTost) {
        super(context, theme);
        this.listener = listener;
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        tvContent = findViewById(R.id.tvDialogContent);
        tvContent.setText(content);
        btnCancel = findViewById(R.id.btnDialogCancel);
        btnConfirm = findViewById(R.id.btnDialogConfirm);
        // Called after btnCancel is assigned, since setShowTost uses it.
        setShowTost(isShowTost);
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            // The listener is read at click time, so a setListener call after the dialog is shown
            // still takes effect.
            if (this.listener != null) {
                // Passes the current content: after updateContent("Done"), confirm hands "Done"
                // on.
                this.listener.refreshListener(tvContent.getText().toString());
            }
        });
        btnCancel.setOnClickListener(v -> {
            dismiss();
            if (this.listener != null) {
                this.listener.cancelListener();
            }
        });
    }

    public void updateContent(String content) {
        tvContent.setText(content);
    }

    /** true: a notice with only the confirm button. */
    public void setShowTost(boolean isShowTost) {
        // Can be called again later to bring the cancel button back.
        btnCancel.setVisibility(isShowTost ? View.GONE : View.VISIBLE);
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    public void setCancelText(String text) {
        btnCancel.setText(text);
    }

    public void setConfirmText(String text) {
        btnConfirm.setText(text);
    }
}
