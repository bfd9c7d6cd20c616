/*
 * Handles the rename dialog's result for one device. An unchanged name does nothing, and an empty
 * name posts EmptyNameRunnable. Any other name shows the loading view and sends a
 * setDeviceNickName request over HTTPS, whose reply goes to SetNickNameCallback.
 */
package alterio

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean
import alterio.myView.AreaAddWindow

class ReSetNameDialogListener(internal val fragment: HomeFragment,
                              internal val deviceInfoBean: CKDeviceInfoBean
) :
    AreaAddWindow.PeriodListener {
    override fun refreshListener(string: String?) {
        if (string == deviceInfoBean.nickName){//没有改变不做操作
            return
        }
        if (string == "") {
            // Posted through the fragment's handler rather than run directly from the listener.
            fragment.mHandler.post(EmptyNameRunnable(this))
            return
        }
        fragment.loading?.show()
        //重命名接口 uc/setDeviceNickName
        //参数是 groupId null    iotid    nickName  新名称
        //重命名
        val builder: MutableMap<String, Any?> = HashMap()
        // groupId is sent as an explicit null entry in the params map.
        builder["groupId"] = null
        builder["iotId"] = deviceInfoBean.iotId
        builder["nickName"] = string
        val request = IoTRequestBuilder() //请求域名
            .setScheme(Scheme.HTTPS)
            .setPath("/uc/setDeviceNickName") //设置api path
            .setApiVersion("1.0.2") //设置api版本号
            .setAuthType("iotAuth") //授权方式，是有iotAuth
            .setParams(builder) //设置请求参数
            .build()
        val ioTCallback = SetNickNameCallback(this)
        val ioTAPIClient = IoTAPIClientFactory().client
        ioTAPIClient.send(request, ioTCallback)
    }
}
