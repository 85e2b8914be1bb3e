// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the app's handle on the Weibo client.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, BaseRequest request);
}
