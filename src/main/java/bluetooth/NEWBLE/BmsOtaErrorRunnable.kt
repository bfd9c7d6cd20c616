/*
 * Being an object, the same stateless instance serves every post.
 */
package bluetooth.NEWBLE

/**
 * BMS升级结果上报失败：只记录，不改变升级状态
 */
internal object BmsOtaErrorRunnable : Runnable {
    override fun run() {
        android.util.Log.e("LiveDataActivity", "BMSOTAResult: 上报失败")
    }
}
