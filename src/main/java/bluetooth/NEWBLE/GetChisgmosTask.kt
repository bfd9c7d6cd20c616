/*
 * Repeats getchosgingmos every 180000 ms (3 minutes) while the selected device has state data
 * whose SN code passes Utils.SNCodeCheck.
 */
package bluetooth.NEWBLE

import android.util.Log

import com.inuker.bluetooth.data.DataAnalysisHelper

import util.Utils

internal class GetChisgmosTask(private val outer:GetChisgmosRunnable):Runnable{
    override fun run() {
        Log.e("getchosgingmos", "onSuccess: ///////")
        val deviceStateMap = DataAnalysisHelper.deviceStateMap
        if (deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address] != null) {
            val deviceWorkInfo = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]
            // When the entry is missing or the check fails, no repost happens and the loop ends.
            if (Utils.SNCodeCheck(deviceWorkInfo!!.SNCode)) {
                outer.activity.getchosgingmos()
                outer.activity.mHandler.postDelayed(outer, 180000)
            }
        }
    }
}
