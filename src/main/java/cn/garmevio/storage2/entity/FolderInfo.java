package cn.garmevio.storage2.entity;

import org.json.JSONObject;

/**
 * One cloud album folder, as the folder list (CloudPhotos/GetFolderList) returns it.
 */
public class FolderInfo {
    public String mFolderId;
    public String mFolderName;
    public String mCatId;
    public String mCoverUrl;
    public int mPhotoCount;

    public static FolderInfo parse(JSONObject obj) {
        FolderInfo info = new FolderInfo();
        info.mFolderId = obj.optString("folder_id", null);
        info.mFolderName = obj.optString("folder_name", null);
        info.mCatId = obj.optString("cat_id", "0");
        info.mCoverUrl = obj.optString("cover_img_url", null);
        info.mPhotoCount = obj.optInt("img_count", 0);
        return info;
    }
}
