/*
 * Stand-in for LogcatHelper of the log collector com.mx.logcollect (not served by Maven
 * Central): copies this process's logcat output into files/logcat/logcat-<time>.log in the
 * app's files while started (nothing when the logcat tool can't be run).
 */
package com.mx.logcollect.logcat;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LogcatHelper {
    private static final LogcatHelper INSTANCE = new LogcatHelper();
    private File dir;
    private Thread thread;

    public static LogcatHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        dir = new File(context.getFilesDir(), "logcat");
    }

    public synchronized void start() {
        if (thread != null) return;
        thread = new Thread(() -> {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
                dir.mkdirs();
                try (InputStream in = process.getInputStream();
                     OutputStream out = new FileOutputStream(new File(dir, "logcat-" + System.currentTimeMillis() + ".log"))) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                }
            } catch (Exception e) {
                Log.e("LogcatHelper", "logcat not collected: " + e.getMessage());
            } finally {
                if (process != null) process.destroy();
            }
        }, "LogcatHelper");
        thread.setDaemon(true);
        thread.start();
    }
}
