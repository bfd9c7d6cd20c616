/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * IScanPlugin: handles a scanned code; true when it took it.
 */
package com.aliyun.iot.aep.component.scan;

import android.content.Context;

public interface IScanPlugin {
    boolean onScanResult(Context context, String result);
}
