/*
 * Notice dialog on the shared hint layout with a fixed title and the caller's text. The cancel
 * button is hidden, leaving confirm as the only button.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * One-button notice; confirm closes it and tells the listener.
 */
public class TostWindowHintDialog extends Dialog {

    public interface PeriodListener {
        void refreshListener();
    }

    public TostWindowHintDialog(Context context, int theme, PeriodListener listener, String content) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_hint_title);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(content);
        findViewById(R.id.btnDialogCancel).setVisibility(View.GONE);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            dismiss();
            // The listener has no null check. A back-key close, which Dialog allows by default,
            // never reaches it.
            listener.refreshListener();
        });
    }
}
