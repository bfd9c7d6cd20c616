/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * PanelDevice (a cloud device's properties and events): with no cloud every call completes on
 * the main thread with result false and the reason as text; no event comes.
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;

public class PanelDevice {
    private static final String NO_CLOUD = "no cloud connection";
    private final String iotId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void init(Context context, IPanelCallback callback) {
        fail(callback);
    }

    public void setProperties(String params, IPanelCallback callback) {
        fail(callback);
    }

    public void getProperties(IPanelCallback callback) {
        fail(callback);
    }

    public void subAllEvents(IPanelEventCallback eventCallback, IPanelCallback callback) {
        fail(callback);
    }

    private void fail(IPanelCallback callback) {
        if (callback != null) {
            mainHandler.post(() -> callback.onComplete(false, NO_CLOUD));
        }
    }
}
