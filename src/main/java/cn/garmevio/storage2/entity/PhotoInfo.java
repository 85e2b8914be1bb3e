package cn.garmevio.storage2.entity;

import org.json.JSONObject;

/**
 * One photo of a cloud album folder, as CloudPhotos/GetFolderImgList returns it.
 */
public class PhotoInfo {
    public String photoId;
    public String imageUrl;
    public String downloadUrl;
    public String fileSize;

    public static PhotoInfo parse(JSONObject obj) {
        PhotoInfo info = new PhotoInfo();
        info.photoId = obj.optString("photo_id", null);
        info.imageUrl = obj.optString("img_url", null);
        info.downloadUrl = obj.optString("download_url", info.imageUrl);
        info.fileSize = obj.optString("file_size", "0");
        return info;
    }
}
