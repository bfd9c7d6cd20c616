/*
 * The task posts itself again on mHandler after each send. It therefore repeats once a second
 * until it is removed from that handler.
 */
package bluetooth.wifiActivity

/**
 * 查询设备OTA状态：每秒发送一次校验指令，直到收到实时数据时被移除
 */
internal class CheckOtaStateTask(val activity: WIFILiveDataActivity) : Runnable {
    override fun run() {
        activity.OTASendDataOrder(activity.SEND_TYPE_BOOT_CHECK)
        activity.mHandler.postDelayed(this, 1000)
    }
}
