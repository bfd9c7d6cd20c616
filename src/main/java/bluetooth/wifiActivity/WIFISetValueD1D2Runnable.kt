/*
 * Builds a read of location 209, two units long, which is the location the communication-mode
 * write targets. It sends this with a timeout to the selected device's iotId.
 */
package bluetooth.wifiActivity

import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import alterio.HomeFragment

internal class WIFISetValueD1D2Runnable : Runnable {
    override fun run() {
        val sendData = CreateCtrDataHelper.getReadDataByLocNumber(209, 2)
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,sendData)
    }
}
