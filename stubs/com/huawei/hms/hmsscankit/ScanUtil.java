package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Stand-in for Huawei scan kit's ScanUtil (not served on Maven Central): starts the scanner
 * activity, which answers an HmsScan under RESULT.
 */
public class ScanUtil {

    public static final String RESULT = "SCAN_RESULT";

    public static final String SCAN_TYPES = "scan_types";

    public static final int SUCCESS = 0;

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class);
        intent.putExtra(SCAN_TYPES, options.mode);
        activity.startActivityForResult(intent, requestCode);
        return SUCCESS;
    }
}
