/*
 * Shows numbered values in grid cells, where cell N holds the Nth value. The adapter keeps its own
 * copy of the data; setDataList swaps in a new copy and refreshes the view.
 */
package bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单体电池电压列表：第 N 串和它的电压
 */
public class DianChiNumberAdapter extends BaseAdapter {
    private final Context mContext;
    private List<Object> mDataList;

    public DianChiNumberAdapter(Context context, List<?> dataList) {
        mContext = context;
        // Because of the copy, later changes to the caller's list do not appear until setDataList
        // is called. A null list throws here.
        mDataList = new ArrayList<Object>(dataList);
    }

    public void setDataList(List<?> dataList) {
        mDataList = new ArrayList<Object>(dataList);
        notifyDataSetChanged();
    }

    public List<Object> getmDataList() {
        // Returns the internal copy itself; changes made through it show only after
        // notifyDataSetChanged.
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Numbering is 1-based, so position 0 shows "1". A null value shows as the text "null".
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_value_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvGridNumber)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.tvGridValue)).setText(String.valueOf(mDataList.get(position)));
        return convertView;
    }
}
