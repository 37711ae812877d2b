package jp.co.elsadex.postcard;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: plays the launcher under Robolectric (PostcardApp, then MainActivity from
 * its launcher intent) and prints what the screen holds. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("URL loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Toolbar shown: "
                + (activity.findViewById(R.id.toolbar).getVisibility() == View.VISIBLE));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Drawer item: " + menu.getItem(i).getTitle());
        }
    }
}
