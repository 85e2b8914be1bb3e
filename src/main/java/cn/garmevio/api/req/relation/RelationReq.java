/*
 * Sends relation requests for favorites and downloaded resumes. Each static method fills a HashMap
 * of string form fields, always with user_id, access_token and the numeric type_id, and passes it
 * to ApiReq.postRequest with the endpoint and the class the reply is parsed into. Add, delete and
 * delete-all get a BaseRespInfo status, and list queries get RelationInfos. getRelationsPage calls
 * getRelationsFiltered with every optional filter unset.
 */
package cn.garmevio.api.req.relation;

import android.text.TextUtils;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.BaseRespInfo;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 关系（收藏、下载）请求接口
 *
 */

public class RelationReq {

    //关系类型枚举
    public enum RelationType {
        //        收藏
        MY_FAVORITE(11),
        //        下载简历
        RESUME_DOWNLOAD(12);


        /**
         * Numeric code the server receives as type_id; for example, MY_FAVORITE is sent as the
         * string 11.
         */
        private int type;

        RelationType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }


    /**
     * 添加关系
     * Relation/AddRelation
     *
     * @param userId 用户id
     * @param access_token 用户登录token
     * @param type 关系类型
     * @param objectId 对象id
     * @param listener
     */
    public static void addRelation(final String userId, final String access_token,
                                   final RelationType type, final String objectId,
                                   final ReqListener<BaseRespInfo> listener) {

        Map<String, String> args = new HashMap<String, String>();
        args.put("user_id", userId);
        args.put("access_token", access_token);
        // A null type throws NullPointerException here, before any request is sent.
        args.put("type_id", type.getType() + "");
        // Concatenation sends a null objectId as the text null instead of dropping the key.
        args.put("object_id", objectId + "");

        ApiReq.postRequest("Relation/AddRelation", args, listener, BaseRespInfo.class);
    }



    /**
     * 取消收藏或下载
     * Relation/DelRelation
     * @param userId 用户id
     * @param access_token 用户登录token
     * @param type 关系类型
     * @param objectId 对象id
     * @param listener
     */
    public static void deleteRelation(final String userId, final String access_token,
                                      final RelationType type, final String objectId,
                                      final ReqListener<BaseRespInfo> listener) {

        Map<String, String> args = new HashMap<String, String>();
        args.put("user_id", userId);
        args.put("access_token", access_token);
        args.put("type_id", type.getType() + "");
        args.put("object_id", objectId + "");
        // Sends the same four fields as addRelation, so an entry is removed by the same type and
        // object ids it was added with.
        ApiReq.postRequest("Relation/DelRelation", args, listener, BaseRespInfo.class);
    }


    /**
     * 删除某类型的全部关系
     * Relation/DelAllRelation
     * @param userId
     * @param access_token
     * @param type
     * @param listener
     */
    public static void deleteAllRelations(final String userId, final String access_token,
                                      final RelationType type,
                                      final ReqListener<BaseRespInfo> listener) {

        Map<String, String> args = new HashMap<String, String>();
        args.put("user_id", userId);
        args.put("access_token", access_token);
        // No object_id is sent, so the call covers every relation of this type for the user.
        args.put("type_id", type.getType() + "");
        ApiReq.postRequest("Relation/DelAllRelation", args, listener, BaseRespInfo.class);
    }


    /**
     * 分页获取关系列表
     * Relation/GetRelation
     *
     * @param userId
     * @param access_token
     * @param type
     * @param page
     * @param length
     */
    public static void getRelationsPage(final String userId, final String access_token,
                                        final RelationType type, final int page, final int length,
                                        final ReqListener<RelationInfos> listener) {
        // Empty sort strings and zero times are the unset markers that getRelationsFiltered skips,
        // so only the five paging fields are sent.
        getRelationsFiltered(userId, access_token,type , page, length,"", "", 0, 0, listener);

    }


    /**
     * Always sends page and length, and adds each filter only when it is set. TextUtils.isEmpty
     * treats both null and empty sort strings as unset, and zero times are left out. For example,
     * max_time 0 with min_time 1500 adds only min_time=1500.
     */
    public static void getRelationsFiltered(String userId, String access_token, RelationType type,
                                            int page, int length,String sort_field, String sort_way,
                                            int max_time, int min_time,
                                            final ReqListener<RelationInfos> listener) {

        Map<String, String> args = new HashMap<String, String>();
        args.put("user_id", userId);
        args.put("access_token", access_token);
        args.put("type_id", type.getType() + "");
        // Page and length are sent as decimal text without range checks; for example, page 2 and
        // length 20 become the strings 2 and 20.
        args.put("page", page + "");
        args.put("length", length + "");
        if (!TextUtils.isEmpty(sort_field)) {
            args.put("sort_field", sort_field);
        }
        if (!TextUtils.isEmpty(sort_way)) {
            args.put("sort_way", sort_way);
        }
        // Zero marks the bound as unset, so an actual bound of zero cannot be sent; negative
        // values are passed through.
        if (max_time != 0) {
            args.put("max_time", max_time + "");
        }
        if (min_time != 0) {
            args.put("min_time", min_time + "");
        }

        ApiReq.postRequest("Relation/GetRelation", args, listener, RelationInfos.class);

    }
}
