package cn.garmevio.api;

import org.json.JSONObject;

/**
 * The outer envelope of a reply, {"code":..,"message":..,"data":{..}}: its code and its data as
 * text.
 */
public class RespInfoWrapper
{
	private int code;
	private String data;

	/** Returns null when the text is empty or not a JSON object with a code. */
	public static RespInfoWrapper parse(String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		try
		{
			JSONObject obj = new JSONObject(json);
			RespInfoWrapper wrapper = new RespInfoWrapper();
			wrapper.code = obj.getInt("code");
			Object d = obj.opt("data");
			wrapper.data = d == null || d == JSONObject.NULL ? null : d.toString();
			return wrapper;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public int getCode()
	{
		return code;
	}

	public String getData()
	{
		return data;
	}
}
