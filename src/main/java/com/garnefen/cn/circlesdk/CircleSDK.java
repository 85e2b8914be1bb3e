package com.garnefen.cn.circlesdk;

import android.content.Context;

public class CircleSDK {
	/**
	 * Returns the shared CircleApi, pointed at this context. appKey after the first call is ignored.
	 */
	public static synchronized ICIRCLEAPI getApi(Context context,
			int appKey) {
		return CircleApi.getInstance(context, appKey);
	}
}
