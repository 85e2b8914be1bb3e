/*
 * Enum naming which user detail changed: head icon or nickname.
 */
package cn.garmevio.EventBusEvent;

public enum UserInfoChangeEvent {
	  //变更头像
    CHANGE_HEAD_ICON,
    //变更昵称
    CHANGE_NICK_NAME
}
