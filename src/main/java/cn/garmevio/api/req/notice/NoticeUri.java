/*
 * An interface with no methods, so implementing it adds nothing.
 */
package cn.garmevio.api.req.notice;

public interface NoticeUri {

}
