/*
 * Reads named string values from the remote config instance that PostcardApp stores in the static
 * field, and turns version names into comparable numbers. Each getter only passes its key to
 * getString, so it returns whatever value the instance currently holds for that key.
 */
package jp.co.elsadex.postcard.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Firebaseのリモートコンフィグから値を取得する。既定値はres/xml/remote_config_defaults.xml。
 */
public class FirebaseUtil {

    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Matches the first run of digits, together with any dot-separated digit groups that follow
     * it.
     */
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

    public static String getPromotionEntranceUrl() {
        return getString("promotion_entrance_url");
    }

    public static String getCartUrl() {
        return getString("cart_url");
    }

    public static String getSavedDataUrl() {
        return getString("saved_data_url");
    }

    public static String getAddressMasterUrl() {
        return getString("address_master_url");
    }

    public static String getAddOrderUrl() {
        return getString("add_order_url");
    }

    public static String getOrderHistoryUrl() {
        return getString("order_history_url");
    }

    public static String getRegisterUserUrl() {
        return getString("register_user_url");
    }

    public static String getUserGuideUrl() {
        return getString("user_guide_url");
    }

    public static String getPriceDeliveryInfoUrl() {
        return getString("price_delivery_info_url");
    }

    public static String getContactUrl() {
        return getString("contact_url");
    }

    private static String getString(String key) {
        return mFirebaseRemoteConfig.getString(key);
    }

    /**
     * アプリのバージョン名から数字とドットの部分を取り出す("1.2.3-debug"は"1.2.3")。
     */
    public static String convertAppVersion(String versionName) {
        // Null, or a name with no digits, yields "0"; "v2.5beta" yields "2.5".
        Matcher matcher = VERSION.matcher(versionName == null ? "" : versionName);
        return matcher.find() ? matcher.group() : "0";
    }

    /**
     * バージョンを数字の部分ごとに比べる。足りない部分は0とする。
     * @return v1 < v2 で-1、同じで0、v1 > v2 で1
     */
    public static int compareVersion(String v1, String v2) {
        String[] parts1 = convertAppVersion(v1).split("\\.");
        String[] parts2 = convertAppVersion(v2).split("\\.");
        // The shorter version is padded with zeros, so "1.2" against "1.2.0-debug" gives 0. "1.10"
        // against "1.9" gives 1, because the parts compare as numbers (10 > 9), not as text.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            long part1 = i < parts1.length ? Long.parseLong(parts1[i]) : 0;
            long part2 = i < parts2.length ? Long.parseLong(parts2[i]) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }
}
