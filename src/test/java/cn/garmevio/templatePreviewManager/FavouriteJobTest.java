package cn.garmevio.templatePreviewManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.api.BaseRespInfo;
import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.req.relation.RelationReq;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FavouriteJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static boolean favourite() {
        for (TemplatePreview p : TemplatePreviewUtils.loadFavouriteFonts()) {
            if ("100001".equals(p.getFile_tracking_id())) return true;
        }
        return false;
    }

    @Test
    public void anAddedFavouriteComesBackFromTheServerAndASecondAddIsRefused() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneHost.runUntil(() -> TemplatePreviewUtils.findPreviewByTrackingId(false, "100001") != null, 60);
        AccountSteps.signUp(activity, AccountSteps.newPhone(), "first-pw1", "Lin");

        // The template list's favourite button.
        AtomicInteger added = new AtomicInteger();
        FavouriteManager.addFavourite(activity, TemplatePreviewUtils.findPreviewByTrackingId(false, "100001"), added::incrementAndGet);
        assertTrue(PhoneHost.runUntil(() -> added.get() == 1, 20));

        // Forgotten on the phone, it comes back with the server's list.
        TemplatePreview preview = TemplatePreviewUtils.findPreviewByTrackingId(false, "100001");
        preview.setIsFavourite(false);
        TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
        FavouriteManager.syncFavourites(activity);
        assertTrue(PhoneHost.runUntil(FavouriteJobTest::favourite, 20));

        // The same template again is refused.
        AtomicInteger refused = new AtomicInteger();
        RelationReq.addRelation(Configure.getPocoUid2(), Configure.getPocoAccessToken(), RelationReq.RelationType.MY_FAVORITE, "100001",
                new ReqListener<BaseRespInfo>() {
                    @Override
                    public void onSuccess(BaseRespInfo info) {
                        refused.set(-1);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        refused.set(code);
                    }
                });
        PhoneHost.runUntil(() -> refused.get() != 0, 20);
        assertEquals(10008, refused.get());
    }
}
