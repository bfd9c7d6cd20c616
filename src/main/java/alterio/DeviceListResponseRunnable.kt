/*
 * Handles the result of a device-list request and, on success, rebuilds the fragment's Wi-Fi
 * device state through `owner.fragment`. On code 200 it parses the response's "data" array into
 * device beans, adds each one to the fragment's list, and registers a panel device for it. It then
 * numbers the devices, refreshes the fragment, and rebuilds the application-wide selection beans
 * from the fragment's selected list. Finally it posts `runnableSendTime`, broadcasts
 * "GET_BIND_DEV_LIST" and calls `onResume`. A 401 response triggers `logoutHttp`.
 */
package alterio

import android.content.Intent
import android.util.Log
import com.alibaba.fastjson.JSON
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean
import com.aliyun.iot.ilop.demo.page.bean.SeletDevicetypeBean
import com.inuker.bluetooth.library.utils.BluetoothUtils
import org.json.JSONObject

internal class DeviceListResponseRunnable(
    private val owner: DeviceListCallback,
    private val response: IoTResponse
) : Runnable {
    override fun run() {
        // The list is cleared before the code is checked, so a failed, empty or non-200 response
        // leaves it empty rather than stale.
        owner.fragment.wifiDeviceInfoBeanList.clear()
        val code = response.code
        val localizedMsg = response.localizedMsg
        if (code == 200) {
            // Null data returns early, so the cleared list is neither refilled nor refreshed.
            val data = response.getData() ?: return
            try {
                // Data of any other type is skipped without logging or refreshing.
                if (data is JSONObject) {
                    Log.e(
                        owner.fragment.TAG,
                        "onResponse: 获取到设备列表=" + data
                    )
                    val deviceInfoBeanList = JSON.parseArray(
                        data.getJSONArray("data").toString(),
                        CKDeviceInfoBean::class.java
                    )
                    for (i in deviceInfoBeanList.indices) {
                        owner.fragment.wifiDeviceInfoBeanList.add(deviceInfoBeanList[i])
                        DemoApplication.getInstance().regiestneiwangdata(
                            PanelDevice(deviceInfoBeanList[i].iotId),
                            deviceInfoBeanList[i].iotId
                        )
                    }
                    // 按列表顺序为设备编号，从1开始
                    for (nowOrder in 1..owner.fragment.wifiDeviceInfoBeanList.size) {
                        // The list index is `nowOrder - 1`, so with three devices, indices 0, 1
                        // and 2 get positions 1, 2 and 3.
                        owner.fragment.wifiDeviceInfoBeanList[nowOrder - 1].setiNowPosition(nowOrder)
                        Log.e(
                            owner.fragment.TAG,
                            "setDrayWIFI: " + owner.fragment.wifiDeviceInfoBeanList[nowOrder - 1].iotId + ",nowOrder:" + nowOrder
                        )
                    }
                    owner.fragment.UPIotList()
                    // This is cleared before the loop so that each response rebuilds it from the
                    // current selection.
                    DemoApplication.getInstance().seletDevicetypeBeans.clear()
                    // This iterates the fragment's selected list, not the list just parsed.
                    for (i in owner.fragment.selectWIFIDeviceInfoBeanList.indices) {
                        val selectdevicebean = SeletDevicetypeBean()
                        selectdevicebean.IotId = owner.fragment.selectWIFIDeviceInfoBeanList[i].iotId
                        selectdevicebean.DeviceName =
                            owner.fragment.selectWIFIDeviceInfoBeanList[i].deviceName
                        owner.fragment.getdeviceinfo(selectdevicebean)
                    }
                    owner.fragment.handler.post(owner.fragment.runnableSendTime)

                    BluetoothUtils.sendBroadcast(Intent("GET_BIND_DEV_LIST"))
                    owner.fragment.onResume()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (code == 401) {
            // Codes other than 200 and 401 do nothing beyond clearing the list.
            owner.fragment.logoutHttp()
        }
    }
}
