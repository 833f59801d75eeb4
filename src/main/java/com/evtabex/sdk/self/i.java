package com.evtabex.sdk.self;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * The SDK's file provider, which the manifest declares. The system creates it when the app starts,
 * and it keeps the application context for the SDK in d.
 */
public class i extends FileProvider {
    public static Context d;

    @Override
    public boolean onCreate() {
        d = getContext().getApplicationContext();
        return super.onCreate();
    }
}
