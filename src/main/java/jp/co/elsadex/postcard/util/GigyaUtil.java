/*
 * Static helpers that hook the Gigya SDK onto a WebView, unhook it, and show the login screen set.
 */
package jp.co.elsadex.postcard.util;

import android.webkit.WebView;

import com.gigya.android.sdk.Gigya;

/**
 * Gigya(ログイン)とWebViewの連携
 */
public class GigyaUtil {

    /** ログイン画面のスクリーンセット */
    private static final String LOGIN_SCREEN_SET = "RegistrationLogin";

    public static void attachBridge(WebView webView) {
        Gigya.attachTo(webView);
    }

    public static void detachFrom(WebView webView) {
        Gigya.detachFrom(webView);
    }

    /**
     * ログイン画面を表示し、閉じたらWebViewを戻す(カートからはカートへ、それ以外は入口へ)。
     */
    public static void screenSetLogin(WebView webView, boolean sfcc) {
        // The URL is read from remote config when the screen set calls back, not when the screen
        // set is shown.
        Gigya.showScreenSet(LOGIN_SCREEN_SET, () -> webView.loadUrl(
                sfcc ? FirebaseUtil.getCartUrl() : FirebaseUtil.getPromotionEntranceUrl()));
    }
}
