package cn.garmevio.storage2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.storage2.entity.VolumeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud album's requests (CloudPhotos/* routes of APIConfig). Each one is posted on its own
 * thread through ServiceUtils.postRequest; the parsed reply, or null when the request or the
 * parsing failed, is handed to the callback on the given handler's thread.
 * Reply: {code, data:{ret_code, ret_msg, ret_notice, ret_data}}; a code other than 200 is the result
 * code itself (205 = token invalid), else ret_code is (0 = success, 205/216 = token, 215 = server).
 * Taken from the tree: the envelope and codes (the other legacy requests, AlbumDataDealt), user_id,
 * access_token, cat_id, cover_img_url, img_url, page_no and page_size (the portfolio and profile
 * requests), lists under "list" (the timeline replies), the volume as whole numbers in the unit
 * asked for (PhotoPickerPage), a photo's thumbnail at its img_url + "_s260" (CloudAlbumPagerPage).
 * Made up here, after the tree's snake_case pattern, as no file names them: folder_id,
 * folder_name, img_count, photo_id, photo_ids, download_url, file_size, file_name, unit,
 * used_volume, max_volume, from_folder_id, to_folder_id and keep_photos. The folder's
 * cover_img_url and description are never sent: every caller passes null.
 */
public class AlbumRequest {

    private interface Parser {
        Object parse(int code, JSONObject retData) throws Exception;
    }

    private static final Parser BASE = new Parser() {
        @Override
        public Object parse(int code, JSONObject retData) {
            BaseResponseInfo info = new BaseResponseInfo();
            info.mCode = code;
            return info;
        }
    };

