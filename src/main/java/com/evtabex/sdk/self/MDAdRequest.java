/*
 * Turns an ad slot into an ad. requestAd posts the slot as JSON to serverUrl through the SDK's
 * shared OkHttp client, then parses the answer on OkHttp's callback thread. The listener hears
 * exactly one outcome per request: onSuccess with the MDAdModel read from data.info, or onError
 * with the code of the first stage that fails. The stages are checked in this order: no or non-2xx
 * response, text that is not JSON, missing data, missing info, and then any other exception while
 * reading them.
 */
package com.evtabex.sdk.self;

import com.evtabex.sdk.yq.AdSlot;
import com.evtabex.sdk.yq.MDAdLoadHelper;
import com.evtabex.sdk.yq.MDAdModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The ad request: posts the AdSlot as JSON to the ad server and reads its answer,
 * {"data":{"info":{...}}} with the ad in MDAdModel's field names, into an MDAdModel.
 */
public class MDAdRequest {

    /** The ad server: by default the stand-in in stubs/, started on this machine. */
    public static String serverUrl = "http://localhost:8686/ad";

    /**
     * OkHttp encodes the posted string with this type's charset, UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Gson gson = new Gson();

    public void requestAd(AdSlot adSlot, final MDAdLoadHelper.AdRequestListener listener) {
        Request request = new Request.Builder().url(serverUrl).post(RequestBody.create(JSON, gson.toJson(adSlot))).build();
        MDHttpHelper.getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(MDAdLoadHelper.API_ERROR_NO_RESPONSE, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                // The try-with-resources closes the response on every path. A non-2xx status and a
                // failed body read both become an empty body, so they share the no-response branch
                // below: HTTP 500 with the body {} still ends as API_ERROR_NO_RESPONSE.
                try (Response r = response) {
                    body = r.isSuccessful() ? r.body().string() : "";
                } catch (IOException e) {
                    body = "";
                }
                if (body.trim().isEmpty()) {
                    // Only the body is released by the close above, so the status code can still
                    // be read here.
                    listener.onError(MDAdLoadHelper.API_ERROR_NO_RESPONSE, "no response: HTTP " + response.code());
                    return;
                }
                JsonObject root;
                try {
                    // Anything that is not JSON, such as an HTML error page, throws here and
                    // answers API_ERROR_INVALID_JSON_DATA.
                    root = gson.fromJson(body, JsonObject.class);
                } catch (JsonParseException e) {
                    listener.onError(MDAdLoadHelper.API_ERROR_INVALID_JSON_DATA, e.toString());
                    return;
                }
                MDAdModel model;
                try {
                    JsonElement data = root.get("data");
                    // A missing key and an explicit JSON null are treated alike.
                    if (data == null || data.isJsonNull()) {
                        listener.onError(MDAdLoadHelper.API_ERROR_LACK_DATA_FIELD, "no data field");
                        return;
                    }
                    // getAsJsonObject throws when data is not an object, as with {"data":[1]}. The
                    // RuntimeException handler below turns that into API_ERROR_EXCEPTION.
                    JsonElement info = data.getAsJsonObject().get("info");
                    if (info == null || info.isJsonNull()) {
                        listener.onError(MDAdLoadHelper.API_ERROR_LACK_INFO_FIELD, "no info field");
                        return;
                    }
                    // Gson skips keys of info that MDAdModel has no field for, and fields that
                    // info lacks keep their defaults.
                    model = gson.fromJson(info, MDAdModel.class);
                } catch (RuntimeException e) {
                    listener.onError(MDAdLoadHelper.API_ERROR_EXCEPTION, e.toString());
                    return;
                }
                listener.onSuccess(model);
            }
        });
    }
}
