/*
 * Countdown dialog. A Runnable on the main-thread Handler shows the remaining seconds, lowers the
 * count and reposts itself every second until the count reaches zero; confirm closes early. The
 * constructor only builds the view, and counting starts with setTime.
 */
package bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Force-start countdown: shows the seconds left, counts down once a second and closes at zero.
 */
public class AreaCountDownWindow extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView tvContent;
    private int time;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The check comes before the text is shown. With a start of 3 the text reads 3, 2, 1
            // and the dialog closes on the fourth run, about 3 s later; a start of 0 or less
            // closes at once.
            if (time <= 0) {
                dismiss();
                return;
            }
            tvContent.setText(getContext().getString(R.string.ui_countdown, time));
            time--;
            handler.postDelayed(this, 1000);
        }
    };

    public AreaCountDownWindow(Context context, int theme, int time) {
        super(context, theme);
        this.time = time;
        setContentView(R.layout.ui_dialog_hint);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.ui_force_start_title);
        tvContent = findViewById(R.id.tvDialogContent);
        findViewById(R.id.btnDialogCancel).setVisibility(View.GONE);
        findViewById(R.id.btnDialogConfirm).setOnClickListener(v -> dismiss());
        // Removing the pending tick on any close keeps it from reposting after the dialog is gone.
        // A caller that sets its own dismiss listener replaces this one.
        setOnDismissListener(d -> handler.removeCallbacks(tick));
    }

    /** Restarts the countdown from the given seconds. */
    public void setTime(int time) {
        this.time = time;
        // Cancelling first keeps two ticks from running at once, which would make the count fall
        // twice as fast.
        handler.removeCallbacks(tick);
        // The first tick runs at once on the calling thread and touches the view, so setTime
        // belongs on the main thread.
        tick.run();
    }
}
