/*
 * Stand-in for the Weibo SDK's sign-in handler (the sign-in service is not rebuilt): starts the
 * sign-in for a result and hands a successful result to the listener.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
    public static final String ACTION_AUTHORIZE = "com.weibo.sdk.android.sso.AUTHORIZE";
    public static final int REQUEST_CODE = 32973;

    private Activity mActivity;
    private Weibo mWeibo;
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, Weibo weibo) {
        mActivity = activity;
        mWeibo = weibo;
    }

    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra("appKey", mWeibo.getAppKey());
        intent.putExtra("redirectUrl", mWeibo.getRedirectUrl());
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mListener.onComplete(data.getExtras());
        }
    }
}
