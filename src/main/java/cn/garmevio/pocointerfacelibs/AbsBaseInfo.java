/*
 * Parses a JSON envelope in three steps: code and message from the top level, ret_code and ret_msg
 * from the data member, then the data itself in the subclass's parseData. Any exception is printed
 * and makes parse return false, and fields already set before the failure keep their values.
 */
package cn.garmevio.pocointerfacelibs;

import org.json.JSONObject;

public abstract class AbsBaseInfo
{
	public int code;
	public String message;
	public int retCode;
	public String retMsg;

	public boolean parse(String result)
	{
		boolean rst = false;

		try
		{
			Object json = parseEnvelope(result);

			parseRetCode(json);

			rst = parseData(json);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return rst;
	}

	protected Object parseEnvelope(String result) throws Throwable
	{
		JSONObject jsonObject = new JSONObject(result);

		this.code = jsonObject.getInt("code");

		this.message = jsonObject.getString("message");

		return jsonObject.get("data");
	}

	protected void parseRetCode(Object object) throws Throwable
	{
		JSONObject json = (JSONObject)object;

		this.retCode = json.getInt("ret_code");

		this.retMsg = json.getString("ret_msg");
	}

	protected abstract boolean parseData(Object object) throws Throwable;
}
