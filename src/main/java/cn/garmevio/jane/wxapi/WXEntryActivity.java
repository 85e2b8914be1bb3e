/*
 * Activity that receives WeChat SDK callbacks for sharing. onCreate registers the app and handles
 * the launch intent; if its extras parse as an auth response with a matching state and errCode 0,
 * it stores the code in ShareManager2.lastShareUrl. onReq forwards GETMESSAGE requests to
 * MainActivity, and onResp reports to ShareManager2.shareCallback. Every branch of onReq and
 * onResp finishes the activity.
 */
package cn.garmevio.jane.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.config.ShareConfig;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.myShare.ShareManager2;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler

{
    private IWXAPI api;
    private String logTag = "weixin121";
    private  Context context;

    @Override

    protected void onCreate(Bundle savedInstanceState)

    {

        super.onCreate(savedInstanceState);
        context  =this;
        PLog.verbose(logTag," onCreate ");
        api = WXAPIFactory.createWXAPI(this, ShareConfig.weixinAppId);

        api.registerApp(ShareConfig.weixinAppId);

        // Dispatches the intent to this activity's onReq or onResp.
        api.handleIntent(getIntent(), this);
        // Reads the auth response straight from the extras rather than through onResp; the
        // requestState check ignores responses for other requests.
        SendAuth.Resp resp = new SendAuth.Resp(getIntent().getExtras());
        if (resp != null && resp.state != null && resp.state.equals(WeiXinBlog.requestState) && resp.errCode == 0) {
            ShareManager2.lastShareUrl = resp.code;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PLog.verbose(logTag," onNewIntent ");
        // setIntent is not called, so getIntent in onReq still returns the launch intent.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch(req.getType()) {
            //微信点击分享过来的调用
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                PLog.verbose(logTag," ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: ");
                Intent it = new Intent(this,MainActivity.class);
                if(this.getIntent()!=null){
                    Bundle bundle = new Bundle();
                    // The caller's extras travel nested under "bundle", with startBy set to "wx".
                    // MainActivity starts only when getIntent is non-null, but the activity
                    // finishes in every case.
                    bundle.putBundle("bundle",this.getIntent().getExtras());
                    bundle.putString("startBy","wx");
                    it.putExtras(bundle);
                    startActivity(it);
                }
                finish();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                PLog.verbose(logTag," ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: ");
                Toast.makeText(this, "\u5206\u4eab\u5230\u5fae\u4fe1\u6210\u529f", Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                PLog.verbose(logTag," default: ");
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {

        switch(resp.errCode) {

            case BaseResp.ErrCode.ERR_OK:
                if(ShareManager2.shareCallback!=null){
                    ShareManager2.shareCallback.onSuccess();
                }
                break;

            // Cancel, denial and every unlisted code all reach onFailure; only ERR_OK calls
            // onSuccess.
            case BaseResp.ErrCode.ERR_USER_CANCEL:				// 用户点击取消并返回
            case BaseResp.ErrCode.ERR_AUTH_DENIED:				// 用户拒绝授权
                if(ShareManager2.shareCallback!=null){
                    ShareManager2.shareCallback.onFailure();
                }
                break;

            default:
                if(ShareManager2.shareCallback!=null){
                    ShareManager2.shareCallback.onFailure();
                }
                break;
        }

        finish();
    }

}
