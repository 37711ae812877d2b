/*
 * Application object that starts Firebase, loads the remote config defaults and starts a fetch,
 * then starts the Facebook SDK. It also answers small questions for the screens from private
 * preferences, and compares URLs with remote config values. onCreate must run before any
 * FirebaseUtil getter, because it fills the static config field that those getters read.
 */
package jp.co.elsadex.postcard;

import android.app.Application;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import jp.co.elsadex.postcard.util.FirebaseUtil;

public class PostcardApp extends Application {

    /** 設定の保存先 */
    private static final String PREFERENCES_NAME = "postcard";
    /** 2020年版の初回起動済みかどうか */
    private static final String KEY_2020_FIRST_LAUNCH = "2020FirstLaunch";
    /** 通知の許可を求めるかどうか */
    private static final String KEY_NOTIFICATION_PERMISSION = "notificationPermission";

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Every FirebaseUtil getter reads this field, so they throw a NullPointerException until
        // this line has run.
        FirebaseUtil.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The defaults are written in the background, so a getter called right away may still get
        // an empty string.
        FirebaseUtil.mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // 取得した値はMainActivity.setUrl()で有効にする
        FirebaseUtil.mFirebaseRemoteConfig.fetch();
        FacebookSdk.sdkInitialize(this);
    }

    public String getRetailerId() {
        return getString(R.string.retailerId);
    }

    public String getApplicationType() {
        return getString(R.string.applicationType);
    }

    /**
     * 初回起動の判定。初回だけtrueを返す。
     */
    public boolean is2020FirstLaunch() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // An absent key counts as a first launch, and writing false means only the very first call
        // ever returns true, so this check must be asked in one place only.
        boolean firstLaunch = preferences.getBoolean(KEY_2020_FIRST_LAUNCH, true);
        if (firstLaunch) {
            preferences.edit().putBoolean(KEY_2020_FIRST_LAUNCH, false).apply();
        }
        return firstLaunch;
    }

    public boolean isNotificationPermission() {
        return getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)
                .getBoolean(KEY_NOTIFICATION_PERMISSION, true);
    }

    public void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * 入口のURLかどうか
     */
    public boolean isTopUrl(String url) {
        return url != null && url.equals(FirebaseUtil.getPromotionEntranceUrl());
    }

    /**
     * ブラウザで開くURLかどうか(メニューからブラウザで開くページ)
     */
    public boolean isOpenInBrowser(String url) {
        return url.equals(FirebaseUtil.getRegisterUserUrl())
                || url.equals(FirebaseUtil.getUserGuideUrl())
                || url.equals(FirebaseUtil.getPriceDeliveryInfoUrl())
                || url.equals(FirebaseUtil.getContactUrl());
    }
}