    private static JSONObject params(String userID, String token, Object... pairs) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("user_id", userID);
        obj.put("access_token", token);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                obj.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return obj;
    }

    /** Posts to url and parses the reply; null when either fails. Blocking. */
    private static Object post(String url, JSONObject param, Parser parser) {
        try {
            APIConfig config = APIConfig.getInstance();
            String text = ServiceUtils.postRequest(url, config.getVersion(), config.getAppKey(), param);
            if (text == null) {
                return null;
            }
            JSONObject obj = new JSONObject(text);
            int code = obj.optInt("code", -1);
            JSONObject data = obj.optJSONObject("data");
            JSONObject retData = null;
            if (code == 200 && data != null) {
                code = data.optInt("ret_code", -1);
                retData = data.optJSONObject("ret_data");
            }
            return parser.parse(code, retData != null ? retData : new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void send(final String url, final JSONObject param, final Parser parser, final Handler handler, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = post(url, param, parser);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static JSONObject build(String userID, String token, Object... pairs) {
        try {
            return params(userID, token, pairs);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** CloudPhotos/GetFolderList: ret_data {list:[{folder_id, folder_name, cat_id, cover_img_url, img_count}]}. */
    public static void requestFolderInfos(String userID, String token, Handler handler, RequestCallback callback) {
        send(APIConfig.getInstance().getFolderListUrl(), build(userID, token), new Parser() {
            @Override
            public Object parse(int code, JSONObject retData) throws Exception {
                FolderInfos infos = new FolderInfos();
                infos.mCode = code;
                if (code == 0) {
                    infos.mFolderInfos = new ArrayList<>();
                    JSONArray list = retData.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        infos.mFolderInfos.add(FolderInfo.parse(list.getJSONObject(i)));
                    }
                }
                return infos;
            }
        }, handler, callback);
    }

    /** CloudPhotos/UpdateFolder: renames folderId to name, with its category catId. */
    public static void requestBaseInfoWithIndex(String userID, String token, String folderId, String name, int catId, String coverUrl, String description, Handler handler, RequestCallback callback) {
        send(APIConfig.getInstance().getUpdateFolderUrl(), build(userID, token, "folder_id", folderId, "folder_name", name, "cat_id", catId,
                "cover_img_url", coverUrl, "description", description), BASE, handler, callback);
    }

    /** CloudPhotos/GetVolume: ret_data {used_volume, max_volume} in unit ("MB"). */
    public static void requestVolumeInfo(String userID, String token, String unit, Handler handler, RequestCallback callback) {
        send(APIConfig.getInstance().getVolumeUrl(), build(userID, token, "unit", unit), new Parser() {
            @Override
            public Object parse(int code, JSONObject retData) {
                VolumeInfo info = new VolumeInfo();
                info.mCode = code;
                info.usedVolume = retData.optString("used_volume", "0");
                info.maxVolume = retData.optString("max_volume", "0");
                return info;
            }
        }, handler, callback);
    }

    /** CloudPhotos/SavePhoto: records an uploaded file (its url and size) in folderId. */
    public static void requestBaseInfoWithIndexPaged(String userID, String token, String folderId, int fileSize, String imageUrl, String fileName, Handler handler, RequestCallback callback) {
        send(APIConfig.getInstance().getSavePhotoUrl(), savePhotoParams(userID, token, folderId, fileSize, imageUrl, fileName), BASE, handler, callback);
    }

    private static JSONObject savePhotoParams(String userID, String token, String folderId, long fileSize, String imageUrl, String fileName) {
        return build(userID, token, "folder_id", folderId, "file_size", fileSize, "img_url", imageUrl, "file_name", fileName);
    }

    /** CloudPhotos/SavePhoto on the calling thread; the result code (0 = saved), -1 on failure. */
    public static int savePhoto(String userID, String token, String folderId, long fileSize, String imageUrl, String fileName) {
        BaseResponseInfo info = (BaseResponseInfo) post(APIConfig.getInstance().getSavePhotoUrl(), savePhotoParams(userID, token, folderId, fileSize, imageUrl, fileName), BASE);
        return info != null ? info.mCode : -1;
    }

    /** CloudPhotos/createFolder: a folder named name, of category catId (null: none). */
    public static void requestBaseInfoFourStrings(String userID, String token, String name, String catId, String description, Handler handler, RequestCallback callback) {
        send(APIConfig.getInstance().getCreateFolderUrl(), build(userID, token, "folder_name", name, "cat_id", catId, "description", description), BASE, handler, callback);
    }

    /** CloudPhotos/DelPhoto: deletes the photos whose ids are listed, comma-separated. */
    public static void requestRemoveAlbumItems(String userID, String token, String ids, Handler handler, RequestCallback callback) {
        send(APIConfig.getInstance().getDelPhotoUrl(), build(userID, token, "photo_ids", ids), BASE, handler, callback);
    }

    /** CloudPhotos/GetFolderImgList: page (from 1) of size photos of folderId; ret_data {list:[photo]}. */
    public static void requestPhotoInfos(String userID, String token, String folderId, int page, int size, Handler handler, RequestCallback callback) {
        send(APIConfig.getInstance().getFolderImgListUrl(), build(userID, token, "folder_id", folderId, "page_no", page, "page_size", size), new Parser() {
            @Override
            public Object parse(int code, JSONObject retData) throws Exception {
                PhotoInfos infos = new PhotoInfos();
                infos.mCode = code;
                if (code == 0) {
                    List<PhotoInfo> photos = new ArrayList<>();
                    JSONArray list = retData.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        photos.add(PhotoInfo.parse(list.getJSONObject(i)));
                    }
                    infos.mPhotoInfos = photos;
                }
                return infos;
            }
        }, handler, callback);
    }

    /** CloudPhotos/DeleteFolder: deletes folderId; keepPhotos "1" moves its photos out first. */
    public static void requestBaseInfoThreeStrings(String userID, String token, String folderId, String keepPhotos, Handler handler, RequestCallback callback) {
        send(APIConfig.getInstance().getDeleteFolderUrl(), build(userID, token, "folder_id", folderId, "keep_photos", keepPhotos), BASE, handler, callback);
    }

    /** CloudPhotos/movePhoto: moves the photos ids from folder from to folder to. */
    public static void requestRemoveAlbumItemsBatch(String userID, String token, String ids, String from, String to, Handler handler, RequestCallback callback) {
        send(APIConfig.getInstance().getMovePhotoUrl(), build(userID, token, "photo_ids", ids, "from_folder_id", from, "to_folder_id", to), BASE, handler, callback);
    }
}
