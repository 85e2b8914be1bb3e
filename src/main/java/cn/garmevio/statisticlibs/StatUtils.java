/*
 * Builds statistics log records as JSONObjects and posts them as JSON over HTTP. Each builder
 * fills shared identity fields from an IStat (uid, optional _tj_bid, tj_ver, client_ver,
 * client_id) and then adds fields for its own log type. On any failure a builder prints the stack
 * trace and returns the object filled so far, or null. uploadLogs and uploadLogsAlt gather builder
 * results into one JSON array and send it through postJson. uploadLocation instead wraps a GPS log
 * in a signed request whose query string carries the caller's UploadToken.
 */
package cn.garmevio.statisticlibs;

import android.content.Context;
import android.os.Build;

import cn.garmevio.loginlibs.info.UploadToken;
import cn.garmevio.tianutils.CommonUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatUtils
{
	//on_save
	public static Object onSaveLog(Context context, double lat, double lng, String productId, String materialId, String eventId, String time, IStat stat)
	{
		// log stays null only if creating the JSONObject itself fails; a later failure, such as a
		// null stat, returns the object filled up to that point.
		JSONObject log = null;
		try
		{
			log = new JSONObject();
			log.put("log_type", "on_save");
			log.put("uid", stat.getUid());
			String bid = stat.getBid(context);
			// The key is left out when getBid returns null or an empty string, so no empty _tj_bid
			// is sent.
			if(bid != null && bid.length() > 0)
				log.put("_tj_bid", bid);
			log.put("tj_ver", stat.getTjVer());
			log.put("client_ver", stat.getClientVer());
			log.put("client_id", stat.getClientId());
			log.put("os", "android");
			log.put("os_ver", Build.VERSION.RELEASE);
			// Coordinates are joined with a dash, e.g. lat 31.2 and lng 121.5 give "31.2-121.5".
			log.put("_tj_gps", lat + "-" + lng);
			// Null ids are omitted rather than written as empty values.
			if(productId != null)log.put("product_id", productId);
			if(materialId != null)log.put("material_id", materialId);
			if(eventId != null)log.put("event_id", eventId);
			log.put("time", time);
		}
		catch (Throwable e){e.printStackTrace();}
		return log;
	}

	//on_click
	public static Object onClickLog(Context context, String materialId, String eventId, String curPageId, String time, IStat stat)
	{
		// Same identity fields as onSaveLog but without os, os_ver or GPS; cur_page_id is added
		// when given.
		JSONObject log = null;
		try
		{
			log = new JSONObject();
			log.put("log_type", "on_click");
			log.put("uid", stat.getUid());
			String bid = stat.getBid(context);
			if(bid != null && bid.length() > 0)
				log.put("_tj_bid", bid);
			log.put("tj_ver", stat.getTjVer());
			log.put("client_ver", stat.getClientVer());
			log.put("client_id", stat.getClientId());
			if(materialId != null)log.put("material_id", materialId);
			if(eventId != null)log.put("event_id", eventId);
			if(curPageId != null)log.put("cur_page_id", curPageId);
			log.put("time", time);
		}
		catch (Throwable e){e.printStackTrace();}
		return log;
	}

	public static boolean uploadLogs(IStat stat, Object... args)
	{
		boolean ret = false;
		// Null or empty args return false without any network call.
		if(args != null && args.length > 0)
		{
			try
			{
				JSONArray arr = new JSONArray();
				for(Object obj : args)
				{
					// Entries that are not JSONObjects, including nulls from a failed builder, are
					// skipped; if none remain, an empty array is still posted.
					if(obj instanceof JSONObject)arr.put(obj);
				}
				String json = arr.toString();
				// Any exception from postJson, such as a malformed URL or a failure reading the
				// response, is printed and reported as false.
				ret = postJson(stat.getUploadUrl(), json.getBytes());
			}
			catch (Throwable e){e.printStackTrace();}
		}
		return ret;
	}

	//off_click
	public static Object offClickLog(Context context, String time, IStat stat)
	{
		// Only the identity fields are written, and the time argument goes under the "event" key.
		JSONObject log = null;
		try
		{
			log = new JSONObject();
			log.put("log_type", "off_click");
			log.put("uid", stat.getUid());
			String bid = stat.getBid(context);
			if(bid != null && bid.length() > 0)
				log.put("_tj_bid", bid);
			log.put("tj_ver", stat.getTjVer());
			log.put("client_ver", stat.getClientVer());
			log.put("client_id", stat.getClientId());
			log.put("event", time);
		}
		catch (Throwable e){e.printStackTrace();}
		return log;
	}

	//off_page
	public static Object offPageLog(Context context, String time, IStat stat)
	{
		// Same fields as offClickLog; only log_type differs.
		JSONObject log = null;
		try
		{
			log = new JSONObject();
			log.put("log_type", "off_page");
			log.put("uid", stat.getUid());
			String bid = stat.getBid(context);
			if(bid != null && bid.length() > 0)
				log.put("_tj_bid", bid);
			log.put("tj_ver", stat.getTjVer());
			log.put("client_ver", stat.getClientVer());
			log.put("client_id", stat.getClientId());
			log.put("event", time);
		}
		catch (Throwable e){e.printStackTrace();}
		return log;
	}
	public static boolean uploadLogsAlt(IStat stat, Object... args)
	{
		boolean ret = false;
		if(args != null && args.length > 0)
		{
			try
			{
				// Identical to uploadLogs except that the target comes from getAltUploadUrl.
				JSONArray arr = new JSONArray();
				for(Object obj : args)
				{
					if(obj instanceof JSONObject)arr.put(obj);
				}
				String json = arr.toString();
				ret = postJson(stat.getAltUploadUrl(), json.getBytes());
			}
			catch (Throwable e){e.printStackTrace();}
		}
		return ret;
	}

	//GPS
	public static Object onGpsLog(Context context, double lat, double lng, IStat stat)
	{
		// Identity fields plus os, os_ver and _tj_gps; uploadLocation embeds this object as the
		// "custom" parameter.
		JSONObject log = null;
		try
		{
			log = new JSONObject();
			log.put("log_type", "on_gps");
			log.put("uid", stat.getUid());
			String bid = stat.getBid(context);
			if(bid != null && bid.length() > 0)
				log.put("_tj_bid", bid);
			log.put("tj_ver", stat.getTjVer());
			log.put("client_ver", stat.getClientVer());
			log.put("client_id", stat.getClientId());
			log.put("os", "android");
			log.put("os_ver", Build.VERSION.RELEASE);
			log.put("_tj_gps", lat + "-" + lng);
		}
		catch (Throwable e){e.printStackTrace();}
		return log;
	}

	//uploadLocation
	public static boolean uploadLocation(Context context, String uid, UploadToken token, double lat, double lng, String time, IStat stat)
	{
		boolean ret = false;
		try
		{
			// With a null token nothing is sent and the result is false.
			if(token != null)
			{
				JSONObject params = new JSONObject();
				// A non-empty uid marks the request as "client"; otherwise, e.g. for uid "",
				// user_id comes from stat.getUid() and app_type is "machine".
				if(uid != null && uid.length() > 0)
				{
					params.put("user_id", uid);
					params.put("app_type", "client");
				}
				else
				{
					params.put("user_id", stat.getUid());
					params.put("app_type", "machine");
				}
				params.put("loc_lat", lat);
				params.put("loc_lon", lng);
				Object log = onGpsLog(context, lat, lng, stat);
				params.put("custom", log);

				// The signature covers the path, the exact params JSON text and time, so params
				// must not change after this line, because the same object is serialized again
				// into the body below.
				String sign = sha1Sign("near/location/record", params.toString(), time);

				JSONObject obj = new JSONObject();
				obj.put("time", time);
				obj.put("sign", sign);
				obj.put("params", params);
				String json = obj.toString();

				// Token fields are appended as-is after the location URL in the order identify,
				// expire, access_key, access_token.
				StringBuffer sb = new StringBuffer(256);
				sb.append(stat.getLocationUrl(context));
				sb.append("?identify=");
				sb.append(token.identify);
				sb.append("&expire=");
				sb.append(token.expire);
				sb.append("&access_key=");
				sb.append(token.accessKey);
				sb.append("&access_token=");
				sb.append(token.accessToken);
				ret = postJson(sb.toString(), json.getBytes());
			}
		}
		catch (Throwable e){e.printStackTrace();}
		return ret;
	}

	//上传数据
	public static boolean postJson(String strUrl, byte[] bytes) throws Throwable
	{
		// Opens a POST connection with JSON headers and a 15 second connect timeout.
		URL url = new URL(strUrl);
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		connection.setRequestProperty("Content-type", "application/json; charset = UTF-8");
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(15 * 1000);
		connection.setDoOutput(true);

		try
		{
			// A failure while writing the body is printed and not rethrown, so the method still
			// goes on to read the response code.
			OutputStream os = connection.getOutputStream();
			try
			{
				os.write(bytes);
				os.flush();
			}
			finally
			{
				os.close();
			}
		}
		catch (Throwable e) {e.printStackTrace();}

		try
		{
			// Only status 200 counts as success, so 201 or 204 return false; the connection is
			// disconnected whether reading the code succeeds or throws, and any exception here
			// reaches the caller.
			int code = connection.getResponseCode();
			return (code == 200);
		}
		finally
		{
			connection.disconnect();
		}
	}
	public static String sha1Sign(String url, String args, String time)
	{
		// Order matters: path "a", args "{}" and time "1" are hashed as "a{}1" followed by the
		// fixed suffix, using CommonUtils.digest with SHA-1.
		return CommonUtils.digest("SHA-1", url + args + time + "SIGN_SALT_PLACEHOLDER");
	}

	//on_live/on_dead
	public static Object onLiveLog(Context context, boolean live, int w, int h, Double lat, Double lng, int num, int interval, String curTime, String time, IStat stat)
	{
		// live picks on_live or on_dead, and isEnvMode picks sub_type "env" or "use".
		JSONObject log = null;
		try
		{
			log = new JSONObject();
			if(live)log.put("log_type", "on_live");
			else log.put("log_type", "on_dead");
			log.put("uid", stat.getUid());
			String bid = stat.getBid(context);
			if(bid != null && bid.length() > 0)
				log.put("_tj_bid", bid);
			log.put("tj_ver", stat.getTjVer());
			if(stat.isEnvMode(context))
			{
				log.put("sub_type", "env");
			}
			else
			{
				log.put("sub_type", "use");
			}
			log.put("client_ver", stat.getClientVer());
			log.put("client_id", stat.getClientId());
			log.put("os", "android");
			log.put("os_ver", Build.VERSION.RELEASE);
			// Screen size as width*height, e.g. 1080 and 1920 give "1080*1920".
			log.put("screen", w + "*" + h);
			log.put("run_num", num);
			log.put("run_interval", interval);
			log.put("phone_type", stat.getPhoneType(context));
			log.put("memory", stat.getMemory(context));
			// The coordinates are boxed Doubles so that either one being null leaves _tj_gps out.
			if(lat != null && lng != null)
				log.put("_tj_gps", lat + "-" + lng);
			// The curTime argument is stored under cur_page_id.
			if(curTime != null)
				log.put("cur_page_id", curTime);
			log.put("time", time);
		}
		catch (Throwable e){e.printStackTrace();}
		return log;
	}
}
