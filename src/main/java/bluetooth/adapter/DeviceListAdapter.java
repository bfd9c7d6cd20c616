/*
 * Binds a list of Bluetooth scan results to list rows, each showing the device's long name and an
 * icon chosen from its connection state, with a spinning wait icon while a connection is pending.
 * Rows are recycled: the first bind inflates the layout and stores a ViewHolder in the row's tag,
 * and later binds reuse it. Tapping a row calls onItemSelectClick on the hosting
 * MainBLEListActivity. Tapping the state icon passes address, state and position to the listener
 * given through setOnItemClick. The adapter also serves as a comparator that orders results by
 * signal strength, strongest first.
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

import bluetooth.NEWBLE.MainBLEListActivity;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.Comparator;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter implements Comparator<SearchResult> {
    private Context mContext;
    /**
     * Kept by reference from the constructor, so changes the caller makes to this list show up
     * after the caller notifies the adapter.
     */
    private List<SearchResult> mDataList;
    private OnItemClick onItemClick;



    public DeviceListAdapter(Context mContext, List<SearchResult> mDataList) {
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
        // The position doubles as the id, so ids follow list order and shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public int compare(SearchResult lhs, SearchResult rhs) {
        // Reversed subtraction gives descending RSSI: lhs -40 and rhs -70 return -70 - (-40) =
        // -30, so the stronger lhs sorts first.
        return rhs.rssi - lhs.rssi;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) { //第一次加载下面
            // Inflated without a parent. The holder caches the looked-up views so recycled rows
            // skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, null, false);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.imgState = (ImageView) convertView.findViewById(R.id.imgState);
            holder.imgAwait = (ImageView) convertView.findViewById(R.id.imgAwait);
            holder.mac = (TextView) convertView.findViewById(R.id.mac);
            holder.imgBLE = (ImageView) convertView.findViewById(R.id.imgBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchResult result = (SearchResult) getItem(position); //类型转换而已

        holder.name.setText(result.getNameLong());

        // A new animation is built on every bind, though only states 1 and 4 start it: one linear
        // full turn about the icon's centre every 2000 ms, repeating forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);


        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(2000);//设置动画持续周期 每隔两秒 转一圈
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotateAnimation.setStartOffset(10);//执行前的等待时间

        // State picks which icon shows and how dim the row is. Because views are recycled, every
        // handled state sets both icons' visibility. States 0, 1 and 4 set both alpha values,
        // while 2 and 3 set the dimmed or full alpha only for recorded devices. Values outside 0
        // to 4 leave the recycled row as it was.
        switch (mDataList.get(position).getState()) {
            case 0: //停止
                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgAwait.setVisibility(View.GONE);
                // Stops any spin still running from the state this recycled view showed before.
                holder.imgAwait.clearAnimation();
                holder.imgState.setImageResource(R.drawable.img_red_add);

                holder.name.setAlpha(1f);
                holder.imgBLE.setAlpha(255);
                break;
            case 1: //等待状态 待连接
                holder.imgState.setVisibility(View.GONE);
                holder.imgAwait.setVisibility(View.VISIBLE);
                holder.imgAwait.startAnimation(rotateAnimation);
                holder.name.setAlpha(1f);
                holder.imgBLE.setAlpha(255);
                break;
            // Connected: a recorded device is drawn at full opacity, and every connected device
            // shows the gray subtract icon.
            case 2: //已连接

                if(mDataList.get(position).isRecord())
                {
                    holder.name.setAlpha(1f);
                    holder.imgBLE.setAlpha(255);
                }


                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgAwait.setVisibility(View.GONE);
                holder.imgAwait.clearAnimation();

                holder.imgState.setImageResource(R.drawable.img_gray_subtract);
                break;
            // Failed: a recorded device is drawn dimmed with the subtract icon, and any other
            // device gets the red add icon.
            case 3: //连接失败
                if(mDataList.get(position).isRecord())
                {
                    holder.imgState.setImageResource(R.drawable.img_gray_subtract);
                    holder.name.setAlpha(0.5f);
                    holder.imgBLE.setAlpha(125);//255完全显示，0完全透明
                }else{
                    holder.imgState.setImageResource(R.drawable.img_red_add);
                }


                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgAwait.setVisibility(View.GONE);
                holder.imgAwait.clearAnimation();



                break;

            case 4: //连接中

                holder.imgState.setVisibility(View.GONE);
                holder.imgAwait.setVisibility(View.VISIBLE);
                holder.imgAwait.startAnimation(rotateAnimation);
                holder.name.setAlpha(0.5f);
                holder.imgBLE.setAlpha(125);

                break;
        }


        // Listeners are rebuilt on each bind so the captured position matches the row's current
        // data. The cast requires mContext to be a MainBLEListActivity; any other context throws
        // ClassCastException on tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainBLEListActivity) mContext).onItemSelectClick(mDataList.get(position));
            }
        });

        holder.imgState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Address and state are read when the tap happens, not at bind time. onItemClick
                // must already be set, or the tap throws NullPointerException.
                onItemClick.setOnItemStateClick(mDataList.get(position).getAddress(), mDataList.get(position).getState(), position);
            }
        });


        return convertView;
    }


    /**
     * Holds the row's child views so a recycled row is rebound without looking them up again.
     */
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

    /**
     * Receives the state-icon taps; the state passed is the same 0 to 4 value that chose the icon.
     */
    public interface OnItemClick {
        void setOnItemStateClick(String MAC, int state, int position);
    }

}
