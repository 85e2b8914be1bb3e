package cn.garmevio.cardpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.puzzle.LongPage;
import cn.garmevio.puzzle.LongPuzzlesView;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.savepage.SavePage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CardJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The template's card slot filled in the card editor, name and mobile ticked of three, is drawn so in the saved collage. */
    @Test
    public void cardWithTwoOfThreeFieldsTickedIsInTheSavedCollage() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.pick(activity, JobPhone.template(900003, 1, "{\"thumbs\":{\"1\":\"t.png\"},\"sizeRatio\":{\"1\":\"0.75\"},"
                + "\"bgcolor\":\"ffffff\",\"fgpic\":{\"1\":\"none\"},\"point\":{\"1\":[\"0.05,0.05,0.95,0.05,0.95,0.6,0.05,0.6\"]},"
                + "\"visitingCard\":{\"1\":{\"rect\":\"77,1300,1100,500\",\"maxOptionCount\":3,\"autoOptionKey\":"
                + "[\"card_name1\",\"card_mobile1\",\"card_mail1\"],\"textColor\":\"000000\",\"thumbImageColor\":\"333333\"}}}"),
                false, null, null, 1);
        PuzzlesPage page = (PuzzlesPage) activity.getCurrentPage();
        LongPuzzlesView view = ((LongPage) JobPhone.field(page, "basePage")).puzzlesFrame.puzzleView;
        PhoneHost.runUntil(() -> !view.getPuzzleDatas().isEmpty()
                && view.getPuzzleDatas().get(0).mTemplateInfo.mPolygonImageInfos[0].mainBitmap != null, 30);
        while (activity.getTopPage() != page) activity.onBackPressed();   // the first-use tips page
        Rect box = view.getPuzzleDatas().get(0).mTemplateInfo.containerRect;
        float x = box.left + box.width() * 0.3f, y = box.top + box.height() * 0.75f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof EditBusinessCardPage, 10);
        EditBusinessCardPage editor = (EditBusinessCardPage) activity.getTopPage();
        ViewGroup rows = (ViewGroup) ((ViewGroup) editor.getChildAt(1)).getChildAt(0);
        String[] values = {"Li Lei", "13800000000", "li@example.com"};
        for (int i = 0; i < 3; i++) {
            ((EditText) ((ViewGroup) rows.getChildAt(i)).getChildAt(1)).setText(values[i]);
            ((CheckBox) ((ViewGroup) rows.getChildAt(i)).getChildAt(2)).setChecked(i < 2);
        }
        ((ViewGroup) editor.getChildAt(0)).getChildAt(1).performClick();
        PhoneHost.runUntil(() -> false, 1);

        page.findViewById(101).performClick();
        PhoneHost.runUntil(() -> false, 1);
        ((View) JobPhone.field(activity.peekOverlayPage(), "localSaveLayout")).performClick();
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof SavePage, 60);
        // The card's rows (icon and text) from 1300 of 2048, each 90 high: the two ticked fields, no third.
        Bitmap collage = BitmapFactory.decodeFile((String) activity.getPageParams(3)[0]);
        int[] dark = new int[3];
        for (int row = 0; row < 3; row++) {
            for (int py = collage.getHeight() * (1300 + 90 * row) / 2048; py < collage.getHeight() * (1390 + 90 * row) / 2048; py++) {
                for (int px = collage.getWidth() / 20; px < collage.getWidth() * 3 / 4; px++) {
                    if (Color.red(collage.getPixel(px, py)) < 100) dark[row]++;
                }
            }
        }
        assertTrue(Arrays.toString(dark), dark[0] > 100 && dark[1] > 100 && dark[2] == 0);
    }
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
