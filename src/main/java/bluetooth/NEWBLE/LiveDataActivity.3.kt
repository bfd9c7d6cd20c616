package bluetooth.NEWBLE

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import bluetooth.adapter.DianChiNumberAdapter
import bluetooth.adapter.MyGridView
import bluetooth.adapter.TemperListAdapter
import bluetooth.view.AreaAddWindowHint
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import alterio.BaseActivity

/**
 * Screen for one connected BLE device; the device shown and its link come from
 * ConnectTypeActivity's current selection, so that screen must already hold a selected device
 * before this one builds its views.
 */
class LiveDataActivity : BaseActivity() {

    companion object {
        /**
         * Must be assigned before getInstance is called, or lateinit throws
         * UninitializedPropertyAccessException.
         */
        lateinit var liveDataActivity: LiveDataActivity

        fun getInstance(): LiveDataActivity{
            return liveDataActivity
        }
    }

    private val dcList= ArrayList<String>()
    private val temperList= ArrayList<String>()
    lateinit var graidAdapter: DianChiNumberAdapter
    lateinit var graidTemperAdapter: TemperListAdapter


    private fun initUI() {

        // Fails if ConnectTypeActivity has no instance or no selected device at this point.
        findViewById<TextView>(R.id.tvBLEName).setText(ConnectTypeActivity.getInstance().nowSelectDevice.getNameLong())

        findViewById<TextView>(R.id.tvBLEName).setOnClickListener {
            // CLEAR_TOP with SINGLE_TOP returns to an existing device list instead of stacking a
            // new one; this screen then finishes.
            startActivity(
                Intent(mContext, MainBLEListActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            )
            finish()
        }

        findViewById<TextView>(R.id.tvBackList).setText(getString(R.string.lanya_lianjie))

        findViewById<TextView>(R.id.tvBackList).setOnClickListener {
            startActivity(
                Intent(mContext, MainBLEListActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            )
            finish()
        }

        // Unlike the two list links above, this leaves the current screen open.
        findViewById<TextView>(R.id.tvBackType).setOnClickListener {
            startActivity(
                Intent(mContext, ConnectTypeActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            )
        }

        findViewById<TextView>(R.id.tvHistory).setOnClickListener {

            loadingDialog.showAndMsg(getString(R.string.zhengzai_chaxun_lishi_jilu))
            // The timeout is queued before the request goes out, so a device that never answers
            // still ends the loading state after 5 seconds.
            mHandler.postDelayed(historyTimeOut,5*1000)
            val dataStr = CreateCtrDataHelper.getReadDataByLocNumber(0x100, 0x7F)
            // The link is looked up by the selected device's address; with no entry the request is
            // skipped silently and only the timeout fires.
            val bleRegulate = ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]
                bleRegulate?.startSendData(dataStr)
        }

        // Eight placeholder rows: 0, 10, ..., 70.
        for(i in 0 until 8){
            temperList.add((i*10).toString())
        }

        graidTemperAdapter= TemperListAdapter(mContext, temperList)
        findViewById<MyGridView>(R.id.gridViewTemper).setAdapter(graidTemperAdapter)

        // Thirty-two placeholder cells: 0, 10, ..., 310.
        for (i in 0 until 32) {
            dcList.add((i*10).toString())
        }

        graidAdapter = DianChiNumberAdapter(mContext, dcList)

        findViewById<MyGridView>(R.id.gridView).setAdapter(graidAdapter)


        findViewById<TextView>(R.id.tvZuiGao).setOnClickListener { }

        findViewById<TextView>(R.id.tvZuiDi).setOnClickListener { }

        findViewById<TextView>(R.id.tvPingJun).setOnClickListener { }

        findViewById<TextView>(R.id.tvYaCha).setOnClickListener { }

        findViewById<TextView>(R.id.tvXunHuan).setOnClickListener { }

        findViewById<TextView>(R.id.tvGongLv).setOnClickListener { }


        findViewById<LinearLayout>(R.id.llOTA).setOnClickListener {
            getSecurityCode()
        }

        findViewById<LinearLayout>(R.id.llOTA22).setOnClickListener {
            analysisBMSOTAReply("00000000000000")
        }

        checkBMSOTAWindowHint =
            AreaAddWindowHint(
                mContext,
                R.style.dialog_style,
                mContext.getString(R.string.xitong_tishi),
                object :
                    AreaAddWindowHint.PeriodListener {
                    // Confirming the hint retries by requesting the security code again.
                    override fun refreshListener(string: String) {
                        getSecurityCode()
                    }
                },
                getString(R.string.dangqian_shebei_shengji_wei_wancheng)
            )


        BMSUpFail =
            AreaAddWindowHint(
                mContext, R.style.dialog_style,
                mContext.getString(R.string.xitong_tishi),
                object :
                    AreaAddWindowHint.PeriodListener {
                    // Confirming the failure notice closes this screen.
                    override fun refreshListener(string: String) {
                        finish()
                    }
                }, getString(R.string.shengji_shibai_tuichu_yemian), true
            )




        findViewById<TextView>(R.id.tvDianChiNumber).setText(getString(R.string.dianchi_bianma)+"--")
        findViewById<TextView>(R.id.tvAppVersion).setText(getString(R.string.ruanjian_banben)+"--")


    }
    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint
    lateinit var BMSUpFail: AreaAddWindowHint

}
