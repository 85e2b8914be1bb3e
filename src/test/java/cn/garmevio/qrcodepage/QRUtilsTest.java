package cn.garmevio.qrcodepage;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The QR slot of a collage: the code made for a link, with the logo at its centre, reads back
 * as that link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRUtilsTest {

    @Test
    public void theCodeWithItsLogoReadsBackAsTheLink() throws Exception {
        Bitmap logo = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        String link = "http://weixin.qq.com/r/jane-collage";

        Bitmap code = QRUtils.createQRCode(link, logo);

        assertEquals(400, code.getWidth());
        assertEquals(Color.RED, code.getPixel(200, 200));
        assertEquals(link, QRUtils.decodeQRCode(RuntimeEnvironment.getApplication(), code));
    }
}
