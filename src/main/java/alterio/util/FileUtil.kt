/*
 * Reads a whole file into a byte array and closes the stream afterwards.
 */
package alterio.util

import java.io.File

/**
 * 文件读写工具
 */
object FileUtil {

    /**
     * 读出整个文件的字节
     */
    @JvmStatic
    fun readFileStream(file: File): ByteArray {
        return file.inputStream().use { it.readBytes() }
    }
}
