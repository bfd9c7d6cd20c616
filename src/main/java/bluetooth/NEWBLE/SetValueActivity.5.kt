package bluetooth.NEWBLE

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import bluetooth.SharedPreferencesUtil
import bluetooth.data.BluetoothRegulate
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import util.Utils

/**
 * Settings screen for the device currently selected in ConnectTypeActivity. view1 and view5 must
 * be inflated before initUI1 and initUI5 run, because every lookup below goes through them.
 */
class SetValueActivity : alterio.BaseActivity() {

    private lateinit var view1: View
    lateinit var view2: View
    lateinit var view3: View
    lateinit var view4: View
    private lateinit var view5: View

    private lateinit var onSetClickListener5: View.OnClickListener

    var needOTA: Boolean = false

    var isnewactivity: Boolean = false

    var sharedPreferences: SharedPreferences? = null

    /**
     * Wires the first settings page. initSetListener runs first so its listeners exist before any
     * clicks are handled.
     */
    private fun initUI1() {
        initSetListener()
        val exit = view1.findViewById<View>(R.id.btnExit) as TextView
        exit.setOnClickListener {
            if (getLoadingDialog().isShowing()) {
                getLoadingDialog().disMiss()
            }
            finish()
        }


        val layout1 = view1.findViewById<LinearLayout>(R.id.ll_xianchang)
        layout1.setOnClickListener { v ->
            getLoadingDialog().showAndMsg(getString(R.string.tip_set_inqurey))
            // The timeout is posted before the read is sent, so the dialog still closes if the
            // device never answers. The same 5000 ms guard is used for the history query below.
            getMHandler().postDelayed(historyTimeOut, 5000)

            // Requests a read from location 0x0100 with 0x007F as the second argument. This is the
            // same request the history button in initUI5 sends.
            val readDataByLocNumber = CreateCtrDataHelper.getReadDataByLocNumber(0x0100, 0x007F)

            // The device link is looked up by the selected device's address. With the safe call,
            // nothing is sent when no entry exists for that address, but the dialog and timeout
            // are already up.
            val regulate = ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())

            regulate?.startSendData(readDataByLocNumber)

            // Marks that the reply to this read belongs to a newly opened screen.
            isnewactivity = true
        }


        val layout2 = view1.findViewById<LinearLayout>(R.id.ll_lishi)
        layout2.setOnClickListener { v ->

        }


        val layout3 = view1.findViewById<LinearLayout>(R.id.ll_moshi)
        layout3.setOnClickListener { v ->
            if (Build.VERSION.SDK_INT >= 14) {
                ConnectTypeActivity.getInstance().setViewIsShow(1)
                ConnectTypeActivity.getInstance().getVpMainActivity().setCurrentItem(1, true)
            } else {
                ConnectTypeActivity.getInstance().setViewIsShow(1)
                ConnectTypeActivity.getInstance().getVpMainActivity().setCurrentItem(1)
            }
        }


