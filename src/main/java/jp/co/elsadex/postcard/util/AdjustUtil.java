/*
 * Static pass-throughs that hook the Adjust web bridge onto a WebView and take it off again.
 */
package jp.co.elsadex.postcard.util;

import android.webkit.WebView;

import com.adjust.sdk.webbridge.AdjustBridge;

/**
 * AdjustとWebViewの連携
 */
public class AdjustUtil {

    public static void attachBridge(WebView webView) {
        AdjustBridge.attach(webView);
    }

    public static void detachBridge() {
        AdjustBridge.detach();
    }
}
