/*
 * The same progress arc on a 270° dial that starts at 135°, leaving the bottom quarter open.
 */
package bluetooth.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 表盘进度条：270度表盘显示电量百分比（0~100）
 */
public class DialProgress extends CircleProgress {
    public DialProgress(Context context) {
        this(context, null);
    }

    public DialProgress(Context context, AttributeSet attrs) {
        // Example: a value of 50 sweeps 135° and ends straight up, at 270°.
        super(context, attrs, 135, 270);
    }
}
