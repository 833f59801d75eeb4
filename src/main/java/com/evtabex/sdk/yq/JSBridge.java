/*
 * The single entry through which a landing page's script passes an app's package name and URL.
 */
package com.evtabex.sdk.yq;

/**
 * What a landing page's JavaScript reaches through MDJSInterface.
 */
public interface JSBridge {
    void setPackageInfo(String packname, String packurl);
}
