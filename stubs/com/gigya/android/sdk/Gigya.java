/*
 * Stand-in for the Gigya sign-in SDK, which no registry serves here. It attaches no bridge, shows
 * no screen set and signs nobody in: each call is logged (tag "Gigya"), and a screen set closes
 * at once, so the app goes on as after a sign-in screen that the user closed.
 */
package com.gigya.android.sdk;

import android.util.Log;
import android.webkit.WebView;

public final class Gigya {

    private static final String TAG = "Gigya";

    private Gigya() {
    }

    public static void attachTo(WebView webView) {
        Log.i(TAG, "attachTo WebView");
    }

    public static void detachFrom(WebView webView) {
        Log.i(TAG, "detachFrom WebView");
    }

    /**
     * @param onClosed run when the screen set has closed
     */
    public static void showScreenSet(String screenSet, Runnable onClosed) {
        Log.i(TAG, "showScreenSet " + screenSet);
        onClosed.run();
    }
}
