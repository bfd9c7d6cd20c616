/*
 * The task posts itself again only after a state entry is found and its SN passes the check. If
 * either fails once, the cycle stops until something posts the task again. The !! throws if no
 * device is selected.
 */
package bluetooth.wifiActivity

import com.inuker.bluetooth.data.DataAnalysisHelper

import alterio.HomeFragment
import util.Utils

/**
 * 同步放电MOS状态：当前设备有合法SN码时查询一次，之后每3分钟（180000 ms）再查；否则结束
 */
internal class GetChisgmosTask(val activity: WIFILiveDataActivity) : Runnable {
    override fun run() {
        val deviceWorkInfo = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]
        if (deviceWorkInfo != null && Utils.SNCodeCheck(deviceWorkInfo.SNCode)) {
            activity.getchosgingmos()
            activity.mHandler.postDelayed(this, 180000)
        }
    }
}
