package bluetooth.NEWBLE

import android.util.Log
import android.widget.Toast
import bluetooth.data.BluetoothRegulate
import bluetooth.view.AreaAddWindowHint
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.ilopmain.SelectControlModeActivity
import com.inuker.bluetooth.data.BaseVolume
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.MessageWrap
import com.smart.datalibrary.data.http.data.FirmwareInfoResult
import java.io.File
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import alterio.BaseActivity
import alterio.util.FileUtil

class LiveDataActivity : BaseActivity() {
	lateinit var timer: Timer
	var tag: Int = 0
	private var loadprogress: Int = 0
	var bletag: Int = 0
	internal var chonglianhouchaxun: Boolean = false
	private var checkOTAStateRunnable: Runnable? = null
	lateinit var checkBMSOTAWindowHint: AreaAddWindowHint

	fun checkBinFile(fileName: String): Boolean {
		var bResult = false
		if (fileName.length > 4) {
			val strEnd = fileName.substring(fileName.length - 4, fileName.length)
			bResult = strEnd.equals(".bin", ignoreCase = true)
		}

		return bResult
	}

	private val fileList = ArrayList<ByteArray>()
	fun binFileOTAResult(id: String, result: String) {
		//查询设备固件状态回复
		if (id.equals("0F05", true)) {
			Log.e("LiveDataActivity", "查询设备是否处于升级状态，0x0F05,回复：$result")
			// 0x5500 means the device reports it is mid-upgrade; the prompt shows only when no
			// local file path is pending.
			if (result.toInt(16) == 0x5500) {
				if (!checkBMSOTAWindowHint.isShowing()) {
					if (ConnectTypeActivity.getInstance().filePath == null) {
						checkBMSOTAWindowHint.show()
					}

				}

			} else {
				val foreCodeResult = result.substring(0, 2).toInt(16)
				if (foreCodeResult == 0xA5 && isBinFileUp) {
					Toast.makeText(mContext, getString(R.string.gujianbanbenbupipei), Toast.LENGTH_SHORT).show()

				} else {
					mHandler.removeCallbacks(checkOTAStateRunnable)

				}
			}

			// When a firmware file is ready, a local file path takes priority over the downloaded
			// cache file. Both static paths are cleared afterwards so the same file is not reused.
			if (isBinFileUp) {
				mHandler.removeCallbacks(checkOTAStateRunnable)
				mHandler.removeCallbacks(runnableSendUpgradeOver)//查询升级完成状态

				if (ConnectTypeActivity.getInstance().filePath != null) {
					val filepath = ConnectTypeActivity.getInstance().filePath
					val file = File(filepath)
					analysisBinFile(file)
					SelectControlModeActivity.getInstance().filePath = null
					ConnectTypeActivity.getInstance().filePath = null

				} else {
					//解析下载文件
					val file = File(this.cacheDir.path + "/" + firmwareInfoResult.data.originFileName)
					analysisBinFile(file)

				}

			}
		} else if (id.equals("0F01", true))//升级请求的处理
		{
			Log.e("LiveDataActivity", "升级请求的处理，0x0F01,回复：$result")
			mHandler.removeCallbacks(runnableSendUpgradeOver)
			val foreCodeResult = result.substring(0, 2).toInt(16)
			if (foreCodeResult == 0xAA) {
				//开始升级
				sendOTAFileByBin(0)
			} else {
				// On failure, the second byte of the reply holds the error code for
				// getFaileInfoByCode.
				val lastCode = result.substring(2, 4).toInt(16)
				updateResult(false, getFaileInfoByCode(lastCode))

			}
		} else if (id.equals("0F02", true))//升级文件传输的处理，0x0F02
		{
			Log.e("LiveDataActivity", "升级文件传输的处理，0x0F02,回复：$result")
			chonglianhouchaxun = false
			val foreCodeResult = result.substring(0, 2).toInt(16)
			if (foreCodeResult != 0x55) {
				//传输下一包
				binFileSendNumber++
				val blueRegulateObject = ConnectTypeActivity.getInstance().bleCombination
				val blueRegulate = blueRegulateObject[ConnectTypeActivity.getInstance().nowSelectDevice.address]
				if (blueRegulate != null) {
					// The offset field is the byte position, 256 times the packet number, as four
					// uppercase hex digits; packet 3 gives "0300". Past packet 255 the value
					// exceeds four digits and the field grows.
					val strIndex = String.format("%04X", 256 * binFileSendNumber)
					val strSend = CreateCtrDataHelper.getBinOTAData("0F02", "0083", strIndex + BaseVolume.bytesToHexString(fileList[binFileSendNumber])
							+ BaseVolume.getCRC(BaseVolume.bytesToHexString(fileList[binFileSendNumber])))

					blueRegulate.startSendData(strSend)
				}
			} else {
				val lastCode = result.substring(2, 4).toInt(16)
				updateResult(false, getFaileInfoByCode(lastCode))

			}
		} else if (id.equals("0F03", true))//升级完成的处理，0x0F03
		{
			mHandler.removeCallbacks(runnableSendUpgradeOver)
			Log.e("LiveDataActivity", "升级完成的处理，0x0F03,回复：$result")
			val foreCodeResult = result.substring(0, 2).toInt(16)
			if (foreCodeResult == 0xAA) {
				DemoApplication.getInstance().saveValueBySharedPreferences("isbleotaing", "no")
				MainControlActivity.getInstance().setOTAing(false)
				chonglianhouchaxun = false
				updateResult(true, "升级成功！")
			} else {
				val lastCode = result.substring(2, 4).toInt(16)
				updateResult(false, getFaileInfoByCode(lastCode))

			}
		} else if (id.equals("0F04", true))//升级文件传输过程中，需要重发的处理
		{
			//根据回复来计算包位置，再发送升级数据
			Log.e("LiveDataActivity", "升级文件传输过程中需要重发的的处理,0x0F04，回复：重发第${result.toInt(16)}包，位置：${result.toInt(16) * 256}，Hex:$result")
			// The reply gives the packet number to resend; sending restarts from there, and later
			// 0x0F02 replies advance from that packet.
			sendOTAFileByBin(result.toInt(16))

		}
	}

