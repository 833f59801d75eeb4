/*
 * Captures the application context when the system creates this provider. Static SDK helpers such
 * as MDDeviceHelper and MDHttpHelper then reach it through appContext without being passed a
 * Context.
 */
package com.evtabex.sdk.self;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * The SDK's file provider, which the manifest declares. The system creates it when the app starts,
 * and it keeps the application context for the SDK in appContext.
 */
public class MDFileProvider extends FileProvider {
    public static Context appContext;

    @Override
    public boolean onCreate() {
        appContext = getContext().getApplicationContext();
        return super.onCreate();
    }
}
