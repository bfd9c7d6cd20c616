/*
 * The isShowing check skips dismiss when the dialog is already closed; the end-of-upgrade toast
 * appears either way.
 */
package bluetooth.NEWBLE

import com.aliyun.iot.demo.R

/**
 * OTA文件发送结束 5 秒后：关闭等待框，提示升级结束
 */
internal class OnOTASucceedRunnable(private val activity: SetValueActivity) : Runnable {
    override fun run() {
        if (activity.loadingDialog.isShowing) {
            activity.loadingDialog.dismiss()
        }
        activity.showToast(activity.getString(R.string.shengji_jieshu))
    }
}
