/*
 * Serves IMDloadHelper by handing each request to a new MDAdRequest, which answers through
 * AdRequestListener with either an MDAdModel or an error code and message.
 */
package com.evtabex.sdk.yq;

import com.evtabex.sdk.self.MDAdRequest;

public class MDAdLoadHelper implements IMDloadHelper {
    public static final int API_ERROR_EXCEPTION = 5000;
    public static final int API_ERROR_INVALID_JSON_DATA = 5004;
    public static final int API_ERROR_LACK_DATA_FIELD = 5002;
    public static final int API_ERROR_LACK_INFO_FIELD = 5003;
    public static final int API_ERROR_NO_RESPONSE = 5001;

    public interface AdRequestListener {
        void onError(int code, String message);

        void onSuccess(MDAdModel adModel);
    }

    /**
     * No state is kept between calls; each request gets its own MDAdRequest.
     */
    @Override
    public void requestAd(AdSlot adSlot, AdRequestListener adRequestListener) {
        new MDAdRequest().requestAd(adSlot, adRequestListener);
    }
}
