/*
 * Exposes setPackageInfo to page JavaScript and passes the package name and ad id straight to the
 * JSBridge given at construction.
 */
package com.evtabex.sdk.yq;

import android.webkit.JavascriptInterface;

public class MDJSInterface {

    private JSBridge jsBridge;


    public MDJSInterface(JSBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    @JavascriptInterface
    public void setPackageInfo(String packageName,String adId){
        jsBridge.setPackageInfo(packageName, adId);
    }
}
