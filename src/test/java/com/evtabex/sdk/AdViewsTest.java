/*
 * Drives each of the six ad views inside a Robolectric FragmentActivity against the test server
 * and checks what a host sees: visibility, the decoded bitmap, listener events, impression and
 * click hits, and the activity a tap starts. The helpers hide how the views differ. show, root,
 * showing and setCancelable dispatch by type, because the interstitial is a dialog fragment rather
 * than a View and some views are shown through their own classes. Tests use await for the
 * asynchronous image loads and tracking hits, and often count hits before showing so only the new
 * ones are checked.
 */
package com.evtabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evtabex.example.HostActivity;
import com.evtabex.ruiyusdk.R;
import com.evtabex.sdk.self.MDWebViewActivity;
import com.evtabex.sdk.yq.MDAdLoadListener;
import com.evtabex.sdk.yq.MDAdModel;
import com.evtabex.sdk.yq.MDBaseAdView;
import com.evtabex.sdk.yq.MDBottomPicWthTextView;
import com.evtabex.sdk.yq.MDBuoyView;
import com.evtabex.sdk.yq.MDInterstitialView;
import com.evtabex.sdk.yq.MDLeftPicWithTextView;
import com.evtabex.sdk.yq.MDSinglePicView;
import com.evtabex.sdk.yq.MDSplashView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The six ad views, each in a host Activity, showing the stand-in's ads. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AdViewsTest extends SdkTest {
    /**
     * Fresh for every test, built in openHost.
     */
    private FragmentActivity host;
    private LinearLayout parent;

    /** What a view told its listener. */
    static class Events implements MDAdLoadListener {
        /**
         * Events in call order. A CopyOnWriteArrayList can take appends on one thread while await
         * reads it on another.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        public void onAdShow() {
            seen.add("show");
        }

        public void onAdClicked() {
            seen.add("clicked");
        }

        public void onAdClosed() {
            seen.add("closed");
        }

        public void onRenderFailed() {
            seen.add("failed");
        }
    }

    @Before
    public void openHost() {
        // setup() takes the activity through create, start and resume, so views added to it are
        // attached and able to show.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        parent = new LinearLayout(host);
        parent.setOrientation(LinearLayout.VERTICAL);
        host.setContentView(parent);
    }

    /** The view as a host's layout inflates it: its two-argument constructor, in a LinearLayout. */
    private <T extends View> T place(T view) {
        // A LinearLayout parent gives each view LinearLayout.LayoutParams, which assertLayout
        // casts to.
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private List<Object> allViews() {
        // Fixed order: splash, single picture, left picture, bottom picture, buoy, interstitial.
        // The interstitial at index 5 is not placed because it shows as a dialog; tests use
        // subList to leave out index 0 or 5.
        return Arrays.asList(place(new MDSplashView(host, null)), place(new MDSinglePicView(host, null)),
                place(new MDLeftPicWithTextView(host, null)), place(new MDBottomPicWthTextView(host, null)),
                place(new MDBuoyView(host, null)), new MDInterstitialView());
    }

    /** Shows ad in view, through the form without a listener when listener is null. */
    private void show(Object view, MDAdModel ad, MDAdLoadListener listener) {
        // Interstitial, splash and bottom-picture views are shown through their own classes'
        // methods, and the interstitial also needs the host's fragment manager. The rest go
        // through MDBaseAdView.
        if (view instanceof MDInterstitialView) {
            if (listener == null) {
                ((MDInterstitialView) view).show(host.getSupportFragmentManager(), host, ad);
            } else {
                ((MDInterstitialView) view).show(host.getSupportFragmentManager(), host, ad, listener);
            }
        } else if (view instanceof MDSplashView) {
            if (listener == null) {
                ((MDSplashView) view).show(host, ad);
            } else {
                ((MDSplashView) view).show(host, ad, listener);
            }
        } else if (view instanceof MDBottomPicWthTextView) {
            if (listener == null) {
                ((MDBottomPicWthTextView) view).show(host, ad);
            } else {
                ((MDBottomPicWthTextView) view).show(host, ad, listener);
            }
        } else if (listener == null) {
            ((MDBaseAdView) view).show(host, ad);
        } else {
            ((MDBaseAdView) view).show(host, ad, listener);
        }
    }

    private static View root(Object view) {
        // The interstitial's content lives in its fragment's view; every other view is its own
        // root.
        return view instanceof MDInterstitialView ? ((MDInterstitialView) view).getView() : (View) view;
    }

    private static boolean showing(Object view) {
        if (view instanceof MDInterstitialView) {
            MDInterstitialView dialog = (MDInterstitialView) view;
            // getDialog is null until the fragment has been shown, and that counts as not showing.
            return dialog.getDialog() != null && dialog.getDialog().isShowing();
        }
        return ((View) view).getVisibility() == View.VISIBLE;
    }

    private static Bitmap image(Object view) {
        // The ad image always sits in R.id.iv_content; null means no drawable has been set yet.
        ImageView content = root(view).findViewById(R.id.iv_content);
        return content.getDrawable() == null ? null : ((BitmapDrawable) content.getDrawable()).getBitmap();
    }

    /** Shows the stand-in's ad with a listener, and waits for onAdShow and the impression. */
    private Events showAd(Object view, MDAdModel ad) {
        Events events = new Events();
        // Counted before showing, so the wait expects exactly one new impression from this show.
        int impressions = server.hits("imp", ad.getAdId());
        show(view, ad, events);
        await(() -> events.seen.contains("show") && server.hits("imp", ad.getAdId()) == impressions + 1);
        assertTrue(showing(view));
        // The decoded bitmap must keep the ad's image size, 300 by 150 for ad-1001.
        assertEquals(ad.getImageWidth(), image(view).getWidth());
        assertEquals(ad.getImageHeight(), image(view).getHeight());
        return events;
    }

    @Test
    public void splashShowsTheAd() {
        showAd(place(new MDSplashView(host, null)), ad());
    }

    @Test
    public void theExampleHostShowsASinglePictureAd() {
        HostActivity example = Robolectric.buildActivity(HostActivity.class).setup().get();
        // android.R.id.content holds the host's LinearLayout, whose first child is the
        // MDSinglePicView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) example.findViewById(android.R.id.content)).getChildAt(0);
        MDSinglePicView view = (MDSinglePicView) layout.getChildAt(0);
        // The banner-1 slot answers ad-1002, whose image the test expects to be 600 pixels wide.
        await(() -> view.getVisibility() == View.VISIBLE && server.hits("imp", "ad-1002") == 1);
        assertEquals(600, image(view).getWidth());
    }

    @Test
    public void leftPictureWithTextShowsTheAdAndItsButtonPulsesUntilDetached() {
        MDLeftPicWithTextView view = place(new MDLeftPicWithTextView(host, null));
        showAd(view, ad());
        assertEquals("Star Game", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Play the stars tonight", ((TextView) view.findViewById(R.id.tv_desc)).getText().toString());
        TextView button = view.findViewById(R.id.tv);
        // A scale above 1.1 shows the button's pulse animation is running before the view is
        // detached.
        await(() -> button.getScaleX() > 1.1f);
        parent.removeView(view);
        float scale = button.getScaleX();
        // Two seconds of main-looper time would move a running animation, so an unchanged scale
        // shows that detaching stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(scale, button.getScaleX(), 0.001f);
    }

    @Test
    public void bottomPictureWithTitleShowsTheAd() {
        MDBottomPicWthTextView view = place(new MDBottomPicWthTextView(host, null));
        showAd(view, ad());
        assertEquals("Star Game", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void buoyShowsTheAd() {
        showAd(place(new MDBuoyView(host, null)), ad());
    }

    @Test
    public void interstitialShowsTheAd() {
        showAd(new MDInterstitialView(), ad());
    }

    @Test
    public void withoutAListenerEachViewShowsTheAdAndReportsIt() {
        MDAdModel ad = ad();
        List<Object> views = allViews();
        for (int n = 0; n < views.size(); n++) {
            Object view = views.get(n);
            // All six views show the same ad-1001, so impressions add up: the view at index n
            // brings the total to n + 1. The final local is the value the lambda captures.
            int impressions = n + 1;
            show(view, ad, null);
            await(() -> showing(view) && image(view) != null && server.hits("imp", "ad-1001") == impressions);
        }
    }

    @Test
    public void viewsMadeInCodeShowTheAd() {
        for (View view : Arrays.asList(new MDSplashView(host), new MDSinglePicView(host), new MDLeftPicWithTextView(host),
                new MDBottomPicWthTextView(host), new MDBuoyView(host))) {
            showAd(place(view), ad());
        }
        // Only has to not throw on a view made in code that has shown nothing.
        setCancelable(new MDSinglePicView(host), false);
    }

    @Test
    public void anAdWithoutImagesShowsNothing() {
        // A null list and an empty list must both count as no image.
        for (List<String> images : Arrays.asList(null, Collections.<String>emptyList())) {
            MDAdModel ad = ad();
            ad.setImageUrls(images);
            for (Object view : allViews()) {
                Events events = new Events();
                show(view, ad, null);
                // Showing twice, without and then with a listener, must neither show the view nor
                // call the listener.
                show(view, ad, events);
                // Runs all posted main-thread work, so any late callback would have arrived before
                // the checks.
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(events.seen.isEmpty());
                // The interstitial is left out of the visibility check.
                assertTrue(view instanceof MDInterstitialView || !showing(view));
            }
        }
    }

    @Test
    public void aFailedImageLoadRendersNothing() {
        MDAdModel ad = ad();
        // A path for which the test server has no image, so every load fails.
        ad.setImageUrls(Collections.singletonList("http://127.0.0.1:" + server.port() + "/image/missing.png"));
        for (Object view : allViews()) {
            Events events = new Events();
            show(view, ad, events);
            await(() -> events.seen.contains("failed"));
            await(() -> !showing(view));
            // A failed load gives only onRenderFailed: no show and no close.
            assertEquals(Collections.singletonList("failed"), events.seen);
        }
        for (Object view : allViews()) {
            show(view, ad, null);
        }
        // The wait ends once six lines are logged under MDSDK, one per view.
        await(() -> ShadowLog.getLogsForTag("MDSDK").size() == 6);
        for (Object view : allViews()) {
            assertFalse(showing(view));
        }
        // A failed render never reports an impression.
        assertEquals(0, server.hits("imp", "ad-1001"));
    }

    @Test
    public void theCloseIconHidesTheAd() {
        // Skips the splash view.
        for (Object view : allViews().subList(1, 6)) {
            Events events = showAd(view, ad());
            // A click on the close icon must hide the view, with onAdClosed the only call after
            // onAdShow.
            root(view).findViewById(R.id.iv_cancle).performClick();
            await(() -> !showing(view));
            assertEquals(Arrays.asList("show", "closed"), events.seen);
        }
    }

    @Test
    public void aTapOpensTheLinkAndReportsTheClickOnlyWhenTheAdHasALink() {
        int clicks = 0;
        for (Object view : allViews()) {
            MDAdModel ad = ad();
            Events events = showAd(view, ad);
            tap(view);
            // expected is a final copy of the running click count for the lambda; each tap on an
            // ad with a link adds one click hit.
            int expected = ++clicks;
            await(() -> server.hits("click", "ad-1001") == expected);
            Intent opened = nextStartedActivity();
            // With a link, the tap opens MDWebViewActivity with the link in the extra URL.
            assertEquals(MDWebViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(ad.getLinkUrl(), opened.getStringExtra("URL"));

            // Without a link the tap still calls onAdClicked, but no activity starts and no click
            // is reported, which the final total checks.
            ad.setLinkUrl(null);
            tap(view);
            assertEquals(Arrays.asList("show", "clicked", "clicked"), events.seen);
            assertNull(nextStartedActivity());
        }
        assertEquals(clicks, server.hits("click", "ad-1001"));
    }

    private static void tap(Object view) {
        // The left-picture view takes its tap on the whole view through onTouchEvent with
        // ACTION_UP; the others take a click on the image.
        if (view instanceof MDLeftPicWithTextView) {
            ((View) view).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        } else {
            root(view).findViewById(R.id.iv_content).performClick();
        }
    }

    @Test
    public void setCancelableShowsOrHidesTheCloseIcon() {
        // Only the four placed Views between the splash and the interstitial, since the loop casts
        // each one to View.
        for (Object view : allViews().subList(1, 5)) {
            View close = ((View) view).findViewById(R.id.iv_cancle);
            setCancelable(view, false);
            assertEquals(View.GONE, close.getVisibility());
            setCancelable(view, true);
            assertEquals(View.VISIBLE, close.getVisibility());
        }
    }

    private static void setCancelable(Object view, boolean cancelable) {
        // MDBottomPicWthTextView's own setCancelable is called directly; the others are called
        // through MDBaseAdView.
        if (view instanceof MDBottomPicWthTextView) {
            ((MDBottomPicWthTextView) view).setCancelable(cancelable);
        } else {
            ((MDBaseAdView) view).setCancelable(cancelable);
        }
    }

    /** On a 1080px wide screen at 3px a dp, with 16dp (48px) margins and the 300x150 ad. */
    @Test
    public void setUpWithDefaultScaleSizesALoadedAdToTheScreen() {
        // The single picture fills 1080 - 2 * 48 = 984px and keeps the ad's 2:1 ratio, so it is
        // 492px high.
        MDSinglePicView single = place(new MDSinglePicView(host, null));
        showAd(single, ad());
        single.setUpWithDefaultScale(true, 0, 16, 16);
        assertLayout(single, 984, 492, 48);
        MDLeftPicWithTextView left = place(new MDLeftPicWithTextView(host, null));
        showAd(left, ad());
        left.setUpWithDefaultScale(true, 0, 16, 16);
        // The left-picture view is as wide but 258px high, and its picture block is 516x258, again
        // 2:1.
        assertLayout(left, 984, 258, 48);
        assertLayout(left.findViewById(R.id.rl_pic), 516, 258, 0);
        // A width of 320dp with no margins gives 320 * 3 = 960px across, and the view is 252px
        // high.
        left.setUpWithDefaultScale(true, 320, 0, 0);
        assertLayout(left, 960, 252, 0);
        MDBottomPicWthTextView bottom = place(new MDBottomPicWthTextView(host, null));
        showAd(bottom, ad());
        bottom.setUpWithDefaultScale(true, 0, 16, 16);
        // The bottom-picture view adds 84px below the 492px picture.
        assertLayout(bottom, 984, 492 + 84, 48);
    }

    private static void assertLayout(View view, int width, int height, int sideMargin) {
        // Reads the layout params the view was set up with, not its measured size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(sideMargin, params.leftMargin);
        assertEquals(sideMargin, params.rightMargin);
    }
}
