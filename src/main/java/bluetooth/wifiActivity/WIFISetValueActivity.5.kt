package bluetooth.wifiActivity

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import bluetooth.SharedPreferencesUtil
import bluetooth.adapter.SelectTypeAdapter
import bluetooth.view.AddMenuWindowDialog
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.CustomSpinner
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import java.io.Serializable
import alterio.BaseActivity
import alterio.HomeFragment
import util.Utils

/**
 * 功能：WIFI设置参数页面
 */
class WIFISetValueActivity : BaseActivity() {

    private lateinit var view5: View


    //设置页面sharedPreferences
    @JvmField
    var sharedPreferences: SharedPreferences? = null
    private val protocolTypeData = ArrayList<String>()
    private val communicationModeData = ArrayList<String>()
    private var selectProtocolTypeAdapter: SelectTypeAdapter? = null
    private var selectCommunicationModeAdapter: SelectTypeAdapter? = null
    private var devicetype: String? = null

    //是否在设置逆变器协议类型和通讯方式
    var isSetProtocolTypeCommunicationMode: Boolean = false

    //最后设置
    private val onSetClickListener5 = OnSetClickListener5(this)


    private fun initUI5() {
        //升级提示
        view5.findViewById<TextView>(R.id.tvUpgrade).setOnClickListener(InitUI51())
        view5.findViewById<ImageView>(R.id.imgChongSwitch)
            .setOnClickListener(InitUI52(
                this
            ))
        view5.findViewById<ImageView>(R.id.imgFangSwitch)
            .setOnClickListener(InitUI53(
                this
            ))

        //冲启
        view5.findViewById<LinearLayout>(R.id.llChongQi).setOnClickListener(onSetClickListener5)
        //恢复
        view5.findViewById<LinearLayout>(R.id.llHuiFu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                noSuchFunction()
            }
        })
        //归零
        view5.findViewById<LinearLayout>(R.id.llGuiLing).setOnClickListener(onSetClickListener5)
        //密码
        view5.findViewById<LinearLayout>(R.id.llMiMa).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(
                    Intent(
                        mContext,
                        WIFISetPwdActivity().javaClass
                    )
                )
            }
        })
        view5.findViewById<RelativeLayout>(R.id.rlVersions).setOnClickListener(InitUI56(
            this
        ))
        //修改设备昵称
        val etChangeName = view5.findViewById<EditText>(R.id.etChangeName)
        val bean: CKDeviceInfoBean? = HomeFragment.Companion.getInstance().getNowCkDeviceInfoBean()
        // A device must already be selected in HomeFragment before this page builds its UI, or the
        // !! throws here.
        etChangeName.setText(bean!!.nickName)

        view5.findViewById<TextView>(R.id.tvChangeName)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val etChangeName =
                        view5.findViewById<EditText>(R.id.etChangeName)
                    var nickName = etChangeName.text.toString()
                    nickName = nickName.trim()
                    // The name is trimmed before this test, so input made only of spaces counts as
                    // empty and nothing is sent.
                    if (nickName == "") {
                        showToast(
                            getString(R.string.mingcheng_buneng_weikong)
                        )
                        return
                    }
                    // Only the encoded length is capped: the nickname is rejected when
                    // Utils.stringToByte reports more than 19, so a shorter string of multi-byte
                    // characters can still be refused.
                    if (Utils.stringToByte(nickName) > 19) {
                        showToast(
                            getString(R.string.mingcheng_guochang)
                        )
                        return
                    }
                    loadingDialog!!.showAndMsg(
                        getString(R.string.qing_shaohou)
                    )
                    // The trimmed nickname itself is what gets sent for the current device's
                    // iotId. The loading dialog is shown first so the user waits for the device's
                    // reply.
                    DemoApplication.getInstance()
                        .StartSendDataByIotIdTimeOut(
                            HomeFragment.Companion.getInstance()
                                .getNowCkDeviceInfoBean()!!.iotId, nickName
                        )
                }
            })

        //历史记录
        view5.findViewById<TextView>(R.id.tvHistory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(
                    Intent(
                        mContext,
                        WIFIHistoryActivity::class.java
                    )
                        .putExtra(
                            "alarmInfoList",
                            WIFILiveDataActivity.Companion.instance.alarmInfoList as Serializable?
                        )
                )
            }
        })
        //加热
        view5.findViewById<ImageView>(R.id.imgJiaReSwitch)
            .setOnClickListener(InitUI59(
                this
            ))

        //强启
        view5.findViewById<TextView>(R.id.tvQiangQi).setOnClickListener(InitUI510(
            this
        ))

        //Gps
        if (devicetype == "4g") {
            // The GPS row only appears for "4g" devices whose cached state has a serial number.
            // This lookup needs an entry in deviceStateMap for the current iotId, or the !!
            // throws.
            if (DataAnalysisHelper.deviceStateMap[HomeFragment.Companion.getInstance()
                    .getNowCkDeviceInfoBean()!!
                    .iotId]!!
                    .getSNCode().length == 0
            ) {
                view5.findViewById<RelativeLayout>(R.id.rygps).visibility = View.GONE

            } else {
                view5.findViewById<RelativeLayout>(R.id.rygps).visibility = View.VISIBLE
            }

        } else {
            view5.findViewById<RelativeLayout>(R.id.rygps).visibility = View.GONE
        }

        view5.findViewById<TextView>(R.id.tvGPS).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The serial number, not the iotId, is what goes to the map page under the "iotid"
                // extra.
                var sn =
                    DataAnalysisHelper.deviceStateMap[HomeFragment.Companion.getInstance()
                        .getNowCkDeviceInfoBean()!!
                        .iotId]!!.getSNCode()
                startActivity(
                    Intent(
                        mContext,
                        BaiDuMapActivity::class.java
                    ).putExtra("iotid", sn)
                )
            }
        })

        //自动更新
        view5.findViewById<ImageView>(R.id.imgupdateSwitchwifi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val isupdate: Boolean =
                    SharedPreferencesUtil.queryBooleanValue(sharedPreferences, "isupdate")
                // The switch flips the stored "isupdate" flag and sets the icon to match the new
                // value.
                if (isupdate) {
                    SharedPreferencesUtil.keepShared(
                        sharedPreferences,
                        "isupdate",
                        false
                    )
                    view5.findViewById<ImageView>(R.id.imgupdateSwitchwifi)
                        .setImageResource(R.drawable.img_switch_close)
                } else {
                    SharedPreferencesUtil.keepShared(
                        sharedPreferences,
                        "isupdate",
                        true
                    )
                    view5.findViewById<ImageView>(R.id.imgupdateSwitchwifi)
                        .setImageResource(R.drawable.img_switch_open)
                }
            }
        })


        view5.findViewById<TextView>(R.id.tvyaochistatuset2).setOnClickListener(InitUI513(
            this
        ))
        //开关切换状态
        view5.findViewById<ImageView>(R.id.tvqiyongkaiguanstatu2)
            .setOnClickListener(InitUI514(
                this
            ))
    }

    // 选择模式弹框
    fun deviceSelectMenuyaoshi(v: View) {
        // The order of these entries must match the index mapping in refreshListener below.
        val list = ArrayList<String>()
        list.add(getString(R.string.jinzhi))
        list.add(getString(R.string.kong_fangdian_gen_xiumian))
        list.add(getString(R.string.kong_fangdian))
        list.add(getString(R.string.kong_chongdian_gen_fangdian))
        list.add(getString(R.string.kong_chongfangdian_gen_xiumian))

        val addMenuWindowDialog = AddMenuWindowDialog(
            mContext, R.style.dialog_style,
            list, getString(R.string.qing_xuanze_yaoshi_moshi)
        )

        addMenuWindowDialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(number: Int, strItem: String) {
                var arrIdx: Int
                // This maps the menu position to the byte sent to the device. The order of the
                // list built above must match these cases, and any position not listed falls back
                // to 0x55, the same as position 0.
                when (number) {
                    0 -> arrIdx = 0x55
                    1 -> arrIdx = 0xA5
                    2 -> arrIdx = 0x5A
                    3 -> arrIdx = 0xAA
                    4 -> arrIdx = 0xA6
                    else -> arrIdx = 0x55
                }

                // 229 is passed as the location number together with the chosen value. The
                // password check runs before anything is written.
                checkedPwd(229, arrIdx, v)
            }
        })
        addMenuWindowDialog.show()
    }


    /**
     * 协议类型和通讯方式初始化
     */
    private fun communicationModeProtocolTypeInit() {
        // "NONE" holds position 0 so that every protocol name sits at the index the device uses
        // for it. Do not remove it or reorder this list.
        protocolTypeData.add("NONE") //占位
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
        selectProtocolTypeAdapter =
            SelectTypeAdapter(this, protocolTypeData)

        view5.findViewById<CustomSpinner>(R.id.spiProtocolType).setAdapter(selectProtocolTypeAdapter)
        // While a drop-down is open the spinner gets a bordered background, and the plain one
        // comes back when it closes.
        view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
            .setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
                override fun onSpinnerOpened() {
                    view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
                        .setBackgroundResource(R.drawable.spinner_bg_have_border)
                }

                override fun onSpinnerClosed() {
                    view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
                        .setBackgroundResource(R.drawable.spinner_bg_no_border)
                }
            })

        // The positions in this list stand for the communication mode values, so RS485 must stay
        // at 0 and CAN at 1.
        communicationModeData.add("RS485")
        communicationModeData.add("CAN")
        selectCommunicationModeAdapter =
            SelectTypeAdapter(this, communicationModeData)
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

        view5.findViewById<TextView>(R.id.tvRedType).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //读逆变器协议类型和通讯方式的arrIdx为209,arrnum为2
                val readDataByLocNumber: String = CreateCtrDataHelper.getReadDataByLocNumber(209, 2)
                DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
                    HomeFragment.Companion.getInstance()
                        .getNowCkDeviceInfoBean()!!
                        .iotId, readDataByLocNumber
                )
                loadingDialog!!.show()
                // If no reply arrives, setOutTimeRunnable fires after 20 s (20 * 1000 ms).
                handler!!.postDelayed(setOutTimeRunnable, (20 * 1000).toLong())
                // Setting this flag tells the reply handling that the incoming data answers this
                // protocol type and communication mode read.
                isSetProtocolTypeCommunicationMode = true
            }
        })
        view5.findViewById<TextView>(R.id.tvSetType).setOnClickListener(CommunicationModeProtocolTypeInit4(this))
        // Each time the main control page resumes, both spinners are told to close their
        // drop-downs, so that a list left open does not stay on screen.
        WIFIMainControlActivity.Companion.getInstance().OnResumeListener(
            object : WIFIMainControlActivity.OnLifeCycleListener {
                override fun OnResumeListener() {
                    hideSpinnerDropDown(view5.findViewById<CustomSpinner>(R.id.spiProtocolType))
                    hideSpinnerDropDown(view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode))
                }
            })
    }


    private fun noSuchFunction() {
        val addWindowHintDialog = AreaAddWindowHint(
            mContext, R.style.dialog_style, getString(R.string.xitong_tishi),
            object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(match: Int) {
                }
            },
            getString(R.string.ci_gongneng_zhanwei_kaifang), true
        )
        addWindowHintDialog.show()
    }

    /**
     * 设置相关数据的弹框提示
     */
    fun setDataWindow(data: String?, tip: String?, outTime: Boolean) {
        val addWindowHintDialog = AreaAddWindowHint(
            mContext, R.style.dialog_style, "",
            object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(match: Int) {
                    when (match) {
                        1 -> {
                            //发送命令
                            loadingDialog!!.show()
                            DemoApplication.getInstance()
                                .StartSendDataByIotIdTimeOut(
                                    HomeFragment.Companion.getInstance()
                                        .getNowCkDeviceInfoBean()!!.iotId, data
                                )

                            // Commands marked outTime get 500 s (500 * 1000 ms) before the timeout
                            // runnable fires. All other commands get 10 s.
                            handler!!.postDelayed(setOutTimeRunnable, if (outTime) (500 * 1000).toLong() else (10 * 1000).toLong())
                        }

                        // Choice 2 closes the hint and sends nothing.
                        2 -> {}
                    }
                }
            }, tip
        )
        addWindowHintDialog.show()
    }

}
