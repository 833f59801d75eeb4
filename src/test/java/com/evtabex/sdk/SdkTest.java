/*
 * Base class for the SDK tests under Robolectric. Before each test it resets FileProvider's cached
 * roots, registers MDFileProvider, pauses the choreographer, records uncaught throwables from any
 * thread, and starts an AdServer on a free port, pointing MDAdRequest at its /ad route. After each
 * test it calls MDHttpHelper.cancelAll, stops the server and fails if anything crashed. Subclasses
 * use await to run the main looper until a condition holds, requestAd or ad to get a real answer
 * from that server, and installApp to make a package's launch intent resolve.
 */
package com.evtabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.evtabex.sdk.self.MDAdRequest;
import com.evtabex.sdk.self.MDFileProvider;
import com.evtabex.sdk.self.MDHttpHelper;
import com.evtabex.sdk.yq.AdSlot;
import com.evtabex.sdk.yq.MDAdLoadHelper;
import com.evtabex.sdk.yq.MDAdModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** Runs the ad server stand-in for each test, and does what a device does when the app starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected AdServer server;
    /**
     * A CopyOnWriteArrayList, because the handler may add from other threads while the test thread
     * reads the list in stopServer.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startApp() throws Exception {
        // FileProvider keeps the roots of an authority in a static cache; each test has new dirs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection is needed; clearing it makes the provider resolve
        // against this test's new files dir.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A device creates the manifest's providers when the app starts; Robolectric does not.
        Robolectric.setupContentProvider(MDFileProvider.class);
        // Frames come as the clock advances, so that an endless animation lets the looper idle.
        ShadowChoreographer.setPaused(true);
        // What would crash the app on a thread of the SDK's fails the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Port 0 binds any free port, so tests never clash with a server running on 8686; the data
        // file path is relative to the working directory.
        server = new AdServer(0, "stubs/ads.json");
        // The static serverUrl is set again for each test, because each server has a new port.
        MDAdRequest.serverUrl = "http://127.0.0.1:" + server.port() + "/ad";
    }

    @After
    public void stopServer() {
        MDHttpHelper.getInstance().cancelAll();
        server.stop();
        // Comparing with an empty list makes a failure print every throwable caught during the
        // test.
        assertEquals(Collections.emptyList(), crashes);
    }

    /** Runs the main looper, as the app's main thread does, 20ms at a time, until done holds. */
    protected static void await(BooleanSupplier done) {
        // The limit is 10 s of wall-clock time, not looper time, so a condition that waits on a
        // real socket still times out.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the paused looper clock by 20 ms per pass, delivering delayed posts and
            // choreographer frames due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The short sleep gives threads outside the looper, such as downloads and the
                // server, real time to progress.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The answer to a request for codeId: the ad, or the error code. */
    protected static Object requestAd(String codeId) {
        // The listener may answer on any thread, so the answer is held in an AtomicReference: an
        // Integer code on error, an MDAdModel on success.
        AtomicReference<Object> answer = new AtomicReference<>();
        // The server uses 300x150 as the image size; it falls back to 640x320 only when a size is
        // 0.
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId).setImgAcceptedSize(300, 150).build();
        new MDAdLoadHelper().requestAd(slot, new MDAdLoadHelper.AdRequestListener() {
            @Override
            public void onError(int code, String message) {
                answer.set(code);
            }

            @Override
            public void onSuccess(MDAdModel ad) {
                answer.set(ad);
            }
        });
        // Never returns null: await fails with "timed out" after 10 s if neither callback ran.
        await(() -> answer.get() != null);
        return answer.get();
    }

    protected MDAdModel ad() {
        // If the request fails, the cast throws ClassCastException on the Integer code.
        return (MDAdModel) requestAd("splash-1");
    }

    /** Installs an app with a launcher activity, so that its launch intent resolves. */
    protected static void installApp(String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        // Registers the resolve info for the MAIN/LAUNCHER intent limited to the package, which a
        // launch-intent lookup queries; the activity is always packageName + ".Main".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), app);
    }

    protected static Intent nextStartedActivity() {
        // Each call takes one start recorded on the application and gives null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
