/*
 * Reuses the numbered-value grid adapter unchanged for temperature readings, numbered from 1.
 */
package bluetooth.adapter;

import android.content.Context;

import java.util.List;

/**
 * 温度列表：第 N 个温度传感器和它的温度（行与单体电压列表相同）
 */
public class TemperListAdapter extends DianChiNumberAdapter {

    public TemperListAdapter(Context context, List<?> dataList) {
        super(context, dataList);
    }
}
