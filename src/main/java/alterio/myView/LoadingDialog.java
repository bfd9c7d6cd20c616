/*
 * Waiting dialog on the loading layout; an outside touch leaves it open, while back still cancels
 * it.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;

import com.aliyun.iot.demo.R;

/**
 * Plain waiting dialog.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
