package cn.garmevio.cardpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.info.PolygonCardInfo;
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

    /** The bundled card template's slot filled in the card editor, name and mobile ticked of three, is drawn so in the saved collage. */
    @Test
    public void cardWithTwoOfThreeFieldsTickedIsInTheSavedCollage() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        PuzzlesPage page = JobPhone.edit(activity, JobPhone.bundled("16641"), 1);
        // The slot's rect is 77,1270,768,500 of the 1536x2048 template.
        JobPhone.tap(JobPhone.view(page), 0, 461f / 1536, 1520f / 2048);
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof EditBusinessCardPage, 10);
        EditBusinessCardPage editor = (EditBusinessCardPage) activity.getTopPage();
        String[] keys = {"card_name1", "card_mobile1", "card_mail1"}, values = {"Li Lei", "13800000000", "li@example.com"};
        for (int i = 0; i < 3; i++) {
            ((EditText) row(editor, keys[i]).getChildAt(1)).setText(values[i]);
            ((CheckBox) row(editor, keys[i]).getChildAt(2)).setChecked(i < 2);
        }
        ((ViewGroup) editor.getChildAt(0)).getChildAt(1).performClick();
        PhoneHost.runUntil(() -> false, 1);

        // The card's rows (icon and text) from 1270 of 2048, each 90 high: the two ticked fields, no third.
        Bitmap collage = JobPhone.save(activity, page);
        int[] dark = new int[3];
        for (int row = 0; row < 3; row++) {
            for (int py = collage.getHeight() * (1270 + 90 * row) / 2048; py < collage.getHeight() * (1360 + 90 * row) / 2048; py++) {
                for (int px = collage.getWidth() * 77 / 1536; px < collage.getWidth() * 845 / 1536; px++) {
                    if (Color.red(collage.getPixel(px, py)) < 100) dark[row]++;
                }
            }
        }
        assertTrue(Arrays.toString(dark), dark[0] > 100 && dark[1] > 100 && dark[2] == 0);
    }

    /** An address typed on two lines, its first line too long for the card, keeps its second line. */
    @Test
    public void aTwoLineAddressWhoseFirstLineWrapsKeepsItsSecondLine() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        PuzzlesPage page = JobPhone.edit(activity, JobPhone.bundled("16641"), 1);
        JobPhone.tap(JobPhone.view(page), 0, 461f / 1536, 1520f / 2048);
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof EditBusinessCardPage, 10);
        EditBusinessCardPage editor = (EditBusinessCardPage) activity.getTopPage();
        String first = "Room 1201, Building 5, 88 Garden Road, Haidian District, opposite the Garden Hotel", second = "Beijing";
        ((EditText) row(editor, "card_address1").getChildAt(1)).setText(first + "\n" + second);
        ((CheckBox) row(editor, "card_address1").getChildAt(2)).setChecked(true);
        ((ViewGroup) editor.getChildAt(0)).getChildAt(1).performClick();
        PhoneHost.runUntil(() -> false, 1);

        PolygonCardInfo card = JobPhone.view(page).getPuzzleDatas().get(0).mTemplateInfo.mPolygonCardInfos[0];
        List<StringBuilder> lines = card.selTextLens.get("card_address1").linesString;
        assertEquals(lines.toString(), first + second, TextUtils.join("", lines));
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
        activity.showOverlayPage(page);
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
