/*
 * Holds one preview record: a Long id plus seven strings for an image, a title, a description, a
 * lock icon, share text, a share link and a backup of the image. It has three constructors: empty,
 * id only, or every field in declaration order. It also has getters and setters, a toString that
 * lists all fields except previewImageBackup, and a field-by-field clone.
 */
package cn.garmevio.dao;

public class previewDic implements Cloneable{

    private Long id;
    private String previewImage; //图标
    private String previewTitle; //标题
    private String previewDescriptions;  //描述
    private String previewLock;  //锁的图标
    private String shareText;  //分享语
    private String sharelink;  //分享链接
	private String previewImageBackup;  //图标备份

	public previewDic() { }

	/**
	 * Only the id is set; all seven string fields start as null.
	 */
	public previewDic(Long id) {
		this.id = id;
	}

	/**
	 * Arguments are taken in field declaration order, with previewImageBackup last, so two
	 * adjacent String arguments can be swapped without any compile error.
	 */
	public previewDic(Long id, String previewImage,String previewTitle, String previewDescriptions, String previewLock,  String shareText,  String sharelink,String previewImageBackup) {
		this.id = id;
		this.previewImage = previewImage;
		this.previewTitle = previewTitle;
		this.previewDescriptions = previewDescriptions;
		this.previewLock = previewLock;
		this.shareText = shareText;
		this.sharelink = sharelink;
		this.previewImageBackup = previewImageBackup;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPreviewImage() {
		return previewImage;
	}

	public void setPreviewImage(String previewImage) {
		this.previewImage = previewImage;
	}

	public String getPreviewTitle() {
		return previewTitle;
	}

	public void setPreviewTitle(String previewTitle) {
		this.previewTitle = previewTitle;
	}

	public String getPreviewDescriptions() {
		return previewDescriptions;
	}

	public void setPreviewDescriptions(String previewDescriptions) {
		this.previewDescriptions = previewDescriptions;
	}

	public String getPreviewLock() {
		return previewLock;
	}

	public void setPreviewLock(String previewLock) {
		this.previewLock = previewLock;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getSharelink() {
		return sharelink;
	}

	public void setSharelink(String sharelink) {
		this.sharelink = sharelink;
	}

	public String getPreviewImageBackup() {
		return previewImageBackup;
	}

	public void setPreviewImageBackup(String previewImageBackup) {
		this.previewImageBackup = previewImageBackup;
	}

	@Override
	public String toString() {
		// Null fields print as the text null; the quotes are added around the value even then,
		// giving previewTitle='null'.
		return "previewDic{" +
				"id=" + id +
				", previewImage='" + previewImage + '\'' +
				", previewTitle='" + previewTitle + '\'' +
				", previewDescriptions='" + previewDescriptions + '\'' +
				", previewLock='" + previewLock + '\'' +
				", shareText='" + shareText + '\'' +
				", sharelink='" + sharelink + '\'' +
				'}';
	}

	@Override
	public Object clone(){
		// Because the class implements Cloneable, Object.clone makes a new instance that shares
		// the same Long and String references, and those types are immutable. The result is typed
		// Object, so callers must cast it to previewDic.
		previewDic dic = null;
		try {
			dic = (previewDic) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return dic;
	}
}
