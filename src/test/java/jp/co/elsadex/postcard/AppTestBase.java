package jp.co.elsadex.postcard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import jp.co.elsadex.postcard.util.FirebaseUtil;

import java.time.Duration;

/**
 * Starts the app as the launcher does, and runs the main looper until the WebView has loaded a URL.
 */
abstract class AppTestBase {

    /** The entrance URL of the remote-config defaults. */
    protected static final String ENTRANCE = "https://webapp.example/top";

    protected ActivityController<MainActivity> controller;

    protected MainActivity launch() {
        return launch(launcherIntent());
    }

    protected Intent launcherIntent() {
        PostcardApp app = (PostcardApp) RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    protected MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webView);
        for (int i = 0; i < 100 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            idle(100);
        }
        return activity;
    }

    /** Lets background work run, then the main looper's tasks due within the time. */
    protected static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the remote-config defaults that PostcardApp writes in the background are read. */
    protected static void awaitAppDefaults() {
        while (FirebaseUtil.getPromotionEntranceUrl().isEmpty()) {
            idle(50);
        }
    }

    /** Whether a log line of the tag holds the text. */
    protected static boolean loggedBy(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }
}
