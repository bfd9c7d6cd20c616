package util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转文件路径
 */
public class UriUtils {
    /**
     * The path of the file a Uri stands for: a file Uri's own path; a content Uri's content
     * copied into the cache folder under its display name. null when it can't be read.
     */
    public static String getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file Uri's path is returned without checking that the file exists.
            return uri.getPath();
        }
        // Any other scheme gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            // A failing name query is not fatal; the last path segment is used instead.
            name = null;
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // getName() keeps only the last part of the name, so the copy always lands directly in the
        // cache folder. With no name at all, String.valueOf gives "null". An existing file of that
        // name is overwritten.
        File file = new File(context.getCacheDir(), new File(String.valueOf(name)).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // The provider gave no stream; by now the cache file has already been created by the
            // output stream.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any read or write failure returns null; what was written so far stays in the cache
            // file.
            return null;
        }
        return file.getPath();
    }
}
