/*
 * Each run calls activity.sendSaveThingInfo() once and does not repost itself.
 */
package bluetooth.NEWBLE

/**
 * 升级过程中定时上报设备信息
 */
internal class SaveThingInfoTask(private val activity: LiveDataActivity) : Runnable {
    override fun run() {
        activity.sendSaveThingInfo()
    }
}
