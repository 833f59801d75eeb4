/*
 * Lifecycle callbacks for one shown ad: shown, clicked, closed, or its image failed to render.
 */
package com.evtabex.sdk.yq;

/**
 * Tells the host what happens to an ad that a view shows.
 */
public interface MDAdLoadListener {
    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onRenderFailed();
}
