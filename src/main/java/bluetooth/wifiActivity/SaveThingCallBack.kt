/*
 * Success is ignored. Errors show through the receiver's owner as "code:message"; for example, 401
 * with "denied" shows "401:denied".
 */
package bluetooth.wifiActivity

import com.smart.datalibrary.data.http.HttpHelper

/**
 * 改名后把设备信息保存到服务器的结果：失败时提示原因
 */
internal class SaveThingCallBack(private val receiver: WIFISetValueBroadcastReceiver) : HttpHelper.HttpCallBack {
    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
    }

    override fun onError(iCode: Int, strErrorInfo: String?) {
        receiver.owner.showToast("$iCode:$strErrorInfo")
    }
}
