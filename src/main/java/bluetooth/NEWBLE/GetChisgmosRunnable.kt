/*
 * Each run hands itself to a new GetChisgmosTask, which reaches the activity through it.
 */
package bluetooth.NEWBLE

/**
 * 定时查询充放电MOS（解锁状态）：GetChisgmosTask 每次执行后把它再次排队
 */
internal class GetChisgmosRunnable(val activity: LiveDataActivity) : Runnable {
    override fun run() {
        GetChisgmosTask(this).run()
    }
}
