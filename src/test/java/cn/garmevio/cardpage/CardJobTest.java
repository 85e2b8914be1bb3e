package cn.garmevio.cardpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CardJobTest {
    private static ViewGroup row(EditBusinessCardPage page, String key) {
        ViewGroup items = (ViewGroup) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
        for (int i = 0; i < CardResource.cardList.size(); i++) {
            if (CardResource.cardList.get(i).key.equals(key)) return (ViewGroup) items.getChildAt(i);
        }
        throw new AssertionError(key);
    }

    private static EditBusinessCardPage openEditor(MainActivity activity) {
        List<CardInfo> copy = new ArrayList<>();
        for (CardInfo info : CardResource.cardList) copy.add(info.copy());
        EditBusinessCardPage page = new EditBusinessCardPage(activity, null);
        page.setCardInfos(copy, 2);
        activity.popupPage(page);
        return page;
    }

    @Test
    public void cardTypedInTheEditorIsSavedAndComesBackLabelledAfterARestart() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);

        EditBusinessCardPage page = openEditor(activity);
        ViewGroup name = row(page, "card_name1");
        ((EditText) name.getChildAt(1)).setText("Li Lei");
        ((CheckBox) name.getChildAt(2)).setChecked(true);
        ((ViewGroup) page.getChildAt(0)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        CardResource.cardList = null;
        CardResource.loadCardInfo();
        page = openEditor(activity);
        name = row(page, "card_name1");
        assertEquals("Li Lei", ((EditText) name.getChildAt(1)).getText().toString());
        assertTrue(((CheckBox) name.getChildAt(2)).isChecked());
        assertEquals("姓名", ((TextView) name.getChildAt(0)).getText().toString());
    }
}
