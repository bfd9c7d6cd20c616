/*
 * Supplies string options to a dropdown using the platform dropdown item layout; the list is held
 * by reference, not copied.
 */
package bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉选择（协议类型、通讯方式、电池类型）的选项
 */
public class SelectTypeAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mDataList;

    public SelectTypeAdapter(Context context, List<String> dataList) {
        mContext = context;
        mDataList = dataList;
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
        if (convertView == null) {
            // BaseAdapter's getDropDownView falls back to getView, so this one layout serves both
            // the closed field and the open list. Its root is a TextView, which the cast below
            // relies on.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(mDataList.get(position));
        return convertView;
    }
}
