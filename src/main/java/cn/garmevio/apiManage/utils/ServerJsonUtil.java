package cn.garmevio.apiManage.utils;

import android.util.Base64;

import cn.garmevio.protocol.PocoProtocol;
import cn.garmevio.tianutils.NetCore2;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends one API request: the signed request JSON goes as the field "req", URL-encoded in a form
 * POST, or Base64 in the query of a GET. Returns the reply text, or null when the server did
 * not answer 200.
 */
public class ServerJsonUtil
{
	public enum HttpMethod
	{
		GET,
		POST
	}

	public static String buildRequestUrl(HttpMethod method, String url, String version, String appKey, JSONObject param)
	{
		String req = PocoProtocol.buildRequestBody(version, appKey, false, null, param);
		if(method == HttpMethod.GET)
		{
			req = new String(Base64.encode(req.getBytes(), Base64.NO_WRAP));
		}
		return url + (url.contains("?") ? "&" : "?") + "req=" + encode(req);
	}

	public static String requestByGet(String url, String version, String appKey, JSONObject param)
	{
		return text(new NetCore2().httpGet(buildRequestUrl(HttpMethod.GET, url, version, appKey, param)));
	}

	public static String requestByPost(String url, String version, String appKey, JSONObject param)
	{
		HashMap<String, String> form = new HashMap<>();
		form.put("req", encode(PocoProtocol.buildRequestBody(version, appKey, false, null, param)));
		return text(new NetCore2().httpPost(url, form, null, false));
	}

	/** A write: sent by POST. */
	public static String submitJson(String url, String version, String appKey, JSONObject param)
	{
		return requestByPost(url, version, appKey, param);
	}

	public static String requestJson(String url, String version, String appKey, JSONObject param)
	{
		return requestByPost(url, version, appKey, param);
	}

	/** A read: sent by GET. */
	public static String fetchJson(String url, String version, String appKey, JSONObject param)
	{
		return requestByGet(url, version, appKey, param);
	}

	private static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch(Exception e)
		{
			return s;
		}
	}

	private static String text(NetCore2.NetMsg msg)
	{
		if(msg == null || msg.statusCode != 200 || msg.data == null)
		{
			return null;
		}
		try
		{
			return new String(msg.data, "UTF-8");
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