	private var sendOTABinTime: Timer? = null
	private var binFileSendNumber: Int = 0
	private fun analysisBinFile(file: File) {
		//依次检查0xB000、0xC000、0x4000偏移处是否有APPINTEG字符串

		val binDataAll = FileUtil.readFileStream(file)

		var oldMCUVersion = ByteArray(4)
		var hadFindStringFlage = false

		// Each probe needs the 8 bytes at offset +0x10 to lie inside the file, hence the size
		// check against +0x18. The first match wins, in the order 0xB000, 0xC000, 0x4000, and the
		// 4 bytes at the probe base become the version sent in the request.
		if (binDataAll.size > 0x000B000 + 0x18) {
			val bAPPINTEGString = ByteArray(8)
			System.arraycopy(binDataAll, 0x000B000 + 0x010, bAPPINTEGString, 0, 8)
			//String转Hex  应该是 41 50 50 49 4E 54 45 47
			val strTest = BaseVolume.bytesToHexString(bAPPINTEGString)
			if (strTest.equals("415050494E544547", true)) {
				System.arraycopy(binDataAll, 0x000B000, oldMCUVersion, 0, 4)
				hadFindStringFlage = true
			}


		}

		if (binDataAll.size > 0x000C000 + 0x18 && !hadFindStringFlage) {
			val bAPPINTEGString = ByteArray(8)
			System.arraycopy(binDataAll, 0x000C000 + 0x010, bAPPINTEGString, 0, 8)
			//String转Hex  应该是 41 50 50 49 4E 54 45 47
			val strTest = BaseVolume.bytesToHexString(bAPPINTEGString)
			if (strTest.equals("415050494E544547", true)) {
				System.arraycopy(binDataAll, 0x000C000, oldMCUVersion, 0, 4)
				hadFindStringFlage = true
			}

		}

		if (binDataAll.size > 0x4000 + 0x18 && !hadFindStringFlage) {
			val bAPPINTEGString = ByteArray(8)
			System.arraycopy(binDataAll, 0x4000 + 0x010, bAPPINTEGString, 0, 8)
			//String转Hex  应该是 41 50 50 49 4E 54 45 47
			val strTest = BaseVolume.bytesToHexString(bAPPINTEGString)
			if (strTest.equals("415050494E544547", true)) {
				System.arraycopy(binDataAll, 0x4000, oldMCUVersion, 0, 4)
				hadFindStringFlage = true
			}

		}
		// With no marker found at any offset the file is rejected and nothing is sent.
		if (!hadFindStringFlage) {
			showToast(getString(R.string.shengji_wenjian_bu_hefa))
			return

		}

		readySendFileList(binDataAll)

		//计算文件校验和
		val binCheckSum = NetworkUtils.SumCheck(binDataAll, 4)
		val strBinCRC32 = BaseVolume.bytesToHexString(binCheckSum)
		var mcuVersion = BaseVolume.bytesToHexString(oldMCUVersion)
		Log.e("LiveDataActivity", "analysisBinFile: " + "文件名：" + ",校验和：" + strBinCRC32 + ",MCU升级版本：" + mcuVersion)
		strSendData = CreateCtrDataHelper.getBinOTAData("0F01", "0004", strBinCRC32 + mcuVersion)
		strUpdateResult = "升级请求:"
		Log.e("LiveDataActivity", "发送升级请求，数据：$strSendData")
		// The request is not sent here; informUpgradeOver posts runnableSendUpgradeOver, which
		// uses strSendData.
		informUpgradeOver()


	}

