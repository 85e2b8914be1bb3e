package cn.garmevio.resource;

/******************************************************************
 * 首页资源: a template cover on the home gallery, or an ad put between them. A template's id
 * is its file tracking id, and its picture is resPath unless a thumb is set (ads set one).
 */
public class HomeRes extends ResBase {

    private boolean ad;
    private String link;
    private String trackUrl;
    private String description;
    private boolean replace;

    public HomeRes() {
    }

    public HomeRes(String resId, String resPath) {
        this.resId = resId;
        this.resPath = resPath;
    }

    public String getFileTrackingId() {
        return resId;
    }

    public void setFileTrackingId(String fileTrackingId) {
        this.resId = fileTrackingId;
    }

    public Object getThumb() {
        return thumb != null ? thumb : resPath;
    }

    public void setThumb(Object thumb) {
        this.thumb = thumb;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The address an ad opens (its link). */
    public String getOpenUrl() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }
}
