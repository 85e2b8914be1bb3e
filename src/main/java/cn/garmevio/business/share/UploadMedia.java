/*
 * Sends a share upload as one HTTP post: account IDs from Configure, the device ID, the channel
 * and the content go into a JSON string under post_str, next to the share type. A negative showId
 * attaches the opus file, plus the media file for video, while any other showId is sent as show_id
 * with no files. The post goes out only when a callback is given, and its result reaches only that
 * callback.
 */
package cn.garmevio.business.share;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.http.download.HttpCallBack;
import cn.garmevio.http.download.HttpConnect;
import cn.garmevio.http.download.HttpParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMedia {

    private String mediaTitle = "";
    private String mediaContent = "";
    private int mediaId = -1;
    private String imageUrl = null;
    private String videoUrl = null;
    private String shareUrl = null;
    private String logTag = getClass().getName();

    /**
     * Only the content is set; it becomes the content field of every upload from this object.
     */
    public UploadMedia(String content) {
        mediaContent = content;
    }

    public void upload(final Context context, final int showId, final String shareType, final String url, final String channel, final String opus, final String mediaUrl, final boolean isVideo, final HttpCallBack callBack) {
        if (isVideo) {
            PLog.verbose("UPLOAD", "开始上传视频");
        } else {
            PLog.verbose("UPLOAD", "开始上传图片");
        }
        String pocoid = Configure.getPocoUid();
        String sinaId = Configure.getSinaId();
        String qzoneId = Configure.getQzoneOpenid();
        // Empty strings keep these keys in the JSON, since org.json drops a key put with a null
        // value.
        pocoid = (pocoid == null) ? "" : pocoid;
        sinaId = (sinaId == null) ? "" : sinaId;
        qzoneId = (qzoneId == null) ? "" : qzoneId;
        HttpConnect h = new HttpConnect();
        HttpParams p = new HttpParams();
        JSONObject object = new JSONObject();
        try {
            object.put("channel_value", channel);
            String hash = "";
            try {
                // Without phone-state permission getDeviceId throws SecurityException and hash
                // stays empty.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                hash = tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            object.put("hash", hash);
            object.put("poco_id", pocoid);
            object.put("sina_id", sinaId);
            object.put("q_zone", qzoneId);
            object.put("content", mediaContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        p.putParam("post_str", new HttpParams.DocWrapper(object.toString()));
        p.putParam("share", new HttpParams.DocWrapper(shareType));
        PLog.verbose("SSMM", "json" + object.toString());
        if (isVideo) {
            p.putParam("media_type", new HttpParams.DocWrapper("video"));
        }
        // Example: showId -1 uploads the opus file; showId 12 sends show_id "12" and no file.
        if (showId < 0) {
            p.putFile("opus", opus);
            if (isVideo) {
                p.putFile("media_url", mediaUrl);
            }
        } else {
            p.putParam("show_id", new HttpParams.DocWrapper(showId + ""));
        }
        // With no callback nothing is sent, so all the work above is discarded.
        if (callBack != null) {
            h.post(url, p, callBack);
        }
    }
}
