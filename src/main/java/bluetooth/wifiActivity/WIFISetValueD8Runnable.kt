/*
 * First clears the shared DataAnalysisHelper.isD7 flag. Then it builds a one-unit read of location
 * 216, logs it, and sends it with a timeout to the selected device's iotId.
 */
package bluetooth.wifiActivity

import android.util.Log
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import alterio.HomeFragment

internal class WIFISetValueD8Runnable : Runnable {
    override fun run() {
        DataAnalysisHelper.isD7 = false
        val sendData = CreateCtrDataHelper.getReadDataByLocNumber(216, 1)
        Log.e("SetValieActivity","run: 查询加热:"+sendData)
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,sendData)
    }
}
