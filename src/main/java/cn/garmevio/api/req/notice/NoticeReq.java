/*
 * A notice request class that declares no members.
 */
package cn.garmevio.api.req.notice;

public class NoticeReq {
}
