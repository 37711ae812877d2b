/*
 * Tests how MainActivity's WebView handles links, page starts and load errors, the file chooser,
 * permission requests at start-up, the long-press copy menu, and deep links in the start intent.
 * The tests reach the clients and the JavaScript bridge through the WebView shadow and call their
 * callbacks directly, standing in for the page. The helpers install a fake camera and open the
 * chooser the way the page would, returning the chooser intent so that a result can be fed back to
 * it.
 */
package jp.co.elsadex.postcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.elsadex.postcard.jsif.JavascriptInterface;
import jp.co.elsadex.postcard.util.FirebaseUtil;

/** Jobs 4, 5, 6, 7, 8 and 12: the WebView's client, chrome client and context menu, permissions, deep links. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTestBase {

    private static WebView webViewOf(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void linksGoToAmazonPaySignInOrTheBrowserElseStayInTheWebView() {
        MainActivity activity = launch();
        WebView webView = webViewOf(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A payment sign-in redirect written as an intent: URL with its own scheme and package;
        // the client must take it over and start it instead of letting the WebView load it.
        String amazonPay = "intent://amazon_pay_host/done#Intent;scheme=amazon_pay_schema;"
                + "package=com.amazon.pay.sample.android;end";
        assertTrue(client.shouldOverrideUrlLoading(webView, amazonPay));
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        // The started intent is pinned to this app's package and marked browsable.
        assertEquals(activity.getPackageName(), redirect.getPackage());
        assertTrue(redirect.hasCategory(Intent.CATEGORY_BROWSABLE));
        int reloads = shadowOf(webView).getReloadInvocations();
        // Two pause-and-resume rounds add only one reload: the first return after the redirect
        // reloads, and later resumes do not.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());

        webView.loadUrl(FirebaseUtil.getSavedDataUrl());
        // A login path on the cart host opens the Gigya screen set, and the entrance is expected
        // because the previous page was the saved-data page. After a page on the cart host has
        // finished, the app-scheme link returns to the cart instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://cart.vendor-a.example/gigyaLogin"));
        assertTrue(loggedBy("Gigya", "showScreenSet"));
        assertEquals(ENTRANCE, shadowOf(webView).getLastLoadedUrl());
        client.onPageFinished(webView, "https://cart.vendor-a.example/cart/items");
        assertTrue(client.shouldOverrideUrlLoading(webView, "myphotoboxapp://gigya"));
        assertEquals(FirebaseUtil.getCartUrl(), shadowOf(webView).getLastLoadedUrl());

        // The user guide URL is one of the browser URLs, so it leaves the app as a VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, FirebaseUtil.getUserGuideUrl()));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(FirebaseUtil.getUserGuideUrl(), browser.getDataString());

        // Any other webapp page stays in the WebView, as the false return shows.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://webapp.example/items"));
    }

    @Test
    public void pageStartSetsTheChromeForItsHostAndLoadErrorsShowAToast() {
        MainActivity activity = launch();
        WebView webView = webViewOf(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View toolbar = activity.findViewById(R.id.toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // A page on the card host hides the toolbar, locks the drawer shut and darkens the status
        // bar.
        client.onPageStarted(webView, "https://card.vendor-a.example/design", null);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(Color.DKGRAY, activity.getWindow().getStatusBarColor());

        // The entrance brings back the toolbar, the unlocked drawer and the action bar colour.
        client.onPageStarted(webView, ENTRANCE, null);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(activity.getColor(R.color.actionbarBg), activity.getWindow().getStatusBarColor());

        // A load error only shows a toast with fixed text.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", ENTRANCE);
        assertEquals("Failed loading app!", ShadowToast.getTextOfLatestToast());
    }

    /** A camera app that answers ACTION_IMAGE_CAPTURE, and a pictures folder for its photo. */
    private static void installCamera() {
        // Registers an activity for the image capture action, so the app can find a camera.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    /** Opens the file chooser as the page does; returns the chooser started for the result. */
    private static Intent showFileChooser(MainActivity activity, ValueCallback<Uri[]> callback) {
        WebView webView = webViewOf(activity);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // onShowFileChooser must claim the request by returning true and start a chooser, for a
        // result, that wraps a GET_CONTENT intent.
        assertTrue(chrome.onShowFileChooser(webView, callback, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        return chooser;
    }

    @Test
    public void fileChooserHandsThePickedOrCapturedImageOrNothingToThePage() {
        installCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch();
        ShadowActivity shadowActivity = shadowOf(activity);
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> page = received::add;

        Intent chooser = showFileChooser(activity, page);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked item comes back as the result's data and reaches the page as a one-element
        // array.
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get(0));

        chooser = showFileChooser(activity, page);
        // The capture intent sits among the chooser's initial intents and carries its output URI.
        // A result with no data means the photo was written to that URI, and that URI's path
        // reaches the page.
        Parcelable[] capture = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri photo = ((Intent) capture[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), received.get(1)[0].getPath());

        chooser = showFileChooser(activity, page);
        // A cancelled chooser hands the page null, which tells the WebView that nothing was
        // chosen.
        shadowActivity.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(received.get(2));

        // a second chooser first cancels the one still open
        showFileChooser(activity, page);
        showFileChooser(activity, page);
        // The three earlier answers plus the null for the first of the two open choosers make
        // four; the second chooser stays open.
        assertEquals(4, received.size());
        assertNull(received.get(3));
    }

    @Test
    public void permissionsAreAskedAtStartAndTheCameraAnswerDecidesTheCapture() {
        installCamera();
        MainActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS};
        // With nothing granted, all three permissions are asked in one request, in this order.
        assertArrayEquals(asked, request.requestedPermissions);

        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // With the camera denied, the chooser offers no capture intent.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{denied, granted, granted});
        Intent chooser = showFileChooser(activity, uris -> { });
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        // Once the camera is granted, the capture intent comes first; the other two answers do not
        // affect the chooser.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{granted, denied, denied});
        chooser = showFileChooser(activity, uris -> { });
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    }

    @Test
    public void grantedPermissionsAndTurnedOffNotificationsAreNotAsked() {
        PostcardApp app = (PostcardApp) RuntimeEnvironment.getApplication();
        // The camera is already granted and the notification preference is false, so only the
        // image permission is left to ask.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        app.getSharedPreferences("postcard", Context.MODE_PRIVATE).edit()
                .putBoolean("notificationPermission", false).commit();
        MainActivity activity = launch();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    private static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void longPressCopiesTheLinkOrTheShareUrlThatThePageHandsBack() throws InterruptedException {
        MainActivity activity = launch();
        WebView webView = webViewOf(activity);
        ShadowWebView shadowWebView = shadowOf(webView);

        // A plain link under the finger is copied as its own URL.
        shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://webapp.example/items/3"));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        webView.createContextMenu(menu);
        assertTrue(menu.performIdentifierAction(android.R.id.copyUrl, 0));
        assertEquals("https://webapp.example/items/3", clipboardText());

        // the page answers the script that asks for its share link, on its own thread
        String shareUrl = "https://webapp.example/share/abc";
        JavascriptInterface bridge = (JavascriptInterface) shadowWebView.getJavascriptInterface("android");
        // Captures the key from the script the app loads to ask the page for a value: the first
        // quoted word after the callback name.
        Pattern asked = Pattern.compile("setJavascriptValueReturn\\('(\\w+)'");
        Thread page = new Thread(() -> {
            // Polls the last loaded URL for up to 2 s, in 100 steps of 20 ms, and answers once
            // that script appears.
            for (int i = 0; i < 100; i++) {
                Matcher matcher = asked.matcher(String.valueOf(shadowWebView.getLastLoadedUrl()));
                if (matcher.find()) {
                    bridge.setJavascriptValueReturn(matcher.group(1), shareUrl);
                    return;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        page.start();
        // An image link to the share image makes the app ask the page for its share URL instead of
        // copying the image link.
        shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "https://webapp.example/img/bg_share_url.png"));
        menu = new ContextMenuBuilder(activity);
        webView.createContextMenu(menu);
        // Joining makes sure the reply has been handed over before the copy item is used.
        page.join();
        assertTrue(menu.performIdentifierAction(android.R.id.copyUrl, 0));
        assertEquals(shareUrl, clipboardText());
    }

    @Test
    public void dynamicLinkInTheStartIntentIsLoadedElseTheFailureIsLogged() {
        awaitAppDefaults();
        launch();
        idle(200);
        // A launcher intent carries no dynamic link, so the lookup fails and MainActivity logs the
        // failure.
        assertTrue(loggedBy("MainActivity", "getDynamicLink:onFailure"));

        Intent intent = launcherIntent();
        // Serialises the link data under the extra key that the dynamic links library reads, so
        // the start intent carries a deep link to a campaign page.
        SafeParcelableSerializer.serializeToIntentExtra(
                new DynamicLinkData("https://postcard.page.link/spring", "https://webapp.example/campaign",
                        0, 0L, null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        MainActivity activity = launch(intent);
        idle(200);
        // The WebView loads the deep link, not the entrance.
        assertEquals("https://webapp.example/campaign", shadowOf(webViewOf(activity)).getLastLoadedUrl());
    }
}
