package cn.garmevio.business;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.business.home.BusinessPage;
import cn.garmevio.business.intro.RecomPage;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.business.puzzle.BusinessPuzzlesPage;
import cn.garmevio.business.puzzle.IconItem;
import cn.garmevio.business.puzzle.JionPage;
import cn.garmevio.business.puzzle.JionPuzzlesView;
import cn.garmevio.business.puzzle.PolygonPage;
import cn.garmevio.business.puzzle.PolygonPuzzlesView;
import cn.garmevio.business.save.BusinessSavePage;
import cn.garmevio.config.Configure;
import cn.garmevio.http.download.HttpCallBack;
import cn.garmevio.http.download.HttpConnect;
import cn.garmevio.http.download.HttpParams;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.wxapi.WXEntryActivity;
import cn.garmevio.page2Beauty.ToBeauty;
import cn.garmevio.page2Beauty.ToBeautyPage;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pagePhotoPicker.ImageList;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.resource.HomeRes;
import cn.garmevio.textPage.ListItemInfo;
import cn.garmevio.textPage.TextAddPage;
import com.example.administrator.horizontallistview.AdapterView;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The campaigns, from the app's start, against the replacement server (PhoneHost). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignJobTest {
    private static final int[] PHOTOS = {0xd04040, 0x40a0d0, 0xe0c040};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    /**
     * The phone with a photo of each colour pair (top, bottom); the app's first start, through its
     * intro, to home (signed up there if asked), whose ad of campaign 1001 (downloaded at the start) is tapped: its landing
     * page, then its carousel; the campaign's key.
     */
    private String fromHomeAd(int[] tops, int[] bottoms, boolean signUp) throws Exception {
        for (int i = 0; i < tops.length; i++) JobPhone.picture(new File(tmp.getRoot(), "pictures"), "photo" + i + ".jpg", tops[i], bottoms[i]);
        activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        if (signUp) AccountSteps.signUp(activity, AccountSteps.newPhone(), "campaign-pw1", "Lin");
        MainPageV2 home = (MainPageV2) activity.getCurrentPage();
        assertTrue("the home ad AdvJane://?id=1001", PhoneHost.runUntil(() -> ad(home, "AdvJane://?id=1001") >= 0, 30));
        // the home gallery's positions are one ahead of its list
        ((AdapterView<?>) field(home, "gallery")).performItemClick(null, ad(home, "AdvJane://?id=1001") + 1, 0);
        return enter();
    }

    /**
     * The home ad (downloaded at the first start) opens campaign 1001's landing page; its carousel's polygon template takes two photos and its frame template
     * three, each editor saves the collage with a photo in each cell, and the hits are counted.
     */
    @Test
    public void aHomeAdOpensTheCampaignWhoseTemplatesTakePhotosAndSave() throws Exception {
        String key = fromHomeAd(PHOTOS, PHOTOS, false);
        assertEquals("春日拼图季", BusinessResource.getInstance(activity).getDescription(key));
        openTemplate(0);
        choosePhotos(2);
        saveInEditor(PolygonPage.class, new float[][]{{0.5f, 0.25f}, {0.5f, 0.78f}});
        for (int i = 0; i < 5 && !(activity.getCurrentPage() instanceof BusinessPage); i++) {
            activity.onBackPressed();
            settle(1);
        }
        openTemplate(1);
        choosePhotos(3);
        saveInEditor(JionPage.class, new float[][]{{0.5f, 0.26f}, {0.26f, 0.75f}, {0.74f, 0.75f}});
        assertEquals(2, BusinessResource.getInstance(activity).getTemplatePreviews(key).size());
        PhoneHost.runUntil(() -> false, 2);
        JSONObject counts = PhoneHost.server.load("counts.json");
        assertTrue(counts.optInt("campaign 1001 edit") >= 2);
        assertTrue(counts.optInt("campaign 1001 show") >= 3);
    }

    /** The campaign's polygon template served with a QR slot and no watermark: its editor loads its layers and saves. */
    @Test
    public void aPolygonTemplateWithAQRSlotAndNoWatermarkLoadsAndSaves() throws Exception {
        Path home = JobPhone.serverHome(tmp.newFolder("home"));
        Path style = home.resolve("www/img-wifi.app.example/business/1001/poly1001.zip/poly/style.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(style), StandardCharsets.UTF_8));
        json.put("QRCodes", new JSONObject().put("2", new JSONObject().put("rect", "1300,1800,200,200")));
        Files.write(style, json.toString().getBytes(StandardCharsets.UTF_8));
        String before = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        try {
            fromHomeAd(PHOTOS, PHOTOS, false);
        } finally {
            if (before == null) System.clearProperty("server.home");
            else System.setProperty("server.home", before);
        }
        openTemplate(0);
        choosePhotos(2);
        PolygonPuzzlesView view = (PolygonPuzzlesView) field(((PolygonPage) field(activity.getCurrentPage(), "currentPage")).puzzlesFrame, "puzzlesView");
        assertTrue(PhoneHost.runUntil(() -> photoAt(view, 0), 30));
        saveInEditor(PolygonPage.class, new float[][]{{0.5f, 0.25f}, {0.5f, 0.78f}});
    }

    /** A QR code handed to the polygon view of a template without QR slots is ignored (no user step reaches it). */
    @Test
    public void aQRCodeForAPolygonViewWithoutQRSlotsIsIgnored() {
        new PolygonPuzzlesView(RuntimeEnvironment.getApplication()).setQRCodeInfo(0, "code", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
    }

    /**
     * In the campaign's polygon editor a photo (red over blue) tapped, zoomed twice by a pinch and
     * moved up is saved so; the save page counts its show codes; a user signed up, its shares go
     * through the share state page in the bundled font to WeChat and Weibo and post the picture to
     * the campaign's topic as the user's; its promo button opens its page with the start's pop_frame
     * ad picture, and its add-text button the text page.
     */
    @Test
    public void aPhotoMovedAndZoomedInThePolygonEditorIsSavedSoAndTheSavePagesButtonsOpenTheirPages() throws Exception {
        fromHomeAd(new int[]{0xff0000, 0xff0000}, new int[]{0x0000ff, 0x0000ff}, true);
        openTemplate(0);
        choosePhotos(2);
        BusinessPuzzlesPage editor = (BusinessPuzzlesPage) activity.getCurrentPage();
        PolygonPuzzlesView view = (PolygonPuzzlesView) field(((PolygonPage) field(editor, "currentPage")).puzzlesFrame, "puzzlesView");
        Field ready = PolygonPuzzlesView.class.getDeclaredField("bitmapsReady");
        ready.setAccessible(true);
        assertTrue(PhoneHost.runUntil(() -> {
            try {
                return ready.getBoolean(view);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 30));
        while (activity.getTopPage() != editor) activity.onBackPressed();   // the first-use tips page
        Rect cell = view.getImageRect(0);
        float x = cell.centerX(), y = cell.centerY();
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        settle(1);
        touch(view, MotionEvent.ACTION_DOWN, x - 20, y);
        touch(view, MotionEvent.ACTION_POINTER_2_DOWN, x - 20, y, x + 20, y);
        touch(view, MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y);
        touch(view, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
        touch(view, MotionEvent.ACTION_POINTER_2_UP, x - 40, y, x + 40, y);
        touch(view, MotionEvent.ACTION_UP, x - 40, y);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y - cell.height() / 4f);
        touch(view, MotionEvent.ACTION_UP, x, y - cell.height() / 4f);
        assertTrue("the start's promo download", PhoneHost.runUntil(ToBeauty::shouldShowButton, 30));
        int tjShows = count("campaign 1001 tj_show"), shows = count("campaign 1001 show");
        ((View) field(editor, "confirmButton")).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof BusinessSavePage, 30));
        // the save page's show codes reach the server
        assertTrue(PhoneHost.runUntil(() -> count("campaign 1001 tj_show") == tjShows + 1 && count("campaign 1001 show") == shows + 1, 10));
        BusinessSavePage save = (BusinessSavePage) activity.getCurrentPage();
        // the preview picture ends above the add-text/beauty row
        View preview = (View) field(save, "previewImage"), row = (View) ((View) field(save, "editTextButton")).getParent();
        int[] previewAt = new int[2], rowAt = new int[2];
        preview.getLocationOnScreen(previewAt);
        row.getLocationOnScreen(rowAt);
        assertTrue(previewAt[1] + "+" + preview.getHeight() + " > " + rowAt[1], preview.getHeight() > 0 && previewAt[1] + preview.getHeight() <= rowAt[1]);
        Bitmap saved = BitmapFactory.decodeFile((String) field(save, "imgPath"));
        int above = saved.getPixel(saved.getWidth() / 2, saved.getHeight() * (cell.centerY() - cell.height() / 8) / view.getHeight());
        assertTrue(Integer.toHexString(above), Color.blue(above) > 200 && Color.red(above) < 60);

        // The user signed up and is logged in: the shares post the picture to the campaign's topic as theirs.
        WXAPIFactory.sentRequests.clear();
        WeiboShareSDK.sentRequests.clear();
        for (String button : new String[]{"shareFriendsButton", "shareWeixinButton", "shareWeiboButton", "shareQzoneButton"}) {
            ((View) field(save, button)).performClick();
            if (activity.getOverlayPage() == null) {   // the share text page first
                ((View) field(field(ShadowDialog.getLatestDialog(), "editPage"), "sendButton")).performClick();
                ShadowDialog.getLatestDialog().dismiss();
            }
            Typeface font = ((TextView) field(activity.getOverlayPage(), "percentText")).getTypeface();
            assertTrue(button, font != null && !font.equals(Typeface.DEFAULT));
            // The state page closes itself once the client has answered: WeChat by starting the
            // app's entry activity, QQ with the result of the share it was handed.
            assertTrue(button, PhoneHost.runUntil(() -> {
                Intent answer = Shadows.shadowOf(activity).getNextStartedActivity();
                if (answer != null && WXEntryActivity.class.getName().equals(answer.getComponent() == null ? null : answer.getComponent().getClassName())) {
                    Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
                } else if (answer != null) {
                    Shadows.shadowOf(activity).receiveResult(answer, android.app.Activity.RESULT_OK, null);
                }
                return activity.getOverlayPage() == null;
            }, 30));
        }
        // Moments gets the campaign's friends text, a chat its WeChat title and description, Weibo
        // the share text; each with the link of the post the server made.
        assertEquals(2, WXAPIFactory.sentRequests.size());
        WXMediaMessage moments = ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0)).message;
        WXMediaMessage chat = ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1)).message;
        assertEquals("春日拼图季：用简拼拼出你的春天", moments.title);
        assertEquals("春日拼图季", chat.title);
        assertEquals("用简拼拼出你的春天", chat.description);
        assertTrue(((WXWebpageObject) chat.mediaObject).webpageUrl.startsWith("http://www1.vendor.example/topic/show.php?show_id="));
        assertEquals(1, WeiboShareSDK.sentRequests.size());
        String weibo = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.sentRequests.get(0)).multiMessage.textObject.text;
        assertTrue(weibo, weibo.contains("http://www1.vendor.example/topic/show.php?show_id="));
        JSONObject posts = PhoneHost.server.load("topic-posts.json");
        assertTrue(posts.length() > 0);
        for (Iterator<String> ids = posts.keys(); ids.hasNext(); ) {
            JSONObject post = posts.getJSONObject(ids.next());
            assertEquals(Configure.getPocoUid(), post.getString("poco_id"));
            assertEquals("1001", post.getString("channel_value"));
        }
        // The promo page shows the start's pop_frame ad picture.
        ((View) field(save, "beautyButton")).performClick();
        settle(1);
        assertTrue(String.valueOf(activity.getTopPage()), activity.getTopPage() instanceof ToBeautyPage);
        Bitmap promo = ((BitmapDrawable) ((ImageView) ((View) activity.getTopPage()).findViewById(2)).getDrawable()).getBitmap();
        Bitmap served = BitmapFactory.decodeFile(new File(PhoneHost.server.data("www"), "img-wifi.example/ad/pop_frame.png").getPath());
        assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2), promo.getPixel(promo.getWidth() / 2, promo.getHeight() / 2));
        activity.onBackPressed();
        ((View) field(save, "editTextButton")).performClick();
        settle(1);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof TextAddPage);
    }

    /**
     * In the campaign's polygon editor the background colour button opens the colour panel; its
     * collapse bar closes it, and the editor is drawn on.
     */
    @Test
    public void theColourPanelsCollapseBarClosesItAndTheEditorDrawsOn() throws Exception {
        fromHomeAd(PHOTOS, PHOTOS, false);
        openTemplate(0);
        choosePhotos(2);
        BusinessPuzzlesPage editor = (BusinessPuzzlesPage) activity.getCurrentPage();
        settle(3);
        while (activity.getTopPage() != editor) activity.onBackPressed();   // the first-use tips page
        View panel = (View) field(editor, "bottomFrame");
        ((View) field(field(editor, "currentPage"), "bgColorBtn")).performClick();
        assertTrue(PhoneHost.runUntil(() -> drawn() && panel.getVisibility() == View.VISIBLE, 5));
        ((View) field(editor, "bottomBarLayout")).performClick();
        assertTrue(PhoneHost.runUntil(() -> drawn() && panel.getVisibility() == View.GONE, 5));
        drawn();
    }

    /**
     * A topic post's reply reaches a callback that takes only success and failure once: the 200 of
     * a further share as success, the 404 of a missing address as failure.
     */
    @Test
    public void aTopicPostsReplyReachesOneOfSuccessAndFailure() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void onSuccess(String res) {
                heard.add("success");
            }

            @Override
            public void onError(Throwable throwable, int statusCode, String res) {
                heard.add("failure " + statusCode);
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        };
        for (String page : new String[]{"jane_post_business_update.php", "missing.php"}) {
            HttpParams params = new HttpParams();
            params.putParam("show_id", new HttpParams.DocWrapper("0"));
            new HttpConnect().post("http://www1.vendor.example/topic/interface/" + page, params, callBack);
            assertTrue(page, PhoneHost.runUntil(() -> heard.contains("finish"), 20));
            heard.remove("finish");
        }
        assertEquals("[success, failure 404]", heard.toString());
    }

    /** The polygon editor, its photos shown and its loader ended, resized: it loads them again and still shows them. */
    @Test
    public void thePolygonEditorResizedShowsItsPhotosAgain() throws Exception {
        fromHomeAd(PHOTOS, PHOTOS, false);
        openTemplate(0);
        choosePhotos(2);
        BusinessPuzzlesPage editor = (BusinessPuzzlesPage) activity.getCurrentPage();
        PolygonPuzzlesView view = (PolygonPuzzlesView) field(((PolygonPage) field(editor, "currentPage")).puzzlesFrame, "puzzlesView");
        assertTrue(PhoneHost.runUntil(() -> photoAt(view, 0), 30));
        ((Thread) field(view, "asyncThread")).join(30000);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() - 40);
        assertTrue(PhoneHost.runUntil(() -> photoAt(view, 0), 30));
    }

    /**
     * The campaign's polygon template served with a foreground picture (a green band along its top):
     * the editor, rendered for saving as its save does (which releases its layers), then resized,
     * loads the picture again and shows it.
     */
    @Test
    public void thePolygonEditorRenderedForSavingThenResizedShowsItsForegroundPictureAgain() throws Exception {
        Path home = JobPhone.serverHome(tmp.newFolder("home"));
        Path poly = home.resolve("www/img-wifi.app.example/business/1001/poly1001.zip/poly");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(poly.resolve("style.json")), StandardCharsets.UTF_8));
        json.put("fgpic", new JSONObject().put("2", "fg.png"));
        Files.write(poly.resolve("style.json"), json.toString().getBytes(StandardCharsets.UTF_8));
        Bitmap fg = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas top = new Canvas(fg);
        top.clipRect(0, 0, 300, 8);
        top.drawColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        fg.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(poly.resolve("fg.img"), png.toByteArray());
        String before = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        try {
            fromHomeAd(PHOTOS, PHOTOS, false);
        } finally {
            if (before == null) System.clearProperty("server.home");
            else System.setProperty("server.home", before);
        }
        openTemplate(0);
        choosePhotos(2);
        PolygonPuzzlesView view = (PolygonPuzzlesView) field(((PolygonPage) field(activity.getCurrentPage(), "currentPage")).puzzlesFrame, "puzzlesView");
        BooleanSupplier band = () -> {
            if (!photoAt(view, 0)) return false;
            Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shown));
            int pixel = shown.getPixel(view.getWidth() / 2, view.getHeight() / 100);
            return Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60;
        };
        assertTrue(PhoneHost.runUntil(band, 30));
        ((Thread) field(view, "asyncThread")).join(30000);
        view.renderPuzzle(600, true, false);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() - 40);
        assertTrue(PhoneHost.runUntil(band, 30));
    }

    /**
     * The polygon editor closed while its view, resized, waits to load again (the load before it
     * still holding the lock, held here): the loader ends and fills no layer or photo of the
     * released view.
     */
    @Test
    public void thePolygonEditorClosedWhileItsViewWaitsToLoadLeavesItEmpty() throws Exception {
        fromHomeAd(PHOTOS, PHOTOS, false);
        openTemplate(0);
        choosePhotos(2);
        BusinessPuzzlesPage editor = (BusinessPuzzlesPage) activity.getCurrentPage();
        PolygonPuzzlesView view = (PolygonPuzzlesView) field(((PolygonPage) field(editor, "currentPage")).puzzlesFrame, "puzzlesView");
        assertTrue(PhoneHost.runUntil(() -> photoAt(view, 0), 30));
        ((Thread) field(view, "asyncThread")).join(30000);
        Thread loader;
        synchronized (field(view, "lock")) {
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() - 40);
            loader = (Thread) field(view, "loadThread");
            editor.onClose();
        }
        loader.join(30000);
        Thread photos = (Thread) field(view, "asyncThread");
        if (photos != null) photos.join(30000);
        assertNull(field(view, "foregroundBitmap"));
        for (Object info : (Object[]) field(view, "imageInfos")) assertNull(field(info, "bitmap"));
    }

    /** Whether the view draws one of the photos in the middle of its cell. */
    private static boolean photoAt(PolygonPuzzlesView view, int cell) {
        if (view.getWidth() == 0 || view.getImageRect(cell) == null) return false;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        Rect r = view.getImageRect(cell);
        int pixel = shown.getPixel(r.centerX(), r.centerY());
        for (int photo : PHOTOS) {
            if (Math.abs(Color.red(pixel) - (photo >> 16 & 0xff)) + Math.abs(Color.green(pixel) - (photo >> 8 & 0xff)) + Math.abs(Color.blue(pixel) - (photo & 0xff)) < 30) return true;
        }
        return false;
    }

    /** A download-list cell of the campaign package (no job lists it yet) bound to a chosen entry shows its check mark. */
    @Test
    public void aDownloadListCellBoundToAChosenEntryShowsItsCheckMark() throws Exception {
        IconItem cell = new IconItem(RuntimeEnvironment.getApplication());
        ListItemInfo entry = new ListItemInfo();
        entry.setEnabled(true);
        cell.setItemInfo(entry);
        assertEquals(View.VISIBLE, ((View) field(cell, "checkIcon")).getVisibility());
    }

    /**
     * In the campaign's frame editor on a screen 1200 px wide the content area shrinks (set here
     * directly: the editor sizes it to the screen, so no step of the app resizes it): the collage
     * is laid out again in the smaller frame, as wide.
     */
    @Test
    @Config(qualifiers = "w600dp-h800dp-xhdpi")
    public void theFrameEditorLaysItsCollageOutAgainWhenItsAreaShrinks() throws Exception {
        JionPage page = frameEditor();
        ViewGroup frame = (ViewGroup) field(page, "puzzlesFrame");
        View area = (View) page.getParent(), collage = (View) field(frame, "puzzleView");
        int height = frame.getHeight(), width = collage.getWidth();
        ViewGroup.LayoutParams shrunk = area.getLayoutParams();
        shrunk.height = area.getHeight() * 2 / 3;
        area.setLayoutParams(shrunk);
        assertTrue(PhoneHost.runUntil(() -> drawn() && frame.getHeight() < height, 5));
        settle(1);
        drawn();
        assertEquals(2, frame.getChildCount());
        assertEquals(width, collage.getWidth());
        assertTrue(collage.isShown());
    }

    /** In the campaign's frame editor on a screen 1200 px wide, whose collage scrolls, a photo tapped gets its menu just under its cell. */
    @Test
    @Config(qualifiers = "w600dp-h800dp-xhdpi")
    public void aTappedPhotosMenuOpensUnderItsCellOnAWideScreen() throws Exception {
        JionPage page = frameEditor();
        JionPuzzlesView collage = (JionPuzzlesView) field(field(page, "puzzlesFrame"), "puzzleView");
        touch(collage, MotionEvent.ACTION_DOWN, collage.getWidth() / 2f, collage.getHeight() / 4f);
        touch(collage, MotionEvent.ACTION_UP, collage.getWidth() / 2f, collage.getHeight() / 4f);
        settle(1);
        View menu = (View) field(page, "controlMenu");
        int[] cellAt = new int[2], pageAt = new int[2];
        collage.getLocationOnScreen(cellAt);
        page.getLocationOnScreen(pageAt);
        Rect cell = collage.getPolygonRect(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(cellAt[1] - pageAt[1] + cell.top + (int) (cell.height() * 0.98f), ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).topMargin);
    }

    /**
     * The campaign's frame editor closed while its collage, resized, waits to load again (the load
     * before it still holding the lock, held here): the loader ends and fills no layer or photo of
     * the released collage.
     */
    @Test
    public void theFrameEditorClosedWhileItsCollageWaitsToLoadLeavesItEmpty() throws Exception {
        JionPage page = frameEditor();
        BusinessPuzzlesPage editor = (BusinessPuzzlesPage) activity.getCurrentPage();
        JionPuzzlesView collage = (JionPuzzlesView) field(field(page, "puzzlesFrame"), "puzzleView");
        ((Thread) field(collage, "loadThread")).join(30000);
        ((Thread) field(collage, "asyncLoadThread")).join(30000);
        Thread loader;
        synchronized (field(collage, "loadLock")) {
            collage.layout(collage.getLeft(), collage.getTop(), collage.getRight(), collage.getBottom() - 40);
            loader = (Thread) field(collage, "loadThread");
            editor.onClose();
        }
        loader.join(30000);
        Thread photos = (Thread) field(collage, "asyncLoadThread");
        if (photos != null) photos.join(30000);
        assertNull(field(collage, "foregroundBitmap"));
        for (Object info : (Object[]) field(collage, "imageInfos")) assertNull(field(info, "bitmap"));
    }

    /** The campaign 1001's frame template (the carousel's second) on three photos, in its editor once its first-use tips are closed. */
    private JionPage frameEditor() throws Exception {
        fromHomeAd(PHOTOS, PHOTOS, false);
        openTemplate(1);
        choosePhotos(3);
        BusinessPuzzlesPage editor = (BusinessPuzzlesPage) activity.getCurrentPage();
        settle(3);
        while (activity.getCurrentPage() != editor) activity.onBackPressed();
        return (JionPage) field(editor, "currentPage");
    }

    /** The landing page on top, once its picture shows, tapped: the carousel of its campaign's templates; the campaign's key. */
    private String enter() throws Exception {
        RecomPage landing = (RecomPage) activity.getCurrentPage();
        // the landing's picture fades in when it is drawn
        assertTrue(PhoneHost.runUntil(() -> drawn() && landing.getChildAt(1).getVisibility() == View.VISIBLE, 30));
        // titled with the campaign's name
        assertEquals("春日拼图季", ((TextView) field(landing, "titleView")).getText().toString());
        landing.getChildAt(1).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof BusinessPage, 10));
        return (String) field(landing, "bundleKey");
    }

    private static void touch(View view, int action, float... xy) throws InterruptedException {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        PhoneHost.runUntil(() -> false, 0);
    }

    @SuppressWarnings("unchecked")
    private static int ad(MainPageV2 home, String link) {
        List<HomeRes> list;
        try {
            list = (List<HomeRes>) field(home, "homeResList");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).isAd() && link.equals(list.get(i).getOpenUrl())) return i;
        }
        return -1;
    }

    /** Swipes the carousel to its page and taps it. */
    private void openTemplate(int index) throws Exception {
        BusinessPage carousel = (BusinessPage) activity.getCurrentPage();
        View gallery = ((ViewGroup) carousel.getChildAt(0)).getChildAt(0);
        assertTrue(PhoneHost.runUntil(() -> gallery.getWidth() > 0 && drawn(), 10));
        Thread.sleep(1100); // the carousel ignores taps in its first second (wall clock)
        float x = gallery.getWidth() / 2f, y = gallery.getHeight() / 2f;
        for (int i = 0; i < index; i++) {
            long t = SystemClock.uptimeMillis();
            gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 4; step++) {
                gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - step * 15, y, 0));
            }
            gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 60, y, 0));
            PhoneHost.runUntil(() -> drawn() && false, 3);
        }
        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void choosePhotos(int count) throws Exception {
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof PhotoPickerPage, 10));
        settle(2);
        List<View> thumbs = new ArrayList<>();
        for (View v : find((View) activity.getCurrentPage(), View.class)) {
            if (v.getClass().getName().endsWith("ImagePage$ThumbItem") && v.getVisibility() == View.VISIBLE) thumbs.add(v);
        }
        for (int i = 0; i < count; i++) thumbs.get(i).performClick();
        settle(1);
        ImageList list = find((View) activity.getCurrentPage(), ImageList.class).get(0);
        ((View) field(list, "nextLayout")).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof BusinessPuzzlesPage, 20));
    }

    /** The editor of the given kind saves; each cell of the collage shows one of the photos. */
    private void saveInEditor(Class<?> kind, float[][] cells) throws Exception {
        BusinessPuzzlesPage editor = (BusinessPuzzlesPage) activity.getCurrentPage();
        settle(3);
        while (activity.getCurrentPage() != editor) {
            activity.onBackPressed(); // the first-use tips page
        }
        assertTrue(kind.isInstance(field(editor, "currentPage")));
        ((View) field(editor, "confirmButton")).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof BusinessSavePage, 30));
        Bitmap saved = BitmapFactory.decodeFile((String) field(activity.getCurrentPage(), "imgPath"));
        List<Integer> shown = new ArrayList<>();
        for (float[] c : cells) {
            int pixel = saved.getPixel((int) (c[0] * saved.getWidth()), (int) (c[1] * saved.getHeight()));
            int photo = -1;
            for (int i = 0; i < PHOTOS.length; i++) {
                if (Math.abs((pixel >> 16 & 0xff) - (PHOTOS[i] >> 16 & 0xff)) < 12 && Math.abs((pixel >> 8 & 0xff) - (PHOTOS[i] >> 8 & 0xff)) < 12
                        && Math.abs((pixel & 0xff) - (PHOTOS[i] & 0xff)) < 12) photo = i;
            }
            assertNotEquals(Integer.toHexString(pixel), -1, photo);
            assertTrue(!shown.contains(photo));
            shown.add(photo);
        }
    }

    /** Draws the screen, as the phone does each frame (an animation starts when it is drawn). */
    private boolean drawn() {
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static void settle(int seconds) throws InterruptedException {
        PhoneHost.runUntil(() -> false, seconds);
    }

    private static int count(String key) {
        try {
            return PhoneHost.server.load("counts.json").optInt(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }
}
