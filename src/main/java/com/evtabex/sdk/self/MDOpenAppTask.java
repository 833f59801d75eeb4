/*
 * Launches an installed app by package name from the landing page's activity.
 * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
 * entry, and then nothing happens.
 */
package com.evtabex.sdk.self;

import android.content.Intent;

/**
 * Posted by MDWebViewActivity.setPackageInfo: opens the app packname when it is installed.
 */
public class MDOpenAppTask implements Runnable {
    private final MDWebViewActivity activity;
    private final String packname;

    public MDOpenAppTask(MDWebViewActivity activity, String packname, String packurl) {
        this.activity = activity;
        this.packname = packname;
    }

    @Override
    public void run() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packname);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
