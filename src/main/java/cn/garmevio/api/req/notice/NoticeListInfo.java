/*
 * A response type with no fields of its own; MessageInfo declares none either.
 */
package cn.garmevio.api.req.notice;

import cn.garmevio.api.BaseRespInfo;

/**
 * 消息列表
 */

public class NoticeListInfo extends BaseRespInfo {


    public static class MessageInfo {

    }
}
