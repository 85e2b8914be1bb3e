/*
 * A page base that captures the hosting Activity's screen during construction and shows a blurred
 * form of it as the background, before any layout is inflated. setBlurBackground picks a blurred
 * or plain drawable and the setter that suits the API level. releaseBlur clears the background and
 * recycles the stored source, and onClose calls releaseBlur.
 */
package cn.garmevio.jane.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;

public abstract class BaseBlurPage extends BasePage {
    /**
     * Holds the source bitmap passed to setBlurBackground, not the blurred drawable made from it.
     */
    protected Bitmap blurBitmap;

    public BaseBlurPage(Context context) {
        super(context, null);
    }

    public BaseBlurPage(Context context, Bundle arg) {
        super(context,arg);
    }

    @Override
    protected void preInit() {
        super.preInit();

        // BasePage sets context before calling preInit, so it is usable here. The cast throws
        // ClassCastException if the page is built with a non-Activity context.
        setBlurBackground(ScreenCutUtils.captureScreen((Activity) context), true);
    }

    //设置背景图片
    public void setBlurBackground(Bitmap bk, boolean blur) {
        // Stays null when bk is null, so a null bk clears the background in both branches.
        Drawable drawable = null;
        blurBitmap = bk;
        // setBackground exists from API 16; older versions use setBackgroundDrawable and a
        // BitmapDrawable built without resources.
        if (Build.VERSION.SDK_INT >= 16) {
            if (blur) {
                if (null != bk) {
                    drawable = Utils.makeBlurDrawable(blurBitmap);//模糊
                }
            } else if (null != bk) {
                drawable = new BitmapDrawable(context.getResources(), bk);
            }
            this.setBackground(drawable);
        } else {
            if (blur) {
                if (null != bk) {
                    drawable = Utils.makeBlurDrawable(blurBitmap);//模糊
                }
            } else if (null != bk) {
                drawable = new BitmapDrawable(bk);
            }
            this.setBackgroundDrawable(drawable);
        }
    }

    public synchronized Bitmap getBlurBgBitmap() {
        // Returns null when no source is stored; otherwise returns Bitmap.createBitmap applied to
        // the stored source.
        return (null != blurBitmap) ? Bitmap
                .createBitmap(blurBitmap) : null;//获得模糊背景
    }

    protected void releaseBlur() {
        // Holds the reference before setBlurBackground nulls the field, so it is recycled only
        // after the background stops using it.
        Bitmap bitmap = blurBitmap;
        setBlurBackground(null, false);
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onClose() {
        // Replaces BasePage's empty onClose; a subclass that overrides onClose must call super to
        // keep this release.
        releaseBlur();
    }
}
