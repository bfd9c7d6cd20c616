package bluetooth.NEWBLE

import com.inuker.bluetooth.data.CreateCtrDataHelper

/**
 * 写入成功后重新读取设置数据（0x80 起 0x29 个），用来核对写入的值
 */
internal object TimeRunnableRun : Runnable {
    override fun run() {
        val readString = CreateCtrDataHelper.getReadDataByLocNumber(0x80, 0x29)
        ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(
            readString
        )
    }
}
