/*
 * Binds Wi-Fi device records to list rows showing the nickname, the device name, an online or
 * offline label and icon taken from the status, and an add or subtract icon taken from whether the
 * device is grouped. Rows are recycled through a ViewHolder kept in the view's tag. A row tap, a
 * row long-press and a state-icon tap each pass the row position to the OnItemClick listener set
 * through setOnItemClick. That listener must be set before the user interacts with the list.
 */
package bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean;

import java.util.Comparator;
import java.util.List;

public class WIFIDeviceRecordListAdapter extends BaseAdapter implements Comparator<CKDeviceInfoBean> {
    private Context mContext;
    /**
     * Kept by reference, so the caller's later edits appear once the adapter is notified.
     */
    private List<CKDeviceInfoBean> mDataList;
    private OnItemClick onItemClick;


    public WIFIDeviceRecordListAdapter(Context mContext, List<CKDeviceInfoBean> mDataList) {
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
        // The position is the id, so ids shift whenever the list order changes.
        return position;
    }

    @Override
    public int compare(CKDeviceInfoBean lhs, CKDeviceInfoBean rhs) {
        return mDataList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) { //第一次加载下面
            // Inflated without a parent. The holder keeps the child views so recycled rows skip
            // findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wifi_device_rdcord_list_item, null, false);

            holder = new ViewHolder();

            holder.llWIFI = (LinearLayout) convertView.findViewById(R.id.llWIFI);
            holder.imgWIFI = (ImageView) convertView.findViewById(R.id.imgWIFI);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            holder.tvID = (TextView) convertView.findViewById(R.id.tvID);
            holder.imgState = (ImageView) convertView.findViewById(R.id.imgState);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only status 1 gets the red Wi-Fi icon and the zai_xian string in green. Every other
        // value, including 0, gets the black icon and li_xian in red.
        if (mDataList.get(position).getStatus() == 1) {
            holder.imgWIFI.setImageResource(R.drawable.img_wifi_red);
            holder.tvState.setText(mContext.getString(R.string.zai_xian));
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.green_24B21D));
        } else {
            holder.imgWIFI.setImageResource(R.drawable.img_wifi_black);
            holder.tvState.setText(mContext.getString(R.string.li_xian));
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        // Both branches set the icon, so a recycled row never keeps the icon of the device it
        // showed before.
        if (mDataList.get(position).isSetGrouping()) {
            holder.imgState.setImageResource(R.drawable.img_gray_subtract);
        } else {
            holder.imgState.setImageResource(R.drawable.img_red_add);
        }

        holder.tvName.setText(mDataList.get(position).getNickName());
        // The device name is shown after a fixed "DeviceName: " prefix, while the nickname fills
        // the title.
        holder.tvID.setText("DeviceName: " + mDataList.get(position).getDeviceName());

        // Listeners are rebuilt on each bind so the captured position belongs to the row's current
        // item.
        holder.llWIFI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.setOnItemClick(position);
            }
        });

        holder.imgState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the position is passed; the receiver looks up the record in its own list.
                onItemClick.setOnItemStateClick(position);
            }
        });

        holder.llWIFI.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onItemClick.setOnItemLongClick(position);
                // Returning true consumes the long-press, so the row's click listener does not
                // also fire for it.
                return true;
            }
        });

        return convertView;
    }




    /**
     * Caches the row's child views between binds of a recycled row.
     */
    private static class ViewHolder {
        LinearLayout llWIFI;
        ImageView imgWIFI;
        TextView tvName;
        TextView tvState;
        TextView tvID;
        ImageView imgState;

    }


    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * All three callbacks receive the adapter position, and any of them can be invoked as soon as
     * a row is shown.
     */
    public interface OnItemClick {
        void setOnItemClick(int position);

        void setOnItemStateClick(int position);

        void setOnItemLongClick(int position);
    }

}
