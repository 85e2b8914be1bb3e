/*
 * Downloads the pictures of a server ad bundle into Adv_tmp and turns the result into
 * MainAdBusyResource's pending bundle. DownloaderRunnable drives one cycle: it loads the local
 * bundle and fetches the net bundle when a network is available. It calls downloadAds when there
 * is no local bundle or when the server date or ad count differs. downloadAds fetches each picture
 * with retries. finishDownload then writes mainad.xml with rewritten picture paths, moves the temp
 * directory over the live one and sets the pending bundle.
 */
package cn.garmevio.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.MainAdBundle;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainPageAdDownload
{
	private Thread	downloadThread	= null;
	private Context	context;

	public void downloadAds(MainAdBundle netBundle)
	{
		// netBundle must be non-null.
		HashMap<String, AdData> adMap = netBundle.adMap;

		String file = FileUtils.getSdcardPath() + "PocoJane/appdata/Adv_tmp" + File.separator;//拼接了临时地址

		Iterator<Map.Entry<String, AdData>> iter = adMap.entrySet().iterator();

		if(iter.hasNext())
		{
			while(iter.hasNext())
			{
				Map.Entry<String, AdData> entry = iter.next();
				String key = entry.getKey();
				AdData val = entry.getValue();
				if(key == null || key.equals("") || val == null)
					continue;

				String str = val.pic;
				if(str != null && !str.equals(""))
				{
					// Each picture is stored under the name toImageFileName gives it, after any
					// old copy is deleted.
					String tmp = file + toImageFileName(str);
					boolean isDel = FileUtils.deleteFiles(tmp);//删除临时地址图片、包含文件夹
					Log.i("maindown", "file -" + tmp);
					Log.i("maindown", "isDel -" + isDel);
					int count = 0;
					boolean downSuccess = false;
					//下载图片
					do
					{
						downSuccess = DownloadUtils.downloadToFilePath(val.pic, tmp);
						Log.i("maindown", "count -" + count + " downSuccess = " + downSuccess);
						count++;
					}
					while(downSuccess == false && count <= 3);
					if(downSuccess == false)
					{
						Log.i("maindown", "err -" + val.pic);
						downloadThread = null;
						return;
					}

					Log.i("maindown", "suc -" + val.pic);
					// The shown callers pass the bundle MainAdBusyResource holds as its net
					// bundle, so finishDownload below reads these local paths.
					val.pic = tmp;

				}
			}
			String finishFile = FileUtils.getSdcardPath() + "PocoJane/appdata/Adv_tmp";//拼接了临时地址
			finishDownload(finishFile);
			MainAdBundle repBundle = new MainAdBundle(); //将本地化的展示图片生产一个新的xml 文件；
			// finishDownload has just set the pending bundle; its entries are copied into a fresh
			// bundle stamped with the server date.
			MainAdBundle doneBundle = MainAdBusyResource.getInstance().getPendingBundle();
			if(doneBundle != null && doneBundle.adMap != null)
			{
				repBundle.adMap.putAll(doneBundle.adMap);
			}
			repBundle.lastUpdateTime = netBundle.lastUpdateTime; //更新当前的新的文件时间，利用更新时间来判断xml文件是否更新；
			MainAdBusyResource.getInstance().saveBundle(finishFile + "mainad.xml", repBundle);//保存mainad.xml
			Log.i("maindown", "saveAdBundle2SD - " + finishFile + "mainad.xml");
			MainAdBusyResource.getInstance().setPendingBundle(repBundle);
		}
		downloadThread = null;
	}

	/**
	 * 下载完成之后的工作
	 *
	 * @param rootPath 下载完成时的临时目录
	 */
	public void finishDownload(String rootPath)
	{
		if(rootPath != null)
		{
			//去掉_tmp后的正式目录
			String filepath = rootPath;
			// The live directory is the path without _tmp, e.g. .../Adv_tmp becomes .../Adv.
			if(filepath.contains("_tmp"))
			{
				filepath = filepath.replace("_tmp", "");
			}
			filepath += File.separator;
			rootPath = rootPath + File.separator;
			Log.i("maindown", "downLoadSucessWork rootPath  -" + rootPath);
			MainAdBundle bundle = MainAdBusyResource.getInstance().getNetBundle();
			if(bundle != null)
			{
				MainAdBundle repBundle = new MainAdBundle(); //将本地化的展示图片生产一个新的xml 文件
				repBundle.lastUpdateTime = bundle.lastUpdateTime; //更新当前的新的文件时间，利用更新时间来判断xml文件是否更新；
				HashMap<String, AdData> adMap = bundle.adMap;
				if(adMap != null && adMap.size() > 0)
				{
					Iterator<Map.Entry<String, AdData>> it = adMap.entrySet().iterator();
					while(it.hasNext())
					{
						AdData adData = new AdData();
						Map.Entry<String, AdData> entry = it.next();
						String key = entry.getKey();
						AdData val = entry.getValue();
						adData.url = val.url;
						adData.adBanner = val.adBanner;
						adData.adShow = val.adShow;
						String str = val.pic;
						Log.i("maindown", "downLoadSucessWork str  -" + str);
						str = toImageFileName(str);
						adData.pic = filepath + str;
						if(val.pic != null && val.pic.indexOf("?") > 0)
						{
							String temp = val.pic.substring(val.pic.indexOf("?"), val.pic.length());
							if(temp != null && !temp.trim().isEmpty())
							{
								// The query suffix is kept so parseBundle can read hidePreItem
								// from it and strip it for local bundles.
								adData.pic += temp;
							}
						}
						PLog.log("AD download -> data.pic=>" + adData.pic);

						repBundle.adMap.put(key, adData);
					}
				}
				MainAdBusyResource.getInstance().saveBundle(rootPath + "mainad.xml", repBundle);
				// Renames only when the path held _tmp, deleting the existing live directory
				// first.
				if(!rootPath.equals(filepath))
				{
					File f = new File(filepath);
					if(f != null && f.exists())
					{
						//删除之前的文件夹，和更换文件名；
						PLog.tagLog("LOADING", "删除之前所有的文件夹" + f.getPath());
						FileUtils.deleteFiles(f.getPath());
					}
					File file = new File(rootPath);
					file.renameTo(f);
				}
				MainAdBusyResource.getInstance().setPendingBundle(repBundle);
			}
		}
	}

	/**
	 * 描述:获取图片文件名;除.zip和.json外，扩展名都改为.img；
	 */
	public String toImageFileName(String image)
	{
		if(image != null)
		{
			// Keeps the last path segment and swaps its last extension for .img, e.g. p/a.b.png
			// becomes a.b.img; a name with no dot is unchanged.
			int startIndex = image.lastIndexOf("/");
			if(startIndex != -1)
			{
				image = image.substring(startIndex + 1, image.length());
			}
			if(image.endsWith(".zip") == false && image.endsWith(".json") == false)
			{
				int endIndex = image.lastIndexOf(".");
				if(endIndex != -1)
				{
					image = image.substring(0, endIndex) + ".img";
				}
			}
		}
		return image;
	}

	private class DownloaderRunnable implements Runnable
	{
		private boolean running;

		public void run()
		{
			running = true;

			String url = "http://img-wifi.vendor.example/api/ad/get_ads2.php?ctype=android&pos=hp1,hp2,hp3,hp4,hp5,hp6,hp7,hp8,rmb,share&v="
				+ (Configure.isDebugMode() ? "88.8.8" : Utils.getAppVersionName(context));
			MainAdBusyResource.getInstance().loadLocalBundle(); //加载本地的数据，首先判断sd卡上是否有数据
			MainAdBundle localBundle = MainAdBusyResource.getInstance().getLocalBundle();
			if(NetWorkUtils.isNetworkAvailable(context))//有网的情况下，再考虑访问服务器，如果服务器中数据不存在就用本地的数据；
			{
				MainAdBundle netBundle = MainAdBusyResource.getInstance().loadNetBundle(url);

				//对统计页面的访问http进行添加数据
				if(netBundle != null && !TextUtils.isEmpty(netBundle.adVersion))
				{
					if(netBundle.adVersion.startsWith("http://"))
					{
						Log.i("MainPageAdDownload", "run84 :netBundle.adCommonUrl =  " + netBundle.adVersion);
						TongJi.addHttpCount(netBundle.adVersion);
					}
				}

				if(localBundle != null)
				{
					if(netBundle != null && netBundle.lastUpdateTime != -1)
					{
						boolean needUpdate = false;
						//当前时间不一样，或者 文件的个数不一样时候下载图片
						if((netBundle.lastUpdateTime != localBundle.lastUpdateTime) || (netBundle.adMap.size() != localBundle.adMap.size()))
						{
							needUpdate = true;
						}
						if(needUpdate)
						{
							if(MainAdBusyResource.getInstance().getPendingBundle() != null)
							{
								// The existing pending bundle is disabled first so
								// swapNetBundleToLocal will not promote it while new files are
								// written.
								MainAdBusyResource.getInstance().setReady(false);
							}
							downloadAds(netBundle);
						}
					}
				}
				else
				{
					if(netBundle != null)//本地文件为空时候下载网络图片；
					{
						if(MainAdBusyResource.getInstance().getPendingBundle() != null)
						{
							MainAdBusyResource.getInstance().setReady(false);
						}
						downloadAds(netBundle);
					}
				}


			}


			running = false;

		}
	}
}
