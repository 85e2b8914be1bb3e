/*
 * Keeps parallel lists of saved signature bitmaps and their file paths, and shows them in five
 * child FrameLayouts. In each frame, the first child holds the image and the second is an overlay
 * that the long-press and click listeners treat as the selection. removeItem and clearSelection
 * both end in refreshViews, which rebuilds every frame from the bitmaps list.
 */
package cn.garmevio.pageSignatureV2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.utils.FileUtils;

import java.util.ArrayList;

public class HistoryPanel extends LinearLayout {
    /**
     * Indexed in step with filePaths; recycleBitmaps can leave null entries in it.
     */
    ArrayList<Bitmap> bitmaps;
    private ArrayList<String> filePaths;
    SignaturePage signaturePage;
    ImageView selectedView;

    /**
     * Removes the path and the bitmap at the same index so the two lists stay aligned, deletes the
     * file, recycles the bitmap, then redraws the frames.
     */
    final void removeItem(int itemIndex) {
        String path = this.filePaths.remove(itemIndex);
        FileUtils.deleteFile(path);
        Bitmap b = this.bitmaps.remove(itemIndex);
        if ((b != null) && (!b.isRecycled())) {
            b.recycle();
        }
        refreshViews();
    }

    private void refreshViews() {
        // Walks children 4 down to 0 while viewIndex counts up, so bitmap 0 lands in the last
        // child; with two bitmaps, children 4 and 3 show them and children 2 to 0 are left blank.
        for (int i = 4, viewIndex = 0; i >= 0; i--, viewIndex++) {
            FrameLayout f = (FrameLayout) getChildAt(i);
            f.getChildAt(1).setVisibility(View.GONE);
            ImageView img = (ImageView) f.getChildAt(0);
            img.setVisibility(View.VISIBLE);
            img.setBackgroundColor(Color.TRANSPARENT);
            img.setImageBitmap(null);
            if (viewIndex < this.bitmaps.size()) {
                img.setBackgroundColor(0x66FFFFFF);
                img.setImageBitmap(bitmaps.get(viewIndex));
                Log.i("test", "i:" + i + " select:" + viewIndex);
            }
            img.requestLayout();
            f.requestLayout();
        }
    }

    public boolean hasItems() {
        return bitmaps.size() != 0;
    }

    public void clearSelection() {
        if (this.selectedView != null) {
            this.selectedView = null;
            refreshViews();
        }
    }

    public void recycleBitmaps() {
        for (int i = 0; i < this.bitmaps.size(); i++) {
            Bitmap b = this.bitmaps.get(i);
            if ((b != null) && (!b.isRecycled())) {
                b.recycle();
                // Slots are set to null rather than removed, so indexes still match filePaths.
                this.bitmaps.set(i, null);
            }
        }
    }

    protected HistoryPanel() {
        super((Context) null);
    }
}
