package cn.garmevio.bmp.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class XqBitmapManagerTest {
    /** A closing editor page frees every bitmap the cache holds, as PuzzlesPage does. */
    @Test
    public void closingThePageRecyclesAllCachedBitmaps() {
        XqBitmap a = XqBitmapManager.cacheBitmap("PuzzlesPage", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        XqBitmap b = XqBitmapManager.createBlankBitmap("JionPuzzlesView", 32, 32, Bitmap.Config.ARGB_8888);
        Bitmap bitmapA = a.bitmap;
        Bitmap bitmapB = b.bitmap;
        assertTrue(XqBitmapManager.getTotalMemory() > 0);

        XqBitmapManager.releaseAll();

        assertTrue(bitmapA.isRecycled());
        assertTrue(bitmapB.isRecycled());
        assertEquals(0, XqBitmapManager.getTotalMemory());
    }
}
