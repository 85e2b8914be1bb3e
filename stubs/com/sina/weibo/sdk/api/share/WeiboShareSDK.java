// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service. It plays the
// Weibo client: every post request is kept in sentRequests, and the client's answer (posted) comes
// back to the sending activity as the result the app waits for: onActivityResult with request code
// 2016 and the extras send_success and response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WeiboShareSDK {
    /** Every request handed to sendRequest, oldest first. */
    public static final List<BaseRequest> sentRequests = Collections.synchronizedList(new ArrayList<BaseRequest>());

    private static final int SEND_REQUEST_CODE = 2016;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInApi(appKey);
    }

    private static final class StandInApi implements IWeiboShareAPI {
        private final String appKey;

        StandInApi(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            return appKey != null && appKey.length() > 0;
        }

        @Override
        public boolean sendRequest(final Activity activity, BaseRequest request) {
            if (activity == null || request == null) {
                return false;
            }
            sentRequests.add(request);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra("send_success", true);
                    data.putExtra("response", 0);
                    deliverResult(activity, data);
                }
            });
            return true;
        }

        /** Calls the activity's own onActivityResult, as the system does when the client returns. */
        private static void deliverResult(Activity activity, Intent data) {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, SEND_REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot hand the Weibo result to " + activity, e);
            }
        }
    }
}
