package bluetooth.NEWBLE

/**
 * 升级过程中定时上报设备信息
 */
internal class SavethinginforanbleTask(private val activity: LiveDataActivity) : Runnable {
    override fun run() {
        activity.sendSaveThingInfo()
    }
}