	/**
	 * Splits the file into 256-byte packets, padding the last one with zeros. A 1000-byte file
	 * gives 3 full packets plus 232 bytes, so p = 4 and the last packet ends in 24 zero bytes. An
	 * empty file leaves fileList empty.
	 */
	private fun readySendFileList(fileByte: ByteArray) {
		fileList.clear()
		val fileSize = fileByte.size
		var p = fileSize / 256
		val plast = fileSize % 256
		if (plast > 0) {
			p += 1
		}
		val fillContent = BaseVolume.hexStringToBytes("00")
		for (i in 0 until p) {
			val bPackage = ByteArray(256)
			if (i == p - 1) {
				if (plast == 0) {
					System.arraycopy(fileByte, 256 * i, bPackage, 0, 256)
				} else {
					System.arraycopy(fileByte, 256 * i, bPackage, 0, plast)
					//填充00
					for (j in plast..255) {
						bPackage[j] = fillContent[0]
					}

				}
			} else {
				System.arraycopy(fileByte, 256 * i, bPackage, 0, 256)

			}
			fileList.add(bPackage)


		}

		val fileTotalNumber = fileList.size
		// This log reads the last packet, which assumes at least one packet was built.
		Log.e("LiveDataActivity", "analysisBinFile: " + "文件名：" + ",大小：" + fileSize + ",共：" + fileTotalNumber + "包,最后一包数据为：" + BaseVolume.bytesToHexString(fileList[fileList.size - 1]))

	}

	private var sendOTABinTime2: Timer? = null
	/**
	 * Any running send timer is cancelled first so two timers never send at once. A negative start
	 * only stops sending.
	 */
	private fun sendOTAFileByBin(iStartCount: Int) {
		if (sendOTABinTime != null) {
			sendOTABinTime!!.cancel()
			sendOTABinTime = null
		}
		if (sendOTABinTime2 != null) {
			sendOTABinTime2!!.cancel()
			sendOTABinTime2 = null
		}

		if (iStartCount >= 0) {

			binFileSendNumber = iStartCount
			sendOTABinTime = Timer()
			// The first packet goes out after 500 ms, then one every 500 ms until cancelled.
			sendOTABinTime!!.schedule(SendOTAFileByBinTask(this@LiveDataActivity), 500, 500)
		}
	}

