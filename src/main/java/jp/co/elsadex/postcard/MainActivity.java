/*
 * Runs the app's shop pages inside one WebView, with a native toolbar and navigation drawer around
 * it. onCreate builds the WebView through initWebView, then picks the first page from an intent
 * extra or the remote-config entrance URL, and a dynamic link found later can replace it. It also
 * asks for runtime permissions and schedules a forced-update check. The Callback client routes
 * special URLs out of the WebView and shows or hides the toolbar per host. WebClient and
 * onActivityResult share mFilePathCallback and mCameraPhotoPath to answer the page's file inputs,
 * and exitFlg makes finish ask for confirmation before exitMain ends the process.
 */
package jp.co.elsadex.postcard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.repro.android.Repro;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import jp.co.elsadex.postcard.constants.AppIConstants;
import jp.co.elsadex.postcard.constants.ErrorCodeIConstants;
import jp.co.elsadex.postcard.jsif.JavascriptInterface;
import jp.co.elsadex.postcard.tutorial.TutorialDialog;
import jp.co.elsadex.postcard.util.AdjustUtil;
import jp.co.elsadex.postcard.util.FirebaseUtil;
import jp.co.elsadex.postcard.util.GigyaUtil;
import jp.co.elsadex.postcard.views.dialogs.DialogCreator;

