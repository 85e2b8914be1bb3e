/*
 * Payload of the app update response, filled by Gson from the ret_data object when ApiCallback
 * succeeds. The top level carries the update type and a popup version, and each nested holder
 * wraps its value under val and, for the buttons and the ignore option, an is_show integer flag.
 */
package cn.garmevio.api.req.appupdate;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppUpdateInfo extends BaseRespInfo {

    /**
     * Gson keeps this initial value when the key is absent, since the class has a no-argument
     * constructor, so -1 marks a response without update_type.
     */
    @SerializedName("update_type")
    public int updateType = -1;

    /**
     * Likewise stays empty when pop_version is missing, while the nested holders below stay null
     * when their keys are missing.
     */
    @SerializedName("pop_version")
    public String popVersion = "";

    @SerializedName("version")
    public VersionInfo version;

    @SerializedName("details")
    public DetailsInfo details;

    @SerializedName("details_url_btn")
    public DetailsUrlBtnInfo detailsUrlBtn;

    @SerializedName("download_url_btn")
    public DownloadUrlBtnInfo downloadUrlBtn;

    @SerializedName("is_ignore")
    public IsIgnoreInfo isIgnore;

    public int getUpdateType() {
        return updateType;
    }

    public String getPopVersion() {
        return popVersion;
    }

    public VersionInfo getVersion() {
        return version;
    }

    public DetailsInfo getDetails() {
        return details;
    }

    public DetailsUrlBtnInfo getDetailsUrlBtn() {
        return detailsUrlBtn;
    }

    public DownloadUrlBtnInfo getDownloadUrlBtn() {
        return downloadUrlBtn;
    }

    public IsIgnoreInfo getIsIgnore() {
        return isIgnore;
    }

    public static class VersionInfo {
        @SerializedName("val")
        public String value;

        public String getValue() {
            return value;
        }
    }

    public static class DetailsInfo {
        @SerializedName("val")
        public List<String> value;

        public List<String> getValue() {
            return value;
        }
    }

    public static class DetailsUrlBtnInfo {
        @SerializedName("val")
        public String value;
        @SerializedName("is_show")
        public int show;

        public String getValue() {
            return value;
        }

        public int getShow() {
            return show;
        }
    }

    public static class DownloadUrlBtnInfo {
        @SerializedName("val")
        public String value;
        @SerializedName("is_show")
        public int show;

        public String getValue() {
            return value;
        }

        public int getShow() {
            return show;
        }
    }

    public static class IsIgnoreInfo {
        @SerializedName("is_show")
        public int show;

        public int getShow() {
            return show;
        }
    }

    /**
     * Empty holder with no mapped fields.
     */
    public static class TitleInfo {
    }
}
