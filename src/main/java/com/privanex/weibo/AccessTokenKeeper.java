/*
 * Saves a Weibo access token and its expiry time to a private SharedPreferences file and reads
 * them back. keepAccessToken writes both values and readAccessToken rebuilds a token from them.
 * When nothing was saved, the read still returns a token object, with expiry 0, so isSessionValid
 * reports it invalid.
 */
package com.privanex.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 在本地保存和读取新浪微博的Token
 */
public class AccessTokenKeeper {
    /**
     * Both methods must open the same preferences name, or a read would not see what a keep wrote.
     */
    private static final String PREFERENCES_NAME = "weibo_access_token";

    /**
     * 保存Token和过期时间
     */
    public static void keepAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("token", token.getToken());
        editor.putLong("expiresTime", token.getExpiresTime());
        // commit writes before it returns, so a readAccessToken right after this sees the new
        // values.
        editor.commit();
    }

    /**
     * 读取保存的Token，没有保存时返回空的Token
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A new token object is built on each read, so changing it does not touch the stored
        // values.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(pref.getString("token", ""));
        // The default expiry of 0 lies in the past, so a token read with nothing saved is never
        // valid.
        token.setExpiresTime(pref.getLong("expiresTime", 0));
        return token;
    }
}
