package cn.garmevio.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.resloader.ResFileLoader;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads a template's style zip (res_arr[0].info) into its theme's resource folder, unpacks it
 * there and points the template at its style json, as the download service does for a queued
 * template. Building one starts the download on its own thread; the callbacks run on the main
 * thread.
 */
public class StyleResDownLoad
{
	public interface DownCallback
	{
		void onStart();

		void onSuccess();

		void onFailure();
	}

	public interface DownCallback2
	{
		void onStart(TemplatePreview preview);

		void onSuccess(TemplatePreview preview);

		void onFailure(TemplatePreview preview);
	}

	private final Context context;
	private final TemplatePreview preview;
	private volatile DownCallback callback;
	private volatile DownCallback2 callback2;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public StyleResDownLoad(Context context, TemplatePreview preview, DownCallback callback)
	{
		this.context = context;
		this.preview = preview;
		this.callback = callback;
		start();
	}

	public StyleResDownLoad(Context context, TemplatePreview preview, DownCallback2 callback2)
	{
		this.context = context;
		this.preview = preview;
		this.callback2 = callback2;
		start();
	}

	public void setCallback(DownCallback callback)
	{
		this.callback = callback;
	}

	public void setCallback2(DownCallback2 callback2)
	{
		this.callback2 = callback2;
	}

	private void start()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(callback != null)
				{
					callback.onStart();
				}
				if(callback2 != null)
				{
					callback2.onStart(preview);
				}
			}
		});
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final boolean ok = downloadStyle(context, preview);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						DownCallback cb = callback;
						DownCallback2 cb2 = callback2;
						if(cb != null)
						{
							if(ok)
							{
								cb.onSuccess();
							}
							else
							{
								cb.onFailure();
							}
						}
						if(cb2 != null)
						{
							if(ok)
							{
								cb2.onSuccess(preview);
							}
							else
							{
								cb2.onFailure(preview);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Downloads and installs the template on the calling thread. Returns false, and leaves the
	 * template marked as needing a download, when it has no url or the download or unpacking
	 * fails.
	 */
	public static boolean downloadStyle(Context context, TemplatePreview preview)
	{
		List<res_arr> resList = preview.getRes_arr();
		String url = resList != null && resList.size() > 0 ? resList.get(0).getInfo() : null;
		if(url == null)
		{
			return false;
		}
		String dir = FileUtils.getJsonDir() + Constant.resourceDirs[ModelTheme.themeIndexMap.get(preview.getTheme()).intValue()]
			+ preview.getFile_tracking_id() + File.separator;
		String name = url.substring(url.lastIndexOf('/') + 1);
		if(!name.endsWith(".zip"))
		{
			name += ".zip";
		}
		NetCore2.NetMsg msg = new NetCore2().downloadFile(url, null, dir + name, null);
		if(msg == null || msg.statusCode != 200)
		{
			new File(dir + name).delete();
			preview.setNeedDown(true);
			return false;
		}
		preview.setStyleJsonPath(dir);
		HashMap<Integer, Object> map = new HashMap<>();
		for(int i = 0; i <= 6; i++)
		{
			map.put(i, "");
		}
		ResFileLoader.unzipFiles(dir, true, map, ResFileLoader.unZipTypeListener);
		String json = FileUtils.getFileBySuffix(dir, ".json");
		if(json == null || json.isEmpty())
		{
			preview.setNeedDown(true);
			return false;
		}
		for(res_arr res : resList)
		{
			res.setInfo(json);
			previewDic dic = res.getPreviewDic();
			if(dic != null)
			{
				dic.setPreviewLock("");
			}
		}
		if(!(preview.getType().intValue() == -1 || preview.getType().intValue() == -2))
		{
			preview.setOrder(System.currentTimeMillis());
		}
		preview.setNeedDown(false);
		preview.setDownedSuccess(true);
		preview.setIsNewMustTip(false);
		preview.styleBean = ParseJsonUtils.parseStyleJson(context, preview);
		preview.mStyleResDownLoad = null;
		if(preview.draft == null)
		{
			TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
			TemplatePreviewDatas.updatePreview(context, preview);
		}
		return true;
	}
}
