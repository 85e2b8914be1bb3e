package cn.garmevio.api.req.notice;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

/**
 * 消息未读信息数量
 */

public class UnReadCountInfo extends BaseRespInfo {



    /**
     * 用户未读消息数量
     */
    @SerializedName("count")
    private int unreadCount=0;
}
