/*
 * A second WeChat callback activity that reports results to the WXShareInterface held by
 * WXShareCommonManager and records them in the static fields responded and code. Unlike
 * WXEntryActivity, it does not register the app, and onNewIntent calls setIntent, so onResp reads
 * the newest intent. onReq only finishes, showing a toast first for SHOWMESSAGE.
 */
package cn.garmevio.jane.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.config.ShareConfig;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity2 extends Activity implements IWXAPIEventHandler

{
    private IWXAPI api;
    private String logTag = "weixin12";
    private  Context context;
    /**
     * Set true by every onResp and never cleared in this class.
     */
    public static boolean responded = false;
    /**
     * Starts empty and is overwritten only by a response treated as a login.
     */
    public static String code = "";
    @Override

    protected void onCreate(Bundle savedInstanceState)

    {

        super.onCreate(savedInstanceState);
        context  =this;
        Log.d(logTag, "onCreate ");
        PLog.verbose("weixintest", "   onCreate ---  ");
        api = WXAPIFactory.createWXAPI(this, ShareConfig.weixinAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(logTag, "onNewIntent ");
        PLog.verbose("weixintest", "   onNewIntent ---  ");
        // Makes getIntent in onResp return this intent, so the login state is read from its
        // extras.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     *
     * @param req
     *            请求内容
     */
    @Override
    public void onReq(BaseReq req) {
        Log.d(logTag, " onReq req--->");
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                finish();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Toast.makeText(context, "\u6210\u529f\u5206\u4eab\u5230\u5fae\u4fe1", Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 微信信息返回时会调用这个的方法
     *
     * @param resp
     *            从微信返回的信息
     */
    @Override
    public void onResp(final BaseResp resp) {
        // A response counts as a login when errCode is ERR_OK and the current intent's state equals
        // WeiXinBlog.requestState. Otherwise errCode maps to onSuccess,
        // onCancel, onFailed, or a toast plus onError. result is used only for logging.
        String result;
        Log.d(logTag, "onResp --> resp = " + resp.errCode);
        PLog.verbose("weixintest", "   onResp(final BaseResp resp) ---  " + resp.errCode);
        responded = true;
        WXShareInterface wxsi = WXShareCommonManager.getInstance().getShareListener();
        // The login state comes from the current intent's extras, not from resp.
        SendAuth.Resp resp1 = new SendAuth.Resp(getIntent().getExtras());
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp1 != null && resp1.state != null && resp1.state.equals(WeiXinBlog.requestState)) {
            // Stored before onLoginSuccess so the listener can read it from WXEntryActivity2.code.
            code = resp1.code;
            Log.d(logTag, "onCreate resp !=null && resp.state !=null  && resp.state.equals(WeiXinBlog.WX_LOGIN)");
            if(wxsi!=null){
                wxsi.onLoginSuccess();
            }
            finish();
        }else {
            Log.d(logTag, "onCreate   null");
            switch (resp.errCode) {
                // Reached only when the state did not match, so an ERR_OK here counts as a share
                // success.
                case BaseResp.ErrCode.ERR_OK:
                    result = "succeed";
                    //分享成功
                    if(wxsi!=null){
                        wxsi.onSuccess();
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:		//发送取消
                    result = "cancel";
                    // Each callback is null-checked because no listener may be registered.
                    if(wxsi!=null){
                        wxsi.onCancel();
                    }
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:		// 发送被拒绝
                    result = "failed";
                    if(wxsi!=null){
                        wxsi.onFailed();
                    }

                    break;

                default:
                    result = "failed";
                    // Only unlisted codes show a toast, and it comes before onError.
                    Toast.makeText(context, "\u5206\u4eab\u5fae\u4fe1\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    if(wxsi!=null){
                        wxsi.onError();
                    }
                    break;
            }
            Log.d(logTag, "onResp --> code = " + result);

            finish();
        }
    }

}
