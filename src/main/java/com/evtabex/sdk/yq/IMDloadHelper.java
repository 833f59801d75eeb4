/*
 * Contract for asking for one ad per call; the listener gets the result.
 */
package com.evtabex.sdk.yq;

/**
 * Requests an ad for a slot from the ad server.
 */
public interface IMDloadHelper {
    void requestAd(AdSlot adSlot, MDAdLoadHelper.AdRequestListener adRequestListener);
}
