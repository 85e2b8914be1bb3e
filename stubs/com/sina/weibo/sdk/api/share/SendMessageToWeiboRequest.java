// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a request to post a picture.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
