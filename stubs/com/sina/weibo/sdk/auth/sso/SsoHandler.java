// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service: sign-in through
// the Weibo client. Each sign-in asked for is kept in authRequests, and the client's consent comes
// back (posted) through the app's WeiboAuthListener.onComplete with a fresh access_token and its
// expires_in (seconds).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SsoHandler {
    /** Every sign-in asked for, oldest first. */
    public static final List<AuthInfo> authRequests = Collections.synchronizedList(new ArrayList<AuthInfo>());

    private static final long TOKEN_LIFETIME_SECONDS = 24 * 60 * 60;

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorizeClientSso(final WeiboAuthListener listener) {
        authRequests.add(authInfo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("access_token", UUID.randomUUID().toString());
                values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
                listener.onComplete(values);
            }
        });
    }

    /** The answer has already gone to the listener; the client's activity result adds nothing. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
