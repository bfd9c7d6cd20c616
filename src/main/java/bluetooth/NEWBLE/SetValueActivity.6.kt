package bluetooth.NEWBLE

import android.view.View
import android.widget.TextView
import bluetooth.adapter.SelectTypeAdapter
import bluetooth.circleprogress.utils.MiscUtil
import bluetooth.otaHelp.GetOTAAddrThread
import bluetooth.otaHelp.WriterOperation
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.CustomSpinner

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import alterio.BaseActivity

class SetValueActivity : BaseActivity() {
    private var selectProtocolTypeAdapter: SelectTypeAdapter? = null
    private val protocolTypeData = java.util.ArrayList<String>()
    private var selectCommunicationModeAdapter: SelectTypeAdapter? = null
    private val communicationModeData = java.util.ArrayList<String>()
    internal var getOTAAddrThread: GetOTAAddrThread? = null
    private lateinit var view5: View

    private var woperation: WriterOperation? = null

    /**
     * 选择协议类型
     */
    private fun communicationModeProtocolTypeInit() {
        // The order of entries sets each name's position in the spinner.
        protocolTypeData.add("NONE")
        protocolTypeData.add("PYLON")
        protocolTypeData.add("GROWAT")
        protocolTypeData.add("SOFAR")
        protocolTypeData.add("VOLTRONICPOWER")
        protocolTypeData.add("GOODWE")
        protocolTypeData.add("SRNE")
        protocolTypeData.add("MUST")
        protocolTypeData.add("VICTRONENERGY")
        protocolTypeData.add("SMA")
        protocolTypeData.add("DEYE")
        protocolTypeData.add("AISWEI")
        protocolTypeData.add("SACOLAR")
        protocolTypeData.add("SOLARK")
        protocolTypeData.add("XMT")
        protocolTypeData.add("SOLIS")
        protocolTypeData.add("LUXPOWERTEK")
        protocolTypeData.add("STUDER")
        protocolTypeData.add("SOROTEC")
        //init SelectTypeAdapter
        selectProtocolTypeAdapter = SelectTypeAdapter(
            this, protocolTypeData
        )
        view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
            .setAdapter(selectProtocolTypeAdapter)
        view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
            .setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
            // The border drawable is shown only while the list is open, and onSpinnerClosed
            // restores the borderless one.
            override fun onSpinnerOpened() {
                view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
                    .setBackgroundResource(R.drawable.spinner_bg_have_border)
            }

            override fun onSpinnerClosed() {
                view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
                    .setBackgroundResource(R.drawable.spinner_bg_no_border)
            }
        })


        // The order of entries sets each mode's position in the spinner.
        communicationModeData.add("RS485")
        communicationModeData.add("CAN")
        //init SelectTypeAdapter
        selectCommunicationModeAdapter = SelectTypeAdapter(
            this, communicationModeData
        )
        view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
            .setAdapter(selectCommunicationModeAdapter)
        view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
            .setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
            override fun onSpinnerOpened() {
                view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
                    .setBackgroundResource(R.drawable.spinner_bg_have_border)
            }

            override fun onSpinnerClosed() {
                view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
                    .setBackgroundResource(R.drawable.spinner_bg_no_border)
            }
        })



        //读取类型
        view5.findViewById<TextView>(R.id.tvRedType).setOnClickListener {
            // Reads 2 units starting at location 209, the protocol and communication type values.
            val byteArray = CreateCtrDataHelper.getReadDataByLocNumber(209, 2)
            val deviceRegulate = ConnectTypeActivity.getInstance().bleCombination
            val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice

            // If the selected device has no entry in bleCombination, nothing is sent. The loading
            // dialog and timeout below still start.
            val bRegulate = deviceRegulate[nowSelectDevice.address]
            bRegulate?.startSendData(byteArray)

            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
            // setOutTimeRunnable fires after 15 s unless the handler's callbacks are removed
            // first.
            handler.postDelayed(setOutTimeRunnable, 15000)

        }
        view5.findViewById<TextView>(R.id.tvSetType)
            .setOnClickListener(SetTypeClickListener(this))



        // The drop-downs are hidden each time MainControlActivity resumes, so a list left open
        // does not stay shown over the restored screen.
        MainControlActivity.getInstance().OnResumeListener(object : MainControlActivity.OnLifeCycleListener {
            override fun OnResumeListener() {
                hideSpinnerDropDown(view5.findViewById(R.id.spiProtocolType))
                hideSpinnerDropDown(view5.findViewById(R.id.spiCommunicationMode))
            }
        })

    }


    /**
     * Shows a notice dialog, and its callback does nothing.
     */
    private fun noSuchFunction() {
        AreaAddWindowHint(mContext
            , R.style.dialog_style, getString(R.string.xitong_tishi), object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(string: String) {

                }

            }, getString(R.string.ci_gongneng_zhanwei_kaifang), true
        ).show()
    }


    internal fun setDataWindow(data: String, tip: String, outTime: Boolean) {
        //先调用设置界面
        //在回调进行修改
        val areaAddWindowHint =
            AreaAddWindowHint(mContext, R.style.dialog_style, "", object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(string: String) {//确定按钮会回调
                    // data must hold at least "address,type", split on a comma. The address must
                    // parse as an Int, or toInt() throws once it is used.
                    var address = data.split(",").toTypedArray()[0] // 拿到地址
                    val dataType = data.split(",").toTypedArray()[1] // 拿到类型
                    /**
                     * 先检查是否都为空
                     */
                    if (!Toolkit.checkWindowInput(string, dataType, outTime)) return

                    if (dataType == "_1") {
                        // A true result from checkIsNumber stops the write for "_1" addresses
                        // before any value is built.
                        if (Toolkit.checkIsNumber(App.getString(R.string.xiaofeiqi_nomber),
                                address.toInt())
                        ) return
                    }

                    //                        设置值
                    if (dataType == "_1") {//变整数来计算
                        var setContent = Tools.getIntFromString(string)

                        if (outTime) {
                            // The 1024 offset is added to the address only in the outTime case;
                            // the other branch adds the bare address.
                            val setByteI = 1024 + address.toInt() // 地址
                            val setStart = 65535
                            // The check runs before the clamp below, so negatives and anything
                            // above 65535 never reach the shift.
                            if (!checkSetContent(setContent)) return  //检查合法性
                            // Because checkSetContent already rejected negatives, this line only
                            // ever sees 0 here and leaves it as 0.
                            if (setContent <= 0) setContent = 0
                            val setByteAdd = setContent shl 8
                            // With outTime the value is 65535 plus the shifted content plus 1024
                            // plus the address. For example, content 5 and address 3 give 65535 +
                            // 1280 + 1027 = 67842.
                            setContent = setStart + setByteAdd + setByteI
                        } else {
                            if (!checkSetContent(setContent)) return
                            if (setContent <= 0) setContent = 0
                            val setContent1 = setContent shl 8
                            // Without outTime the content sits above the low eight bits and the
                            // address fills them. For example, content 5 and address 3 give 5 shl
                            // 8 + 3 = 1283.
                            setContent = setContent1 + address.toInt() // 地址
                        }
                        //                            写入数据
                        val By = CreateCtrDataHelper.getParamSet(
                            1036,
                            setContent,
                            2
                        )
                        val deviceRegulate = ConnectTypeActivity.getInstance().bleCombination
                        val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                        val bRegulate = deviceRegulate[nowSelectDevice.address]
                        bRegulate?.startSendData(By)
                        loadingDialog.showAndMsg(getString(R.string.cha_xunshe_bei))
                        // This write waits 10 s for a reply, compared with 15 s for the type read.
                        handler.postDelayed(setOutTimeRunnable, 10000)
                    } else {
                        var setContent = Tools.getIntFromString(string)
                        if (outTime) {
                            val setByteI = 1024 + address.toInt() // 地址
                            val setStart = 65535
                            if (!checkSetContent(setContent)) return
                            if (setContent <= 0) setContent = 0
                            var setByteAdd = setContent shl 8
                            setContent = setStart + setByteAdd + setByteI
                        } else {

                            if (!checkSetContent(setContent)) return
                            if (setContent <= 0) setContent = 0
                            val setContent1 = setContent shl 8
                            // This uses the same packing as the "_1" branch. For example, content
                            // 5 and address 3 give 1283.
                            setContent = setContent1 + address.toInt() // 地址
                        }
                        //                            写入数据
                        val By = CreateCtrDataHelper.getParamSet(
                            1036,
                            setContent,
                            2
                        )
                        val deviceRegulate = ConnectTypeActivity.getInstance().bleCombination
                        val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                        val bRegulate = deviceRegulate[nowSelectDevice.address]
                        // This branch sends without showing the loading dialog or posting the
                        // timeout.
                        bRegulate?.startSendData(By)
                    }
                }
            }, tip)
        areaAddWindowHint.show()
    }



    internal fun startOTA() {
        AreaAddWindowHint(mContext
            , R.style.dialog_style, getString(R.string.ota_shengji), object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(string: String) {
                    // A new WriterOperation is created for each confirmed upgrade and handed to
                    // the thread.
                    woperation = WriterOperation()
                    MiscUtil.getFileArrayFromAssetsByFileName("2322.bin", mContext)
                    // The thread is given the length of the same asset file that is loaded just
                    // above, along with the selected device's address.
                    getOTAAddrThread = GetOTAAddrThread(
                        handler,
                        woperation,
                        ConnectTypeActivity.getInstance().nowSelectDevice.address,
                        MiscUtil.getFileLength("2322.bin", mContext)
                    )
                    // The thread is started only after the confirmation dialog calls back.
                    getOTAAddrThread?.start()
                }
            }, getString(R.string.queding_shengji_gujian)).show()
    }



    /**
     * Accepts 0 through 65535 inclusive. Anything outside that range shows the invalid-setting
     * toast and returns false, so callers return without sending.
     */
    private fun checkSetContent(content: Int): Boolean {
        return if (content > 65535 || content < 0) {
            showToast(getString(R.string.shezhi_wuxiao))
            false
        } else {
            true
        }


    }
}
