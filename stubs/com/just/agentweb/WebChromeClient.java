package com.just.agentweb;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Part of the AgentWeb stand-in (see AgentWeb): the file chooser forms that older WebViews call.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }
}
