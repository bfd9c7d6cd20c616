/*
 * Receives the reply to a share-code request for one device. A failure is handed to
 * `ShareCodeFailureRunnable` on the fragment's `mHandler`. A response first dismisses the loading
 * dialog. On HTTP 200, it opens `ShareDeviceActivity` with the returned qrKey and the device's
 * nickname, iotId and name. Any other code is handed to `ShareCodeResponseRunnable` with the
 * localized message.
 */
package alterio

import android.content.Intent
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.log.ALog
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean
import java.net.HttpURLConnection
import org.json.JSONException
import org.json.JSONObject

class ShareCodeCallback internal constructor(
    internal val fragment: HomeFragment,
    private val deviceInfoBean: CKDeviceInfoBean
) : IoTCallback {
    override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
        fragment.mHandler.post(ShareCodeFailureRunnable(this, e))
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        ALog.d(fragment.TAG, "onResponse registerVirtualDevice")
        // The dialog is dismissed for every response, whatever its code.
        fragment.loading!!.dismiss()
        val code = response.code
        val msg = response.localizedMsg
        if (code == HttpURLConnection.HTTP_OK) {
            //请求成功，跳转到分享页面
            var data: JSONObject? = null
            try {
                data = response.data as JSONObject
                val shareDeviceIntent = Intent(fragment.activity, ShareDeviceActivity::class.java)
                // A missing "qrKey" throws a JSONException, which is caught below, so the share
                // page is not opened.
                shareDeviceIntent.putExtra("qrKey", data.getString("qrKey"))
                shareDeviceIntent.putExtra("nickName", deviceInfoBean.nickName)
                shareDeviceIntent.putExtra("iotId", deviceInfoBean.iotId)
                shareDeviceIntent.putExtra("deviceName", deviceInfoBean.deviceName)
                fragment.startActivity(shareDeviceIntent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            // The runnables receive this callback, so they can reach `fragment` through it.
            fragment.mHandler.post(ShareCodeResponseRunnable(this, msg))
        }
    }
}
