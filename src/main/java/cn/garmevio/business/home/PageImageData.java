/*
 * Holds one carousel page: the picture source that PageGalleryView decodes, plus an id or URL and
 * promotion fields that only toString exposes here.
 */
package cn.garmevio.business.home;

public class PageImageData {
	
	/**
	 * 图片对象，本地资源ID由{@link Integer}表示，本地文件由绝对路径表示
	 */
	private Object pic;
	
	private String fileIdOrUrl;
	
	/**
	 * 该图片是否是推广图
	 */
	private boolean isAdv;

	// ------推广图相关--------
	private String adBanner;
	private String adShow;
	
	
	public PageImageData(Object pic, String fileIdOrUrl, boolean isAdv, String adBanner, String adShow) {
		this.pic = pic;
		this.fileIdOrUrl = fileIdOrUrl;
		this.isAdv = isAdv;
		this.adBanner = adBanner;
		this.adShow = adShow;
	}

	/**
	 * 获取图片对象，本地资源ID由{@link Integer}表示，本地文件由绝对路径表示
	 */
	public Object getPic() {
		return pic;
	}

	public String getFileIdOrUrl() {
		return fileIdOrUrl;
	}

	@Override
	public String toString() {
		// The label reads MainPageImageData, not this class's name.
		return "MainPageImageData [pic=" + pic + ", fileIdOrUrl=" + fileIdOrUrl + ", isAdv=" + isAdv + ", adBanner=" + adBanner + ", adShow=" + adShow + "]";
	}

}
