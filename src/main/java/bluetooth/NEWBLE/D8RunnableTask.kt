/*
 * Clears DataAnalysisHelper.isD7 and then asks for a read of location 0xD8 with count 1 on the
 * selected device's connection, logging the request. Nothing is sent when bleCombination has no
 * entry for that address.
 */
package bluetooth.NEWBLE

import android.util.Log
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper

class D8RunnableTask : Runnable {
    override fun run() {
        DataAnalysisHelper.isD7 = false
        val readString = CreateCtrDataHelper.getReadDataByLocNumber(0xD8, 1)
        Log.e("SetValieActivity", "run: 查询加热:$readString")
        ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(
            readString
        )
    }
}
