package cn.garmevio.utils;

import android.content.Context;
import android.content.Intent;

import cn.garmevio.apiManage.utils.log.PLog;

/**
 * 调试工具类
 */

public class DebugUtils {

	/**
	 * 发送调试广播
	 * @param context 上下文对象
	 * @param isSend 是否需要发送
	 * @param msg 要发送的消息
	 */
	public static void sendDebugBroadcast(Context context, boolean isSend, String msg) {
		if (isSend) {
			// 发送调试广播
			Intent intent = new Intent("cn.garmevio.jane.DEBUG_RECEIVER");
			intent.putExtra("debugmsg", msg);
			PLog.verbose("Memrroy", " " + msg);
			context.sendBroadcast(intent);
		}
	}
}
