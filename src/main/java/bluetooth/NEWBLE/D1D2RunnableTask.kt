/*
 * Requests a read of location 0xD1 with count 2 over the selected device's connection in
 * bleCombination, and sends nothing when no connection is registered.
 */
package bluetooth.NEWBLE

import com.inuker.bluetooth.data.CreateCtrDataHelper

class D1D2RunnableTask : Runnable {
    override fun run() {
        val readString = CreateCtrDataHelper.getReadDataByLocNumber(0xD1, 2)
        ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(
            readString
        )
    }
}
