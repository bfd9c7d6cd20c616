/*
 * Input dialog: the title and prefilled text are set at construction. Confirm dismisses and then
 * passes the field's text to refreshListener. Cancel dismisses and then calls cancelListener.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Text entry under a title, prefilled with the given text; confirm hands the entered text on.
 * With isShowTost only the confirm button is shown.
 */
public class AreaAddWindow extends Dialog {

    public interface PeriodListener {
        void refreshListener(String string);

        /**
         * Empty by default, so callers need to implement only refreshListener.
         */
        default void cancelListener() {
        }
    }

    public AreaAddWindow(Context context, int theme, String title, PeriodListener listener, String text,
                         boolean isShowTost) {
        super(context, theme);
        setContentView(R.layout.ui_dialog_input);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        EditText edText = findViewById(R.id.edDialogInput);
        edText.setText(text);
        View btnCancel = findViewById(R.id.btnDialogCancel);
        // With isShowTost true the cancel button is gone, leaving confirm as the only way out
        // besides back.
        btnCancel.setVisibility(isShowTost ? View.GONE : View.VISIBLE);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> {
            dismiss();
            // The text is passed as entered, including empty, and is not trimmed or checked here.
            listener.refreshListener(edText.getText().toString());
        });
        btnCancel.setOnClickListener(v -> {
            dismiss();
            listener.cancelListener();
        });
    }
}
