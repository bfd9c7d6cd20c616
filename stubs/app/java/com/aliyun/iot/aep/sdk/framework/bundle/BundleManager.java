/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * BundleManager hands the page configuration of the app's bundles to the listener; with no
 * bundle configuration shipped here, that is an empty one.
 */
package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;

import java.util.ArrayList;

public class BundleManager {
    public interface BundleRegisterListener {
        void onPageConfigured(Application application, PageConfigure pageConfigure);
    }

    public static void init(Application application, BundleRegisterListener listener) {
        PageConfigure pageConfigure = new PageConfigure();
        pageConfigure.navigationConfigures = new ArrayList<>();
        listener.onPageConfigured(application, pageConfigure);
    }
}
