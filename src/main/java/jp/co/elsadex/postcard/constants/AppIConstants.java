/*
 * String keys and values shared through intents: screen changes pass a URL and an orientation
 * under these keys, and notification taps carry a TRUE flag.
 */
package jp.co.elsadex.postcard.constants;

public interface AppIConstants {
    /**
     * WebViewActivityパラメータのURL用のキー
     */
    String WEB_EXTRA_URL = "URL";
    /**
     * JavascriptInterface.changeScreen puts this host in front of the relative path it receives.
     */
    String WEBAPP_HOST = "https://webapp.example";

    /** プッシュ通知受信時のInputData用のキー */
    String PUSH_NOTIFICATION = "PushNotification";

    /** WebViewActivityパラメータの画面向き用のキー */
    String WEB_EXTRA_ORIENTATION = "Orienation";


    /** PushNotification用パラメータTRUE */
    String FLAG_TRUE = "TRUE";
}
