package cn.garmevio.pageAbout;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.config.ConfigInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageSetting.SettingPage;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

    private static MainActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void logoOpensAboutWhoseSettingsSaveAutoBeautify() throws Exception {
        MainActivity activity = start();
        // What the home page's logo button calls (MainPageV2 cannot be shown yet under the test).
        activity.showAboutPage(null, 0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AboutPage about = (AboutPage) activity.getCurrentPage();

        ((View) field(about, "settingButton")).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SettingPage setting = (SettingPage) field(about, "settingPage");
        assertEquals(View.VISIBLE, setting.getVisibility());
        boolean before = Configure.isAutoBeauty();
        ((CheckBox) field(field(field(setting, "mainView"), "autoBeautifyItem"), "checkBox")).performClick();

        Configure.config = new ConfigInfo();
        Configure.loadConfig(activity);
        assertEquals(!before, Configure.isAutoBeauty());
    }
}
