/*
 * Shows the result of adding a device, driven by the isBindSuccess extra. On success it fills in
 * the device ID and a suggested name and lets the user save a nickname. On failure it shows the
 * code and message it was given and offers only to close. Saving sends a setDeviceNickName request
 * through the IoT API client. Only a save the user starts (isChangeName) shows progress and
 * reports errors, and on code 200 it broadcasts BIND_DEV_SUCCESS and finishes. However the screen
 * closes, onDestroy refreshes the device list on HomeFragment.
 */
package alterio.network

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.demo.R

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import alterio.BaseActivity
import alterio.HomeFragment

class ConfigResultActivity : BaseActivity() {
    private val tvDelete by lazy { findViewById<TextView>(R.id.tvDelete) }
    private val edName by lazy { findViewById<EditText>(R.id.edName) }
    private val tvBindResult by lazy { findViewById<TextView>(R.id.tvBindResult) }
    private val imgBindResult by lazy { findViewById<ImageView>(R.id.imgBindResult) }
    private val llAddFail by lazy { findViewById<LinearLayout>(R.id.llAddFail) }
    private val llAddSuccess by lazy { findViewById<LinearLayout>(R.id.llAddSuccess) }
    private val tvDevID by lazy { findViewById<TextView>(R.id.tvDevID) }
    private val btnNext by lazy { findViewById<Button>(R.id.btnNext) }
    private val tvFailCode by lazy { findViewById<TextView>(R.id.tvFailCode) }
    private val tvFailMsg by lazy { findViewById<TextView>(R.id.tvFailMsg) }

    /**
     * Separates the user's save from the silent rename sent at the end of initView. While this is
     * false, the request's result is ignored.
     */
    internal var isChangeName: Boolean = false
    private var isBindSuccess: Boolean = false
    private var strIotId: String = ""
    private var strDeviceType: String = ""
    private var strName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_result)
        isBindSuccess = intent.getBooleanExtra("isBindSuccess", false)
        initView()
    }

    private fun initView() {
        // Closing after a successful add still broadcasts BIND_DEV_SUCCESS, so receivers learn of
        // the new device even if no name is saved.
        tvDelete.setOnClickListener {
            if (isBindSuccess) {
                sendBroadcast(Intent("BIND_DEV_SUCCESS"))
            }
            finish()
        }
        // Wrapping the extra in a template turns a missing value into the text "null". That is not
        // "wifi", so that case takes the else branch.
        strDeviceType = "${intent.getStringExtra("deviceType")}"
        if (isBindSuccess) {
            if (strDeviceType == "wifi") {
                // For wifi devices the default name is read from nowSelectBLEDev on
                // ScanBLEDevActivity.instance. Other types use the device ID extra instead.
                strName = ScanBLEDevActivity.instance.nowSelectBLEDev.strName
            } else {
                strName = "${intent.getStringExtra("strDevID")}"
            }
        }
        edName.setText(strName)
        if (isBindSuccess) {
            tvBindResult.text = getString(R.string.tianjia_chenggong)
            imgBindResult.setImageResource(R.drawable.img_bind_result_ok)
            llAddFail.visibility = View.GONE
            llAddSuccess.visibility = View.VISIBLE
            tvDevID.text = intent.getStringExtra("strDevID")
            strIotId = "${intent.getStringExtra("strIotId")}"
            btnNext.text = getString(R.string.baocun)
        } else {
            val strFailCode = intent.getStringExtra("strFailCode")
            val strFailMsg = intent.getStringExtra("strFailMsg")
            tvBindResult.text = getString(R.string.tianjia_shebei)
            imgBindResult.setImageResource(R.drawable.img_bind_result_fail)
            llAddFail.visibility = View.VISIBLE
            llAddSuccess.visibility = View.GONE
            tvFailCode.text = "$strFailCode"
            tvFailMsg.text = "$strFailMsg"
            btnNext.text = getString(R.string.chonshi)
        }
        btnNext.setOnClickListener {
            if (isBindSuccess) {
                val newName = edName.text.toString()
                // An empty field skips the rename but still reports the add as successful.
                if (newName != "") {
                    isChangeName = true
                    updateDevName(newName)
                } else {
                    sendBroadcast(Intent("BIND_DEV_SUCCESS"))
                    finish()
                }
            } else {
                finish()
            }

        }


        // Runs while isChangeName is still false, so it sends the initial name with no dialog and
        // its response is ignored. strIotId is only filled on the success path.
        updateDevName(strName)
    }

    private fun updateDevName(strNewName: String) {
        if (isChangeName) {
            showDialog(getString(R.string.qing_shaohou))
        }
        val params = HashMap<String, Any?>()
        params["groupId"] = null
        params["iotId"] = strIotId
        params["nickName"] = strNewName
        val request = IoTRequestBuilder()
                .setPath("/uc/setDeviceNickName")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build()
        IoTAPIClientFactory().client
                .send(request, object : IoTCallback {
                    override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                        // Both callbacks post their work through mHandler and check isChangeName
                        // there, so the dialog and toasts only apply to a save the user started.
                        mHandler.post {
                            if (isChangeName) {
                                dismissDialog()
                                showToast("${e.message}")
                            }
                        }
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        mHandler.post {
                            if (isChangeName) {
                                dismissDialog()
                                val code = response.code
                                val localizedMsg = response.localizedMsg
                                // Any code other than 200 leaves the screen open with the message
                                // shown, so the user can edit the name and press the button again.
                                if (code != 200) {
                                    showToast("$code::$localizedMsg$localizedMsg")
                                } else {
                                    sendBroadcast(Intent("BIND_DEV_SUCCESS"))
                                    finish()
                                }
                            }
                        }
                    }
                })


    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs however the screen closes, so the home list is reloaded after both success and
        // failure.
        HomeFragment.getInstance().initDeviceList()
    }
}
