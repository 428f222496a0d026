/*
 * Wraps Sina Weibo SDK sign-in for one Activity. A static factory builds a helper holding a Weibo
 * instance (default or caller-given key and redirect URL) and an SsoHandler bound to it.
 * authorize() starts the flow, and the host Activity must forward its onActivityResult so the
 * handler can finish and call the listener. The Bundle the listener receives goes to
 * keepTokenFromBundle, which saves a valid token through AccessTokenKeeper. readLocalAccessToken
 * restores a saved token instead, and both fill mAccessToken, which getAccessToken returns.
 */
package com.privanex.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 新浪微博的帮助类
 */
public class WeiboHelper {

    /**
     * This initializer runs before either constructor body, so the default instance is fetched
     * even when the four-argument constructor then replaces it.
     */
    private Weibo mWeibo = Weibo.getInstance("YOUR_APP_KEY", "http://www.sina.com");
    private SsoHandler mSsoHandler;
    private Activity mActivity;
    private Oauth2AccessToken mAccessToken;
    private WeiboAuthListener mAuthListener;

    /**
     * 使用默认的key和Url
     * 
     * @param context
     * @param listener
     */
    private WeiboHelper(Activity context, WeiboAuthListener listener) {
        this.mActivity = context;
        this.mAuthListener = listener;
        this.mSsoHandler = new SsoHandler(context, mWeibo);
    }

    private WeiboHelper(Activity context, WeiboAuthListener listener, String appKey, String redirectUrl) {
        // mWeibo is replaced before the SsoHandler is built, so the handler uses the caller's key
        // and redirect URL.
        this.mWeibo = Weibo.getInstance(appKey, redirectUrl);
        this.mActivity = context;
        this.mAuthListener = listener;
        this.mSsoHandler = new SsoHandler(context, mWeibo);
    }

    /**
     * 根据默认的key和Url实例化帮助类
     * 
     * @param context 上下文
     * @param listener 监听器
     */
    public static WeiboHelper getDefaultWeiboHelper(Activity context, WeiboAuthListener listener) {
        return new WeiboHelper(context, listener);
    }

    /**
     * 指定key和Url获取帮助类
     * 
     * @param context 上下文
     * @param listener 监听器
     * @param appKey key
     * @param redirectUrl 回调URL
     */
    public static WeiboHelper getWeiboHelper(Activity context, WeiboAuthListener listener, String appKey, String redirectUrl) {
        return new WeiboHelper(context, listener, appKey, redirectUrl);
    }

    /**
     * 授权
     */
    public void authorize() {
        /* 授权，授权结果由WeiboAuthListener监听返回 */
        mSsoHandler.authorize(mAuthListener);
    }

    /**
     * 在调用的Activity的onActivityResult方法中调用此方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            // Without this forwarding the SSO result never reaches mAuthListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 授权成功后获取Token的方法
     * 
     * @param values
     * @return 有效的Token，无效时返回null
     */
    public Oauth2AccessToken keepTokenFromBundle(Bundle values) {
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        // mAccessToken is set before the validity check, so after an invalid bundle getAccessToken
        // returns that token while this method returns null; only a valid token is saved.
        mAccessToken = new Oauth2AccessToken(token, expires_in);
        if (mAccessToken.isSessionValid()) {
            AccessTokenKeeper.keepAccessToken(mActivity, mAccessToken);
            return mAccessToken;
        } else {
            return null;
        }
    }

    /**
     * 读取本地保存的Token的方法
     * 
     * @return 有效的Token，无效时返回null
     */
    public Oauth2AccessToken readLocalAccessToken() {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(mActivity);
        // Unlike keepTokenFromBundle, an invalid stored token leaves mAccessToken unchanged.
        if (token.isSessionValid()) {
            mAccessToken = token;
            return mAccessToken;
        } else {
            return null;
        }
    }

    public Oauth2AccessToken getAccessToken() {
        return mAccessToken;
    }

}
