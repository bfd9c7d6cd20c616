/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * MobileChannel (the cloud's downstream channel) keeps the listeners; what the in-memory cloud
 * sends down (deliver) reaches them on the main thread. The link reports itself connected.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private final List<IMobileDownstreamListener> downstreamListeners = new ArrayList<>();
    private final List<IMobileConnectListener> connectListeners = new ArrayList<>();

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public void registerDownstreamListener(boolean sticky, IMobileDownstreamListener listener) {
        downstreamListeners.add(listener);
    }

    public void registerConnectListener(boolean sticky, IMobileConnectListener listener) {
        connectListeners.add(listener);
        listener.onConnectStateChange(MobileConnectState.CONNECTED);
    }

    /** A downstream message from the cloud, handed to each listener that takes its topic. */
    public void deliver(String topic, String data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IMobileDownstreamListener listener : new ArrayList<>(downstreamListeners)) {
                if (listener.shouldHandle(topic)) listener.onCommand(topic, data);
            }
        });
    }
}
