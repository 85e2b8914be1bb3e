package cn.garmevio.puzzle.info;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jsonBean.PolygonVariableFgData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PolygonVarFgInfoTest {
    /** Picking a template colour tints the variable foreground and keeps its shape. */
    @Test
    public void templateColourTintsTheForeground() {
        Bitmap fg = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        fg.eraseColor(Color.WHITE);
        fg.setPixel(0, 0, Color.TRANSPARENT);
        PolygonVarFgInfo info = new PolygonVarFgInfo(RuntimeEnvironment.getApplication());
        info.varFgData = new PolygonVariableFgData();
        info.varFgData.colorInt = -1;
        info.cachedBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", fg);

        info.applyColor(0xffcc3300);

        assertEquals(0xffcc3300, info.varFgData.colorInt);
        assertEquals(0xffcc3300, info.cachedBitmap.bitmap.getPixel(2, 2));
        assertEquals(0, Color.alpha(info.cachedBitmap.bitmap.getPixel(0, 0)));
    }
}
