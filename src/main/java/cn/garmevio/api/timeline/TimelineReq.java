/*
 * Posts article requests for the timeline. Each static method builds a HashMap of string form
 * fields with user_id and access_token, then passes it to ApiReq.postRequest with an endpoint and
 * the class the reply is parsed into. Time data returns TimeDataInfos, the timeline returns
 * TimelineInfos, and delete and create return only a BaseRespInfo status. No state is kept between
 * calls.
 */
package cn.garmevio.api.timeline;

import android.os.Build;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.BaseRespInfo;
import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.timeline.info.TimeDataInfos;
import cn.garmevio.api.timeline.info.TimelineInfos;

import java.util.HashMap;
import java.util.Map;

public class TimelineReq {

    /**
     * 获取时间数据
     * article/GetTimeData
     *
     * @param userId
     * @param accessToken
     * @param endTime 结束时间
     * @param listener
     */
    public static void getTimeData(final String userId, final String accessToken, final String endTime,
                                   final ReqListener<TimeDataInfos> listener) {


        Map<String, String> args = new HashMap<String, String>();
        args.put("user_id", userId);
        args.put("access_token", accessToken);
        // begin_time is a fixed literal, so only the end of the queried range comes from the
        // caller.
        args.put("begin_time", "2016-12-1");
        args.put("end_time", endTime);
        ApiReq.postRequest("article/GetTimeData", args, listener, TimeDataInfos.class);
    }


    /**
     * 获取我的时间线
     * article/myTimeline
     * @param user_id
     * @param access_token
     * @param art_id
     * @param type 排序方式
     * @param time
     * @param listener
     */
    public static void getMyTimeline(final String user_id, final String access_token,
                                     final String art_id,final int type, final String time,
                                     final ReqListener<TimelineInfos> listener) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("user_id", user_id);
        args.put("access_token", access_token);
        args.put("art_id", art_id);
        // Each timeline request asks for a fixed page of 20 entries.
        args.put("page_size", "20");
        // The type parameter is sent under the key sort, as decimal text.
        args.put("sort", type + "");
        args.put("time", time);

        ApiReq.postRequest("article/myTimeline", args, listener, TimelineInfos.class);
    }

    /**
     * 删除article 删除日记
     * article/destroy
     * @param userId
     * @param accessToken
     * @param artId
     * @param listener
     */
    public static void destroyArticle(final String userId, final String accessToken, final String artId,
                                      final ReqListener<BaseRespInfo> listener) {


        Map<String, String> args = new HashMap<String, String>();
        args.put("user_id", userId);
        args.put("access_token", accessToken);
        args.put("art_id", artId);
        // Only the identifiers are sent, and the reply is parsed only as a BaseRespInfo.
        ApiReq.postRequest("article/destroy", args, listener, BaseRespInfo.class);
    }


    /**
     * 创建日记
     * @param userId
     * @param accessToken
     * @param coverImgurl  主题图片地址
     * @param type
     * @param tag
     * @param resolution
     * @param userwords
     * @param listener
     */
    public static void createArticle(final String userId, final String accessToken, final String coverImgurl,
                                     final int type, final String tag,
                                     final String resolution,final String userwords,
                                     final ReqListener<BaseRespInfo> listener) {

        Map<String, String> args = new HashMap<String, String>();
        args.put("user_id", userId);
        args.put("access_token", accessToken);
        // Sent as cover_img_url, the same key TimelineInfo reads back when the timeline is
        // fetched.
        args.put("cover_img_url", coverImgurl);
        args.put("type", type + "");
        args.put("tag", tag);
        args.put("resolution", resolution);
        args.put("userwords", userwords);
        // The prefix and the release string are joined without a separator; for example, release 9
        // gives android9.
        args.put("os", "android" + Build.VERSION.RELEASE);
        // The device model from android.os.Build is sent along with the OS string.
        args.put("model", Build.MODEL);
        ApiReq.postRequest("article/create", args, listener, BaseRespInfo.class);
    }




}
