package cn.garmevio.myShare;

import static cn.garmevio.jane.AccountSteps.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;

/** The login page's WeChat and Weibo buttons, against the replacement server and its provider APIs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WeixinLoginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theLoginPagesWeixinAndWeiboButtonsLogIn() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        AccountSteps.signInWithWeixin(activity);
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals(WeiXinBlog.requestState, req.state);
        assertNull("WeChat's code is taken once", ShareManager2.lastShareUrl);
        assertTrue(loggedIn());
        assertEquals(Configure.PocoType.WEIXIN.getValue(), Configure.getPocoBuildType());
        String weixinUser = Configure.getPocoUid2();

        // The WeChat user logs out; the login page's Weibo button and 打开.
        AccountSteps.tap(AccountSteps.loginPage(activity), "sinaButton");
        AccountSteps.tapDialog("打开");
        assertTrue(PhoneHost.runUntil(() -> loggedIn() && activity.getTopPage() == activity.getCurrentPage(), 30));
        assertEquals(Configure.PocoType.SINA.getValue(), Configure.getPocoBuildType());
        assertNotEquals(weixinUser, Configure.getPocoUid2());
    }
}
