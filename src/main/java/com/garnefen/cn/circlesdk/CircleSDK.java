package com.garnefen.cn.circlesdk;

import android.content.Context;

public class CircleSDK {
	/**
	 * Returns the shared CircleApi. Arguments after the first call are ignored.
	 */
	public static synchronized ICIRCLEAPI getApi(Context paramContext,
			int appKey) {
		return CircleApi.getInstance(paramContext, appKey);
	}
}
