/*
 * Tests the drawer and toolbar menus, the forced-update dialog, the first-launch tutorial,
 * back-key handling and the review request on a launched MainActivity. Drawer animations are
 * driven frame by frame with settle. The update test swaps in its own remote config defaults. An
 * exit is recognised by the exit progress dialog and by the process kill, which Robolectric
 * records instead of performing.
 */
package jp.co.elsadex.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import jp.co.elsadex.postcard.tutorial.TutorialDialog;
import jp.co.elsadex.postcard.util.FirebaseUtil;

/** Jobs 2, 3, 9, 10, 11 and 16: drawer, toolbar menu, forced update, tutorial, back key, review. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {

    /** Plays the frames in which the host would draw the drawer's slide to its end. */
    private static void settle(DrawerLayout drawer) {
        // Plays sixty 16 ms frames, about one second, each advancing the main looper clock and
        // then calling computeScroll so the drawer can step its slide; without this, isDrawerOpen
        // would be read mid-animation.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerItemsLoadTheirPageOrOpenTheBrowserAndCloseTheDrawer() {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.webView);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The two arrays are parallel: item i must load page i, and the home item ends on the
        // entrance.
        int[] inWebView = {R.id.cart, R.id.saved_data, R.id.addressBook, R.id.add_order, R.id.order_history, R.id.home};
        String[] pages = {FirebaseUtil.getCartUrl(), FirebaseUtil.getSavedDataUrl(),
                FirebaseUtil.getAddressMasterUrl(), FirebaseUtil.getAddOrderUrl(),
                FirebaseUtil.getOrderHistoryUrl(), ENTRANCE};
        for (int i = 0; i < inWebView.length; i++) {
            // Opening without animation puts the drawer fully open at once, so settle only has to
            // complete the close that the item triggers.
            drawer.openDrawer(GravityCompat.START, false);
            menu.performIdentifierAction(inWebView[i], 0);
            assertEquals(pages[i], shadowOf(webView).getLastLoadedUrl());
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        int[] inBrowser = {R.id.sign_up, R.id.user_guide, R.id.price_delivery, R.id.faq};
        String[] browserPages = {FirebaseUtil.getRegisterUserUrl(), FirebaseUtil.getUserGuideUrl(),
                FirebaseUtil.getPriceDeliveryInfoUrl(), FirebaseUtil.getContactUrl()};
        // These four items open the system browser on their remote config URLs, the same four URLs
        // that PostcardApp.isOpenInBrowser compares, instead of loading them in the WebView.
        for (int i = 0; i < inBrowser.length; i++) {
            menu.performIdentifierAction(inBrowser[i], 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(browserPages[i], started.getDataString());
        }

        webView.loadUrl(FirebaseUtil.getCartUrl());
        // A cookie is set first so that hasCookies can prove logout removed it; logout also shows
        // its message alert and returns to the entrance.
        CookieManager.getInstance().setCookie("https://cart.vendor-a.example", "session=1");
        menu.performIdentifierAction(R.id.logout, 0);
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals(activity.getString(R.string.msg_dl_logout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(ENTRANCE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void toolbarMenuTogglesTheDrawerAndUpGoesToTheEntrance() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // A true return shows the toolbar item is handled, and the second press closes the drawer
        // the first one opened.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        WebView webView = activity.findViewById(R.id.webView);
        webView.loadUrl(FirebaseUtil.getCartUrl());
        // The home item, the up arrow, returns to the entrance from any page.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(ENTRANCE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void forcedUpdateDialogOpensTheStoreAndExits() {
        Map<String, Object> remote = new HashMap<>();
        // The entrance URL is included so that the launch still starts on ENTRANCE under these
        // defaults.
        remote.put("promotion_entrance_url", ENTRANCE);
        remote.put("update_required_flag", true);
        remote.put("update_newest_version", "1.0.1");
        remote.put("update_store_url", "https://store.example/postcard");
        remote.put("update_support_os_version", "8.0");
        // set once the app's own defaults (written in the background by PostcardApp) are in place
        awaitAppDefaults();
        // setDefaultsAsync is repeated, waiting each time for its task and then a little longer,
        // until the flag reads true, so the test never goes on with defaults that lack the update
        // values.
        do {
            Task<Void> defaults = FirebaseUtil.mFirebaseRemoteConfig.setDefaultsAsync(remote);
            while (!defaults.isComplete()) {
                idle(50);
            }
            idle(200);
        } while (!FirebaseUtil.mFirebaseRemoteConfig.getBoolean("update_required_flag"));

        MainActivity activity = launch();
        // Gives the startup check time to run and show the update alert.
        idle(600);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_alert_title), shadowOf(update).getTitle());
        // The positive button is expected to open the store URL in a VIEW intent and then exit.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/postcard", store.getDataString());
        assertExits(activity);
    }

    /** exitMain: its progress dialog shows, and the process is killed (ShadowProcess only records it). */
    private static void assertExits(MainActivity activity) {
        // The latest dialog must be the exit progress dialog, recognised by its message.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_exit_progress), shadowOf(progress).getMessage());
        // Waits up to 5 s, in 50 steps of 100 ms, for the exit work to close the progress dialog.
        for (int i = 0; i < 50 && progress.isShowing(); i++) {
            idle(100);
        }
        assertFalse(progress.isShowing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void tutorialShowsOnTheFirstLaunchOnly() {
        // The preference written on the first launch survives the activity's destruction within
        // one test, so the second launch shows no tutorial.
        assertTrue(showsTutorial(launch()));
        controller.pause().stop().destroy();
        assertFalse(showsTutorial(launch()));
    }

    private static boolean showsTutorial(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TutorialDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backClosesTheDrawerAndAtTheTopAsksBeforeExiting() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and does nothing else.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        String confirmExit = activity.getString(R.string.msg_confirm_exit);
        WebView webView = activity.findViewById(R.id.webView);
        webView.loadUrl(FirebaseUtil.getCartUrl());
        // On a page other than the entrance, back does not ask whether to exit.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(confirmExit.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        webView.loadUrl(ENTRANCE);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(confirmExit, shadowOf(confirm).getMessage());
        // Declining keeps the activity and the process alive; a second back followed by accepting
        // exits through the same progress-dialog path.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertExits(activity);
    }

    @Test
    public void inAppReviewRequestFailureIsIgnored() {
        MainActivity activity = launch();
        activity.showInAppReviews();
        idle(500);
        // the real ReviewManager asked for the flow; without the Play Store it fails, and the app goes on
        assertTrue(loggedBy("PlayCore", "requestInAppReview (jp.co.elsadex.postcard)"));
        assertFalse(activity.isFinishing());
    }
}
