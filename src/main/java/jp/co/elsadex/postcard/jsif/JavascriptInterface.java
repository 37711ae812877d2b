package jp.co.elsadex.postcard.jsif;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import io.repro.android.Repro;

import java.util.HashMap;
import java.util.HashSet;

import jp.co.elsadex.postcard.PostcardApp;
import jp.co.elsadex.postcard.constants.AppIConstants;
import jp.co.elsadex.postcard.util.FirebaseUtil;

public class JavascriptInterface {
    private final String TAG = getClass().toString();
    private AppCompatActivity mActivity;
    private WebView mWebView;
    // 写真削除時表示ダイアログ
    private Dialog deleteConfirmDialog;
    //　処理開始表示ダイアログ
    private ProgressDialog mProgressDialog;
    private PostcardApp poscaApp;

    /** メッセージ取得先を連携する */
    private HashMap<String, String> valueMap;
    private HashSet<String> releaseKey;

    /** Mapへの同時アクセスを防ぐためのオブジェクト。 */
    private final Object syncObj;

    @android.webkit.JavascriptInterface
    public void changeScreen(String url, int orientation) {
        // Restarts this same activity class with the new URL and orientation, then finishes the
        // current one so only one instance stays on the back stack.
        Intent intent = new Intent(mActivity.getApplicationContext(), mActivity.getClass());
        intent.putExtra(AppIConstants.WEB_EXTRA_URL, AppIConstants.WEBAPP_HOST + url);
        intent.putExtra(AppIConstants.WEB_EXTRA_ORIENTATION, orientation);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    public JavascriptInterface(AppCompatActivity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
        poscaApp = (PostcardApp) mActivity.getApplication();
        valueMap = new HashMap<>();
        releaseKey = new HashSet<>();
        this.syncObj = new Object();
    }

    /**
     * クローズボタン押下
     */
    @android.webkit.JavascriptInterface
    public void closeWebView() {
        // loadUrl must run on the WebView's thread, so the call is posted rather than made from
        // the bridge thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(FirebaseUtil.getPromotionEntranceUrl());
            }
        });
    }

    /**
     * 注文完了画面でのクローズボタン押下
     */
    @android.webkit.JavascriptInterface
    public void closeOrderComplete() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(FirebaseUtil.getPromotionEntranceUrl());
            }
        });
    }

    /**
     * repro用Javascript
     */
    @android.webkit.JavascriptInterface
    public void userProfile(String name) {
        // repro用
        if (poscaApp.getRetailerId().equals("0") && poscaApp.getApplicationType().equals("1")) {
            // Sent only when the retailer ID is "0" and the application type is "1".
            Repro.setStringUserProfile("registered_user", name);
        }
    }

    /**
     * 画像削除中ダイアログクローズ
     */
    @android.webkit.JavascriptInterface
    public void closeDeletingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @android.webkit.JavascriptInterface
    public void openStandardWebBrowser(final String url) {
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Only http or https links with a non-empty host reach the system. Other schemes and
        // host-less URIs are logged and ignored.
        if (scheme == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                || uri.getHost() == null || uri.getHost().isEmpty()) {
            Log.d(TAG, "openStandardWebBrowser unsupported url");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // BROWSABLE restricts the handlers to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        mActivity.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void orderComplete() {
        ReviewManager manager = ReviewManagerFactory.create(mActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // A failed review request is ignored, so the prompt is best effort and never blocks the
        // order flow.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            }
        });
    }


    /**
     * 写真削除時処理開始
     */
    private void executeJavascript() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // javascriptの機能「executeDelete()」を呼び出す。
                mWebView.loadUrl("javascript:executeDelete()");
            }
        });
    }

    /**
     * javascript側からの戻り値
     * 他の返り値と同時に実行されないようにオブジェクトをロックする
     * @param key メッセージ
     * @param value 値
     */
    @android.webkit.JavascriptInterface
    public void setJavascriptValueReturn(String key, String value) {
        // A key already in releaseKey means its reader has timed out and nobody has asked for it
        // since. The late value is discarded rather than stored, so a later request for the same
        // key cannot receive it.
        synchronized (this.syncObj) {
            if (this.releaseKey.contains(key)) {
                // 既に削除フラグが入っていたら削除。
                this.valueMap.remove(key);
                this.releaseKey.remove(key);
            } else {
                // 削除フラグが入っていなかったら
                this.valueMap.put(key, value);
            }
        }
        try {
            // Wakes any getJavascriptValueReturn waiting on syncObj so it rechecks valueMap.
            synchronized (this.syncObj) {
                this.syncObj.notifyAll();
            }
        } catch (Exception e) {
            Log.d(TAG, "setJavascriptValueReturn Error:" + e.getMessage());
        }
    }

    /**
     * javascript側へ返す値を作成
     * 他の返り値と同時に実行されないようにオブジェクトをロックする
     * @param key メッセージ
     * @return 値
     */
    @android.webkit.JavascriptInterface
    public String getJavascriptValueReturn(String key) {
        // Blocks the calling bridge thread for up to about 5 s until setJavascriptValueReturn
        // supplies the key. Each stored value is removed when read, so one put serves one get.
        try {
            long nowTime = System.currentTimeMillis();
            synchronized (this.syncObj) {
                // A new request clears the mark that an earlier timed-out one left.
                this.releaseKey.remove(key);
            }
            while (true) {
                synchronized (this.syncObj) {
                    if (this.valueMap.containsKey(key)) {
                        String val = this.valueMap.get(key);
                        this.valueMap.remove(key);
                        return val;
                    }
                    // The deadline counts from entry, not from the last wake-up. For example,
                    // entering at t=1000 ms times out once the clock reaches 6000 ms. On timeout
                    // the key goes into releaseKey so a late reply is dropped until the key is asked
                    // for again.
                    if ((nowTime + 5000) <= System.currentTimeMillis()) {
                        // タイムアウト時

                        // 値を追加
                        this.releaseKey.add(key);

                        break;
                    }

                    // wait releases syncObj so the setter can enter. It may return early on
                    // notifyAll or spuriously, hence the loop and the recheck.
                    this.syncObj.wait(5000);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getJavascriptValueReturn Error:" + e.getMessage());
        }
        // Reached on timeout or on an exception such as interruption. The page has to treat null
        // as "no answer".
        return null;
    }
}
