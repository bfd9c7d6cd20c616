package com.aliyun.iot.ilop.demo.page.device.scan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aliyun.iot.aep.component.scan.IScanPlugin;

/**
 * Scan plugin for web links: a scanned http(s) code is opened as a page.
 */
public class BoneMobileScanPlugin implements IScanPlugin {
    @Override
    public boolean onScanResult(Context context, String result) {
        if (result == null || !(result.startsWith("http://") || result.startsWith("https://"))) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
        // The given context need not be an Activity, and starting an activity from another context
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
