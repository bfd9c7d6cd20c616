package com.inuker.bluetooth.data

/**
 * Hex helpers and the frame checksum shared by the BMS protocol (CreateCtrDataHelper builds
 * frames with it, the receivers check replies with it).
 */
object BaseVolume {

    /**
     * CRC-16 of the frames (Modbus: polynomial 0xA001 reflected, start 0xFFFF) over the bytes
     * of a hex string, returned as four uppercase hex digits, low byte first as it goes on the
     * wire.
     */
    @JvmStatic
    fun getCRC(strHex: String): String {
        val bytes = hexStringToBytes(strHex)
        var crc = 0xFFFF
        for (b in bytes) {
            // The mask stops the signed byte spreading its sign into the high bits, so byte 0xFF
            // counts as 255, not -1.
            crc = crc xor (b.toInt() and 0xFF)
            for (i in 0 until 8) {
                crc = if (crc and 0x0001 != 0) (crc shr 1) xor 0xA001 else crc shr 1
            }
        }
        // Low byte first: a crc of 0x1234 comes out as "3412".
        return String.format("%02X%02X", crc and 0xFF, (crc shr 8) and 0xFF)
    }

    /**
     * Bytes as uppercase hex text, two digits a byte ("" for null or empty).
     */
    @JvmStatic
    fun bytesToHexString(src: ByteArray?): String {
        val builder = StringBuilder()
        if (src == null) return ""
        for (b in src) {
            builder.append(String.format("%02X", b.toInt() and 0xFF))
        }
        return builder.toString()
    }

    /**
     * Hex text (either case, two digits a byte) as bytes.
     */
    @JvmStatic
    fun hexStringToBytes(hexString: String?): ByteArray {
        if (hexString == null || hexString.isEmpty()) return ByteArray(0)
        // An odd-length string silently drops its last digit. A pair that isn't hex throws
        // NumberFormatException.
        val len = hexString.length / 2
        val result = ByteArray(len)
        for (i in 0 until len) {
            result[i] = hexString.substring(i * 2, i * 2 + 2).toInt(16).toByte()
        }
        return result
    }

    /**
     * The value as binary text of iByteCount bytes, most significant bit first, e.g.
     * intToBinary(0x0400, 2) = "0000010000000000".
     */
    @JvmStatic
    fun intToBinary(value: Int, iByteCount: Int): String {
        val bits = iByteCount * 8
        val builder = StringBuilder()
        // Bits above iByteCount * 8 are left out, and a negative value gives its two's complement
        // bits: intToBinary(-1, 1) = "11111111".
        for (i in bits - 1 downTo 0) {
            builder.append(if ((value shr i) and 1 == 1) '1' else '0')
        }
        return builder.toString()
    }
}
