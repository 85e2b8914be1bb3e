package cn.garmevio.puzzle;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageSignatureV2.SignaturePadV2;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.textPage.WaterAddEditText;

/** The editor's tools, reached from the picker's editor on the bundled two-photo template. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditorToolsJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The editor on count photos of one colour. */
    private PuzzlesPage open(int count, int colour) throws Exception {
        for (int i = 0; i < count; i++) JobPhone.picture(new File(tmp.getRoot(), "pictures"), i + ".jpg", colour, colour);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        return JobPhone.edit(activity, JobPhone.bundled("100001"), count);
    }

    private static void tap(Object owner, String button) throws Exception {
        ((View) field(owner, button)).performClick();
        PhoneHost.runUntil(() -> false, 1);
    }

    /** The editor's pixel at a point, in fractions of its size, as it draws. */
    private static int shown(View view, float fx, float fy) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel((int) (fx * view.getWidth()), (int) (fy * view.getHeight()));
    }

    /**
     * An effect on the top photo, applied to all, then the top one's opacity slid to nothing and the
     * bottom one's slider opened; a background swatch, then a texture over it: the bottom photo has
     * the effect, the top one not.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void effectsOpacityAndBackgroundShowInTheSavedCollage() throws Exception {
        PuzzlesPage page = open(2, 0xff0000);
        MainActivity activity = (MainActivity) page.getContext();
        Object editor = field(page, "basePage");
        LongPuzzlesView view = JobPhone.view(page);
        JobPhone.tap(view, 0, 0.5f, 0.25f);
        tap(editor, "changeEffectBtn");
        ViewGroup effects = (ViewGroup) field(editor, "effectItemsLayout");
        PhoneHost.runUntil(() -> effects.getChildCount() > 1, 20);
        effects.getChildAt(1).performClick();
        assertTrue(PhoneHost.runUntil(() -> Color.green(shown(view, 0.5f, 0.25f)) > 30, 20));
        tap(editor, "allEffectBtn");
        View spinner = (View) field(editor, "allEffectLoadingIcon");
        PhoneHost.runUntil(() -> spinner.getVisibility() == View.GONE, 20);
        effects.getChildAt(1).performClick();   // the chosen effect again: its opacity slider
        PhoneHost.runUntil(() -> false, 1);
        View bar = (View) field(editor, "effectAlphaSeekBar");
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, y, 0));
        tap(editor, "effectBackBtn");
        JobPhone.tap(view, 0, 0.5f, 0.75f);   // the bottom photo's slider, opened at its own opacity, pushes nothing
        tap(editor, "changeEffectBtn");
        PhoneHost.runUntil(() -> effects.getChildCount() > 1, 20);
        effects.getChildAt(1).performClick();
        PhoneHost.runUntil(() -> false, 1);
        assertEquals(-1, field(editor, "alphaTimerId"));
        tap(editor, "effectBackBtn");

        tap(editor, "colorBtn");
        ((List<View>) field(page, "colorButtons")).get(3).performClick();
        int swatch = ((int[]) field(page, "colorValues"))[3];
        assertTrue(PhoneHost.runUntil(() -> shown(view, 0, 0) == swatch, 10));
        ((List<View>) field(page, "textureButtons")).get(2).performClick();
        assertTrue(PhoneHost.runUntil(() -> shown(view, 0, 0) != swatch, 10));

        Bitmap saved = JobPhone.save(activity, page);
        int top = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4);
        int bottom = saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4);
        int margin = saved.getPixel(saved.getWidth() / 60, saved.getHeight() / 2);
        assertTrue(Integer.toHexString(top), Color.red(top) > 200 && Color.green(top) < 30);
        assertTrue(Integer.toHexString(bottom), Color.red(bottom) < 180 && Color.green(bottom) > 30);
        assertTrue(Integer.toHexString(margin), Math.abs(Color.red(margin) - Color.red(swatch))
                + Math.abs(Color.green(margin) - Color.green(swatch)) + Math.abs(Color.blue(margin) - Color.blue(swatch)) > 60);
    }

    /** The other photo tapped while the effect thumbnails are still being made: the row shows each effect once. */
    @Test
    public void anotherPhotoTappedWhileTheEffectsAreMadeShowsEachEffectOnce() throws Exception {
        PuzzlesPage page = open(2, 0xff0000);
        Object editor = field(page, "basePage");
        LongPuzzlesView view = JobPhone.view(page);
        JobPhone.tap(view, 0, 0.5f, 0.25f);
        ((View) field(editor, "changeEffectBtn")).performClick();
        JobPhone.tap(view, 0, 0.5f, 0.75f);
        AsyncTask<?, ?, ?> making = (AsyncTask<?, ?, ?>) field(editor, "scrollViewItemTask");
        PhoneHost.runUntil(() -> making.getStatus() == AsyncTask.Status.FINISHED, 30);
        PhoneHost.runUntil(() -> false, 1);
        assertEquals(MakeMixAndEffect.effectItems.size(), ((ViewGroup) field(editor, "effectItemsLayout")).getChildCount());
    }

    /** A label (none without its text) and a signature drawn on the pad are in the saved collage. */
    @Test
    public void labelAndSignatureAreInTheSavedCollage() throws Exception {
        PuzzlesPage page = open(1, 0x808080);
        MainActivity activity = (MainActivity) page.getContext();
        Object editor = field(page, "basePage");
        tap(editor, "addBtn");
        tap(editor, "labelBtn");
        Object label = activity.getTopPage();
        tap(label, "okButton");
        assertEquals("文字不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(label, activity.getTopPage());
        ((EditText) field(field(label, "editView"), "editText")).setText("Hello");
        tap(label, "okButton");

        tap(editor, "signatureBtn");
        Object signature = activity.getTopPage();
        View pad = (View) field(signature, "signaturePad");
        float w = pad.getWidth(), h = pad.getHeight();
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.2f, h / 2, 0));
        for (int i = 1; i <= 10; i++) {
            Thread.sleep(100);   // the pad keeps points by the real time between them
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, w * (0.2f + 0.06f * i), h * (i % 2 == 0 ? 0.7f : 0.3f), 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, w * 0.8f, h / 2, 0));
        tap(signature, "sureLayout");
        assertEquals(page, activity.getTopPage());

        // Off the grey photo: the label in the middle, the signature elsewhere.
        Bitmap saved = JobPhone.save(activity, page);
        int atLabel = 0, elsewhere = 0;
        for (int y = saved.getHeight() / 10; y < saved.getHeight() * 9 / 10; y += 2) {
            for (int x = saved.getWidth() / 10; x < saved.getWidth() * 9 / 10; x += 2) {
                int c = saved.getPixel(x, y);
                if (Math.abs(Color.red(c) - 128) + Math.abs(Color.green(c) - 128) + Math.abs(Color.blue(c) - 128) < 60) continue;
                if (Math.abs(x - saved.getWidth() / 2) < saved.getWidth() / 7 && Math.abs(y - saved.getHeight() / 2) < saved.getHeight() / 10) {
                    atLabel++;
                } else {
                    elsewhere++;
                }
            }
        }
        assertTrue("label " + atLabel + ", signature " + elsewhere, atLabel > 300 && elsewhere > 20);
    }

    /** A label dragged straight down moves with the finger and is not flipped when the finger lifts. */
    @Test
    public void aLabelDraggedStraightDownMovesAndIsNotFlipped() throws Exception {
        PuzzlesPage page = open(1, 0x808080);
        MainActivity activity = (MainActivity) page.getContext();
        Object editor = field(page, "basePage");
        tap(editor, "addBtn");
        tap(editor, "labelBtn");
        Object label = activity.getTopPage();
        ((EditText) field(field(label, "editView"), "editText")).setText("Hello");
        tap(label, "okButton");

        DrawLabelHelper labels = DrawLabelHelper.getInstance();
        Object shown = ((List<?>) field(labels, "labels")).get(0);
        Point at = (Point) field(shown, "position");
        Bitmap bitmap = (Bitmap) field(shown, "bitmap");
        int top = at.y;
        float x = at.x + bitmap.getWidth() / 2f, y = top + bitmap.getHeight() / 2f;
        LongPuzzlesView view = JobPhone.view(page);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x, y + 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, y + 100, 0));
        assertEquals(top + 100, at.y);
        assertFalse(labels.isSelectedFlipped());
    }

    /** A signature stroke that ends straight down is drawn on the pad down to where the finger lifts. */
    @Test
    public void aSignatureEndingStraightDownReachesTheLift() throws Exception {
        PuzzlesPage page = open(1, 0x808080);
        MainActivity activity = (MainActivity) page.getContext();
        Object editor = field(page, "basePage");
        tap(editor, "addBtn");
        tap(editor, "signatureBtn");
        View pad = (View) field(activity.getTopPage(), "signaturePad");
        float w = pad.getWidth(), h = pad.getHeight();
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, h * 0.2f, 0));
        for (int i = 1; i <= 3; i++) {
            Thread.sleep(100);
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, w / 2, h * (0.2f + 0.1f * i), 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_UP, w / 2, h * 0.9f, 0));
        assertTrue(shown(pad, 0.5f, 0.75f) != shown(pad, 0.25f, 0.75f));
    }

    /** Ink on the signature pad, then the pad switched to erasing and dragged over it: the ink is gone. */
    @Test
    public void theSignaturePadErasesWhereDragged() throws Exception {
        PuzzlesPage page = open(1, 0x808080);
        SignaturePadV2 pad = new SignaturePadV2(page.getContext());
        new FrameLayout(page.getContext()).addView(pad);
        pad.setPenColor(0xff000000, false);
        for (boolean signing : new boolean[]{true, false}) {
            pad.setSignature(signing);
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
            for (int x = 170; x <= 450; x += 70) pad.dispatchTouchEvent(MotionEvent.obtain(0, x, MotionEvent.ACTION_MOVE, x, 200, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 450, 200, 0));
            assertEquals(signing, Color.alpha(pad.getSignatureBitmap().getPixel(250, 200)) > 0);
        }
    }

    /** Text typed in the editor's text box, translated (the stand-in gives it back) and chosen; blank text asks nothing. */
    @Test
    public void typedTextIsTranslatedAndChosen() throws Exception {
        PuzzlesPage page = open(1, 0x808080);
        MainActivity activity = (MainActivity) page.getContext();
        tap(field(page, "basePage"), "addBtn");
        tap(field(page, "basePage"), "textBtn");
        WaterAddEditText text = (WaterAddEditText) field(page, "waterEditText");
        text.getEditText().setText("Hello");
        tap(text, "translateButton");
        Object translate = activity.getTopPage();
        EditText input = (EditText) field(translate, "inputEdit");
        TextView result = (TextView) field(translate, "resultText");
        assertEquals("Hello", input.getText().toString());
        input.setText("  ");
        tap(translate, "cnButton");
        assertEquals("", result.getText().toString());
        input.setText("Good morning");
        tap(translate, "enButton");
        assertTrue(PhoneHost.runUntil(() -> result.getText().toString().equals("Good morning"), 10));
        tap(translate, "chooseButton");
        assertEquals(page, activity.getTopPage());
        assertEquals("Good morning", text.getEditText().getText().toString());
    }
}
