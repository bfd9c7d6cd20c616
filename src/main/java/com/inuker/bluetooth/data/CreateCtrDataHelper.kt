/*
 * Builds hex command strings for a device as stateless companion functions. Each function joins a
 * fixed hex prefix to fields written as uppercase hex, then appends the string that
 * BaseVolume.getCRC returns for everything built so far. Callers get the whole frame in one
 * string.
 */
package com.inuker.bluetooth.data

class CreateCtrDataHelper {

    companion object {
        /**
         * For example, (201, 3) gives start "00C9" and count "0003", so the frame is
         * "D20300C90003" followed by its CRC string. %04X only pads, so values above 0xFFFF
         * produce wider fields.
         */
        fun getReadDataByLocNumber(iStartLoc: Int, iMaxLenght: Int): String {
            var strStartLoc = String.format("%04X", iStartLoc)
            var strNumber = String.format("%04X", iMaxLenght)
            val strBack = "D203" + strStartLoc + strNumber
            val strCrc = BaseVolume.getCRC(strBack)
            return strBack + strCrc
        }

        /**
         * Uses the same layout with prefix D206, with the value in the place of the count.
         */
        fun getWriteDataByLocNumber(iStartLoc: Int, iValue: Int): String {
            var strStartLoc = String.format("%04X", iStartLoc)
            var strNumber = String.format("%04X", iValue)
            val strBack = "D206" + strStartLoc + strNumber
            val strCrc = BaseVolume.getCRC(strBack)
            return strBack + strCrc
        }
        fun getWritePwd(strPwd: String): String {
            // Kotlin's toByteArray uses UTF-8, so non-ASCII characters add more than one byte
            // each.
            val strPd = BaseVolume.bytesToHexString(strPwd.toByteArray())
            // The header is fixed and is not computed from the password's length.
            val strBack = "D21000C90003" + strPd
            val strCrc = BaseVolume.getCRC(strBack)
            return strBack + strCrc
        }

        fun getWriteDataByLocNumber(iStartLoc: Int, iValue: String, number: Int): String {
            var strStartLoc = String.format("%04X", iStartLoc)
            var strNumber = String.format("%04X", number)
            // iValue is appended exactly as given and is not padded or checked against number.
            val strBack = "D210" + strStartLoc + strNumber + iValue
            val strCrc = BaseVolume.getCRC(strBack)
            return strBack + strCrc
        }

        fun getWriteTime(
            iStartLoc: Int,
            number: Int,
            year: Int,
            month: Int,
            day: Int,
            hour: Int,
            minute: Int,
            second: Int
        ): String {
            var strStartLoc = String.format("%04X", iStartLoc)
            var strNumber = String.format("%04X", number)
            // Each date field is one %02X byte and the year is sent as year minus 2000. For
            // example, month 12 becomes "0C".
            val strYear = String.format("%02X", year - 2000)
            val strMonth = String.format("%02X", month)
            val strDay = String.format("%02X", day)
            val strHour = String.format("%02X", hour)
            val strMinute = String.format("%02X", minute)
            val strSecond = String.format("%02X", second)
            val strBack = "D210" + strStartLoc + strNumber + strYear + strMonth + strDay + strHour + strMinute + strSecond
            val strCrc = BaseVolume.getCRC(strBack)
            return strBack + strCrc
        }

        fun getBinOTAData(location: String, lenght: String, data: String): String {
            // location and lenght are inserted as the caller's strings and are not formatted from
            // integers.
            val strData = "8110" + location + lenght + data
            val strCrc = BaseVolume.getCRC(strData)
            return strData + strCrc
        }
    }

}
