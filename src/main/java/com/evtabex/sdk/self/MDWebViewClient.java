/*
 * Routes link navigation inside the landing page. Web links stay in the WebView, and every other
 * scheme is offered to the system as a VIEW intent started from the activity.
 */
package com.evtabex.sdk.self;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps http and https links in the landing page's WebView and hands any other scheme to the
 * system; a link that nothing handles is ignored.
 */
public class MDWebViewClient extends WebViewClient {
    private final MDWebViewActivity activity;

    public MDWebViewClient(MDWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // nothing on the device handles this link
        }
        // true in every non-web case, including when no app took the link, so the WebView never
        // tries to load a scheme it cannot show.
        return true;
    }
}
