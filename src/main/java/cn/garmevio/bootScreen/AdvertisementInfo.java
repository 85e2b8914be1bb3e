package cn.garmevio.bootScreen;

import java.util.ArrayList;

/**
 * One boot-screen ad from JaneAd.xml, as AdvertisementUtils.parseAdvertisementXml fills it. The
 * comments name the XML element each field comes from.
 */
public class AdvertisementInfo {
	/** <id> */
	private int adId = -1;
	/** <tj_url>: counted when the ad shows */
	private String imageUrl;
	/** <pic> addresses */
	private ArrayList<String> imageUrls;
	/** local files of the <pic> addresses, in the same order */
	private ArrayList<String> linkUrls;
	/** <click_url>: opened when the ad is tapped */
	private String title;
	/** <video_url> */
	private String content;
	/** local file of <replay_btn_icon> */
	private String clickUrl;
	/** local file of <video_url> */
	private String jumpUrl;
	/** <probability>: weight of the random pick */
	private int showTimes;
	/** <show_time>: how long the ad shows, in ms */
	private Long startTime;
	/** <begin_time> in ms: start of the days the ad may show */
	private long endTime;
	/** <end_time> in ms: end of the days the ad may show */
	private long duration;
	/** <video_play_times>: plays allowed */
	private int priority;
	/** <play_times_type>: 0 plays within the dates, 1 plays without dates */
	private int mode;
	/** <replay_btn_icon> address */
	private String md5;
	/** <replay_btn_show> */
	private int type;
	/** <ad_type>: 0 or 1 pictures, 2 video, -1 nothing */
	private int skipSeconds;
	/** lower end of this ad's range in the weighted pick */
	private int displayWidth;
	/** upper end of this ad's range in the weighted pick */
	private int displayHeight;

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<String> getLinkUrls() {
		return linkUrls;
	}

	public void setLinkUrls(ArrayList<String> linkUrls) {
		this.linkUrls = linkUrls;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public int getShowTimes() {
		return showTimes;
	}

	public void setShowTimes(int showTimes) {
		this.showTimes = showTimes;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSkipSeconds() {
		return skipSeconds;
	}

	public void setSkipSeconds(int skipSeconds) {
		this.skipSeconds = skipSeconds;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}
}
