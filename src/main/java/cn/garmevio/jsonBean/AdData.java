/*
 * Plain data holder for one ad entry. It has four public string fields and a flag, each read back
 * unchanged through a getter, and toString prints them all in one line.
 */
package cn.garmevio.jsonBean;

public class AdData
{
	public String adBanner;
	public String url;
	public String pic;
	public String adShow;
	public boolean hidePreItem;
	public String getUrl()
	{
		return url;
	}

	public String getPic()
	{
		return pic;
	}

	public String getAdBanner()
	{
		return adBanner;
	}

	public String getAdShow()
	{
		return adShow;
	}

	public boolean isHidePreItem()
	{
		return hidePreItem;
	}

	@Override
	public String toString()
	{
		return "AdData{" +
				"adBanner='" + adBanner + '\'' +
				", url='" + url + '\'' +
				", pic='" + pic + '\'' +
				", adShow='" + adShow + '\'' +
				", hidePreItem=" + hidePreItem +
				'}';
	}
}
