package bluetooth.NEWBLE

import android.util.Log
import bluetooth.bean.DeviceOtatimesBean
import com.aliyun.iot.ilop.demo.DemoApplication
import com.google.gson.Gson
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smart.datalibrary.data.http.HttpHelper
import alterio.BaseActivity
import util.Utils

class LiveDataActivity : BaseActivity() {

    private lateinit var deviceOtatimesBean: DeviceOtatimesBean
    private var OTARetryRunnable: Runnable? = null

    //解析的数据纯十六进制字符串
    fun analysisBMSOTAReply(data: String): Boolean {
        var OTASuccess = false
        // Reads the hex byte at characters 8–9 of the reply. A value of 1 means the OTA succeeded,
        // and any other value means it failed. The data must be at least 10 characters long, or
        // substring throws.
        val state = data.substring(8, 10).toInt(16)
        if (state == 1) {
            OTASuccess = true
        }
        if (deviceOtatimesBean == null) {
            deviceOtatimesBean = DeviceOtatimesBean()
            Log.e(TAG, "analysisBMSOTAReply: 00000000 ")
            //第一次升级
        }
        if (!OTASuccess) {
            // The error code is four hex characters, from 8 to 11, so it includes the state byte.
            // The data must be at least 12 characters long here.
            val errorCode = data.substring(8, 12)
            showToast("error,code：$errorCode")
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
                // The retry callback is removed only when the loading dialog is still showing. If
                // the dialog is already closed, a pending retry stays queued.
                mHandler.removeCallbacks(OTARetryRunnable)
            }

            //只要没升级成功或者失败就是执行默认类型
            sendDataType = SEND_TYPE_DEFAULT
            // If no failure time is stored, this is the first failure. The current time in
            // milliseconds is saved as a string, and the count starts at 1.
            if (deviceOtatimesBean.adatatime == null) {
                //第一次升级失败，记录时间
                deviceOtatimesBean.adatatime = System.currentTimeMillis().toString()
                deviceOtatimesBean.timces = 1
                // The failure record is stored as JSON, keyed by the selected device's address.
                // Each device keeps its own count.
                DemoApplication.getInstance().saveValueBySharedPreferences(
                    ConnectTypeActivity.getInstance().nowSelectDevice
                        .address,
                    Gson().toJson(deviceOtatimesBean)
                )
                Log.e(TAG, "analysisBMSOTAReply: 11111 ")
            } else {
                // 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes. If more than that has passed
                // since the first failure, the stored record is cleared to an empty string. The
                // count is not increased in that case.
                if (System.currentTimeMillis() - deviceOtatimesBean.adatatime.toLong() > 1000 * 60 * 30) {
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences(ConnectTypeActivity.getInstance().nowSelectDevice.address, "")
                    Log.e(TAG, "analysisBMSOTAReply: ++++++ ")
                    //首先判断是在半个小时之内的的两次升级
                } else {
                    // Failures inside the 30-minute window add up. The stored first-failure time
                    // is not changed, so the window is measured from the first failure.
                    deviceOtatimesBean.timces = deviceOtatimesBean.timces + 1
                    // When the fifth failure inside the window is reached, the time is saved under
                    // a separate key: the address plus "//time". Because the test is == 5, later
                    // failures do not overwrite that time.
                    if (deviceOtatimesBean.timces == 5) {
                        DemoApplication.getInstance().saveValueBySharedPreferences(
                            ConnectTypeActivity.getInstance().nowSelectDevice.address
                                    + "//time",
                            System.currentTimeMillis().toString()
                        )
                        //记录的时间
                    }
                    //累计的升级次数
                    DemoApplication.getInstance().saveValueBySharedPreferences(
                        ConnectTypeActivity.getInstance().nowSelectDevice
                            .address, Gson().toJson(deviceOtatimesBean)
                    )
                    Log.e(TAG, "analysisBMSOTAReply: ----- " + deviceOtatimesBean.timces)
                }
            }
            // This in-memory counter is separate from the per-device record that is saved in
            // SharedPreferences.
            upgradetimce += 1;
            BMSOTAResult(false, "")
        } else {
            upgradetimce = 0
            // On success, both the in-memory counter and the stored failure record for this device
            // are reset.
            DemoApplication.getInstance().saveValueBySharedPreferences(
                ConnectTypeActivity.getInstance().nowSelectDevice
                    .address, ""
            )
            //升级失败次数成功清除
        }
        return OTASuccess
    }

    private var SEND_TYPE_DEFAULT = 0
    private var upgradetimce = 0

    var isCheckOTAOrder = 0

    private var sendDataType = 0
    var needShowHint = false
    private val TAG = LiveDataActivity.javaClass.simpleName
    var timeStamp: Long = 0
    var sended = false
    var checkOTAStateRunnable: Runnable? = null
        private set

    fun sendSaveThing() {
        // Basic device info is reported at most once. The flag is set only when the server returns
        // success, so a failed request is tried again on a later call.
        if (sended) return
        if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address] == null) return
        val SNCode = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.snCode
        // Nothing is reported unless the state map has an entry for this device and its SN code
        // passes the check.
        if (!Utils.SNCodeCheck(SNCode)) return
        // The model id comes from the combined device entry when one exists. Otherwise it comes
        // from the selected device's own flag.
        val id = if (ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address] != null) {
            if (ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address].isB40) "b40" else "b20"
        } else {
            if (ConnectTypeActivity.getInstance().nowSelectDevice.isIsb40) "b40" else "b20"
        }
        // Characters 10–15 of the versions string are read as three hex bytes and joined as
        // decimal. For example, "010203" becomes "1.2.3". A non-empty string shorter than 16
        // characters throws.
        val mcuVersion = if (ConnectTypeActivity.getInstance().nowSelectDevice.versions == null || ConnectTypeActivity.getInstance().nowSelectDevice.versions == "") ""
        else ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(
            10,
            16
        ).let { mcuVer -> mcuVer.substring(0, 2).toInt(16).toString() + "." + mcuVer.substring(2, 4).toInt(16) + "." + mcuVer.substring(4, 6).toInt(16) }

        HttpHelper.getInstance().SaveThing(
            DemoApplication.getInstance().getLanguage(),
            ConnectTypeActivity.getInstance().nowSelectDevice.nameLong,
            DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.snCode,
            ConnectTypeActivity.getInstance().nowSelectDevice.address,
            DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByApplication,
            DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByMCU,
            DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByMachine,
            DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strProductionTime,
            ConnectTypeActivity.getInstance().nowSelectDevice.pid, 0,
            mcuVersion,
            id,
            false,
            object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any) {
                    Log.e("TAG", "onSuccess: 主动上报基本信息成功")
                    sended = true
                }

                override fun onError(iCode: Int, strErrorInfo: String) {}
            })
    }

    fun sendSaveThingInfo() {
        if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address] == null) return
        val SNCode = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.snCode
        if (!Utils.SNCodeCheck(SNCode)) return
        val currentTimeMillis = System.currentTimeMillis()
        //时间间隔
        if (currentTimeMillis - timeStamp < 1000 * 60 * 3) return
        //保存上次记录的时间戳
        timeStamp = currentTimeMillis

        HttpHelper.getInstance().SaveThingInfo(
            DemoApplication.getInstance().getLanguage(),
            DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.snCode,
            DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address], false,
            object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any) {
                    sended = true
                }

                override fun onError(iCode: Int, strErrorInfo: String) {}
            })
    }

    companion object {

        lateinit var liveDataActivity: LiveDataActivity

        fun getInstance(): LiveDataActivity = liveDataActivity
    }
}
