/*
 * Logs errors under the one tag MDSDK, so all SDK errors can be filtered together.
 */
package com.evtabex.sdk.yq;

import android.util.Log;

public class MDLog {
    private static final String TAG = "MDSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
