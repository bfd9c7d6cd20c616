/*
 * Builds the three upgrade frames as hex strings through CreateCtrDataHelper, and reads the start
 * address back from the device's reply bytes.
 */
package bluetooth.otaHelp;

import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.data.CreateCtrDataHelper;

/**
 * 蓝牙模块升级的数据帧（与 bin 升级相同的 8110 帧格式，CRC 由 CreateCtrDataHelper 计算）：
 * 0F10 请求升级起始地址（数据为文件长度），0F11 文件数据（数据为地址+内容），0F12 发送结束。
 * 设备对 0F10 的回复：81 10 0F 10 + 4 字节起始地址 + CRC。
 */
public class WriterOperation {

    public String getAddrRequest(int fileLength) {
        // %08X gives the 4 bytes that the length field 0004 promises: 70000 becomes 00011170.
        return CreateCtrDataHelper.Companion.getBinOTAData("0F10", "0004", String.format("%08X", fileLength));
    }

    public String getDataFrame(int address, byte[] data) {
        String content = String.format("%08X", address) + BaseVolume.bytesToHexString(data);
        // The length field counts bytes of content, half its hex digits. A 16-byte packet written
        // as 32 digits, plus 8 digits for the address, makes 40, so the field is 0014.
        return CreateCtrDataHelper.Companion.getBinOTAData("0F11", String.format("%04X", content.length() / 2), content);
    }

    public String getFinishFrame() {
        return CreateCtrDataHelper.Companion.getBinOTAData("0F12", "0000", "");
    }

    /**
     * 起始地址回复里的地址，不是地址回复时返回 -1
     */
    public int readAddr(byte[] reply) {
        if (reply == null || reply.length < 10 || (reply[0] & 0xFF) != 0x81 || (reply[2] & 0xFF) != 0x0F || (reply[3] & 0xFF) != 0x10) {
            return -1;
        }
        // Bytes 4 to 7 form the address high byte first: 00 00 10 00 gives 4096.
        return ((reply[4] & 0xFF) << 24) | ((reply[5] & 0xFF) << 16) | ((reply[6] & 0xFF) << 8) | (reply[7] & 0xFF);
    }
}
