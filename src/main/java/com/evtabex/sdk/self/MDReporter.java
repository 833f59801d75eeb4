/*
 * Sends tracking hits for clicks and impressions as GETs through MDHttpHelper that nothing waits
 * for; the answer's body is never read.
 */
package com.evtabex.sdk.self;

import com.evtabex.sdk.yq.MDLog;

import okhttp3.Response;

/**
 * Reports an ad's clicks and impressions to their tracking URLs.
 */
public class MDReporter {

    /** Reports a click. */
    public static void reportClick(String url) {
        report(url);
    }

    /** Reports an impression. */
    public static void reportImpression(String url) {
        report(url);
    }

    private static void report(String url) {
        MDHttpHelper.getInstance().get(url, new MDHttpCallBack() {
            @Override
            public void onError(String err) {
                MDLog.e(err);
            }

            @Override
            public void onResponse(Response response) {
                // The response is only closed, which releases its connection. A failed hit is
                // logged and not retried.
                response.close();
            }
        });
    }
}
