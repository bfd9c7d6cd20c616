/*
 * Same layout and outside-touch rule as LoadingDialog, so the two look the same; this type is the
 * one used while an upgrade runs.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;

import com.aliyun.iot.demo.R;

/**
 * Waiting dialog shown while an upgrade runs.
 */
public class LoadingProgressDialog extends Dialog {

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
