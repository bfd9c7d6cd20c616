/*
 * General hint dialog built on the shared hint layout. The constructors fix the title, message,
 * listener and whether cancel shows. The setters can later swap the message, the listener or the
 * confirm label. Both buttons close the dialog first and then call the listener if one is set.
 */
package bluetooth.view;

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

        /**
         * Empty by default, so an implementer that only cares about confirm need not write it.
         */
        default void cancelListener() {
        }
    }

    private PeriodListener listener;
    private final TextView tvContent;
    private final Button btnConfirm;

    public AreaAddWindowHint(Context context, int theme) {
        // Empty title and content with no listener: the title row is hidden and the buttons only
        // close the dialog until setListener is called.
        this(context, theme, "", null, "", false);
    }

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content) {
        this(context, theme, title, listener, content, false);
    }

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content,
                             boolean isShowTost) {
        super(context, theme);
        this.listener = listener;
        setContentView(R.layout.ui_dialog_hint);
        TextView tvTitle = findViewById(R.id.tvDialogTitle);
        tvTitle.setText(title);
        // The title row is collapsed when the title is null or empty, so a blank title leaves no
        // gap.
        tvTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        tvContent = findViewById(R.id.tvDialogContent);
        tvContent.setText(content);
        btnConfirm = findViewById(R.id.btnDialogConfirm);
        Button btnCancel = findViewById(R.id.btnDialogCancel);
        btnCancel.setVisibility(isShowTost ? View.GONE : View.VISIBLE);
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            // The field is read at click time, so a listener set through setListener after
            // construction is the one called.
            if (this.listener != null) {
                // The text is read from the view, so it reflects the latest updateContent call
                // rather than the constructor's content.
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

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    public void setConfirmName(String name) {
        btnConfirm.setText(name);
    }
}
