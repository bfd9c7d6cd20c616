/*
 * Holds one CheckPwdDialog callback class for each guarded action on the parameter screen. Each
 * class keeps the click handler or owner it belongs to, plus the values captured for that action,
 * and reaches the screen through it. The flag they set is a single field on
 * WIFIMainControlActivity's singleton, so one correct password unlocks every action that checks
 * it. None of them reads the pwd argument.
 */
package bluetooth.wifiActivity

import android.view.View

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper

/*
 * 参数设置页各项的控制密码回调：CheckPwdDialog 只在密码正确时回调 onClick，
 * 这里记下已验证，再执行原来要做的操作。
 */

/** 电池类型选择 */
internal class BatteryTypePwdListener(private val click: BatteryTypeClick, private val v: View) : CheckPwdDialog.onClickListener {
    /**
     * The flag is set before the action, so a prompt opened by the action itself will not ask for
     * the password again.
     */
    override fun onClick(pwd: String?) {
        WIFIMainControlActivity.getInstance().isCheckedPwd = true
        click.activity.deviceSelectMenu(v)
    }
}

/** 充电MOS开关 */
internal class ChargeMosSwitchPwdListener(
    private val click: ChargeMosSwitchClick, private val iCmd: Int, private val iOn: Int, private val v: View, private val sMiaoShu: String
) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String?) {
        WIFIMainControlActivity.getInstance().isCheckedPwd = true
        // iCmd, iOn, the view and the text are passed to sureCtrAction exactly as they were
        // captured before the prompt.
        click.activity.sureCtrAction(iCmd, iOn, v, sMiaoShu)
    }
}

/** 放电MOS开关 */
internal class DischargeMosSwitchPwdListener(
    private val click: DischargeMosSwitchClick, private val iCmd: Int, private val iOn: Int, private val v: View, private val sMiaoShu: String
) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String?) {
        WIFIMainControlActivity.getInstance().isCheckedPwd = true
        // Same path as the charge switch; only the captured address, value and description differ.
        click.activity.sureCtrAction(iCmd, iOn, v, sMiaoShu)
    }
}

/** 固件升级 */
internal class FirmwareUpgradePwdListener(private val click: FirmwareUpgradeClick) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String?) {
        WIFIMainControlActivity.getInstance().isCheckedPwd = true
        // Calls startOTA directly, with no confirm window in between, unlike the write actions
        // here.
        click.activity.startOTA()
    }
}

/** 强启（地址215） */
internal class ForceStartPwdListener(private val click: ForceStartClick, private val iValue: Int) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String?) {
        WIFIMainControlActivity.getInstance().isCheckedPwd = true
        // The address 215 is decimal, that is 0xD7; iValue is whatever value the click captured.
        val sData = CreateCtrDataHelper.getWriteDataByLocNumber(215, iValue)
        // The prompt is the question, a line break, then the hint and optional-feature texts
        // joined with no separator, the same layout HeatingSwitchClick uses.
        click.activity.setDataWindow(sData, click.activity.getString(R.string.shifou_yao_kongzhi_qiangqi) + "\n" +
                click.activity.getString(R.string.tishi) + click.activity.getString(R.string.xuanpei_gongneng), true)
    }
}

/** 钥匙模式选择 */
internal class KeyModePwdListener(private val click: KeyModeClick, private val tvYaoShi: View) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String?) {
        WIFIMainControlActivity.getInstance().isCheckedPwd = true
        // Opens the key mode menu anchored on the view captured with the click.
        click.activity.deviceSelectMenuyaoshi(tvYaoShi)
    }
}

/** 均衡板软件版本开关（地址230） */
internal class BalanceBoardSwitchPwdListener(private val click: BalanceBoardSwitchClick, private val iOn: Int) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String?) {
        WIFIMainControlActivity.getInstance().isCheckedPwd = true
        // The address 230 is decimal, that is 0xE6. The prompt is only the question, without the
        // hint or optional-feature note.
        val sData = CreateCtrDataHelper.getWriteDataByLocNumber(230, iOn)
        click.activity.setDataWindow(sData, click.activity.getString(R.string.shifou_yao_kongzhi_qiyong_kaiguan), true)
    }
}

/** 通讯方式与协议类型 */
internal class CommunicationModePwdListener(
    private val click: WIFISetValueCommunicationModeClickListener, private val sendData: String
) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String?) {
        WIFIMainControlActivity.getInstance().isCheckedPwd = true
        // Unlike the force-start prompt, no line break separates the question from the hint.
        click.owner.setDataWindow(sendData, click.owner.getString(R.string.shifou_shezhi_xieyi) +
                click.owner.getString(R.string.tishi) + click.owner.getString(R.string.xuanpei_gongneng), true)
        // The owner's flag is set here without waiting for the window's result.
        click.owner.isSetProtocolTypeCommunicationMode = true
    }
}
