/*
 * Two checksum helpers: one works over a hex string, the other over raw bytes.
 */
package bluetooth.NEWBLE

/**
 * 升级数据的校验和
 */
object NetworkUtils {
    /**
     * 十六进制字符串按字节累加，取低 8 位，返回两位大写十六进制（与 makeCheckSumByBytes 相同的算法）
     */
    @JvmStatic
    fun makeCheckSum(data: String): String {
        var total = 0
        var i = 0
        // A trailing odd character is skipped. For "0AFF01", 0x0A + 0xFF + 0x01 = 0x10A, and 0x10A
        // % 0x100 gives "0A".
        while (i + 2 <= data.length) {
            total += data.substring(i, i + 2).toInt(16)
            i += 2
        }
        return String.format("%02X", total % 0x100)
    }

    /**
     * 文件所有字节累加的和，按 length 个字节（高位在前）返回
     */
    @JvmStatic
    fun SumCheck(msg: ByteArray, length: Int): ByteArray {
        var mSum = 0L
        for (b in msg) {
            mSum += (b.toInt() and 0xFF).toLong()
        }
        val mByte = ByteArray(length)
        for (i in 0 until length) {
            // Bytes are written big-endian. A sum of 0x1234 with length 4 gives 00 00 12 34; with
            // length 1, only 34 remains.
            mByte[length - 1 - i] = (mSum shr (i * 8) and 0xFF).toByte()
        }
        return mByte
    }
}
