/*
 * Reacts to broadcasts for a HomeFragment by dispatching on the intent action. It can send a
 * share-QR bind request to the IoT cloud, reload the device list, or send one read command to each
 * online device. It can also combine the cached per-device data in
 * DataAnalysisHelper.deviceStateMap into current, voltage and power shown on the fragment, and
 * handle TCP connection results. State is shared through fragment fields such as timeSend,
 * mHandler and tcpConnectCountTime, and through the istcpmode and tcpdevicename values on
 * DemoApplication.
 */
package alterio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import java.math.BigDecimal
import alterio.util.TCPClientS
import java.util.Locale

class HomeFragmentReceiver(internal val fragment: HomeFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // Runs for every action before dispatch, so loadingDialog must already be set whenever
        // this receiver can fire.
        fragment.loadingDialog!!.dismiss()
        if (intent?.action == "SCAN_QR") {
            var qrKey=intent?.getStringExtra("scan")
            val builder: MutableMap<String, Any?> = HashMap()
            // If the "scan" extra is missing, Kotlin's null.toString() sends the text "null" as
            // qrKey.
            builder["qrKey"] = qrKey.toString()
            val request = IoTRequestBuilder()
                .setPath("/uc/scanBindByShareQrCode") //设置api path
                .setApiVersion("1.0.8") //设置api版本号
                .setAuthType("iotAuth") //授权方式，是有iotAuth
                .setParams(builder) //设置请求参数
                .build()
            // The bind result is handled by ScanBindCallback, which is given this receiver.
            val ioTCallback = ScanBindCallback(this)
            val ioTAPIClient = IoTAPIClientFactory().client
            ioTAPIClient.send(request, ioTCallback)

        } else if (intent?.action == "BIND_DEV_SUCCESS") {
            fragment.initDeviceList()

        }else if (intent?.action == "BROADCAST_BMS_ALI_DATA_80TOEF") {
            // timeSend gates this branch: reads go out once, and then the flag is cleared below,
            // so later broadcasts do nothing until the fragment sets it true again.
            if(!fragment.timeSend){
                return
            }
            for ( i in fragment.selectWIFIDeviceInfoBeanList.indices) {
                val deviceinfobean = fragment.selectWIFIDeviceInfoBeanList[i]
                if (deviceinfobean.status ==1) {//在线再继续
                    // Every online device gets the same command, built with arguments 0 and 126.
                    val devicesendcmd =CreateCtrDataHelper.getReadDataByLocNumber(0,126)
                    DemoApplication.getInstance().StartSendDataByIotIdTimeOut(deviceinfobean.iotId,devicesendcmd)
                    Log.e(fragment.TAG, "onReceive: "+"/////////jiosnfgisnfiisfjnaona")
                }
            }
            fragment.timeSend=false
        }else if (intent?.action == "BROADCAST_BMS_ALI_DATA_00TO7E") {
            //在线设备数量

            var devicecount = 0
            //在线统计
            var acurrent = 0.0
            var avoltage = 0.0
            var apower = 0.0
            var apenmax=0.0
            // 1000.0 is a starting value for the minimum; if no device lowers it, it is treated as
            // 0 further down.
            var apenmin=1000.0

            for ( i in fragment.selectWIFIDeviceInfoBeanList.indices) {
                val deviceinfobean = fragment.selectWIFIDeviceInfoBeanList[i]
                if (deviceinfobean.status ==1) {
                    if (DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId] != null) {
                            // Devices whose set or run arrays have not arrived (size 1 or less)
                            // are skipped and are not counted in devicecount.
                            if(DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId]!!.contentByteArrayByReadSet.size>1){//基础数据早收到
                                if(DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId]!!.contentByteArrayByReadRun.size>1){//动态数据早收到
                                    // Locale.ENGLISH keeps a dot as the decimal separator, so the
                                    // string compares with "3.71" on any device locale; a raw 3710
                                    // gives "3.71".
                                    var contentbmsv:kotlin.String= String.format(Locale.ENGLISH, "%.2f",(DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId]!!.contentByteArrayByReadSet[12]).toFloat()*0.001f)
                                    var contentbmshz:kotlin.String= String.format(Locale.ENGLISH, "%.2f",(DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId]!!.contentByteArrayByReadSet[14]).toFloat()*0.001f)
                                    // The raw value is offset by 30000 and scaled by 0.1 to keep
                                    // its sign: 30500 gives 50.0 and 29500 gives -50.0.
                                    var dc= (DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId]!!.contentByteArrayByReadRun[41].toInt()-30000)*0.1
                                    //特定设置值的设备电流按系数换算
                                    if(contentbmsv=="3.71"&&contentbmshz=="2.71"){
                                        dc*=3.472
                                    }else if(contentbmsv=="3.72"&&contentbmshz=="2.72"){
                                        dc*=3.37
                                    }
                                    //加和均值
                                    apower+=Math.abs((DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId]!!.contentByteArrayByReadRun[42]).toDouble()*0.1)
                                    acurrent+=dc
                                    avoltage+=Math.abs((DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId]!!.contentByteArrayByReadRun[40]).toDouble()*0.1)
                                    //在线数量
                                    devicecount++
                                    //功率加和
                                    val dcabs=Math.abs(dc)
                                    val hansv= Math.abs((DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId]!!.contentByteArrayByReadRun[40]).toDouble()*0.1)
                                    // apenmax sums |dc| times voltage for each device; dc -5.0 at
                                    // a raw 480 (48.0) adds 240.0.
                                    apenmax +=dcabs*hansv
                                    //apen最小值找出
                                    if(Math.abs((DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId]!!.contentByteArrayByReadRun[42]).toDouble()*0.1)<apenmin){
                                        apenmin=Math.abs((DataAnalysisHelper.deviceStateMap[deviceinfobean.iotId]!!.contentByteArrayByReadRun[42]).toDouble()*0.1)
                                    }

                                }
                            }
                        }
                    }
                }

            // With no qualifying device, nothing is divided or written, so the views keep their
            // previous text.
            if(devicecount>0){
                //平均 频率
                val averagehz= BigDecimal(apower/devicecount).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                val averagev= BigDecimal(avoltage/devicecount).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                //未取到最小值时按0处理
                var scal=apenmin
                if(scal==1000.0){
                    scal=0.0
                }
                // The stored text must be numeric or toInt throws; a null or any type other than
                // 0, 1 or 2 leaves the views unchanged.
                val connectTypeStr=DemoApplication.getInstance().getValueBySharedPreferences("WIFI_CONNECT_TYPE")
                if(connectTypeStr!=null){
                    val connectType=connectTypeStr.toInt()
                    // Type 0 averages current and voltage; power is |avg current| × avg voltage,
                    // so -2.0 and 12.0 show 24.0W.
                    if(connectType==0){//btnWater
                        val averagea= BigDecimal(acurrent/devicecount).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                        fragment.view!!.findViewById<TextView>(R.id.tvDLValue).text = "${averagea}A"
                        fragment.view!!.findViewById<TextView>(R.id.tvDYValue).text = "${averagev}V"
                        val aap= BigDecimal((Math.abs(averagea)*averagev).toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                        fragment.view!!.findViewById<TextView>(R.id.tvGLValue).text = "${aap}W"
                        fragment.updateNowValue(averagehz)
                    }else if(connectType==1){//btnWindAndSolar
                        // Type 1 shows summed rather than averaged current, and power comes from
                        // the apenmax sum.
                        val averagea= BigDecimal(acurrent).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                        fragment.view!!.findViewById<TextView>(R.id.tvDLValue).text = "${averagea}A"
                        fragment.view!!.findViewById<TextView>(R.id.tvDYValue).text = "${averagev}V"
                        fragment.view!!.findViewById<TextView>(R.id.tvGLValue).text="${ BigDecimal(apenmax).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()}W"
                        fragment.updateNowValue(averagehz)
                    }else if(connectType==2){//btnDataCollector
                        val averagea= BigDecimal(acurrent/devicecount).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                        fragment.view!!.findViewById<TextView>(R.id.tvDLValue).text = "${averagea}A"
                        // Type 2 shows summed voltage with averaged current, and passes the
                        // rounded minimum (scal) to updateNowValue instead of averagehz.
                        val averagevv= BigDecimal(avoltage).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                        fragment.view!!.findViewById<TextView>(R.id.tvDYValue).text = "${averagevv}V"
                        val aap= BigDecimal((Math.abs(averagea)*averagevv).toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                        fragment.view!!.findViewById<TextView>(R.id.tvGLValue).text = "${aap}W"
                        fragment.updateNowValue(BigDecimal(scal).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat())
                    }
                }
            }

        }else if(intent?.action== "BROADCAST_UPDATE_LAN"){//tcp连接
            val connectresult = intent.getBooleanExtra("BROADCAST_UPDATE_LAN_STATUS", false)
            val str=intent.getStringExtra("BROADCAST_UPDATE_LAN_STATUS_INFO")
            // The "disconnect" info returns before any handling, so the disconnect branch below
            // only runs for other failed results.
            if(str=="disconnect"){
                return
            }
            // Status is ignored while the fragment is not visible.
            if(!fragment.isFragmentVisible){
                return
            }
            Log.e(fragment.TAG, "TCP连接状态: $connectresult")
            if (connectresult) {//连接成功去查询版本号
                val cmdReadversion : ByteArray = byteArrayOf("A".get(0).code.toByte(), "P".get(0).code.toByte(), "P".get(0).code.toByte())
                // The three bytes 'A','P','P' are sent with the second argument 0X3E9.
                TCPClientS.getInstance().sendByteCmd(cmdReadversion, 0X3E9)
                //三秒后查询是否有返回，无返回表示失败
                fragment.mHandler.postDelayed(fragment.tcpConnectCountTime, 3000)
            } else {//这里面执行动作tcp断开
                // On failure, TCP mode and the device name are cleared on the app before
                // strwifimianactivity runs.
                TCPClientS.getInstance().disconnect()
                DemoApplication.getInstance().istcpmode=false
                DemoApplication.getInstance().tcpdevicename=""
                fragment.strwifimianactivity()
                fragment.loadingDialog?.dismiss()
            }

        }
        else if (intent?.action =="BROADCAST_TCP_DEVICE_OVER_FLOW"){
            Log.e(fragment.TAG, "onReceive: HomeFragment拒绝TCP连接,"+ fragment.nowCkDeviceInfoBean?.iotId)
            // Cancels the pending three-second check so it does not fire after the connection was
            // refused.
            fragment.mHandler.removeCallbacks(fragment.tcpConnectCountTime)
            // Cleanup only happens when a current device with a non-null iotId is selected;
            // otherwise only the pending check is removed.
            if(fragment.nowCkDeviceInfoBean!=null){
                if(fragment.nowCkDeviceInfoBean!!.iotId!=null){
                    DemoApplication.getInstance().istcpmode=false
                    DemoApplication.getInstance().tcpdevicename=""
                    fragment.strwifimianactivity()
                    fragment.loadingDialog?.dismiss()
                }
            }
        }

    }
}
