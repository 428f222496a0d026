/*
 * Stand-in for the Weibo SDK's sign-in listener (the sign-in service is not rebuilt): told of a
 * completed sign-in with the values it returned.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);
}
