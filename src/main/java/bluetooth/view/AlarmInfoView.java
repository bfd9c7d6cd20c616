/*
 * Horizontal row holding one TextView in the error colour; setAlarmInfo replaces its text.
 */
package bluetooth.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * One row of the alarm list: the alarm's description.
 */
public class AlarmInfoView extends LinearLayout {
    private final TextView tvAlarm;

    public AlarmInfoView(Context context) {
        super(context);
        // The text view is built in code and added with default layout parameters, so no layout
        // file is involved.
        tvAlarm = new TextView(context);
        tvAlarm.setTextColor(context.getResources().getColor(R.color.ui_error));
        addView(tvAlarm);
    }

    public void setAlarmInfo(String alarmInfo) {
        tvAlarm.setText(alarmInfo);
    }
}
