/*
 * Builds third-party login requests as JSON, sends them to the auth URL via ServerJsonUtil, and
 * parses each reply into a TPLoginInfo. requestBind does this on the calling thread and is also
 * used by the two bind runnables. tpLogin does the same on a new thread and reads the URL, version
 * and app key from APIConfig.
 */
package cn.garmevio.login2;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.login2.entity.TPLoginInfo;

import org.json.JSONObject;

//第三方登录请求
public class TPLoginBiz
{
	/**
	 * Optional fields are sent only when set: refresh_token, signed_request and unionid when not
	 * null (empty strings are still sent), and expires_in only when above zero.
	 */
	public static TPLoginInfo requestBind(String url, String version, String appKey, String partner, String openId, String accessToken, String refreshToken, long expireTime, String unionId, String signedRequest)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("partner", partner);
			json.put("openid", openId);
			json.put("access_token", accessToken);
			if(refreshToken != null)
			{
				json.put("refresh_token", refreshToken);
			}
			if(expireTime > 0)
			{
				json.put("expires_in", expireTime);
			}
			if(signedRequest != null)
			{
				json.put("signed_request", signedRequest);
			}
			if(unionId != null)
			{
				json.put("unionid", unionId);
			}
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
		String res = ServerJsonUtil.requestJson(url, version, appKey, json);
		Log.d("TPLoginBiz", "bind: the result json -> " + res);
		return TPLoginInfo.parseJson(res);
	}

	/**
	 * Does nothing without a callback. The result goes through the handler when one is given,
	 * otherwise it is delivered on the worker thread. If expiresIn is not a valid long,
	 * expires_in is left out and the other fields are still sent.
	 */
	public static void tpLogin(final String openid, final String accessToken, final String refreshToken, final String expiresIn, final String partner, final Handler handler,
			final RequestCallback<TPLoginInfo> callback, final Pair<String, String>... extras)
	{
		if(callback != null)
		{
			final APIConfig api = APIConfig.getInstance();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					JSONObject json = new JSONObject();
					try
					{
						json.put("openid", openid);
						json.put("access_token", accessToken);
						// Unlike requestBind, this skips empty strings as well as null.
						if(!TextUtils.isEmpty(refreshToken))
						{
							json.put("refresh_token", refreshToken);
						}
						if(!TextUtils.isEmpty(expiresIn))
						{
							try
							{
								json.put("expires_in", Long.parseLong(expiresIn));
							}
							catch(NumberFormatException ex)
							{
								ex.printStackTrace();
							}
						}
						json.put("partner", partner);
						if(extras != null)
						{
							for(Pair<String, String> pair : extras)
							{
								// Only the keys "signed_request" and "unionid" are copied from
								// extras. A repeated key keeps the last value, and any other key
								// is ignored.
								if(pair.first.equals("signed_request"))
								{
									json.put("signed_request", pair.second);
								}
								if(pair.first.equals("unionid"))
								{
									json.put("unionid", pair.second);
								}
							}
						}
					}
					catch(Throwable ex)
					{
						ex.printStackTrace();
					}
					String res = ServerJsonUtil.requestJson(api.getTpAuthUrl(), api.getVersion(), api.getAppKey(), json);
					Log.d("TPLoginBiz", "bind: the result json -> " + res);
					final TPLoginInfo info = TPLoginInfo.parseJson(res);
					if(handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(info);
							}
						});
					}
					else
					{
						callback.callback(info);
					}
				}
			}).start();
		}
	}
}
