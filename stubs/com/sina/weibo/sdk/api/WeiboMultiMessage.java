// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a post holding text and a picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject mediaObject;
}