        val layout4 = view1.findViewById<LinearLayout>(R.id.ll_guodu)
        layout4.setOnClickListener { v ->
            transitionMode()
        }


    }

    private fun transitionMode() {
        //选择模式

    }


    /**
     * Wires the fifth page: version display, upgrade, switches, rename and history. It reads
     * nowSelectDevice.versions as a hex string in which characters 8..16 are parsed by byte
     * position.
     */
    private fun initUI5() {

        val regulate = ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())

        // The version row is shown only for B40 links. A later check can also show it for major
        // version 3.
        if (regulate != null && regulate.isB40) {
            val layout = view5.findViewById<RelativeLayout>(R.id.rlVersions)
            layout.visibility = View.VISIBLE
        }
        else {
            val layout = view5.findViewById<RelativeLayout>(R.id.rlVersions)
            layout.visibility = View.GONE
        }


        // Version parsing needs more than 16 characters. Shorter strings skip the whole version
        // display.
        if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.length>16){
            // The parsing below runs only when the byte at characters 8..9 is "FF" in either case.
            val substring = ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(8, 10)
            if (substring.equals("FF",ignoreCase = true)){
                // Characters 10..15 hold three hex bytes: major, minor, patch. For example
                // "020116" is 2.1.22.
                val version = ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 16)
                val substring = version.substring(0, 2)
                // A major version below 2 sets needOTA.
                val toDecimal = substring.toInt(16)
                if (toDecimal < 2){
                    //旧版本 000001
                    needOTA = true

                }
                else if (version.substring(0,2).toInt(16) == 2){
                    val substring = version.substring(2, 4)
                    if (substring.toInt(16) < 3){

                        needOTA = true

                    }
                }

                else if (version.substring(0,2).toInt(16) == 2){
                    val substring = version.substring(2, 4)
                    if (substring.toInt(16) == 1){
                        val substring = version.substring(4, 6)

                        if (substring.toInt(16) < 22){
                            needOTA = true

                        }
                    }
                }

                //版本号 02 01 16
                if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 16).toInt(16) == 131350){
                    // 131350 is 0x020116, meaning version 2.1.22.
                    needOTA = false
                }

                //版本号 02 02
                if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16) == 514){
                    // 514 is 0x0202, meaning major 2, minor 2.
                    needOTA = false
                }

                // A major version of 3 shows the version row even when the link is not B40.
                if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16) == 3){
                    val layout = view5.findViewById<RelativeLayout>(R.id.rlVersions)
                    layout.visibility = View.VISIBLE
                }

                needOTA = false

                // Logs the version in dotted decimal form, for example "020116" becomes 2.1.22.
                Log.e("TAG", "initUI5: 蓝牙版本号" + version.substring(0,2).toInt(16).toString() + "." +version.substring(2,4).toInt(16).toString() + "." + version.substring(4,6).toInt(16).toString())
                if (needOTA){
                    //需要升级
                    val textView = view5.findViewById<TextView>(R.id.tvVersions)
                    // When needOTA is set, the upgrade label is appended and the red marker is
                    // shown.
                    textView.text = version.substring(0,2).toInt(16).toString() + "." +version.substring(2,4).toInt(16).toString() + "." + version.substring(4,6).toInt(16).toString() + getString(R.string.ke_shengji)


                    val imageView = view5.findViewById<ImageView>(R.id.imgRed)
                    imageView.visibility = View.VISIBLE
                }
                else{
                    val textView = view5.findViewById<TextView>(R.id.tvVersions)
                    textView.text = version.substring(0,2).toInt(16).toString() + "." +version.substring(2,4).toInt(16).toString() + "." + version.substring(4,6).toInt(16).toString()
                    val imageView = view5.findViewById<ImageView>(R.id.imgRed)
                    imageView.visibility = View.GONE
                }

            }
        }






        val textView1 = view5.findViewById<TextView>(R.id.tvUpgrade)

        textView1.setOnClickListener(SetValueActivityUpgradeListener())



        val imageView1 = view5.findViewById<ImageView>(R.id.imgChongSwitch)
        imageView1.setOnClickListener(SetValueActivityChongSwitchListener(this))


        val imageView2 = view5.findViewById<ImageView>(R.id.imgFangSwitch)
        imageView2.setOnClickListener(SetValueActivityFangSwitchListener(this))



        val layout = view5.findViewById<LinearLayout>(R.id.llChongQi)
        layout.setOnClickListener(onSetClickListener5)

        val layout1 = view5.findViewById<LinearLayout>(R.id.llHuiFu)
        layout1.setOnClickListener { v ->
            //功能未完成
            noSuchFunction()
        }

        val layout2 = view5.findViewById<LinearLayout>(R.id.llGuiLing)
        layout2.setOnClickListener(onSetClickListener5)

        val layout3 = view5.findViewById<LinearLayout>(R.id.llMiMa)
        layout3.setOnClickListener { v ->
            val intent = Intent(getMContext(), SetPwdActivity::class.java)
            startActivity(intent)
        }

        val layout4 = view5.findViewById<RelativeLayout>(R.id.rlVersions)
        layout4.setOnClickListener (SetValueActivityVersionsListener(this@SetValueActivity))


        // The !! requires a link entry for the selected address. Without one, this throws instead
        // of hiding the row.
        if (ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())!!.mCharacterName != null) {
            val layout = view5.findViewById<LinearLayout>(R.id.llChangeName)
            layout.visibility = View.VISIBLE
        }
        else {
            val layout = view5.findViewById<LinearLayout>(R.id.llChangeName)
            layout.visibility = View.GONE
        }

        val editText = view5.findViewById<EditText>(R.id.etChangeName)
        editText.setText(ConnectTypeActivity.getInstance().nowSelectDevice.getNameLong())



        val changeName = view5.findViewById<TextView>(R.id.tvChangeName)
        changeName.setOnClickListener { v ->
            val etChange = view5.findViewById<EditText>(R.id.etChangeName)

            val s = etChange.text.toString()
            val changeNameStr = s.trim()
            // Names may be up to 19 bytes, but only when the device reports a version of at least
            // 2.1.11. An existing versions string shorter than 16 characters falls back to 12
            // bytes. A null versions string keeps 19.
            var nameCount = 19
            if (ConnectTypeActivity.getInstance().nowSelectDevice.versions != null) {
                if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.length >= 16) {
                    val toDecimal = ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 16).toInt(16)
                    // 0x02010B is 2.1.11. Lower versions are limited to 12 bytes.
                    if (toDecimal < 0x02010B) {
                        //当版本号小于2.1.11 时限制修改名字不超过12个字节
                        nameCount = 12
                    }
                }
                else {
                    nameCount = 12
                }
            }

            if (changeNameStr.isEmpty()) {
                showToast(getString(R.string.mingcheng_buneng_weikong))
            } else if (Utils.stringToByte(changeNameStr) > nameCount) {
                showToast(getString(R.string.mingcheng_guochang))
            }
            else {
                getLoadingDialog().showAndMsg(getString(R.string.qing_shaohou))
                // Version 2.3, and any version with major 3, sends the trimmed name as entered.
                // The characters at positions 10..14 must exist here, so a versions string shorter
                // than 14 characters would fail in substring.
                if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16) == 0x0203) {
                    ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())!!.sendChangeName(changeNameStr)
                }
                else if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16) == 3){
                    ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())!!.sendChangeName(changeNameStr)
                }
                else {
                    // Other versions have "DL-" prefixed to the name before it is sent. This
                    // prefix is not counted in the byte limit above.
                    ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())!!.sendChangeName("DL-" + changeNameStr)

                }
            }
        }

        val textH = view5.findViewById<TextView>(R.id.tvHistory)
        textH.setOnClickListener { v ->
            getLoadingDialog().showAndMsg(getString(R.string.zhengzai_chaxun_lishi_jilu))
            // Same 5000 ms timeout guard as the history read on the first page.
            getMHandler().postDelayed(historyTimeOut, 5000)


            val readDataByLocNumber = CreateCtrDataHelper.getReadDataByLocNumber(0x0100, 0x007F)

            ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())?.startSendData(readDataByLocNumber)

            isnewactivity = true
        }

        //加热开关
        val imgJiaReSwitch = view5.findViewById<ImageView>(R.id.imgJiaReSwitch)
        imgJiaReSwitch.setOnClickListener(SetValueActivityJiaReSwitchListener(this))

        //强气
        val tvQiangQi = view5.findViewById<TextView>(R.id.tvQiangQi)
        tvQiangQi.setOnClickListener(SetValueActivityQiangQiListener(this))


        //开关切换至机器
        val imgupdateSwitch = view5.findViewById<ImageView>(R.id.imgupdateSwitch)
        imgupdateSwitch.setOnClickListener { v ->
            if (SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isupdate")){
                SharedPreferencesUtil.keepShared(sharedPreferences,"isupdate",false)
                imgupdateSwitch.setImageResource(R.drawable.img_switch_close)
            }
            else{
                SharedPreferencesUtil.keepShared(sharedPreferences, "isupdate", true)
                imgupdateSwitch.setImageResource(R.drawable.img_switch_open)
            }
        }


        //氧电池显示状态
        val textLow = view5.findViewById<TextView>(R.id.tvyaochistatuset)
        textLow.setOnClickListener(SetValueActivityYaoChiStatusListener(this))



        val imgYanShi = view5.findViewById<ImageView>(R.id.tvqiyongkaiguanstatu)

        imgYanShi.setOnClickListener(SetValueActivityQiYongKaiGuanListener(this))

    }


}
