/*
 * Binds the saved device records to rows that show name, address and a status icon chosen from
 * each record's state. Taps go to the single OnItemClick set through setOnItemClick: a row tap
 * reports the view and position, and a status-icon tap reports address, current state and
 * position, so the caller decides whether to connect or delete. Views are recycled through a
 * ViewHolder kept in the view tag. Each bind resets icon visibility, animation, alpha and click
 * listeners, so nothing from the previously shown record carries over.
 */
package bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.List;

/**
 * 已记录的蓝牙设备列表（连接方式页面）：行点击进入或连接，状态图标点击连接或删除。
 * 状态：0 未操作，1 连接中，2 已连接，3 已断开
 */
public class DeviceRecordListAdapter extends BaseAdapter {
    private Context mContext;
    private List<SearchResult> mDataList;
    private OnItemClick onItemClick;

    public DeviceRecordListAdapter(Context mContext, List<SearchResult> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is built only when a view is first inflated and is stored in its tag;
            // reused views take it from the tag in the else branch.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, null, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.mac = (TextView) convertView.findViewById(R.id.mac);
            holder.imgState = (ImageView) convertView.findViewById(R.id.imgState);
            holder.imgAwait = (ImageView) convertView.findViewById(R.id.imgAwait);
            holder.imgBLE = (ImageView) convertView.findViewById(R.id.imgBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchResult result = mDataList.get(position);
        holder.name.setText(result.getNameLong());
        holder.mac.setText(result.getAddress());

        // While connecting (state 1), the status icon is replaced by a spinner that turns once
        // every 2000 ms at constant speed, without end.
        if (result.getState() == 1) {
            holder.imgState.setVisibility(View.GONE);
            holder.imgAwait.setVisibility(View.VISIBLE);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(2000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            holder.imgAwait.startAnimation(rotateAnimation);
        } else {
            holder.imgState.setVisibility(View.VISIBLE);
            holder.imgAwait.setVisibility(View.GONE);
            // Clearing the animation matters because a recycled view that was spinning would
            // otherwise keep spinning after its new record has left state 1.
            holder.imgAwait.clearAnimation();
            // 已连接、已断开可删除；未操作可连接
            holder.imgState.setImageResource(result.getState() == 0 ? R.drawable.img_red_add : R.drawable.img_gray_subtract);
        }
        // 未连接的设备半透明显示
        holder.name.setAlpha(result.getState() == 2 ? 1f : 0.5f);
        // The TextView uses the 0–1 float alpha and the ImageView the 0–255 int scale, so 1f and
        // 255 are both opaque and 0.5f and 125 are both about half.
        holder.imgBLE.setAlpha(result.getState() == 2 ? 255 : 125);

        // Listeners are replaced on every bind because they capture position; a reused view would
        // otherwise report the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) onItemClick.setOnItemClick(v, position);
            }
        });
        // Address and state are read from the list when the icon is tapped, not at bind time, so
        // the callback gets the record's state as it is then.
        holder.imgState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null)
                    onItemClick.setOnItemStateClick(mDataList.get(position).getAddress(), mDataList.get(position).getState(), position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView mac;
        ImageView imgState;
        ImageView imgAwait;
        ImageView imgBLE;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void setOnItemClick(View view, int position);

        void setOnItemStateClick(String mac, int state, int position);
    }
}
