/*
 * Requests and checks SMS verification codes. fetchVerifyCode and checkVerifyCode build a JSON
 * body, post it through ServerJsonUtil and parse the reply into a VerifyCodeInfo on the calling
 * thread. They return null for an empty reply or a parse error. createVerifyCodeTask and
 * fetchVerifyCodeAsync run them on a new thread with URLs and keys from APIConfig and deliver the
 * result, possibly null, through the handler if one is given.
 */
package cn.garmevio.login2;

import android.os.Handler;
import android.util.Log;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.login2.entity.VerifyCodeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeHelper
{
	public static VerifyCodeInfo fetchVerifyCode(String url, String version, String appKey, String zoneNum, String phoneNum, String type)
	{
		VerifyCodeInfo info = null;
		JSONObject json = new JSONObject();
		try
		{
			// A null or empty zone falls back to "86".
			json.put("zone_num", zoneNum == null || zoneNum.length() <= 0 ? "86" : zoneNum);
			json.put("phone", phoneNum);
			json.put("type", type);
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
		String res = ServerJsonUtil.requestJson(url, version, appKey, json);
		if(res != null && res.length() > 0)
		{
			try
			{
				info = VerifyCodeInfo.parseJson(res);
			}
			catch(JSONException e)
			{
				Log.e("LoginBiz", "getVerifyCode: parse json error -> ", e);
			}
		}
		return info;
	}

	/**
	 * Returns null and starts nothing without a callback. Cancelling the returned task before it
	 * runs skips the request. Cancelling later cannot stop a request in progress, but keeps
	 * callback from being called.
	 */
	public static RequestTask createVerifyCodeTask(final String zoneNum, final String phone, final String type, final Handler handler, final RequestCallback<VerifyCodeInfo> callback)
	{
		RequestTask task = null;
		if(callback != null)
		{
			final APIConfig api = APIConfig.getInstance();
			task = new RequestTask()
			{
				@Override
				public void run()
				{
					if(!isCancelled())
					{
						final VerifyCodeInfo info = fetchVerifyCode(api.getSmsSendUrl(), api.getVersion(), api.getAppKey(), zoneNum, phone, type);
						if(handler != null)
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Checked again on the handler thread, because the task can be
									// cancelled while this runnable waits in the queue.
									if(!isCancelled())
									{
										callback.callback(info);
									}
								}
							});
						}
						else
						{
							if(!isCancelled())
							{
								callback.callback(info);
							}
						}
					}
				}
			};
			new Thread(task).start();
		}
		return task;
	}

	public static VerifyCodeInfo checkVerifyCode(String url, String version, String appKey, String zoneNum, String phoneNum, String verifyCode, String type)
	{
		VerifyCodeInfo info = null;
		JSONObject json = new JSONObject();
		try
		{
			json.put("zone_num", zoneNum == null || zoneNum.length() <= 0 ? "86" : zoneNum);
			json.put("phone", phoneNum);
			json.put("verify_code", verifyCode);
			json.put("type", type);
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
		String res = ServerJsonUtil.requestJson(url, version, appKey, json);
		if(res != null && res.length() > 0)
		{
			try
			{
				info = VerifyCodeInfo.parseJson(res);
			}
			catch(JSONException e)
			{
				Log.e("LoginBiz", "checkVerifyCode: parse json error -> ", e);
			}
		}
		return info;
	}

	/**
	 * Despite its name, this checks verifyCode against the SMS check URL. It returns no task, so
	 * it cannot be cancelled.
	 */
	public static void fetchVerifyCodeAsync(final String zoneNum, final String phone, final String verifyCode, final String type, final Handler handler,
			final RequestCallback<VerifyCodeInfo> callback)
	{
		if(callback != null)
		{
			final APIConfig api = APIConfig.getInstance();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final VerifyCodeInfo info = checkVerifyCode(api.getSmsCheckUrl(), api.getVersion(), api.getAppKey(), zoneNum, phone, verifyCode, type);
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
