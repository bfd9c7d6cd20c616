/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * ConfigManager keeps the bundle name the app gives.
 */
package com.alibaba.sdk.android.openaccount;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private String bundleName;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }
}
