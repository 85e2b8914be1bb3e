package cn.garmevio.cardpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.puzzle.LongPage;
import cn.garmevio.puzzle.LongPuzzlesView;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.PuzzlesPageJobTest;

import java.util.ArrayList;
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
public class CardJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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

    /**
     * From a fresh install, the bundled card template opens in the editor; a tap on its card slot
     * opens the card editor, and the three fields filled and ticked there are drawn, each after
     * its icon, in the saved picture where the slot is (dark ink on the light background).
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCardFilledForATemplatesCardSlotIsInTheSavedPicture() throws Exception {
        MainActivity activity = PuzzlesPageJobTest.start(tmp, 0xff0000, 0x0000ff);
        PuzzlesPage page = PuzzlesPageJobTest.openInEditor(activity, "16641", 2);
        LongPuzzlesView view = ((LongPage) PuzzlesPageJobTest.field(page, "basePage")).puzzlesFrame.puzzleView;
        // The slot's rect is 77,1270,768,500 of the 1536x2048 template.
        PuzzlesPageJobTest.tap(view, 0, 461f / 1536, 1520f / 2048);
        EditBusinessCardPage card = (EditBusinessCardPage) activity.getOverlayPage();
        String[] keys = {"card_name1", "card_mobile1", "card_mail1"};
        String[] values = {"Li Lei", "13800000000", "li@jane.example"};
        for (int i = 0; i < keys.length; i++) {
            ((EditText) row(card, keys[i]).getChildAt(1)).setText(values[i]);
            ((CheckBox) row(card, keys[i]).getChildAt(2)).setChecked(true);
        }
        ((ViewGroup) card.getChildAt(0)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Bitmap saved = PuzzlesPageJobTest.save(activity, page);
        int dark = 0;
        for (int x = saved.getWidth() * 77 / 1536; x < saved.getWidth() * 845 / 1536; x++) {
            for (int y = saved.getHeight() * 1270 / 2048; y < saved.getHeight() * 1770 / 2048; y++) {
                int c = saved.getPixel(x, y);
                if (Color.red(c) < 90 && Color.green(c) < 90 && Color.blue(c) < 90) dark++;
            }
        }
        assertTrue(String.valueOf(dark), dark > 1000);
    }
}
