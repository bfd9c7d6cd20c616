package com.aliyun.iot.ilop.demo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.aliyun.iot.ilop.demo.DemoApplication;

/**
 * 网络检测：当前网络是否能访问外网（系统已验证的网络）
 */
public class NetlinkUtils {

    public interface CheckNetWanListener {
        void onCheckNetWan(boolean canAccessInternet, String networkLatency);
    }

    public static void pingWan(CheckNetWanListener listener) {
        new Thread(() -> {
            ConnectivityManager cm = (ConnectivityManager) DemoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            boolean ok = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            listener.onCheckNetWan(ok, "");
        }).start();
    }
}
