/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * ThreadTools: the process name of a pid (from the system's process list), running on the
 * main thread.
 */
package com.aliyun.alink.linksdk.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ThreadTools {
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
