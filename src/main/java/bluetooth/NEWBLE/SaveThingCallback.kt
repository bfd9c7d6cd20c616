/*
 * Both outcomes only log under the SetValueBroadcastReceiver tag: the code, plus the message on
 * error. Nothing is retried.
 */
package bluetooth.NEWBLE

import android.util.Log
import com.smart.datalibrary.data.http.HttpHelper

/**
 * 修改名称后上报设备信息的结果：只记录日志
 */
internal class SaveThingCallback : HttpHelper.HttpCallBack {
    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
        Log.e("SetValueBroadcastReceiver", "SaveThing: $iCode")
    }

    override fun onError(iCode: Int, strErrorInfo: String?) {
        Log.e("SetValueBroadcastReceiver", "SaveThing error: $iCode $strErrorInfo")
    }
}
