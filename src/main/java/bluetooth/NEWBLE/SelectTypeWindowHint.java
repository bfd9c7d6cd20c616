package bluetooth.NEWBLE;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Asks to confirm a connection-type change, or tells of a limit. cancelable lets Back or a touch
 * outside close it, which counts as cancel.
 */
public class SelectTypeWindowHint extends Dialog {

    public interface PeriodListener {
        void confirmListener();

        void cancelListener();
    }

    public SelectTypeWindowHint(Context context, int theme, PeriodListener listener, String content, boolean cancelable) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_hint_title);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(content);
        setCancelable(cancelable);
        // dismiss(), unlike cancel(), does not fire the cancel listener, so a confirm never also
        // reports cancel.
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            dismiss();
            listener.confirmListener();
        });
        // cancel() closes the dialog and fires the cancel listener below, the same path that Back
        // and an outside touch take.
        findViewById(R.id.btnDialogCancel).setOnClickListener(v -> cancel());
        setOnCancelListener(d -> listener.cancelListener());
    }
}
