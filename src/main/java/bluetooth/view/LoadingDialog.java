package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Waiting dialog with one line of status text. showAndTime closes it by itself after the given
 * seconds unless dismissAndTime closes it first; showAndMsgAutoDismiss closes after a short notice.
 */
public class LoadingDialog extends Dialog {
    private static final long AUTO_DISMISS_MS = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = this::dismiss;
    private final TextView tvContent;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_loading);
        tvContent = findViewById(R.id.tvDialogContent);
        // Touches outside do not close it. The back key still can, because cancelable is left as
        // set.
        setCanceledOnTouchOutside(false);
    }

    public void showAndMsg(String msg) {
        tvContent.setText(msg);
        show();
    }

    public void showAndMsgAutoDismiss(String msg) {
        showAndMsg(msg);
        // A timer still pending from an earlier call is cleared, so it cannot close this message
        // before its 1500 ms.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, AUTO_DISMISS_MS);
    }

    /** Shows the dialog and closes it after the given seconds unless dismissAndTime comes first. */
    public void showAndTime(int seconds) {
        tvContent.setText(R.string.ui_loading);
        show();
        handler.removeCallbacks(dismissRunnable);
        // The multiplication is done in long; 30 gives 30000 ms. Zero or less closes it as soon as
        // the main thread is free.
        handler.postDelayed(dismissRunnable, seconds * 1000L);
    }

    public void dismissAndTime() {
        // Cancelling the timer stops it from closing a later show early.
        handler.removeCallbacks(dismissRunnable);
        dismiss();
    }

    /**
     * Only the text changes; a pending timer still runs.
     */
    public void updateStatusText(String text) {
        tvContent.setText(text);
    }
}
