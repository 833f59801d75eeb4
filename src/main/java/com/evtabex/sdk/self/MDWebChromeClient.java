/*
 * Adds nothing to WebChromeClient, so every callback keeps the framework's default behaviour.
 */
package com.evtabex.sdk.self;

import android.webkit.WebChromeClient;

/**
 * The landing page's WebChromeClient: with one set, the page's JavaScript dialogs show.
 */
public class MDWebChromeClient extends WebChromeClient {
    public MDWebChromeClient(MDWebViewActivity activity) {
    }
}
