/*
 * Callback pair for MDHttpHelper.get, called on OkHttp's thread. onResponse receives an open
 * response, and the receiver must close it.
 */
package com.evtabex.sdk.self;

import okhttp3.Response;

/**
 * Answer of MDHttpHelper's asynchronous GET: the response of a successful request, or why it
 * failed.
 */
public interface MDHttpCallBack {
    void onError(String err);

    void onResponse(Response response);
}
