package cn.garmevio.pageDraftList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.puzzle.LongPage;
import cn.garmevio.puzzle.LongPuzzlesView;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.versionUp.VersionUpDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DraftJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The editor opened from the picker on the newest count photos, as the template list opens it; its photos shown. */
    private static LongPuzzlesView openEditor(MainActivity activity, int count) throws Exception {
        JobPhone.pick(activity, TemplatePreviewUtils.findPreviewByTrackingId(false, "100001"), false, null, null, count);
        return shown(activity);
    }

    /** The editor's save button and its menu's draft: the draft list follows. */
    private static void saveDraft(MainActivity activity) throws Exception {
        ((PuzzlesPage) activity.getCurrentPage()).findViewById(101).performClick();
        PhoneHost.runUntil(() -> false, 1);
        ((View) PhoneHost.field(activity.peekOverlayPage(), "draftLayout")).performClick();
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof DraftListPage2, 20);
    }

    private static LongPuzzlesView shown(MainActivity activity) throws Exception {
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof PuzzlesPage, 30);
        PuzzlesPage editor = (PuzzlesPage) activity.getCurrentPage();
        LongPuzzlesView view = ((LongPage) PhoneHost.field(editor, "basePage")).puzzlesFrame.puzzleView;
        assertTrue(PhoneHost.runUntil(() -> !view.getPuzzleDatas().isEmpty()
                && view.getPuzzleDatas().get(0).mTemplateInfo.mPolygonImageInfos[0].mainBitmap != null, 30));
        while (activity.getTopPage() != editor) activity.onBackPressed();   // the first-use tips page
        return view;
    }

    /**
     * Opens the draft list's item as its picture is tapped (a long press first shows its copy
     * button, which is tapped, and the copy, first in the list, is opened); the editor's photo then
     * shown is another than the one shown before.
     */
    private static RotationImg[] open(MainActivity activity, int item, boolean copyFirst, String before) throws Exception {
        activity.openDraftBoxPage();
        PhoneHost.runUntil(() -> false, 2);
        View image = item(activity, item);
        if (copyFirst) {
            image.performLongClick();
            for (View v : JobPhone.all((View) activity.getTopPage())) {
                if (v.getId() == cn.garmevio.jane.R.id.template_list_copy_btn && v.isShown()) v.performClick();
            }
            PhoneHost.runUntil(() -> false, 2);
            image = item(activity, 0);
        }
        assertNotNull("the draft in the list", image);
        image.performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getTopPage() instanceof PuzzlesPage && !shownPicture(activity).equals(before), 15));
        return shown(activity).getPuzzleDatas().get(0).mRotationImg;
    }

    private static String shownPicture(MainActivity activity) {
        try {
            return shown(activity).getPuzzleDatas().get(0).mRotationImg[0].pic;
        } catch (Throwable e) {
            return "";
        }
    }

    private static View item(MainActivity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(cn.pocoapp.R.id.image);
    }

    private static RecyclerView list(MainActivity activity) {
        for (View v : JobPhone.all((View) activity.getTopPage())) {
            if (v instanceof RecyclerView) return (RecyclerView) v;
        }
        throw new AssertionError("no list");
    }

    /**
     * A draft saved from the editor's save menu, and after going home a new collage of other photos
     * saved as a draft too, are both in the draft box after a restart; the first opens, and so does
     * its copy, with the same pictures.
     */
    @Test
    public void draftSurvivesARestartAndOpensAndSoDoesItsCopy() throws Exception {
        File pictures = tmp.newFolder("pictures");
        JobPhone.picture(pictures, "a.jpg", 0xff0000, 0x0000ff);
        JobPhone.picture(pictures, "b.jpg", 0x00ff00, 0x00ff00);
        JobPhone.start(tmp.getRoot());
        MainActivity activity = JobPhone.restart();   // a later start opens on home (the first, on the intro)
        openEditor(activity, 1);
        saveDraft(activity);
        for (int i = 0; i < 5 && !(activity.getCurrentPage() instanceof MainPageV2); i++) {   // list, editor, picker: home
            activity.onBackPressed();
            PhoneHost.runUntil(() -> false, 1);
        }
        openEditor(activity, 2);
        saveDraft(activity);

        MainActivity again = JobPhone.restart();
        again.openDraftBoxPage();
        assertTrue(PhoneHost.runUntil(() -> list(again).getAdapter().getItemCount() == 2, 5));
        again.onBackPressed();
        PhoneHost.runUntil(() -> false, 1);
        RotationImg[] draft = open(again, 1, false, "");   // the first, listed after the newer
        assertEquals(1, draft.length);
        assertTrue(draft[0].pic, draft[0].pic.contains("/DraftBox/") && new File(draft[0].pic).exists());
        RotationImg[] copy = open(JobPhone.restart(), 1, true, draft[0].pic);   // from home, as the user goes
        assertEquals(1, copy.length);
        assertNotEquals(draft[0].pic, copy[0].pic);
        assertArrayEquals(Files.readAllBytes(new File(draft[0].pic).toPath()), Files.readAllBytes(new File(copy[0].pic).toPath()));
    }

    /** An edited collage left without saving is offered back at the next start and opens again. */
    @Test
    public void editedCollageLeftUnsavedIsOfferedBackAfterARestart() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0xff0000, 0x0000ff);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        openEditor(activity, 1);
        ((View) PhoneHost.field(PhoneHost.field(activity.getCurrentPage(), "basePage"), "scaleRotateBtn")).performClick();
        // The editor saves the session every 20 s once something was edited.
        File temp = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox/tempDraft");
        assertTrue(PhoneHost.runUntil(() -> temp.list() != null && temp.list().length > 0
                && new File(temp.listFiles()[0], "templateJoinDraftData.json").length() > 0, 45));   // written last

        MainActivity again = JobPhone.restart();
        Dialog[] offer = new Dialog[1];
        assertTrue(PhoneHost.runUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && !(d instanceof VersionUpDialog)) offer[0] = d;   // the start's update notice shows too
            }
            return offer[0] != null;
        }, 20));
        for (View v : JobPhone.all(offer[0].getWindow().getDecorView())) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
        assertTrue(PhoneHost.runUntil(() -> again.getCurrentPage() instanceof PuzzlesPage, 20));
        shown(again);
    }
}
