/*
 * Stand-in for the Weibo SDK's Weibo class (the sign-in service is not rebuilt): keeps the app key
 * and the redirect URL that sign-in uses.
 */
package com.weibo.sdk.android;

public class Weibo {
    private static Weibo sInstance;

    String appKey;
    String redirectUrl;

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (sInstance == null) {
            sInstance = new Weibo();
        }
        sInstance.appKey = appKey;
        sInstance.redirectUrl = redirectUrl;
        return sInstance;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
