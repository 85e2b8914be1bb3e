package cn.garmevio.apiManage.credit.entity;

/**
 * One awarded action of a credit reply: the points, the status (0 = awarded) and the message,
 * written as "title+text".
 */
public class CreditBodyInfo
{
	public int mValue;
	public int mStatus;
	public String mMessage;

	@Override
	public String toString()
	{
		return "CreditBodyInfo{mValue=" + mValue + ", mStatus=" + mStatus + ", mMessage='" + mMessage + "'}";
	}
}
