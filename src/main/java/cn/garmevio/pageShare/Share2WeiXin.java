/*
 * Holds the blog, image path, text and link that the share runnables read.
 */
package cn.garmevio.pageShare;

import cn.garmevio.blogcore.WeiXinBlog;

public class Share2WeiXin
{
    WeiXinBlog blog;
    String imagePath;
    String content;
    String url;
}
