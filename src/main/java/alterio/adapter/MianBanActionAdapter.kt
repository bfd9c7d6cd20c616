/*
 * Shows one row per KeyPadActionInfo using item_action. Each row is either unbound, showing only
 * the bind entry, or bound, showing the scene's icon and name, a run area and a delete button.
 * This adapter handles no clicks itself: each of the three clickable areas passes the view and the
 * holder's current adapter position to OnItemClickListener. That listener is lateinit, so the
 * owner must assign it before any click.
 */
package alterio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aliyun.iot.demo.R

import alterio.data.KeyPadActionInfo

class MianBanActionAdapter(deviceList: ArrayList<KeyPadActionInfo>, mContext: Context) : RecyclerView.Adapter<MianBanActionAdapter.ViewHolder>() {
    lateinit var mContext: Context
    /**
     * Replaced in init by the list passed to the constructor, so the adapter reads the caller's
     * own list object and follows its changes once the caller notifies the adapter.
     */
    var deviceList = ArrayList<KeyPadActionInfo>()
    lateinit var onItemClickListener: OnItemClickListener
    private var strPackageName: String = ""
    var iType = 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = deviceList[position].strName
        // An empty bindScenceID marks a row as unbound. Visibility is set in both branches because
        // a recycled holder keeps whatever the previous row set.
        if (deviceList[position].bindScenceID.isEmpty()) {
            holder.imgDelete.visibility = View.GONE
            holder.llAction.visibility = View.GONE
            holder.llGoBind.visibility = View.VISIBLE
        } else {
            holder.imgDelete.visibility = View.VISIBLE
            holder.llAction.visibility = View.VISIBLE
            holder.llGoBind.visibility = View.GONE
            val bindScenceIcon = deviceList[position].bindScenceIcon
            // getIdentifier returns 0 when this package has no drawable of that name, so an icon
            // name with no matching resource falls back to img_zixi.
            val identifier = mContext.getResources().getIdentifier(bindScenceIcon, "drawable", strPackageName)
            if (identifier != 0) {
                holder.imgIcon.setImageResource(identifier)
            } else {
                holder.imgIcon.setImageResource(R.drawable.img_zixi)
            }
            holder.tvAction.text = deviceList[position].bindScenceName
        }
        // adapterPosition is read when the click happens, not captured from position, so the
        // listener gets the row's current index. It is NO_POSITION (-1) if the row has been
        // removed.
        holder.llAction.setOnClickListener {
            onItemClickListener.onItemClickByRun(it, holder.adapterPosition)
        }
        holder.imgDelete.setOnClickListener {
            onItemClickListener.onItemClickByUnBind(it, holder.adapterPosition)
        }
        holder.llGoBind.setOnClickListener {
            onItemClickListener.onItemClickByBind(it, holder.adapterPosition)
        }

    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_action, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var llGoBind: LinearLayout = itemView.findViewById(R.id.llGoBind)
        var imgDelete: ImageView = itemView.findViewById(R.id.imgDelete)
        var imgIcon: ImageView = itemView.findViewById(com.inuker.bluetooth.Fusion.R.id.imgIcon)
        var tvAction: TextView = itemView.findViewById(R.id.tvAction)
        var llAction: LinearLayout = itemView.findViewById(R.id.llAction)


    }

    interface OnItemClickListener {
        fun onItemClickByBind(view: View, position: Int)
        fun onItemClickByRun(view: View, position: Int)
        fun onItemClickByUnBind(view: View, position: Int)
    }

    init {
        this.deviceList = deviceList
        this.mContext= mContext
        iType=iType
        this.mContext= mContext
        strPackageName= mContext.packageName
    }
}
