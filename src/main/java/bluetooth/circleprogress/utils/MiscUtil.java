/*
 * Static helpers: one rounds a charge value to one decimal place for display; the others read an
 * assets file fully into memory and then either measure it or copy it into the app's files
 * directory.
 */
package bluetooth.circleprogress.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * 进度条数值和 assets 文件的工具
 */
public class MiscUtil {

    /**
     * 电量显示：保留一位小数，四舍五入，例如 55.75 显示 55.8
     */
    public static String getSOCData(float value) {
        // Going through Float.toString uses the float's shortest decimal form, so 0.35f rounds to
        // 0.4. Built from the float's exact binary value, it would be 0.34999999… and round to
        // 0.3.
        return new BigDecimal(Float.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 读取 assets 里的文件全部内容，读不到返回 null
     */
    public static byte[] getFileArrayFromAssetsByFileName(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1 at end of stream. try-with-resources
            // closes the stream on both paths.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * assets 里文件的长度（字节），读不到返回 0
     */
    public static int getFileLength(String fileName, Context context) {
        // Reads the whole file into memory only to count its bytes.
        byte[] data = getFileArrayFromAssetsByFileName(fileName, context);
        return data == null ? 0 : data.length;
    }

    /**
     * 把 assets 里的文件复制到应用的文件目录，返回复制后的路径
     */
    public static String copyAssetGetFilePath(String fileName, Context context) {
        File file = new File(context.getFilesDir(), fileName);
        byte[] data = getFileArrayFromAssetsByFileName(fileName, context);
        // The path is returned even when the asset could not be read or written, so the result
        // alone does not show whether a copy happened. An existing file of that name is
        // overwritten.
        if (data == null) return file.getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
