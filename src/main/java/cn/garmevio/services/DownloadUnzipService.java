package cn.garmevio.services;

import android.content.Context;
import android.content.Intent;

import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.service.PoloadService;
import cn.garmevio.resloader.ResFileLoader;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadUnzipService extends PoloadService
{

	public static void startTaskDownload(Context context, Task taskBuilder)
	{
		Intent intent = new Intent(context, DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_add_task_to_queue");
		intent.putExtra("cn.garmevio.poload.service.extra_task_builder", taskBuilder);
		context.startService(intent);
	}

	public static void startTasksDownload(Context context, List<Task> taskBuilders)
	{
		Intent intent = new Intent(context, DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_add_tasks_to_queue");
		intent.putParcelableArrayListExtra("cn.garmevio.poload.service.extra_task_builders", (ArrayList) taskBuilders);
		context.startService(intent);
	}

	@Override
	protected void onDownloadComplete(String filePath)
	{
		TemplatePreview mPreview = null;

		String trackingId = filePath.substring(0, filePath.lastIndexOf("/"));
		trackingId = trackingId.substring(trackingId.lastIndexOf("/") + 1, trackingId.length());
		mPreview = TemplatePreviewUtils.findPreviewByTrackingId(false, trackingId);

		if (mPreview != null)
		{
			// 初始化每一个模板的 style json 路径
			mPreview.setStyleJsonPath(
					FileUtils.getJsonDir() + Constant.resourceDirs[ModelTheme.themeIndexMap.get(mPreview.getTheme()).intValue()]
							+ mPreview.getFile_tracking_id() + File.separator);

			HashMap<Integer, Object> map = new HashMap<>();
			map.put(0, "");
			map.put(1, "");
			map.put(2, "");
			map.put(3, "");
			map.put(4, "");
			map.put(5, "");
			map.put(6, "");
			ResFileLoader.unzipFiles(mPreview.getStyleJsonPath(), true, map, ResFileLoader.unZipTypeListener);

			if (new File(mPreview.getStyleJsonPath()).exists()) {
				String info = FileUtils.getFileBySuffix(mPreview.getStyleJsonPath(), ".json");
				if ((info != null) && !info.isEmpty()) {
					// 更新数据状态
					if ((mPreview.getRes_arr() != null) && (mPreview.getRes_arr().size() > 0)) {
						List<res_arr> mResList = mPreview.getRes_arr();
						for (int i = 0; mResList != null && i < mResList.size(); i++) {
							mPreview.getRes_arr().get(i).setInfo(info);
							previewDic mPreviewDic = mResList.get(i).getPreviewDic();
							if (mPreviewDic != null) {
								mPreviewDic.setPreviewLock("");
							}
						}
					}

					if (!(mPreview.getType().intValue() == -1 || mPreview.getType().intValue() == -2)) {
						mPreview.setOrder(System.currentTimeMillis());
					}
					mPreview.setNeedDown(false);
					mPreview.setDownedSuccess(true);
					mPreview.setIsNewMustTip(false);
					// 解析文件
					mPreview.styleBean = ParseJsonUtils.parseStyleJson(this, mPreview);
					mPreview.mStyleResDownLoad = null;//模板下载好之后，内存置空处理

					if (mPreview.draft == null) {
						TemplatePreviewUtils.saveTemplatePreviewWithResources(mPreview);
						TemplatePreviewDatas.updatePreview(this, mPreview);
					}
				}
			}
		}
	}
}