/**
 * Also serves as the drawer's item listener, so every tap in nav_view arrives at
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code set by onShowFileChooser and checked in onActivityResult; any other code there
     * answers a pending chooser with null.
     */
    private static final int FILE_CHOOSER_REQUEST = 1;

    /**
     * Used both as the message what and as the errorCode payload that exitMain sends; handlerExit
     * treats 0 as a successful exit.
     */
    private final int ERROR_CODE = 0;
    /**
     * Used before Android 13, where camera and storage are always requested together as one
     * two-element array.
     */
    private final int CAMERA_PERMISSION_REQUEST = 10;
    /**
     * Used on Android 13 and later, where the request holds only the permissions still missing, so
     * its length varies from one to three.
     */
    private final int CAMERA_AND_NOTIFICATION_PERMISSION_REQUEST = 11;
    private WebView webView;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    /**
     * Pending answer for the page's file input. It is set in onShowFileChooser and set back to
     * null after each delivery, so one callback is not answered twice.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Camera output location stored as a file: URI string; onActivityResult falls back to it when
     * the chooser returns no data.
     */
    private String mCameraPhotoPath;
    private PostcardApp poscaApp;
    /**
     * Decides whether the camera capture intent is offered in the file chooser; set from
     * permission checks and permission results.
     */
    private boolean hasCameraPermission = false;
    /**
     * Registered with the page as "android"; the context menu handler also reads values back from
     * it that injected scripts hand over.
     */
    private JavascriptInterface _javascriptInterface;
    private String amazonPayScheme = "amazon_pay_schema";
    private String amazonPayHost = "amazon_pay_host";
    /**
     * Set after a redirect built from the amazonPayScheme and amazonPayHost fields is started;
     * onResume reloads the page once on return and clears it.
     */
    private boolean amazonPayOpened = false;
    /**
     * Exact-match URL that shouldOverrideUrlLoading turns into the native login screen instead of
     * a page load.
     */
    private String GigyaLoginUrl = "https://cart.vendor-a.example/gigyaLogin";

    /**
     * Hosts matched by substring in isCartUrl; a finished page on any of them sets SFCCFlg.
     */
    private List<String> cartUrls = Arrays.asList(
            "dev04-cart.vendor-a.example",
            "stg-cart.vendor-a.example",
            "cart.vendor-a.example");
    private List<String> noTitlebarUrlList = Arrays.asList(
            "card.vendor-a.example",
            "stg-card.vendor-a.example",
            "dev-card.vendor-a.example",
            "card.vendor-b.example",
            "stg-card.vendor-b.example",
            "dev-card.vendor-b.example",
            "address.vendor-a.example",
            "stg-address.vendor-a.example",
            "dev-address.vendor-a.example",
            "address.vendor-b.example",
            "stg-address.vendor-b.example",
            "dev-address.vendor-b.example");
    /**
     * True while the last finished page was on a cart host; passed to GigyaUtil.screenSetLogin
     * when a login URL is intercepted.
     */
    private boolean SFCCFlg = false;

    /**
     * Set when the back key is pressed on the top page; it turns finish into an exit confirmation
     * dialog instead of closing directly.
     */
    private boolean exitFlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // The action bar was set on the line above, so requireNonNull only throws if the theme
        // supplies none.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        this.poscaApp = (PostcardApp)this.getApplication();
        this.webView = findViewById(R.id.webView);
        // Runs before any loadUrl, so the clients, the JS bridge and the user agent apply to the
        // very first page.
        this.initWebView();

        Intent startIntent = getIntent();
        // A caller may pass a URL and an orientation; without an orientation extra the current
        // requested orientation is kept.
        if (startIntent.hasExtra(AppIConstants.WEB_EXTRA_URL)) {
            setRequestedOrientation(startIntent.getIntExtra(AppIConstants.WEB_EXTRA_ORIENTATION, getRequestedOrientation()));
            webView.loadUrl(startIntent.getStringExtra(AppIConstants.WEB_EXTRA_URL));
        } else {
            setUrl();
        }
        // Starts after the first loadUrl, so a dynamic link that resolves later replaces the
        // starting page.
        initFirebaseDynamicLinks();
        showPermissions();
        //強制アップデート判定をさせる
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showUpdateDialogIfNecessary();
            }
        }, 500);

        // The tutorial is shown only when the application reports this launch as its first.
        if (poscaApp.is2020FirstLaunch()) {
          showTutorials();
        }
    }

    /**
     * WebViewのURLをセットします。
     */
    private void setUrl() {
        String entranceUrl = FirebaseUtil.getPromotionEntranceUrl();
        if (!TextUtils.isEmpty(entranceUrl)) {
            webView.loadUrl(entranceUrl);
            return;
        }
        // The entrance URL is still empty, so the fetched config is activated and setUrl runs
        // again. A false result retries after one second, so this keeps polling until a non-empty
        // entrance URL appears, then loads it and stops.
        FirebaseUtil.mFirebaseRemoteConfig.activate()
                .addOnSuccessListener(this, success -> {
                    if (success) {
                        setUrl();
                    } else {
                        new Handler().postDelayed(this::setUrl, 1000);
                    }
                });
    }

    private void initFirebaseDynamicLinks() {
        // Only a result carrying link data replaces the page; a failure is only logged and the
        // page chosen in onCreate stays.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            webView.loadUrl(pendingDynamicLinkData.getLink().toString());
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    public void showPermissions() {
        // Android 13 and later request camera, image reading and notifications separately, and
        // only those still missing; older versions request camera and storage together whenever
        // either is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            } else {
                // An already granted camera is left out of the request, so
                // onRequestPermissionsResult may not see it.
                hasCameraPermission = true;
            }
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            // Notifications are requested only when the application's notification flag allows it.
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED
                    && poscaApp.isNotificationPermission()) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }

            // Nothing missing means no request is made and onRequestPermissionsResult is not
            // called.
            if (permissions.isEmpty()) {
                return;
            }
            requestPermissions(permissions.toArray(new String[0]),
                    CAMERA_AND_NOTIFICATION_PERMISSION_REQUEST);
        } else {
            if (checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        CAMERA_PERMISSION_REQUEST);
            } else {
                hasCameraPermission = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // The old request always holds camera and storage, and both must be granted for
            // capture to be offered. An empty result, such as a cancelled request, means no
            // camera.
            hasCameraPermission = grantResults.length != 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED;
        } else if (requestCode == CAMERA_AND_NOTIFICATION_PERMISSION_REQUEST) {
            // An empty result array counts as a refusal of the camera.
            if (grantResults.length <= 0) {
                hasCameraPermission = false;
            } else {
                // The camera may be absent from the request when it was already granted
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        // The camera is found by name because the array order depends on which
                        // permissions were missing. A result for only READ_MEDIA_IMAGES and
                        // POST_NOTIFICATIONS leaves hasCameraPermission as showPermissions set it.
                        hasCameraPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
            }
        }
    }

    private void initWebView() {
        this.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        WebSettings ws = this.webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        this.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        // A 1 percent initial scale together with overview mode and a wide viewport lets the page
        // width decide the zoom.
        this.webView.setInitialScale(1);
        this._javascriptInterface = new JavascriptInterface(this, this.webView);
        // The name "android" is what the injected script in the context menu handler calls
        // setJavascriptValueReturn on.
        this.webView.addJavascriptInterface(this._javascriptInterface, "android");

        // The same Callback instance handles navigation and, when the retailer id is "0", is
        // handed to Repro along with the WebView.
        Callback callback = new Callback();
        this.webView.setWebViewClient(callback);
        if (this.poscaApp.getRetailerId().equals("0")) {
            Repro.startWebViewTracking(this.webView, callback);
        }
        this.webView.getSettings().setDefaultTextEncodingName("utf-8");
        StringBuilder sb = new StringBuilder(this.webView.getSettings().getUserAgentString());
        // Extra tokens are appended to the default user agent, and a retailer id of "0" adds one
        // more.
        sb.append(" MyPhotoBoxApp/ AuthTypeNEW");
        if (this.poscaApp.getRetailerId().equals("0")) {
            sb.append(" FFSTD");
        }
        this.webView.getSettings().setUserAgentString(sb.toString());
        this.webView.setWebChromeClient(new WebClient());

        Intent intent = this.getIntent();
        // All notifications are cleared only when the launch intent's push extra equals FLAG_TRUE;
        // the null check keeps equals from running on a missing extra.
        if (null != intent.getStringExtra(AppIConstants.PUSH_NOTIFICATION)
                && !intent.getStringExtra(AppIConstants.PUSH_NOTIFICATION).equals("")
                && intent.getStringExtra(AppIConstants.PUSH_NOTIFICATION).equals(AppIConstants.FLAG_TRUE)) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancelAll();
        }

        webView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(
                    ContextMenu menu,
                    View view,
                    ContextMenu.ContextMenuInfo info) {
                if (!(view instanceof WebView)) {
                    return;
                }
                WebView webView = (WebView) view;
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // A plain link gets a header with its URL and a copy entry for that URL.
                if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    menu.setHeaderTitle(hitTestResult.getExtra());
                    menu.add(0, android.R.id.copyUrl, 0, android.R.string.copyUrl)
                            .setOnMenuItemClickListener(new MainActivity.Copy(hitTestResult.getExtra()));
                } else if (hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String fullUrl = hitTestResult.getExtra();
                    String fileName = "";
                    if (fullUrl != null && fullUrl.length() > 0) {
                        try {
                            URL url = new URL(fullUrl);
                            String[] elements = url.getFile().split("/");
                            if (elements.length > 0) {
                                fileName = elements[elements.length - 1];
                            }
                        } catch(Exception e) {
                            Log.d(TAG,"URL Create Error:" +  e.getMessage());
                        }
                    }

                    if ("bg_share_url.png".equals(fileName)) {
                        // A random id without dashes keys the value the injected script hands back
                        // through setJavascriptValueReturn, so getJavascriptValueReturn can fetch
                        // the matching result.
                        String callId = UUID.randomUUID().toString().replace("-", "");
                        String javascript = "javascript:var ele=document.getElementById('share_url_link');"
                                + " if(ele!=null){var url = ele.href;android.setJavascriptValueReturn('"+callId+"', url);}";
                        webView.loadUrl(javascript);
                        String ret = _javascriptInterface.getJavascriptValueReturn(callId);
                        // The copy entry is added only when a non-empty value came back for this
                        // id.
                        if (null != ret && ret.length() > 0) {
                            menu.setHeaderTitle(ret);
                            menu.add(0, android.R.id.copyUrl, 0, android.R.string.copyUrl)
                                    .setOnMenuItemClickListener(new MainActivity.Copy(ret));
                        }
                    }
                }
            }
        });

        // The bridges are attached only for retailer id "0"; onDestroy detaches them under the
        // same condition.
        if (this.poscaApp.getRetailerId().equals("0")) {
            GigyaUtil.attachBridge(this.webView);
            AdjustUtil.attachBridge(this.webView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.poscaApp.getRetailerId().equals("0")) {
            AppEventsLogger.activateApp(getApplication());
        }

        if (this.amazonPayOpened && this.webView != null) {
            // The flag is cleared before the reload, so each return from the external redirect
            // reloads only once.
            this.amazonPayOpened = false;
            this.webView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the attach condition in initWebView, so bridges are detached only where they
        // were attached.
        if (this.poscaApp.getRetailerId().equals("0")) {
            GigyaUtil.detachFrom(this.webView);
            AdjustUtil.detachBridge();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings action toggles the drawer instead of opening a settings screen.
        if (id == R.id.action_settings) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
            return true;
        }

        if (id == android.R.id.home) {
            // The home arrow loads the entrance URL and then still falls through to the default
            // handler.
            this.webView.loadUrl(FirebaseUtil.getPromotionEntranceUrl());
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.home) {
            String url = FirebaseUtil.getPromotionEntranceUrl();
            this.webView.loadUrl(url);
            // History is cleared after loading home, so back should not return to pages visited
            // before.
            this.webView.clearHistory();
        } else if (id == R.id.cart) {
            String url = FirebaseUtil.getCartUrl();
            this.webView.loadUrl(url);
        } else if(id == R.id.saved_data){
            String url = FirebaseUtil.getSavedDataUrl();
            this.webView.loadUrl(url);
        } else if (id == R.id.addressBook) {
            String url = FirebaseUtil.getAddressMasterUrl();
            this.webView.loadUrl(url);
        } else if(id == R.id.add_order){
            String url = FirebaseUtil.getAddOrderUrl();
            this.webView.loadUrl(url);
        } else if(id == R.id.order_history) {
            String url = FirebaseUtil.getOrderHistoryUrl();
            this.webView.loadUrl(url);
        } else if(id == R.id.logout) {
            // Logout clears cookies first, so the entrance page reloaded below no longer carries
            // the session; a logout message dialog is shown as well.
            this.poscaApp.clearCookies();
            DialogCreator dialog = new DialogCreator();
            String msg = getResources().getString(R.string.msg_dl_logout);
            dialog.createMessageDialog(this, msg);
            String url = FirebaseUtil.getPromotionEntranceUrl();
            this.webView.loadUrl(url);
            this.webView.clearHistory();
        } else if(id == R.id.sign_up){
            String url = FirebaseUtil.getRegisterUserUrl();
            // Sign-up and the guide, price and contact pages open in an external app through
            // ACTION_VIEW instead of the WebView.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if(id == R.id.user_guide){

            String url = FirebaseUtil.getUserGuideUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (id == R.id.price_delivery) {
            String url = FirebaseUtil.getPriceDeliveryInfoUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (id == R.id.faq) {
            String url = FirebaseUtil.getContactUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after every item, and returning true marks the tap as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Decides which URLs leave the WebView, and sets the toolbar, drawer and cart flag for each
     * page.
     */
    public class Callback extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "----- shouldOverrideUrlLoading url: " + url);

            // A redirect URL is recognised by containing both the scheme string and the host
            // string. The sample package name in it is swapped for this app's package before the
            // URL is parsed as an intent URI.
            if (url.contains(amazonPayScheme) && url.contains(amazonPayHost)) {
                try {
                    // Create another Intent that points to your webapp
                    String schemeUri = "intent://" + amazonPayHost + "#Intent;" +
                            "action=android.intent.action.VIEW;" +
                            "scheme=" + amazonPayScheme + ";" +
                            "end;";
                    Intent intent = Intent.parseUri(schemeUri, Intent.URI_INTENT_SCHEME);
                    String correctedUrl = url.replace("com.amazon.pay.sample.android", getPackageName());

                    Intent redirectIntent = Intent.parseUri(correctedUrl, Intent.URI_INTENT_SCHEME);
                    // BROWSABLE is added and the component and selector are cleared, so the parsed
                    // intent resolves like a link opened from a browser, not through a component
                    // named in the URI.
                    redirectIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    redirectIntent.setComponent(null);
                    redirectIntent.setSelector(null);
                    startActivity(redirectIntent);

                    // Change the flag value once returned from the shopping page
                    amazonPayOpened = true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // Returning true keeps the WebView from loading the URL, also when parsing failed.
                return true;
            }
            if (url.equals(GigyaLoginUrl)) {
                // Both the login URL and the custom gigya scheme open the native login screen with
                // the cart flag from the last finished page.
                GigyaUtil.screenSetLogin(view, SFCCFlg);
                return true;
            } else if (url.equals("myphotoboxapp://gigya" ) ) {
                GigyaUtil.screenSetLogin(view, SFCCFlg);
                return true;
            }

            // URLs the application marks for the browser leave the WebView; returning false lets
            // the WebView load everything else itself.
            if (poscaApp.isOpenInBrowser(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(
                WebView view,
                String url,
                Bitmap favicon) {
            // A normal page shows the toolbar, unlocks the drawer and uses the action bar color
            // for the status bar; a listed host hides the toolbar, locks the drawer closed and
            // uses dark gray.
            if (showTitlebarWith(url)) {
                toolbar.setVisibility(View.VISIBLE);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setStatusbarColor(ContextCompat.getColor(MainActivity.this, R.color.actionbarBg));
            } else {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                toolbar.setVisibility(View.GONE);
                setStatusbarColor(Color.DKGRAY);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Recomputed after every finished page, so SFCCFlg always reflects the latest page
            // when a login URL is intercepted.
            SFCCFlg = isCartUrl(url);
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode,
                                    String description,
                                    String failingUrl) {
            // Every reported error only shows a short toast; the page is left as it is.
            Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onReceivedHttpAuthRequest(
                WebView view,
                HttpAuthHandler handler,
                String host,
                String realm) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The handler is left undecided, so the failing request does not proceed
        }

        private boolean isCartUrl(String url) {
            boolean ret = false;
            for (int i = 0; i < cartUrls.size(); i++) {
                if (url.contains(cartUrls.get(i))) {
                    ret = true;
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Answers the page's file inputs with a system chooser and leaves the result to
     * onActivityResult.
     */
    class WebClient extends WebChromeClient
    {
        @Override
        public boolean onShowFileChooser(
                final WebView webView,
                final ValueCallback<Uri[]> uploadMsg,
                WebChromeClient.FileChooserParams fileChooserParams) {


            // A callback still pending is answered with null first, because the WebView waits for
            // each callback to be answered.
            if (null != MainActivity.this.mFilePathCallback) {
                MainActivity.this.mFilePathCallback.onReceiveValue(null);
            }

            MainActivity.this.mFilePathCallback = uploadMsg;
            Intent captureIntent = null;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is offered only when some app can take the picture and the camera
            // permission is held.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null &&
                    MainActivity.this.hasCameraPermission) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", MainActivity.this.mCameraPhotoPath);
                } catch (IOException ex) {
                    Log.e(TAG, "Image file creation failed", ex);
                }
                if (null != photoFile) {
                    // Stored with a file: prefix, so onActivityResult can parse it straight into a
                    // URI.
                    MainActivity.this.mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    captureIntent = takePictureIntent;
                    takePictureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                }

            }
            // The chooser always offers the generic content picker for any type; the camera intent
            // is added as an extra first option only when one was built.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent[] intentArray = null;
            if (null != captureIntent) {
               intentArray = new Intent[]{captureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "画像を選択");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST);
            return true;
        }
    }

    /**
     * Copies the stored text to the clipboard as plain text with an empty label; returning true
     * consumes the click.
     */
    private class Copy implements MenuItem.OnMenuItemClickListener {
        private final CharSequence mText;
        Copy(CharSequence text) {
            mText = text;
        }
        public boolean onMenuItemClick(MenuItem item) {
            ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText("", mText));
            return true;
        }
    }

    private void setStatusbarColor(int color) {
        // The translucent flag must be cleared and the system bar flag set for setStatusBarColor
        // to take effect.
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(color);
    }
    /**
     * Returns false when the URL contains any listed host and true otherwise; for example, an
     * address.vendor-b.example page gives false and a cart page gives true.
     */
    private boolean showTitlebarWith(String url) {
        boolean ret = false;

        for (String str: noTitlebarUrlList) {
            if (url.contains(str)) {
                ret = true;
                break;
            }
        }
        return !ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only key-down events are examined here; all others go to the default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN){
            return super.onKeyDown(keyCode, event);
        }
        switch ( keyCode ){
            case KeyEvent.KEYCODE_BACK:
                // On the top URL the back key sets exitFlg and calls finish, which then asks for
                // confirmation. On any other URL it returns false without handling the key.
                if (poscaApp.isTopUrl(webView.getUrl())) {
                    exitFlg = true;
                    finish();
                    return true;
                } else {
                    return false;
                }
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent intent) {
        // A non-OK result or a foreign request code answers any pending chooser with null, so the
        // page's file input is released.
        super.onActivityResult(requestCode, resultCode, intent);

        // Check that the response is a good one
        if (resultCode != RESULT_OK) {
            if (null != this.mFilePathCallback) {
                this.mFilePathCallback.onReceiveValue(null);
            }
            this.mFilePathCallback = null;
            return;
        }
        if (requestCode != FILE_CHOOSER_REQUEST) {
            if (null != this.mFilePathCallback) {
                this.mFilePathCallback.onReceiveValue(null);
            }
            this.mFilePathCallback = null;
            return;
        }
        // Without a pending callback there is nothing to deliver.
        if (null == this.mFilePathCallback) {
            return;
        }

        Uri[] results = null;
        // A capture writes to the EXTRA_OUTPUT file and returns no data URI, so the saved camera
        // path is used; a picked item instead comes back as its data string in a one-element
        // array.
        if (intent == null || intent.getData() == null) {
            // If there is not data, then we may have taken a photo
            if (null != this.mCameraPhotoPath) {
                results = new Uri[]{Uri.parse(this.mCameraPhotoPath)};
            }
        } else {
            String dataString = intent.getDataString();
            if (dataString != null) {
                results = new Uri[]{ Uri.parse(dataString) };
            }
        }

        // results may still be null when neither source has a value, and null is delivered as a
        // cancel.
        this.mFilePathCallback.onReceiveValue(results);
        this.mFilePathCallback = null;
    }

    @Override
    public void finish() {
        // Without exitFlg the activity closes normally; with it a confirmation dialog is shown
        // instead.
        if (!exitFlg) {
            super.finish();
            return;
        }

        DialogCreator dialog = new DialogCreator();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // OK runs exitMain; Cancel clears exitFlg, so a later finish closes directly.
        String msg = dialog.getMessage(this, ErrorCodeIConstants.CONFIRM_EXIT);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton("OK",
            new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitMain();
                }
            }
        );
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitFlg = false;
                }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /*
     *
     * 終了処理。裏で実行しているスレッドの終了。
     */
    private void exitMain() {
        // Ends the process from a background thread while a progress dialog tied to that thread is
        // shown on screen.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                //Javascript interfaceのスレッドなどが止まる
                android.os.Process.killProcess(android.os.Process.myPid());
                if (isInterrupted()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("errorCode", ERROR_CODE);
                Message msg = handlerExit.obtainMessage(ERROR_CODE);
                msg.setData(bundle);
                handlerExit.sendMessage(msg);
            }
        };
        thread.start();

        DialogCreator dialog = new DialogCreator();
        String msg = getResources().getString(R.string.msg_exit_progress);
        dialog.createProgressDialog(this, msg, thread);
    }

    /**
     * Handles the exit message on the main thread. errorCode 0 is only logged, while any other
     * code shows an error dialog and clears exitFlg; in both cases the progress dialog is
     * dismissed and the process is killed.
     */
    private Handler handlerExit = new Handler(){
        public void handleMessage(Message msg) {

            DialogCreator dialog = new DialogCreator();

            if (msg.what == ERROR_CODE) {
                int errorcode = msg.getData().getInt("errorCode");
                if (errorcode == 0) {
                    Log.d(TAG, "exit success!");
                } else {
                    Log.e(TAG, "exit fault (" + errorcode + ")");
                    dialog.createMessageDialog(MainActivity.this, ErrorCodeIConstants.ERROR_EXIT);
                    exitFlg = false;
                }
                dialog.dismissProgressDialog();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    private File createImageFile() throws IOException {
        // The name is img_ plus a seconds timestamp and an underscore, and createTempFile adds a
        // unique suffix and .jpg in the shared Pictures directory. An IOException is caught by the
        // caller, which then leaves out the camera option.
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_"+timeStamp+"_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName,".jpg",storageDir);
    }

    private void showUpdateDialogIfNecessary() {
        // Firebaseのリモートコンフィグデータを使用します。
        if (FirebaseUtil.mFirebaseRemoteConfig == null) {
            FirebaseUtil.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }

        // 強制アップデート機能フラグ(true:有効、false:無効）
        if (!FirebaseUtil.mFirebaseRemoteConfig.getBoolean("update_required_flag")) {
            return;
        }
        try {
            String appNewestVendorVersion = FirebaseUtil.mFirebaseRemoteConfig.getString("update_newest_version");
            String storeUrl = FirebaseUtil.mFirebaseRemoteConfig.getString("update_store_url");//ストアURL
            String supportOSVersion = FirebaseUtil.mFirebaseRemoteConfig.getString("update_support_os_version");//OSサポート対象バージョン

            // An empty newest version, store URL or supported OS version ends the check without a
            // dialog.
            if ((appNewestVendorVersion == null || appNewestVendorVersion.length() == 0)
                    || (storeUrl == null || storeUrl.length() == 0)
                    || (supportOSVersion == null || supportOSVersion.length() == 0)) {
                return;
            }

            // The installed version name is converted by FirebaseUtil.convertAppVersion before
            // comparing; a failure here, such as missing package info, is caught below and only
            // logged.
            String appVersion = FirebaseUtil.convertAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            String osVersion = Build.VERSION.RELEASE;

            //強制アップデート必要な場合は、"v1 < v2"で"-1"を返す
            if ((FirebaseUtil.compareVersion(appVersion, appNewestVendorVersion) == -1)
                    && (FirebaseUtil.compareVersion(supportOSVersion, osVersion) == -1)) {
                showForceUpdateDialog(storeUrl);
            }
        } catch (Exception e) {
            Log.e(TAG, "exception in checkForceUpdate()");
        }
    }

    //強制アップデートダイアログ作成
    private void showForceUpdateDialog(String storeUrl) {
        // Both buttons end the app; the update button first opens the store URL.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.update_alert_title)
                .setMessage(R.string.update_alert_message)
                .setPositiveButton(R.string.update_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // ストアへ遷移
                        redirectStore(storeUrl);

                        // アプリ終了
                        exitMain();
                    }
                })
                .setNeutralButton(R.string.update_cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // アプリ終了
                        exitMain();
                    }
                })
                .create();
        // Not cancelable, so the back key or a tap outside cannot dismiss the dialog without a
        // choice.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void redirectStore(String updateUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // NEW_TASK starts the store in its own task, separate from this one, which exitMain then
        // ends.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void showTutorials() {
        // Shows the tutorial through a new fragment transaction without a tag.
        TutorialDialog dialog = new TutorialDialog();
        FragmentTransaction with = getSupportFragmentManager().beginTransaction();
        dialog.show(with, null);
    }

    public void showInAppReviews() {
        ReviewManager manager = ReviewManagerFactory.create(MainActivity.this);
        // The review flow is launched only when requesting review info succeeds, and the result of
        // the launch is ignored.
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(MainActivity.this, reviewInfo)
                        .addOnCompleteListener(task2 -> {});
            }
        });
    }
}
