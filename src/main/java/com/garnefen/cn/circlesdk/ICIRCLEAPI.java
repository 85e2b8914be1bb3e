package com.garnefen.cn.circlesdk;

import BaseDataType.CircleMultiInfo;

import android.content.Context;
import android.content.Intent;

/**
 * OpenSDK接口申明类
 */
public abstract interface ICIRCLEAPI {

	/**
	 * 设置需要分享的信息
	 * 
	 * @param shareInfo
	 *            分享的信息
	 * */
	public void setShareInfo(CircleMultiInfo shareInfo);

	/**
	 * 处理分享结果：结束当前Activity，并根据返回的backtype回调结果
	 * 
	 * @param intent
	 *            分享返回的数据
	 * @param activityContext
	 *            当前Activity的Context
	 * */
	public abstract void handleResult(Intent intent, Context activityContext);

	/**
	 * 启动跳转并分享数据
	 * 
	 * @return 是否发起了分享
	 * */
	public abstract boolean share();
}
