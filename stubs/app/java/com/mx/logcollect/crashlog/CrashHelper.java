/*
 * Stand-in for CrashHelper of the log collector com.mx.logcollect (not served by Maven
 * Central): writes each uncaught exception to files/crash/crash-<time>.log in the app's files,
 * then hands it on to the handler that was there before.
 */
package com.mx.logcollect.crashlog;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class CrashHelper {
    private static final CrashHelper INSTANCE = new CrashHelper();

    public static CrashHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        final File dir = new File(context.getFilesDir(), "crash");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            dir.mkdirs();
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")))) {
                writer.println("thread: " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (Exception ignored) {
                // the crash still goes on to the previous handler
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
