package cn.garmevio.apiManage.credit.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply of Credit/CreditIncome: ret_data.credit_total, and in ret_data.credit_detail one entry
 * {credit_value, credit_message, status} per requested action id.
 */
public class CreditIncomeInfo extends BaseResponseInfo
{
	public int mTotalCredit;
	public ArrayList<CreditBodyInfo> mBodyList = new ArrayList<>();

	/**
	 * actionIds is the id, or comma-separated ids, that was sent. Returns null when the reply is
	 * empty or not an envelope.
	 */
	public static CreditIncomeInfo parseIncomeInfo(String json, String actionIds)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		CreditIncomeInfo info = new CreditIncomeInfo();
		try
		{
			JSONObject data = info.parseEnvelope(json);
			if(data != null)
			{
				info.mTotalCredit = data.optInt("credit_total");
				JSONObject detail = data.optJSONObject("credit_detail");
				if(detail != null && actionIds != null)
				{
					for(String id : actionIds.replace(" ", "").split(","))
					{
						JSONObject item = detail.optJSONObject(id);
						if(item != null)
						{
							CreditBodyInfo body = new CreditBodyInfo();
							body.mValue = item.optInt("credit_value");
							body.mStatus = item.optInt("status");
							body.mMessage = item.optString("credit_message", "");
							info.mBodyList.add(body);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return info;
	}

	@Override
	public String toString()
	{
		return "CreditIncomeInfo{mCode=" + mCode + ", mNotice='" + mNotice + "', mTotalCredit=" + mTotalCredit + ", mBodyList=" + mBodyList + "}";
	}
}
