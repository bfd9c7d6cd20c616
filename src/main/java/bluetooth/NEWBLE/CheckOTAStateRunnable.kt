/*
 * Each run delegates to a fresh CheckOTAStateRunnableTask, which reaches the activity through this
 * runnable.
 */
package bluetooth.NEWBLE

/**
 * 查询设备是否处在升级状态：CheckOTAStateRunnableTask 交替发送两条查询并把它再次排队
 */
internal class CheckOTAStateRunnable(val activity: LiveDataActivity) : Runnable {
    override fun run() {
        CheckOTAStateRunnableTask(this).run()
    }
}
