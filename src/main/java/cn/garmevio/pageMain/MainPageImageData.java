package cn.garmevio.pageMain;

import cn.garmevio.business.home.PageImageData;

/**
 * One picture of the old home gallery (MainPage, MainPageForOpenGL, MainPageResource): a built-in
 * picture, an ad, or a template cover fetched from the net. The picture is a resource id
 * (Integer) or a file path.
 */
public class MainPageImageData extends PageImageData
{
	private Object image;
	private String link;
	private boolean ad;
	private String adBanner;
	private String adShow;
	private boolean hidePreItem;

	private Object imageUrl;
	private String trackingId;
	private String localPath;
	private boolean networkData;
	private boolean downloaded;

	public MainPageImageData(Object image, String link, boolean isAd, String adBanner, String adShow)
	{
		this(image, link, isAd, adBanner, adShow, false);
	}

	/** hidePreItem: the ad takes the place of the picture before it. */
	public MainPageImageData(Object image, String link, boolean isAd, String adBanner, String adShow, boolean hidePreItem)
	{
		super(image, link, isAd, adBanner, adShow);
		this.image = image;
		this.link = link;
		this.ad = isAd;
		this.adBanner = adBanner;
		this.adShow = adShow;
		this.hidePreItem = hidePreItem;
	}

	/**
	 * A template cover: where it is stored, where it is fetched from, the template's id, whether
	 * the template is downloaded (the gallery marks it) and whether the cover came from the net.
	 */
	public MainPageImageData(String localPath, Object imageUrl, String trackingId, boolean downloaded, boolean networkData)
	{
		this(localPath, trackingId, false, null, null, false);
		this.downloaded = downloaded;
		this.localPath = localPath;
		this.imageUrl = imageUrl;
		this.trackingId = trackingId;
		this.networkData = networkData;
	}

	public Object getImage()
	{
		return image;
	}

	public String getLink()
	{
		return link;
	}

	public boolean isAd()
	{
		return ad;
	}

	public String getAdShow()
	{
		return adShow;
	}

	public String getStatisticsUrl()
	{
		return adBanner;
	}

	public boolean isHidePreItem()
	{
		return hidePreItem;
	}

	public Object getImageUrl()
	{
		return imageUrl;
	}

	public String getTrackingId()
	{
		return trackingId;
	}

	public String getFileTrackingId()
	{
		return trackingId != null ? trackingId : link;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
		this.image = localPath;
	}

	public boolean isNetworkData()
	{
		return networkData;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}

	/** The label the gallery's debug mode writes on the picture. */
	public String getLabel()
	{
		return getFileTrackingId();
	}
}
