/*
 * Checks the landing-page flow against the local ad server. wakeupApp either launches an installed
 * app or starts MDWebViewActivity with the link in its "URL" extra. The page then loads that URL
 * in a JavaScript-enabled WebView whose bridge can launch the named app. Each test builds the
 * activity with Robolectric, reaches the WebView through fl_root, drives its client, download
 * listener or key handling directly, and reads started intents from the shadows. The download
 * tests poll with the inherited await, which idles the main looper and sleeps between checks,
 * because the file arrives over a real socket.
 */
package com.evtabex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evtabex.ruiyusdk.R;
import com.evtabex.sdk.self.MDWebViewActivity;
import com.evtabex.sdk.yq.MDAdModel;
import com.evtabex.sdk.yq.MDDeviceHelper;
import com.evtabex.sdk.yq.MDJSInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

public class LandingPageTest extends SdkTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * caller reads them.
     */
    private static MDWebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(MDWebViewActivity.class, intent).setup().get();
    }

    /**
     * The page takes its address from the "URL" extra, the same key that wakeupApp is expected to
     * set in the first test.
     */
    private static MDWebViewActivity open(String url) {
        return open(new Intent(RuntimeEnvironment.getApplication(), MDWebViewActivity.class).putExtra("URL", url));
    }

    /**
     * Assumes the WebView is the last-added child of fl_root; a view added above it would make the
     * cast throw ClassCastException.
     */
    private static WebView webView(MDWebViewActivity page) {
        FrameLayout root = page.findViewById(R.id.fl_root);
        return (WebView) root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void wakeupAppOpensTheInstalledAppElseItsLandingPage() {
        // With nothing installed, the package's launch intent does not resolve, so the landing URL
        // is expected to open in MDWebViewActivity instead.
        MDDeviceHelper.wakeupApp("com.example.game", "http://127.0.0.1/landing");
        // wakeupApp is called without an activity, so the start is recorded on the application's
        // shadow.
        Intent landing = nextStartedActivity();
        assertEquals(MDWebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("http://127.0.0.1/landing", landing.getStringExtra("URL"));

        // installApp registers a launcher activity, so the same call now resolves to
        // com.example.game.Main.
        installApp("com.example.game");
        MDDeviceHelper.wakeupApp("com.example.game", "http://127.0.0.1/landing");
        assertEquals("com.example.game.Main", nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLandingPageLoadsWithItsBridgeAndOpensTheAppThatThePageNames() {
        // The ad comes from the local server's answer for splash-1, so its link points at that
        // server's /landing route.
        MDAdModel ad = ad();
        MDDeviceHelper.wakeupApp(ad.getAppId(), ad.getLinkUrl());
        MDWebViewActivity page = open(nextStartedActivity());
        ShadowWebView web = shadowOf(webView(page));
        assertEquals(ad.getLinkUrl(), web.getLastLoadedUrl());
        assertTrue(webView(page).getSettings().getJavaScriptEnabled());

        // The app is installed first so that its launch intent resolves when the bridge asks for
        // it.
        installApp(ad.getAppId());
        ((MDJSInterface) web.getJavascriptInterface("MDJSInterface")).setPackageInfo(ad.getAppId(), ad.getAdId());
        // Idling the main looper runs anything the bridge posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ad.getAppId() + ".Main", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webLinksStayInThePageAndOtherSchemesGoToTheSystem() {
        MDWebViewActivity page = open("http://127.0.0.1/landing");
        WebViewClient client = shadowOf(webView(page)).getWebViewClient();
        // false means the WebView loads the http(s) link itself and no intent is fired.
        assertFalse(client.shouldOverrideUrlLoading(webView(page), "https://127.0.0.1/next"));
        assertNull(shadowOf(page).getNextStartedActivity());

        // true means the page consumed the link by firing ACTION_VIEW with the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView(page), "market://details?id=com.example.game"));
        Intent market = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());

        // With checkActivities on, starting an intent that no activity resolves throws; the
        // assertion shows that the client absorbs that failure and still consumes the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView(page), "nothing-handles-this://x"));
    }

    @Test
    public void anApkLinkDownloadsWithProgressAndStartsTheInstaller() throws IOException {
        MDAdModel ad = ad();
        // Uses the server's /apk/<adId>.apk route, the same one that the landing page's download
        // link points at.
        String apk = "http://127.0.0.1:" + server.port() + "/apk/" + ad.getAdId() + ".apk";
        MDWebViewActivity page = open(ad.getLinkUrl());
        // Calls the download listener as the WebView would for that link; the mimetype marks it as
        // an APK.
        shadowOf(webView(page)).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        // The ProgressDialog is expected at once, before any byte has arrived.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Pressing the negative button only hides the dialog: the installer is still awaited
        // afterwards, so this must not cancel the download.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(progress.isShowing());

        ShadowActivity.IntentForResult[] install = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent it polled; the installer is
        // expected through startActivityForResult.
        await(() -> (install[0] = shadowOf(page).getNextStartedActivityForResult()) != null);
        // Progress reaches 100 once the file is complete, even though the dialog was dismissed.
        assertEquals(100, progress.getProgress());
        Intent intent = install[0].intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content://com.evtabex.ruiyusdk.fileprovider/apk/" + ad.getAdId() + ".apk", uri.toString());
        // The server builds the same zip bytes on each request, because the entry time is fixed,
        // so a second fetch can be compared byte for byte with the saved file under filesDir/apk.
        try (InputStream served = new URL(apk).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(page.getFilesDir(), "apk/" + ad.getAdId() + ".apk").toPath()));
        }
        // After handing off to the installer, the page finishes itself.
        await(page::isFinishing);
    }

    @Test
    public void leavingThePageStopsTheDownload() throws IOException {
        // left ends the server's write loop when the test ends, whether it passes or fails.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer stalling = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalling.createContext("/", exchange -> { // a byte each 50ms: 50s for the whole APK
            // A content length of 1000 at one byte per 50 ms keeps the transfer open for about 50
            // s, far past await's 10 s limit, so the download can only end by being stopped.
            exchange.sendResponseHeaders(200, 1000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int n = 0; n < 1000 && left.getCount() > 0; n++) {
                    out.write(0);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                // the download was stopped
            }
        });
        stalling.start();
        try {
            // A controller is kept, unlike in open(), so that the same activity can later be
            // paused, stopped and destroyed.
            ActivityController<MDWebViewActivity> controller = Robolectric.buildActivity(MDWebViewActivity.class,
                    new Intent().putExtra("URL", "http://127.0.0.1/landing")).setup();
            MDWebViewActivity page = controller.get();
            // The saved name comes from the URL's last segment: /slow.apk becomes apk/slow.apk.
            File apk = new File(page.getFilesDir(), "apk/slow.apk");
            shadowOf(webView(page)).getDownloadListener().onDownloadStart(
                    "http://127.0.0.1:" + stalling.getAddress().getPort() + "/slow.apk", "", "", "", 1000);
            // Waiting for the partial file proves that the download had started before the page
            // goes away.
            await(apk::exists);
            // Destroying the page must stop the transfer and delete the partial file, and no
            // installer may be started.
            controller.pause().stop().destroy();
            await(() -> !apk.exists());
            assertNull(shadowOf(page).getNextStartedActivityForResult());
        } finally {
            // Releases the handler's loop before stop(0), so the server thread is not left
            // writing.
            left.countDown();
            stalling.stop(0);
        }
    }

    @Test
    public void backGoesBackInThePageHistory() {
        MDWebViewActivity page = open("http://127.0.0.1/landing");
        ShadowWebView web = shadowOf(webView(page));
        // Two history entries give the shadow a page to go back to, so back must step back rather
        // than leave the page.
        web.pushEntryToHistory("http://127.0.0.1/landing");
        web.pushEntryToHistory("http://127.0.0.1/next");
        // true means that onKeyDown consumed the key by calling goBack once.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
    }
}
