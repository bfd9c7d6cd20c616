/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * PanelDevice (a cloud device's properties and events): a property write carrying a frame
 * (items.WIFI_AP_BSSID, hex) goes through the in-memory cloud to the device; its answer frames come
 * down the MobileChannel as WIFI_Band properties; other properties go to the device's link (its
 * module). Calls complete on the main thread; a device not bound to the account or not online gives
 * result false with the reason as text.
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;

import org.json.JSONObject;

import java.util.List;

public class PanelDevice {
    private static final String NOT_REACHABLE = "device not bound or not online";
    private final String iotId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void init(Context context, IPanelCallback callback) {
        complete(callback, true, null);
    }

    public void setProperties(String params, IPanelCallback callback) {
        String target = iotId;
        String frame = null;
        JSONObject items;
        try {
            JSONObject json = new JSONObject(params);
            target = json.optString("iotId", iotId);
            items = json.optJSONObject("items");
            frame = items == null ? null : items.optString("WIFI_AP_BSSID", null);
        } catch (Exception e) {
            complete(callback, false, String.valueOf(e));
            return;
        }
        if (frame == null) {
            // Properties other than the pass-through frame go to the device's module; it answers on its own.
            IoTCloud.get().toModule(target, items);
            complete(callback, true, null);
            return;
        }
        List<String> answers = IoTCloud.get().toDevice(target, frame);
        if (answers == null) {
            complete(callback, false, NOT_REACHABLE);
            return;
        }
        complete(callback, true, null);
        for (String answer : answers) {
            try {
                JSONObject band = new JSONObject().put("value", answer).put("time", System.currentTimeMillis());
                JSONObject data = new JSONObject().put("iotId", target).put("items", new JSONObject().put("WIFI_Band", band));
                MobileChannel.getInstance().deliver("/thing/properties", data.toString());
            } catch (Exception ignored) {
            }
        }
    }

    /** The device's reported properties: none are kept here, so the answer's data is empty. */
    public void getProperties(IPanelCallback callback) {
        complete(callback, true, "{\"code\":200,\"data\":{}}");
    }

    public void subAllEvents(IPanelEventCallback eventCallback, IPanelCallback callback) {
        complete(callback, true, null);
    }

    private void complete(IPanelCallback callback, boolean result, Object o) {
        if (callback != null) {
            mainHandler.post(() -> callback.onComplete(result, o));
        }
    }
}
