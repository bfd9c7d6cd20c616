/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * PageConfigure: the native pages a bundle declares.
 */
package com.aliyun.iot.aep.sdk.framework.bundle;

import java.util.List;

public class PageConfigure {
    public List<NavigationConfigure> navigationConfigures;

    public static class NavigationConfigure {
        public String navigationCode;
        public String navigationIntentUrl;
        public String navigationIntentAction;
        public String navigationIntentCategory;
    }
}
