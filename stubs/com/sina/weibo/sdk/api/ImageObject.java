// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service: a picture to post.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
}
