/*
 * Receives intents from the WeChat SDK. onCreate and onNewIntent pass each intent to
 * IWXAPI.handleIntent, which calls back onReq for requests and onResp for responses, and both
 * handlers finish the activity. onCreate also reads the launch extras as an authorization
 * response; when its state matches WeiXinBlog.requestState and errCode is 0, it stores the
 * returned code in ShareManager2.lastShareUrl. Share results reach the rest of the app through the
 * static ShareManager2.shareCallback.
 */
package com.elnenor.jane.wxapi;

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

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**********************************
 * 微信Activity
 **********************************/
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Created in onCreate, which Android runs before onNewIntent can reach this field.
	 */
	private IWXAPI api;
	private Context context;
	private String tag = "weixin121";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		PLog.verbose(tag, " onCreate ");

		api = WXAPIFactory.createWXAPI(this, ShareConfig.weixinAppId);
		api.registerApp(ShareConfig.weixinAppId);
		api.handleIntent(getIntent(), this);

		// This check runs after handleIntent, whatever that dispatched. A response whose state
		// differs from requestState is ignored, and so is any non-zero errCode.
		SendAuth.Resp resp = new SendAuth.Resp(getIntent().getExtras());
		if (resp != null && resp.state != null && resp.state.equals(WeiXinBlog.requestState))//判断state是否正确
		{
			if (resp.errCode == 0)//错误码为0表示用户同意授权
			{
				ShareManager2.lastShareUrl = resp.code;//授权成功，保存code
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		PLog.verbose(tag, " onNewIntent ");

		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq)
	{

		switch (baseReq.getType())
		{
			case 3:// COMMAND_GETMESSAGE_FROM_WX
				PLog.verbose(tag, " ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: ");
				Intent intent = new Intent(this, MainActivity.class);
				// When getIntent returns null, no MainActivity is started, but the activity still
				// finishes.
				if (getIntent() != null)
				{
					Bundle bundle = new Bundle();
					// The original extras travel nested under the key "bundle", alongside startBy
					// set to "wx".
					bundle.putBundle("bundle", getIntent().getExtras());
					bundle.putString("startBy", "wx");
					intent.putExtras(bundle);

					startActivity(intent);
				}
				finish();
				break;
			case 4:// COMMAND_SHOWMESSAGE_FROM_WX
				PLog.verbose(tag, " ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: ");
				Toast.makeText(this, "分享到微信成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				PLog.verbose(tag, " default: ");
				finish();
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Only ERR_OK counts as success; user cancel, denied authorization and every other code
		// report failure. No callback is made when shareCallback is null, but the activity
		// finishes in all cases.
		switch (resp.errCode)
		{
			case BaseResp.ErrCode.ERR_OK:

				if (ShareManager2.shareCallback != null)
				{
					ShareManager2.shareCallback.onShareSuccess();
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
			case BaseResp.ErrCode.ERR_AUTH_DENIED:// 发送取消
			default:
				if (ShareManager2.shareCallback != null)
				{
					ShareManager2.shareCallback.onShareFail();
				}
				break;
		}

		finish();
	}
}
