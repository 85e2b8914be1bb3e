package com.garnefen.cn.circlesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import BaseDataType.CircleMultiInfo;
import BaseDataType.ImageObject;
import BaseDataType.TextObject;

/**
 * The Circle share (J12): with the Circle app installed, the picture and text go to its share
 * screen, and the listener hears that the share started.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleApiTest {

    @Test
    public void shareStartsTheCircleAppWithThePictureAndText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo circle = new PackageInfo();
        circle.packageName = "com.garnefen.circle";
        circle.versionCode = 17;
        shadowOf(activity.getPackageManager()).installPackage(circle);
        final int[] code = {-1};
        CircleApi.setOnCallBackListener((c, info) -> code[0] = c);

        ICIRCLEAPI api = CircleSDK.getApi(activity, 2);
        CircleMultiInfo info = new CircleMultiInfo();
        ImageObject image = new ImageObject();
        image.imageUri = Uri.parse("file:///sdcard/collage.jpg");
        info.setImage(image);
        TextObject text = new TextObject();
        text.text = "my collage";
        info.setText(text);
        api.setShareInfo(info);

        assertTrue(api.share());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garnefen.circle.XAlien", sent.getComponent().getClassName());
        assertEquals("my collage", sent.getStringExtra("circle.share.text"));
        assertEquals(Uri.parse("file:///sdcard/collage.jpg"), sent.getParcelableExtra("circle.share.imgpath"));
        assertEquals(2, sent.getIntExtra("circle.share.appname", 0));
        assertEquals(10000, code[0]);
    }
}
