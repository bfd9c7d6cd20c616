/*
 * Upgrade progress window on the loading layout; touches outside do not close it, but the back key
 * still can, since only outside-touch cancel is turned off.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;

import com.aliyun.iot.demo.R;

/**
 * Firmware upgrade progress window.
 */
public class AreaOTAProgressWindow extends Dialog {

    public AreaOTAProgressWindow(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
