/*
 * Sends a timed read of location 215, two units long, to the selected device's iotId; 215 is also
 * the location checked on force-start write replies.
 */
package bluetooth.wifiActivity

import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import alterio.HomeFragment

internal class WIFISetValueD7D8Runnable : Runnable {
    override fun run() {
        val sendData = CreateCtrDataHelper.getReadDataByLocNumber(215, 2)
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,sendData)
    }
}
