/*
 * Drives WAPActivity under Robolectric by handing it a url extra and calling the WebView's clients
 * directly. ShadowWebView records loaded urls, reload and goBack counts and history entries, so no
 * real engine is needed. Helpers build the activity, seed two history entries and send a back key.
 * Each test then reads the started intents, toasts, dialogs and view visibility to check how links
 * are routed, how load and SSL errors are handled, how back walks history and how session cookies
 * are cleared.
 */
package com.garrolia.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.garrolia.wap.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WAPActivityTest {

    private static final String PAGE = "http://localhost:8080/FlightSearch.aspx";
    private static final String NEXT = "http://localhost:8080/HotelSearch.aspx";

    /**
     * The extra is left out when url is null, so finishesWithoutAUrl sees an intent with no url at
     * all. setup() takes the activity through create, start and resume, so its first load has
     * already been issued when this returns.
     */
    private static ActivityController<WAPActivity> controller(String url) {
        Intent intent = new Intent();
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(WAPActivity.class, intent).setup();
    }

    private static WAPActivity open(String url) {
        return controller(url).get();
    }

    private static ShadowWebView web(WAPActivity activity) {
        return shadowOf(activity.wv);
    }

    /** Commits PAGE and then next to the WebView's history, as the engine does on loading them. */
    private static void visit(WAPActivity activity, String next) {
        web(activity).pushEntryToHistory(PAGE);
        web(activity).pushEntryToHistory(next);
    }

    private static boolean back(WAPActivity activity) {
        // Calls onKeyDown directly instead of dispatching the event, so the returned boolean is
        // the activity's own answer to whether it consumed back.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsItsUrlAndHidesProgressAtHundred() {
        // The host decides the toast: the example host gets 'Demo app', while the live host opened
        // at the end of this test gets none.
        WAPActivity activity = open("https://garrolia.example/FlightSearch.aspx");
        assertEquals("https://garrolia.example/FlightSearch.aspx", web(activity).getLastLoadedUrl());
        assertEquals("Demo app", ShadowToast.getTextOfLatestToast());
        View progress = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // 99 must leave the bar shown and 100 must hide it, pinning the switch to the final
        // progress value.
        web(activity).getWebChromeClient().onProgressChanged(activity.wv, 99);
        assertEquals(View.VISIBLE, progress.getVisibility());
        web(activity).getWebChromeClient().onProgressChanged(activity.wv, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertFalse(activity.isFinishing());

        // The toast shadow keeps the latest toast across activities, so it is cleared before the
        // second open to prove that one shows nothing.
        ShadowToast.reset();
        open("https://live.garrolia.example/FlightSearch.aspx");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void finishesWithoutAUrl() {
        assertTrue(open(null).isFinishing());
    }

    @Test
    public void emailUrlOpensTheChooserAndFinishes() {
        WAPActivity activity = open("https://site/contact?type=Email#help@site.example");
        assertMail(shadowOf(activity).getNextStartedActivity(), "help@site.example");
        assertTrue(activity.isFinishing());
    }

    private static void assertMail(Intent chooser, String address) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", address, null), mail.getData());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void homeLinksGoBackHome() {
        // The banner query picks the intent. Banner=False gives new-task plus clear-top with
        // banner 0. banner=true gives a no-animation intent with banner 1. No banner parameter
        // leaves the extra unset, which reads back here as -1. The first two cases differ in
        // letter case in both the page name and the parameter.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertHome("https://site/HOME.htm?Banner=False", newTask, 0);
        assertHome("https://site/Home.aspx?banner=true", Intent.FLAG_ACTIVITY_NO_ANIMATION, 1);
        assertHome("https://site/Home.aspx", newTask, -1);
    }

    private static void assertHome(String url, int flags, int banner) {
        WAPActivity activity = open(PAGE);
        // true means the client handled the url itself instead of letting the WebView load it.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.wv, url));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(flags, home.getFlags());
        assertEquals(banner, home.getIntExtra("banner", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherLinksDialMailShareOrLoad() {
        WAPActivity activity = open(PAGE);
        WebViewClient client = web(activity).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(activity.wv, "tel:+911234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+911234"), dial.getData());

        assertTrue(client.shouldOverrideUrlLoading(activity.wv, "mailto:help@site.example"));
        assertMail(shadowOf(activity).getNextStartedActivity(), "help@site.example");

        // A share link starts a text/plain intent carrying the app name and a store link. The
        // WebView stays on PAGE because the share url is never loaded.
        assertTrue(client.shouldOverrideUrlLoading(activity.wv, "https://site/Share.aspx"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.app_name)));
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=in.garrolia.Elaf"));
        assertEquals(PAGE, web(activity).getLastLoadedUrl());

        // An ordinary page is loaded into the same WebView, yet the method still returns true, and
        // nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(activity.wv, "https://site/HotelSearch.aspx"));
        assertEquals("https://site/HotelSearch.aspx", web(activity).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadErrorShowsThePanelAndTryAgainReloadsWhenOnline() {
        WAPActivity activity = open(PAGE);
        View panel = activity.findViewById(R.id.rlError);
        // Any load error is enough here; only the resulting visibility is checked, not the code or
        // description.
        web(activity).getWebViewClient().onReceivedError(activity.wv, -2, "offline", PAGE);
        assertEquals(View.INVISIBLE, activity.wv.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // With a connection, Try Again hides the panel and reloads. Once the default network is
        // marked inactive, the same click keeps the panel up and toasts internet_error. The reload
        // count stays at 1.
        activity.findViewById(R.id.btnTry).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(1, web(activity).getReloadInvocations());

        web(activity).getWebViewClient().onReceivedError(activity.wv, -2, "offline", PAGE);
        shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        activity.findViewById(R.id.btnTry).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, web(activity).getReloadInvocations());
    }

    @Test
    public void sslErrorIsRefusedWhicheverButton() {
        WAPActivity activity = open(PAGE);
        final StringBuilder answers = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel ");
            }
        };
        // One handler serves both rounds, and the log must read 'cancel cancel '. So the dialog
        // cancels for either button and never calls proceed. The SslError passed is null, and the
        // title and message do not depend on it.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            web(activity).getWebViewClient().onReceivedSslError(activity.wv, handler, null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Unsafe Page", shadowOf(dialog).getTitle());
            assertEquals(activity.getString(R.string.notification_error_ssl_cert_invalid), shadowOf(dialog).getMessage());
            dialog.getButton(button).performClick();
            // Runs anything the button click posted to the main looper before the next round, so
            // each cancel reaches the log.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("cancel cancel ", answers.toString());
    }

    @Test
    public void backGoesThroughHistoryThenCloses() {
        WAPActivity activity = open(PAGE);
        // After visit the history holds PAGE then NEXT. The first back returns to PAGE; the second
        // has nothing left to go back to and finishes the activity.
        visit(activity, NEXT);
        assertTrue(back(activity));
        assertEquals(PAGE, activity.wv.getUrl());
        assertFalse(activity.isFinishing());
        assertTrue(back(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesFromTheErrorPanel() {
        WAPActivity activity = open(PAGE);
        visit(activity, NEXT);
        // With the error panel up, back finishes at once even though history holds two entries,
        // and goBack is never called.
        web(activity).getWebViewClient().onReceivedError(activity.wv, -2, "offline", PAGE);
        assertTrue(back(activity));
        assertTrue(activity.isFinishing());
        assertEquals(0, web(activity).getGoBackInvocations());
    }

    @Test
    public void backIsSwallowedOnGuardedPages() {
        // On each of these pages, back is consumed but neither goes back nor finishes, so the user
        // stays on that page.
        for (String page : new String[]{"CreditCardDetailsForMobile.aspx", "FlightHoldBooking.aspx", "Error.aspx", "HotelPendingBooking.aspx", "HotelConfirmationPage.aspx"}) {
            WAPActivity activity = open(PAGE);
            visit(activity, "http://localhost:8080/" + page);
            assertTrue(back(activity));
            assertEquals(0, web(activity).getGoBackInvocations());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void historySurvivesRecreation() {
        ActivityController<WAPActivity> controller = controller(PAGE);
        visit(controller.get(), NEXT);
        // recreate() runs the save-and-restore path. The new activity's WebView is expected to
        // come back with both entries, so back still lands on PAGE.
        WAPActivity recreated = controller.recreate().get();
        assertTrue(recreated.wv.canGoBack());
        assertTrue(back(recreated));
        assertEquals(PAGE, recreated.wv.getUrl());
    }

    @Test
    public void clearSessionCookieKeepsPersistentCookies() {
        WAPActivity activity = open(PAGE);
        CookieManager cookies = CookieManager.getInstance();
        // The first cookie has no Expires and so lives only for the session. The second expires
        // far in the future, so only p=2 should survive clearsessioncookie.
        cookies.setCookie(PAGE, "s=1");
        cookies.setCookie(PAGE, "p=2; Expires=Fri, 31 Dec 2099 23:59:59 GMT");
        activity.clearsessioncookie();
        assertEquals("p=2", cookies.getCookie(PAGE));
    }
}
