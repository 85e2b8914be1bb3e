package cn.garmevio.puzzle;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PainterTest {
    /** A template text the user recoloured and resized is drawn in that colour, its size scaled to the view. */
    @Test
    public void editedTemplateTextKeepsColourAndScaledSize() {
        PolygonTemplate template = new PolygonTemplate();
        PolygonTextInfo text = new PolygonTextInfo();
        text.Font = "Default";
        text.FontColor = "3366CC";
        text.LayoutHeight = 300;
        text.MaxFontSize = 60;
        text.DefaultSize = 40;
        template.textInfos.add(text);

        Paint paint = Painter.createTemplatePaint(RuntimeEnvironment.getApplication(), template, 0, 540, 1080, "");

        assertEquals(0xff3366cc, paint.getColor());
        assertEquals(10f, paint.getTextSize(), 0.001f);
    }
}
