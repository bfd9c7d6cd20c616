/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * MobileChannel (the cloud's downstream channel) keeps the listeners; with no cloud nothing
 * comes down, and the link reports itself disconnected.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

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
        listener.onConnectStateChange(MobileConnectState.DISCONNECTED);
    }
}
