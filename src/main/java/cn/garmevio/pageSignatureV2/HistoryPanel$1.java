/*
 * Long-press handler for a history item: it reads the item's index from the FrameLayout's tag and
 * acts only when that index is inside the panel's bitmap list. It stores the frame's second child
 * as the panel's selectedView, first dropping any earlier selection through clearSelection. It
 * then snapshots the first child's rendered image, passes it through filter.applyColorMask, and
 * shows the result with the second child made visible.
 */
package cn.garmevio.pageSignatureV2;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.image.filter;

class HistoryPanel$1 implements View.OnLongClickListener {
    HistoryPanel panel;

    @Override
    public boolean onLongClick(View v) {
        int itemIndex = Integer.parseInt(((FrameLayout) v).getTag().toString());
        // Empty slots have tags past the end of bitmaps, so they are ignored, but the press is
        // still consumed by returning true.
        if (itemIndex <= this.panel.bitmaps.size() - 1) {
            if (this.panel.selectedView != null) {
                this.panel.clearSelection();
                this.panel.selectedView = ((ImageView) ((FrameLayout) v).getChildAt(1));
            } else {
                this.panel.selectedView = ((ImageView) ((FrameLayout) v).getChildAt(1));
            }
            ImageView img = (ImageView) ((FrameLayout) v).getChildAt(0);
            img.setBackgroundColor(0xFCFFFFFF);
            img.setDrawingCacheEnabled(true);
            // The cache bitmap is copied before the cache is switched off, because disabling the
            // drawing cache discards it.
            Bitmap bmp = Bitmap.createBitmap(img.getDrawingCache());
            img.setDrawingCacheEnabled(false);
            bmp = filter.applyColorMask(bmp, 0x33000000);
            if (bmp != null) {
                img.setImageBitmap(bmp);
                ((FrameLayout) v).getChildAt(1).setVisibility(View.VISIBLE);
            }
        }
        return true;
    }
}
