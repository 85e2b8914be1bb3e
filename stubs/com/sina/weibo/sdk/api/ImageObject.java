// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: a picture to post.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
}
