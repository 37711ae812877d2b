/*
 * Tests the bridge object that the WebView exposes to the page as "android", push message
 * handling, and the partner SDK bridges hooked onto the WebView. Each test launches MainActivity
 * through AppTestBase. It then calls bridge methods from the test thread, or from a helper thread
 * standing in for the page, and checks the loaded URL, started intents, notifications or the log
 * lines written by the SDK shadows.
 */
package jp.co.elsadex.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.elsadex.postcard.constants.AppIConstants;
import jp.co.elsadex.postcard.firebase.PcFirebaseMessagingService;
import jp.co.elsadex.postcard.jsif.JavascriptInterface;

/** Jobs 13, 14 and 15: push messages, the page's JavaScript bridge, the partner bridges. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends AppTestBase {

    /**
     * Pulls the bridge back out of the WebView shadow under the name the page uses.
     */
    private static JavascriptInterface bridgeOf(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        return (JavascriptInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    @Test
    public void changeScreenReopensTheActivityOnTheWebappPathAndOrientation() {
        MainActivity activity = launch();
        // changeScreen is expected to finish this activity and start a fresh MainActivity carrying
        // the path and orientation.
        bridgeOf(activity).changeScreen("/order/edit", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Launching that intent shows that the path gets the webapp host in front of it and that
        // the new activity takes the orientation.
        MainActivity reopened = launch(next);
        WebView webView = reopened.findViewById(R.id.webView);
        assertEquals(AppIConstants.WEBAPP_HOST + "/order/edit", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reopened.getRequestedOrientation());
    }

    @Test
    public void pageCallsCloseProfileBrowserAndReviewReachTheirTargets() {
        MainActivity activity = launch();
        JavascriptInterface bridge = bridgeOf(activity);
        WebView webView = activity.findViewById(R.id.webView);

        // idle(0) runs the posted main-thread work before the last URL is read; both close calls
        // land on the entrance.
        webView.loadUrl("https://webapp.example/order/complete");
        bridge.closeOrderComplete();
        idle(0);
        assertEquals(ENTRANCE, shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl("https://webapp.example/order");
        bridge.closeWebView();
        idle(0);
        assertEquals(ENTRANCE, shadowOf(webView).getLastLoadedUrl());
        // closeDeletingDialog is only checked to return without throwing.
        bridge.closeDeletingDialog();

        bridge.userProfile("member-42");
        assertTrue(loggedBy("Repro", "setStringUserProfile registered_user=member-42"));

        bridge.orderComplete();
        // The review request completes asynchronously, so half a second of idling lets its log
        // line appear.
        idle(500);
        assertTrue(loggedBy("PlayCore", "requestInAppReview (jp.co.elsadex.postcard)"));

        shadowOf(activity).clearNextStartedActivities();
        // A null, mail, hostless or custom-scheme URL must start nothing.
        for (String ignored : new String[]{null, "mailto:info@webapp.example", "https:///no-host", "app://x"}) {
            bridge.openStandardWebBrowser(ignored);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // An https URL with a host is opened as a browsable VIEW intent.
        bridge.openStandardWebBrowser("https://www.vendor-a.example/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://www.vendor-a.example/news", browser.getDataString());
    }

    /** The page's reply to a value request, sent from its own thread a moment later. */
    private static Thread replyLater(JavascriptInterface bridge, String key, String value) {
        // The 200 ms delay makes the reply arrive while getJavascriptValueReturn is already
        // waiting, as a page callback would.
        Thread page = new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            bridge.setJavascriptValueReturn(key, value);
        });
        page.start();
        return page;
    }

    @Test
    public void valueReturnIsHandedOnceTimesOutAndDropsALateValue() throws InterruptedException {
        JavascriptInterface bridge = bridgeOf(launch());
        Thread page = replyLater(bridge, "call1", "https://webapp.example/share/1");
        // The getter blocks until the other thread sets the value, then returns it.
        assertEquals("https://webapp.example/share/1", bridge.getJavascriptValueReturn("call1"));
        page.join();

        long start = System.currentTimeMillis();
        // The first read consumed the value, so a second read waits out the timeout of at least 5
        // s and returns null.
        assertNull(bridge.getJavascriptValueReturn("call1"));
        assertTrue(System.currentTimeMillis() - start >= 5000);
        // A value set after its wait has timed out is dropped, and the next read again times out
        // with null, so this test runs for more than 10 s.
        bridge.setJavascriptValueReturn("call1", "late");
        assertNull(bridge.getJavascriptValueReturn("call1"));

        // that timeout's reply never comes; the next request for the key still gets its own
        page = replyLater(bridge, "call1", "https://webapp.example/share/2");
        assertEquals("https://webapp.example/share/2", bridge.getJavascriptValueReturn("call1"));
        page.join();
    }

    private static RemoteMessage message(String title, String body) {
        // The campaign entry is always present, but the notification keys are added only when a
        // title is given, so message(null, null) is a data-only message.
        Bundle data = new Bundle();
        data.putString("campaign", "spring");
        if (title != null) {
            data.putString("gcm.n.e", "1");
            data.putString("gcm.n.title", title);
            data.putString("gcm.n.body", body);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void pushMessagesPostOneNotificationThatOpensTheAppWhichClearsIt() {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Checks that the manifest routes the messaging event to this service.
        assertEquals(PcFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        PcFirebaseMessagingService service = Robolectric.buildService(PcFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // A message without a notification part posts nothing.
        service.onMessageReceived(message(null, null));
        assertEquals(0, notifications.getAllNotifications().size());

        service.onMessageReceived(message("Sale", "Cards 20% off"));
        service.onMessageReceived(message("New designs", "Spring cards are in"));
        // After two messages, one notification remains and it shows the second message's title and
        // text, so a later message replaces an earlier one.
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("New designs", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spring cards are in", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification uses channel "0", and that channel is created with the app name as its
        // label.
        assertEquals("0", notification.getChannelId());
        assertEquals(service.getString(R.string.app_name), manager.getNotificationChannel("0").getName());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(service.getColor(R.color.colorPrimary), notification.color);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Opening the app from the notification's tap intent clears all notifications.
        launch(tap);
        assertEquals(0, notifications.getAllNotifications().size());

        service.onNewToken("token-1");
        assertTrue(loggedBy("Repro", "setPushRegistrationID token-1"));
    }

    @Test
    public void partnerBridgesAttachAtStartAndDetachAtTheEnd() throws ReflectiveOperationException {
        // Facebook's tracker keeps a static flag that an earlier test in the same process may have
        // left set; resetting it means the isTracking check proves that this launch started
        // tracking.
        Field tracking = ActivityLifecycleTracker.class.getDeclaredField("tracking");
        tracking.setAccessible(true);
        ((AtomicBoolean) tracking.get(null)).set(false);

        launch();
        assertTrue(loggedBy("Repro", "startWebViewTracking " + MainActivity.Callback.class.getName()));
        assertTrue(loggedBy("Gigya", "attachTo WebView"));
        assertTrue(loggedBy("AdjustBridge", "attach WebView"));
        // AppEventsLogger.activateApp starts Facebook's activity tracking
        assertTrue(ActivityLifecycleTracker.isTracking());

        // Nothing is detached while the activity lives, and tearing it down through pause, stop
        // and destroy detaches both bridges.
        assertFalse(loggedBy("Gigya", "detachFrom WebView"));
        controller.pause().stop().destroy();
        assertTrue(loggedBy("Gigya", "detachFrom WebView"));
        assertTrue(loggedBy("AdjustBridge", "detach"));
    }
}
