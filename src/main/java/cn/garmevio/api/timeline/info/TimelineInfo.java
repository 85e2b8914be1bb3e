/*
 * Gson model for one timeline article: the art id, several image URLs, resolution, type and a time
 * string, plus a first-image flag. getDateText turns the time into a yyyy-MM-dd string through
 * CalendarUtils.
 */
package cn.garmevio.api.timeline.info;

import cn.garmevio.api.BaseRespInfo;
import cn.garmevio.utils.CalendarUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimelineInfo extends BaseRespInfo implements Serializable {


    @SerializedName("art_id")
    private String artId;
    @SerializedName("source_img_url")
    private String sourceImgUrl;
    /**
     * Read from cover_img_url, the key that createArticle sends the cover under.
     */
    @SerializedName("cover_img_url")
    private String coverImgurl;
    @SerializedName("cover_img_url_145")
    private String smallImgUrl;
    @SerializedName("resolution")
    private String resolution;
    @SerializedName("cover_img_url_404_718")
    private String culImgUrl;
    @SerializedName("type")
    private int type;
    @SerializedName("time")
    private String time;

    /**
     * Has no SerializedName, so Gson matches it by the field name isFristImg; otherwise it stays
     * false until setFristImg is called.
     */
    private boolean isFristImg = false;

    public String getSourceImgUrl() {
        return sourceImgUrl;
    }

    public String getArtId() {
        return artId;
    }

    public String getDateText() {
        // Long.valueOf throws NumberFormatException when time is null or not whole-number text, so
        // this needs the time key to be present.
        return CalendarUtils.formatTimestamp(Long.valueOf(time), "yyyy-MM-dd");
    }

    public String getCoverImgUrl() {
        return coverImgurl;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public String getResolution() {
        return resolution;
    }

    public int getType() {
        return type;
    }

    public String getCulImgUrl() {
        return culImgUrl;
    }


    public boolean isFristImg() {
        return isFristImg;
    }

    public void setFristImg(boolean fristImg) {
        isFristImg = fristImg;
    }
}
