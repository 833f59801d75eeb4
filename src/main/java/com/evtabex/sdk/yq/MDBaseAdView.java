/*
 * Common contract of the ad views: turn the close icon on or off, and show an ad, optionally
 * reporting its lifecycle to a listener.
 */
package com.evtabex.sdk.yq;

import android.app.Activity;

/**
 * An ad view that a host places in its layout.
 */
public interface MDBaseAdView {
    void setCancelable(boolean cancelable);

    void show(Activity activity, MDAdModel adModel);

    void show(Activity activity, MDAdModel adModel, MDAdLoadListener adLoadListener);
}
