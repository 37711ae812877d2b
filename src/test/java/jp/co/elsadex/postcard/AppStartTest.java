package jp.co.elsadex.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherStartsTheWebViewOnTheEntranceUrl() {
        MainActivity activity = launch();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // the support action bar shows its up button on the toolbar
        assertNotNull(toolbar.getNavigationIcon());
        WebView webView = activity.findViewById(R.id.webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // a page on https runs no script fetched over plain http, which would reach the bridge
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" MyPhotoBoxApp/ AuthTypeNEW FFSTD"));
        ShadowWebView shadow = shadowOf(webView);
        assertNotNull(shadow.getJavascriptInterface("android"));
        assertEquals(ENTRANCE, shadow.getLastLoadedUrl());
    }
}
