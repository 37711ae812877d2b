/*
 * Stand-in for the Repro analytics SDK, which no registry serves here. It sends nothing anywhere:
 * each call is only logged (tag "Repro"), so the app runs and its tests can see what arrived.
 */
package io.repro.android;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class Repro {

    private static final String TAG = "Repro";

    private Repro() {
    }

    public static void startWebViewTracking(WebView webView, WebViewClient client) {
        Log.i(TAG, "startWebViewTracking " + client.getClass().getName());
    }

    public static void setPushRegistrationID(String id) {
        Log.i(TAG, "setPushRegistrationID " + id);
    }

    public static void setStringUserProfile(String key, String value) {
        Log.i(TAG, "setStringUserProfile " + key + "=" + value);
    }
}
