/*
 * Shows history records in a RecyclerView, one row per HistoryInfo with its formatted ID, a
 * timestamp and a 1-based row number. The timestamp is first rebuilt with zero-padded fields so it
 * can be checked against the yyyy-MM-dd HH:mm:ss pattern. The row then shows the unpadded fields
 * or a fixed fallback. Row taps go to the listener set through setOnItemClick, which must be set
 * before the first tap.
 */
package bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.demo.R;
import com.smart.datalibrary.data.HistoryInfo;
import com.smart.datalibrary.data.http.HttpHelper;

import java.util.ArrayList;

import util.Utils;

import static java.lang.String.format;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.SlideViewHolder> {
    private Context mContext;
    /**
     * Kept by reference, so the caller's later changes to the list appear after a notify call.
     */
    private ArrayList<HistoryInfo> mList;
    private OnItemClick onItemClick;

    public HistoryAdapter(Context mContext, ArrayList<HistoryInfo> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
        return new SlideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlideViewHolder holder, final int position) {
        holder.tvID.setText(Utils.getHistoryID(mList.get(position).getHistoryID()));
        // Month through seconds are parsed as int and padded to two digits, for example month "3"
        // becomes "03" and minutes "5" becomes "05". A field that is not numeric throws
        // NumberFormatException here, before the validity check.
        String dateTime = mList.get(position).getYears() + "-" + format("%02d", Integer.parseInt(mList.get(position).getMonth())) + "-" + format("%02d", Integer.parseInt(mList.get(position).getDay())) + " " + format("%02d", Integer.parseInt(mList.get(position).getHours())) + ":" + format("%02d", Integer.parseInt(mList.get(position).getMinutes())) + ":" + format("%02d", Integer.parseInt(mList.get(position).getSeconds()));

        // Fall back to a default time when the record's date is not valid
        if (HttpHelper.isLegalDate(dateTime.length(), dateTime, "yyyy-MM-dd HH:mm:ss")) {
            // A valid record is displayed with its raw, unpadded fields and two spaces before the
            // time, so month "3" stays "3".
            holder.tvTime.setText(mList.get(position).getYears() + "-" + mList.get(position).getMonth() + "-" + mList.get(position).getDay() + "  " + mList.get(position).getHours() + ":" + mList.get(position).getMinutes() + ":" + mList.get(position).getSeconds());
        } else {
            holder.tvTime.setText("2000-1-1 00:00:00");
        }


        // Adds 1 to the zero-based position so rows are numbered from 1.
        holder.tvNumber.setText(position + 1 + "");
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time. onItemClick must be non-null here.
                onItemClick.setOnItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class SlideViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llItem;
        private TextView tvID;
        private TextView tvTime;
        private TextView tvNumber;

        private SlideViewHolder(View itemView) {
            super(itemView);
            llItem = (LinearLayout) itemView.findViewById(R.id.llItem);
            tvID = (TextView) itemView.findViewById(R.id.tvID);
            // This id comes from the com.inuker.bluetooth.Fusion R class, while the other views
            // use the app's own R.
            tvTime = (TextView) itemView.findViewById(com.inuker.bluetooth.Fusion.R.id.tvTime);
            tvNumber = (TextView) itemView.findViewById(R.id.tvNumber);
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void setOnItemClick(View view, int position);
    }
}
