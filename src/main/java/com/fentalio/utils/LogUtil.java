/*
 * Logging helpers that default to one tag and send each call through printLog, which drops empty
 * input and splits long messages before passing them to the matching android.util.Log level.
 */
package com.fentalio.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    private static final String TAG = "app_log";

    /**
     * These level codes are used only to pick the Log method in printLogByType.
     */
    private static final int TYPE_ERROR = 0;
    private static final int TYPE_DEBUG = 1;
    private static final int TYPE_INFO = 2;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        printLog(TYPE_DEBUG, tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        printLog(TYPE_INFO, tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        printLog(TYPE_ERROR, tag, msg);
    }

    private static void printLog(int type, String tag, String msg) {
        // A null or empty tag or message is silently skipped.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
            return;
        }

        if (msg.length() > 3 * 1024) {//长度超过Log能处理的长度,分段打印
            // Splits the message into pieces of 3072 characters. For example, a 7000-character
            // message is logged as 3072, then 3072, then the remaining 856.
            while (msg.length() > 3 * 1024) {
                String logContent = msg.substring(0, 3 * 1024);
                msg = msg.substring(3 * 1024);
                printLogByType(type, tag, logContent);
            }
            printLogByType(type, tag, msg);
        } else {
            printLogByType(type, tag, msg);
        }
    }

    private static void printLogByType(int type, String tag, String msg) {
        switch (type) {
            case TYPE_ERROR:
                Log.e(tag, msg);
                break;
            case TYPE_DEBUG:
                Log.d(tag, msg);
                break;
            case TYPE_INFO:
                Log.i(tag, msg);
                break;
            // Unknown level codes are logged as errors.
            default:
                Log.e(tag, msg);
                break;
        }
    }
}
