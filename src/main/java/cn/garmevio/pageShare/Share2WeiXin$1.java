/*
 * Background job that shares to WeiXin using the fields of share, with the final flag false: it
 * decodes imagePath, asks the blog for a thumbnail, then shares an image when url is null or empty
 * and a webpage otherwise. For a webpage, content holding a <title>…</title> or
 * <description>…</description> pair is split into title and description, with a missing part left
 * empty; any other content is sent whole as the title.
 */
package cn.garmevio.pageShare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.apiManage.utils.log.PLog;

class Share2WeiXin$1 implements Runnable {
    Share2WeiXin share;

    @Override
    public void run() {
        Bitmap imageBitmap = BitmapFactory.decodeFile(share.imagePath);
        Bitmap thumbBitmap = share.blog.createThumbnail(imageBitmap);
        if (share.url == null || share.url.isEmpty()) {
            share.blog.shareImage(share.imagePath, thumbBitmap, false);
        } else {
            if (share.content != null && ((share.content.contains("<title>") && share.content.contains("</title>")) || (share.content.contains("<description>") && share.content.contains("</description>")))) {
                String title = "";
                String description = "";
                if (share.content.contains("<title>") && share.content.contains("</title>")) {
                    // Example: content "<title>Hi</title><description>Yo</description>" gives
                    // title Hi and description Yo, each cut between the first opening tag and the
                    // first closing tag.
                    title = share.content.substring(share.content.indexOf("<title>") + "<title>".length(), share.content.indexOf("</title>"));
                }
                if (share.content.contains("<description>") && share.content.contains("</description>")) {
                    description = share.content.substring(share.content.indexOf("<description>") + "<description>".length(), share.content.indexOf("</description>"));
                }
                PLog.verbose("aawx", "title->" + title);
                PLog.verbose("aawx", "description->" + description);
                share.blog.shareWebpage(share.url, title, description, thumbBitmap, false);
            } else {
                share.blog.shareWebpage(share.url, share.content, "", thumbBitmap, false);
            }
        }
    }
}
