/*
 * Builds a screen in code holding one MDSinglePicView, requests an ad for the slot banner-1 and,
 * once the ad arrives, shows it in that view. The view is added full width and content high before
 * any ad exists. Only after onAdShow, when the image is in place, is it resized to the screen with
 * setUpWithDefaultScale. Failures of the request or of the image are only logged.
 */
package com.evtabex.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtabex.sdk.yq.AdSlot;
import com.evtabex.sdk.yq.MDAdLoadHelper;
import com.evtabex.sdk.yq.MDAdLoadListener;
import com.evtabex.sdk.yq.MDAdModel;
import com.evtabex.sdk.yq.MDSinglePicView;

/** The README's example: a host's Activity that requests an ad for its slot and shows it. */
public class HostActivity extends Activity {
    MDSinglePicView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        adView = new MDSinglePicView(this, null); // what inflating <com.evtabex.sdk.yq.MDSinglePicView .../> calls
        root.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        AdSlot slot = new AdSlot.Builder().setCodeId("banner-1").setImgAcceptedSize(600, 300).build();
        new MDAdLoadHelper().requestAd(slot, new MDAdLoadHelper.AdRequestListener() {
            @Override
            public void onSuccess(MDAdModel ad) {
                adView.show(HostActivity.this, ad, new MDAdLoadListener() {
                    @Override
                    public void onAdShow() {
                        adView.setUpWithDefaultScale(true, 0, 16, 16); // screen wide, 16dp margins
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onRenderFailed() {
                        // onRenderFailed comes instead of onAdShow, so a view whose image failed
                        // is never resized.
                        Log.e("Host", "the ad's image did not load");
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                // code is one of MDAdLoadHelper's API_ERROR constants, such as
                // API_ERROR_LACK_INFO_FIELD when the server has no ad for the slot.
                Log.e("Host", "no ad: " + code + " " + message);
            }
        });
    }
}
