/*
 * Static device helpers built on the application context that MDFileProvider stores: dp-to-pixel
 * conversion, the screen width, and opening an ad's target.
 */
package com.evtabex.sdk.yq;

import android.content.Context;
import android.content.Intent;

import com.evtabex.sdk.self.MDFileProvider;
import com.evtabex.sdk.self.MDWebViewActivity;

public class MDDeviceHelper {

    public static float dp2px(Context context, float dp) {
        // At density 3 (xxhdpi), 16dp gives 48px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        // Full display width in pixels; needs MDFileProvider.onCreate to have run.
        return MDFileProvider.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Opens the installed app appId, or else the landing page linkUrl in MDWebViewActivity.
     */
    public static void wakeupApp(String appId, String linkUrl) {
        // A null appId skips the lookup, and an app that is not installed also gives a null
        // intent, so both cases fall back to the landing page.
        Intent intent = appId == null ? null : MDFileProvider.appContext.getPackageManager().getLaunchIntentForPackage(appId);
        if (intent == null) {
            intent = new Intent(MDFileProvider.appContext, MDWebViewActivity.class);
            intent.putExtra("URL", linkUrl);
        }
        // Required because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MDFileProvider.appContext.startActivity(intent);
    }
}
