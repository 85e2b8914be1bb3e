// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a post holding one picture.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public ImageObject mediaObject;
}
