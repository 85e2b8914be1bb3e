package cn.garmevio.textPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.garmevio.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class TextAddLayoutTest {
    private TextInfo selected;

    @Test
    public void theNewTextIsSelectedAndALowerTextScrollsFurther() {
        Utils.displayHeight = 1280;
        TextAddLayout layout = new TextAddLayout(RuntimeEnvironment.getApplication(), 720, 1280,
                Bitmap.createBitmap(720, 1600, Bitmap.Config.ARGB_8888), "", false);
        layout.setCallback(new TextAddLayout.ControlCallback() {
            @Override
            public void onClick() {
            }

            @Override
            public void setVisibilty(int visible) {
            }

            @Override
            public void onTextSelected(TextInfo info) {
                selected = info;
            }
        });
        layout.refresh();
        assertNotNull(selected);
        assertEquals(50, selected.textSize, 0f);

        layout.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 720, 1280);
        float high = layout.getOffsetRatio();
        layout.content.shapes.get(0).y += 1200;
        float low = layout.getOffsetRatio();
        assertTrue(high + " then " + low, low > high);
    }
}
