/*
 * Reads the app's version name from the package manager and returns an empty string when it is
 * null.
 */
package alterio.util

import android.content.Context

/**
 * 账号/网络相关的公共数值
 */
object BaseVolume {

    /**
     * 当前APP版本名（manifest 的 versionName）
     */
    fun getVersion(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
