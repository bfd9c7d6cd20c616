/*
 * Factory functions and callback classes connect HomeFragment to cloud IoT requests and to the
 * rename dialog. Work that reloads the list or dismisses the loading dialog goes through
 * fragment.mHandler, which createMainHandler binds to the main looper. Toasts are shown straight
 * from the callback. The refresh, scan-bind and rename callbacks treat response code 200 as
 * success and then re-fetch the device list; any other code shows the response's localized
 * message. Runnables and callbacks reach the fragment and the device bean through the listener,
 * receiver or callback object they hold.
 */
package alterio

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Looper

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean

import alterio.myView.AreaAddWindow

/*
 * 首页用到的接收器、Handler 和云端接口回调
 */

internal fun createBroadcastReceiver(fragment: HomeFragment): BroadcastReceiver = HomeFragmentReceiver(fragment)

/**
 * Bound to the main looper, so anything posted runs on the UI thread whichever thread delivered
 * the cloud response.
 */
internal fun createMainHandler(): Handler = Handler(Looper.getMainLooper())

internal fun createReSetNameListener(fragment: HomeFragment, deviceInfoBean: CKDeviceInfoBean): AreaAddWindow.PeriodListener =
    ReSetNameDialogListener(fragment, deviceInfoBean)

internal fun createShareCodeCallback(fragment: HomeFragment, deviceInfoBean: CKDeviceInfoBean): IoTCallback =
    ShareCodeCallback(fragment, deviceInfoBean)

/** 解绑结果：成功后重新获取设备列表 */
internal fun createUnBindCallback(fragment: HomeFragment): IoTCallback = RefreshListCallback(fragment)

/** 设备排序结果：成功后重新获取设备列表 */
internal fun createSetDrayWIFICallback(fragment: HomeFragment): IoTCallback = RefreshListCallback(fragment)

/** 云端操作成功后刷新设备列表，失败时提示原因 */
internal class RefreshListCallback(private val fragment: HomeFragment) : IoTCallback {
    // An exception with no message shows an empty toast instead of passing null on.
    override fun onFailure(request: IoTRequest, e: Exception) {
        fragment.showToast(e.message ?: "")
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        if (response.code == 200) {
            // Posted to the main handler so the list reload runs on the UI thread, not on the
            // thread that delivered the response.
            fragment.mHandler.post { fragment.initDeviceList() }
        } else {
            fragment.showToast(response.localizedMsg ?: "")
        }
    }
}

/** 获取设备列表的回调，结果交给 DeviceListResponseRunnable 在主线程处理 */
internal class DeviceListCallback(val fragment: HomeFragment) : IoTCallback {
    override fun onFailure(request: IoTRequest, e: Exception) {
        fragment.showToast(fragment.getString(R.string.get_last_device_fail))
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        // Every response, success or not, is handed whole to DeviceListResponseRunnable on the
        // main thread; this callback checks no code itself.
        fragment.mHandler.post(DeviceListResponseRunnable(this, response))
    }
}

/** 重命名时名称为空 */
internal class EmptyNameRunnable(private val listener: ReSetNameDialogListener) : Runnable {
    override fun run() {
        listener.fragment.showToast(listener.fragment.getString(R.string.mingcheng_buneng_weikong))
    }
}

/** 重命名结果：成功后刷新列表 */
internal class SetNickNameCallback(private val listener: ReSetNameDialogListener) : IoTCallback {
    override fun onFailure(request: IoTRequest, e: Exception) {
        // The loading dialog is dismissed on the failure path as well as in onResponse, so it
        // closes whichever way the request ends.
        listener.fragment.mHandler.post { listener.fragment.loading?.dismiss() }
        listener.fragment.showToast(e.message ?: "")
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        listener.fragment.mHandler.post {
            listener.fragment.loading?.dismiss()
            if (response.code == 200) {
                // Updates the local bean with the nickName the request carried before reloading
                // the list; if the params held no nickName, Kotlin's toString on null stores the
                // text "null".
                listener.deviceInfoBean.nickName = request.params["nickName"].toString()
                listener.fragment.initDeviceList()
            } else {
                listener.fragment.showToast(response.localizedMsg ?: "")
            }
        }
    }
}

/** 生成分享码失败 */
internal class ShareCodeFailureRunnable(private val callback: ShareCodeCallback, private val e: Exception) : Runnable {
    override fun run() {
        callback.fragment.loading?.dismiss()
        callback.fragment.showToast(e.message ?: "")
    }
}

/** 生成分享码被云端拒绝 */
internal class ShareCodeResponseRunnable(private val callback: ShareCodeCallback, private val msg: String?) : Runnable {
    override fun run() {
        callback.fragment.showToast(msg ?: "")
    }
}

/** 扫码绑定分享的设备：成功后刷新列表 */
internal class ScanBindCallback(private val receiver: HomeFragmentReceiver) : IoTCallback {
    override fun onFailure(request: IoTRequest, e: Exception) {
        receiver.fragment.showToast(e.message ?: "")
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        if (response.code == 200) {
            // Same rule as RefreshListCallback: a code of 200 triggers a main-thread list reload,
            // and any other code shows the localized message.
            receiver.fragment.mHandler.post { receiver.fragment.initDeviceList() }
        } else {
            receiver.fragment.showToast(response.localizedMsg ?: "")
        }
    }
}
