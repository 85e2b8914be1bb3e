/*
 * Drives the loading spinner for a share page's preview image and, for remote images, rewrites the
 * stored preview value to a local path once loading completes. Each callback reads and writes
 * through page, which must be set before the loader calls in. The start callback touches the views
 * directly, while the failure and completion callbacks post their work to page.handler. On
 * completion the preview value on previewInfo becomes the style folder path plus an .img name, and
 * the template preview is then passed to TemplatePreviewUtils.saveTemplatePreviewWithResources.
 */
package cn.garmevio.business.share;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dblib.TemplatePreviewUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * 预览图加载监听
 */
class PreviewImageLoadingListener extends SimpleImageLoadingListener {
    /**
     * Shared page whose views, handler, preview info and template are read by all three callbacks.
     */
    UnlockSharePage page;

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Only http previews show the spinner; a local path loads with none.
        if(page.previewInfo.getPreviewImage().startsWith("http")) { //网络图片  显示加载loading
            page.loadingImage.setVisibility(View.VISIBLE);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            page.loadingImage.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        page.handler.post(new Runnable() {
            @Override
            public void run() {
                page.loadingImage.clearAnimation();
                page.loadingImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
        page.handler.post(new Runnable() {
            @Override
            public void run() {
                // Tested when the posted task runs, so it sees the preview value at that moment.
                if(page.previewInfo.getPreviewImage().startsWith("http")) { //网络图片  隐藏loading并改为本地路径
                    page.loadingImage.clearAnimation();
                    page.loadingImage.setVisibility(View.GONE);

                    // This takes the name between the last separator and the last dot, then adds
                    // ".img". For example ".../x/pic.jpg" becomes "pic.img". Without a dot after
                    // the last separator the whole name is used.
                    String imagePath = page.previewInfo.getPreviewImage();
                    // With no separator this is -1 + 1, so the name starts at index 0.
                    int nameStart = imagePath.lastIndexOf(File.separator) + 1;
                    int nameEnd = imagePath.lastIndexOf(".");
                    if (nameEnd < nameStart) {
                        nameEnd = imagePath.length();
                    }
                    String previewImage = imagePath.substring(nameStart, nameEnd) + ".img";
                    PLog.verbose(page.logTag, "网络下载改url为路径  previewImage  --> " + page.templatePreview.getStyleJsonPath() + previewImage );
                    // Plain concatenation: the folder path must itself end with a separator for
                    // the name to land inside it.
                    page.previewInfo.setPreviewImage(page.templatePreview.getStyleJsonPath() + previewImage);
                    TemplatePreviewUtils.saveTemplatePreviewWithResources(page.templatePreview);
                }
            }
        });
    }
}
