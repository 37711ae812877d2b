/*
 * Stand-in for Adjust's web bridge, which no registry serves here. It adds nothing to the WebView
 * and sends nothing anywhere: each call is only logged (tag "AdjustBridge").
 */
package com.adjust.sdk.webbridge;

import android.util.Log;
import android.webkit.WebView;

public final class AdjustBridge {

    private static final String TAG = "AdjustBridge";

    private AdjustBridge() {
    }

    public static void attach(WebView webView) {
        Log.i(TAG, "attach WebView");
    }

    public static void detach() {
        Log.i(TAG, "detach");
    }
}