	private var iSendUpgradeOverCount: Int = 0
	private val runnableSendUpgradeOver = RunnableSendUpgradeOver(this)
	/**
	 * Stops packet sending and restarts the retry count before posting the request runnable again.
	 */
	internal fun informUpgradeOver() {
		sendOTAFileByBin(-1)
		mHandler.removeCallbacks(runnableSendUpgradeOver)
		iSendUpgradeOverCount = 0
		mHandler.post(runnableSendUpgradeOver)

	}

	/**
	 * Runs on the UI thread because replies can arrive from other threads. The dialog and toast
	 * are skipped while chonglianhouchaxun is set, so a post-reconnect query does not show a
	 * result.
	 */
	private fun updateResult(isOK: Boolean, strMsg: String) {
		runOnUiThread(object : Runnable {
			override fun run() {
				mHandler.removeCallbacks(runnableSendUpgradeOver)
				sendOTAFileByBin(-1)
				if (!chonglianhouchaxun) {
					loadingDialog.dismiss()
					showToast(strMsg)

				}

				MainControlActivity.getInstance().startSendTimer(true)

			}
		})
	}

	lateinit var strSendData: String
	lateinit var strUpdateResult: String
	var isBinFileUp = false
	lateinit var firmwareInfoResult: FirmwareInfoResult

	/**
	 * Codes 1 to 10 map to messages; any other code is returned as its decimal text.
	 */
	private fun getFaileInfoByCode(iCode: Int): String {
		var strReturn = iCode.toString()
		if (iCode == 1) {
			strReturn = "帧数错误"
		} else if (iCode == 2) {
			strReturn = "校验错误"
		} else if (iCode == 3) {
			strReturn = "flash擦除失败"
		} else if (iCode == 4) {
			strReturn = "数据错误"
		} else if (iCode == 5) {
			strReturn = "flash program失败"
		} else if (iCode == 6) {
			strReturn = "校验和"
		} else if (iCode == 7) {
			strReturn = "mcu版本型号"
		} else if (iCode == 8) {
			strReturn = "地址越界"
		} else if (iCode == 9) {
			strReturn = "数据长度"
		} else if (iCode == 10) {
			strReturn = "升级顺序"
		}

		return strReturn
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun getEventMessage(messageWrap: MessageWrap) {
		val msgCode = messageWrap.getMsgCode()
		// Only a disconnect of the selected device during an upgrade triggers a reconnect, and
		// only when loadprogress and bletag are both 0.
		if (msgCode.equals(ConnectTypeActivity.getInstance().nowSelectDevice.address, ignoreCase = true) && !messageWrap.blState) {
			//判断是否为升级固件状态
			if (MainControlActivity.getInstance().isOTAing) {
				mHandler.removeCallbacks(runnableSendUpgradeOver)
				if (loadprogress == 0) {
					if (bletag == 0) {
						if (!loadingDialog.isShowing) {
							loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
						}

						startTimer()
						reconnectble(ConnectTypeActivity.getInstance().nowSelectDevice.address, true)
					}
				}
			}
		}
	}
internal	fun reconnectble(Address: String, isconcect: Boolean) {
		// The map is cleared first so it holds only the reconnecting device.
		val blueRegulate = BluetoothRegulate(Address, mContext, ReconnectbleBluetoothRecord(this, isconcect))
		ConnectTypeActivity.getInstance().bleCombination.clear()
		val blueCombination = ConnectTypeActivity.getInstance().bleCombination
		blueCombination.put(Address, blueRegulate)
	}
	private fun startTimer() {

		// Ticks once a second and stops on the 30th tick. tag is not reset here, so a second call
		// continues from the old count.
		timer = Timer("", false)
		timer.scheduleAtFixedRate(object : TimerTask() {
			override fun run() {
				Log.d("MainActivity", "得瑟中。。。")
				tag++
				if (tag==30){
					stopTimer()
				}
			}
		}, 0, 1000)
	}

companion object{
	val instance: LiveDataActivity
	get() = liveDataActivity
}
}
