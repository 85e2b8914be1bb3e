/*
 * Same share flow as the other runnable but with the final flag true: decode imagePath, make a
 * thumbnail through the blog, share an image if url is null or empty, otherwise a webpage whose
 * title and description are cut from <title> and <description> tag pairs in content, or whose
 * title is the whole content when neither pair is present.
 */
package cn.garmevio.pageShare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.apiManage.utils.log.PLog;

class Share2WeiXin$2 implements Runnable {
    Share2WeiXin share;

    @Override
    public void run() {
        Bitmap imageBitmap = BitmapFactory.decodeFile(share.imagePath);
        Bitmap thumbBitmap = share.blog.createThumbnail(imageBitmap);
        if (share.url == null || share.url.isEmpty()) {
            share.blog.shareImage(share.imagePath, thumbBitmap, true);
        } else {
            if (share.content != null && ((share.content.contains("<title>") && share.content.contains("</title>")) || (share.content.contains("<description>") && share.content.contains("</description>")))) {
                String title = "";
                String description = "";
                if (share.content.contains("<title>") && share.content.contains("</title>")) {
                    // Example: content "<title>Hi</title>" gives title Hi and an empty
                    // description, since only the title pair is found.
                    title = share.content.substring(share.content.indexOf("<title>") + "<title>".length(), share.content.indexOf("</title>"));
                }
                if (share.content.contains("<description>") && share.content.contains("</description>")) {
                    description = share.content.substring(share.content.indexOf("<description>") + "<description>".length(), share.content.indexOf("</description>"));
                }
                PLog.verbose("aawx", "title->" + title);
                PLog.verbose("aawx", "description->" + description);
                share.blog.shareWebpage(share.url, title, description, thumbBitmap, true);
            } else {
                share.blog.shareWebpage(share.url, share.content, "", thumbBitmap, true);
            }
        }

        // The thumbnail is freed once the share call returns, unless the blog returned null or it
        // is already recycled.
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
        }
    }
}
