package bluetooth.NEWBLE

/**
 * 写入有回复后恢复定时读取（写入前 startSendTimer(false) 停止了它）：一秒后读设置数据（0x80 起 41 个）核对写入的值，
 * 之后的密码、强启、加热、0x63、0xDF 读取也由这一读取接着发出
 */
internal object RestartSendTimer : Runnable {
    /**
     * It holds no state, so one shared instance can be posted, and removed by reference.
     */
    override fun run() {
        MainControlActivity.getInstance().startSendTimer(true)
    }
}
