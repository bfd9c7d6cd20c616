/*
 * Offers a firmware upgrade using the hint layout with a fixed firmware title. Both buttons
 * dismiss first and then call the listener, so both listener methods must be implemented and the
 * listener must not be null.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Offers a firmware upgrade described by the given message; confirm starts it.
 */
public class AreaDownloadFirmwareWindow extends Dialog {

    public interface PeriodListener {
        void refreshListener();

        void cancelListener();
    }

    public AreaDownloadFirmwareWindow(Context context, int theme, String content, PeriodListener listener) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_firmware_title);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(content);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            dismiss();
            listener.refreshListener();
        });
        findViewById(R.id.btnDialogCancel).setOnClickListener(v -> {
            dismiss();
            listener.cancelListener();
        });
    }
}
