/*
 * Records template previews as history by stamping the current time and saving them, and clears
 * the history, both through TemplatePreviewUtils.
 */
package cn.garmevio.jsonParse;

import android.content.Context;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;

public class HistoryThemeUtils
{
	private static String TAG = "HistoryThemeUtils";
	private static int MAX_HISTORY_SIZE = 20;

	/**
	 * Synchronized on the class, so concurrent adds run one at a time; a null item is ignored.
	 */
	public static synchronized void addHistory(TemplatePreview item)
	{
		if(item != null){
			item.setHistory(System.currentTimeMillis());
			TemplatePreviewUtils.saveTemplatePreviewWithResources(item);
		}
	}

	/**
	 * 清空历史记录*/
	public static boolean clearHistory(Context context)
	{
		TemplatePreviewUtils.resetHistoryPreviews();
		return true;
	}

}
