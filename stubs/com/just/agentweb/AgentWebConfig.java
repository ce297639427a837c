package com.just.agentweb;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

/**
 * Part of the AgentWeb stand-in (see AgentWeb): WebView debugging and its disk cache.
 */
public class AgentWebConfig {

    public static void debug() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public static void clearDiskCache(Context context) {
        delete(new File(context.getCacheDir(), "WebView"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
