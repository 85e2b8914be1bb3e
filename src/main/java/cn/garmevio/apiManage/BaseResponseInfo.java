package cn.garmevio.apiManage;

import org.json.JSONObject;

/**
 * The common reply envelope {"code":200,"data":{"ret_code","ret_msg","ret_notice","ret_data"}}.
 * mCode is ret_code when the outer code is 200, else the outer code.
 */
public class BaseResponseInfo
{
	/** The access token has expired and must be refreshed. */
	public static final int CODE_TOKEN_EXPIRED = 205;
	/** The account's tokens are no longer valid: the user must log in again. */
	public static final int CODE_TOKEN_INVALID = 216;
	public static final int CODE_ACCESS_TOKEN_EXPIRED = CODE_TOKEN_EXPIRED;
	public static final int CODE_ACCESS_TOKEN_INVALID = CODE_TOKEN_INVALID;

	public int mCode = -1;
	public String mMsg;
	public String mNotice;

	/**
	 * Fills the status fields from the reply and returns its ret_data as an object, or null when
	 * there is none or the call failed. Throws when the text is not an envelope.
	 */
	protected JSONObject parseEnvelope(String json) throws Exception
	{
		JSONObject obj = new JSONObject(json);
		mCode = obj.getInt("code");
		mMsg = obj.optString("message", null);
		if(mCode != 200)
		{
			return null;
		}
		JSONObject data = obj.getJSONObject("data");
		mCode = data.getInt("ret_code");
		mMsg = data.optString("ret_msg", mMsg);
		mNotice = data.optString("ret_notice", null);
		return mCode == 0 ? data.optJSONObject("ret_data") : null;
	}

	/**
	 * Fills info's status fields from the reply; null when the reply is empty or not an envelope.
	 */
	protected static <T extends BaseResponseInfo> T parseInto(T info, String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		try
		{
			info.parseEnvelope(json);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return info;
	}

	public static BaseResponseInfo parse(String json)
	{
		return parseInto(new BaseResponseInfo(), json);
	}

	public static BaseResponseInfo parseResponse(String json)
	{
		return parse(json);
	}

	public static BaseResponseInfo parseInfo(String json)
	{
		return parse(json);
	}
}
