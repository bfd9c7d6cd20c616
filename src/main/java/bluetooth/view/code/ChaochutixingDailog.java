package bluetooth.view.code;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Notice that too many upgrade attempts were made; the text says how long to wait.
 */
public class ChaochutixingDailog extends Dialog {

    /**
     * content is shown exactly as the caller gives it. Confirm only closes; nothing is reported
     * back.
     */
    public ChaochutixingDailog(Context context, String content) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_hint_title);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(content);
        // The cancel button is hidden so the notice has one button.
        findViewById(R.id.btnDialogCancel).setVisibility(View.GONE);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> dismiss());
    }
}
