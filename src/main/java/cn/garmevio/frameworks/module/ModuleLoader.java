package cn.garmevio.frameworks.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import cn.garmevio.frameworks.bean.JarInfo;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public abstract class ModuleLoader
{
	private static final String TAG = ModuleLoader.class.getSimpleName();

	/* 所有jar包的存储目录，没有对应的子目录 */
	private static final String jarDir = Utils.getStorageDir() + File.separator + "PocoJane/appdata/loadjar";
	private static final String pluginXmlPath = jarDir + File.separator + "plugin.xml";

	/* 配置文件的网络地址 */
	private String configUrl;

	private ArrayList<JarInfo> loadedJars = new ArrayList<>();
	private ArrayList<JarInfo> pendingJars = new ArrayList<>();

	/* App的版本信息，用来比较配置文件的版本信息是否一致 */
	private String appVersion;

	public ModuleLoader(String configUrl)
	{
		this.configUrl = configUrl;

		if (TextUtils.isEmpty(this.configUrl))
		{
			this.configUrl = "http://plugins.example/pluginProject/config/2.0.2/plugin.xml";
		}
	}

	public void refreshConfig(Context context)
	{
		appVersion = Utils.getAppVersionName(context);
		loadLocalConfig();

		if (!NetWorkUtils.isNetworkAvailable(context))
		{
			pendingJars.clear();
			Log.e(TAG, "没有网络");
			return;
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				fetchRemoteConfig(configUrl);
			}
		}).start();
	}

	/**
	 * 加载已记录的Jar包中对应的模块，找不到时返回null。
	 */
	protected IModule loadModule(int pid, Context context)
	{
		for (JarInfo info : loadedJars)
		{
			if (info.pid == pid)
			{
				return loadModuleFromJar(info, context);
			}
		}

		return null;
	}


	/**
	 * 返回null，代表没有查找到相应的值。
	 */
	protected JarInfo findJarInfo(int pid)
	{
		synchronized (pendingJars)
		{
			for (JarInfo jarInfo : pendingJars)
			{
				if (jarInfo.pid == pid)
				{
					return jarInfo;
				}
			}
		}

		return null;
	}

	protected void downloadModule(final int pid, final Context context, final OnDownloadListener listener)
	{
		if (!NetWorkUtils.isNetworkAvailable(context))
		{
			if (listener != null)
			{
				listener.onResult(false);
			}
			Log.e(TAG, "没有网络");
			return;
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean result = downloadJar(findJarInfo(pid));

				if (result)
				{
					if (listener != null)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								listener.onResult(true);
							}
						});
					}
				}
				else
				{
					if (listener != null)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								listener.onResult(false);
							}
						});
					}
				}
			}
		}).start();
	}

	private IModule loadModuleFromJar(JarInfo jarInfo, Context context)
	{
		IModule module = null;

		Class<?> moduleCls = null;

		try
		{
			if (jarInfo.localPath == null || jarInfo.localPath.length() <= 0)
			{
				//没有本地Jar包路径，使用应用自身的ClassLoader加载
				moduleCls = context.getClassLoader().loadClass(jarInfo.name);
			}
			else
			{
				File file = new File(jarInfo.localPath);

				if (file.exists()) //Jar包的全路径存在，可以优先采用本地文件来加载。
				{
					DexClassLoader dexClassLoader = new DexClassLoader(jarInfo.localPath, context.getDir("jar", Context.MODE_PRIVATE).getAbsolutePath(), null, getClass().getClassLoader());
					moduleCls = dexClassLoader.loadClass(jarInfo.name);
				}
				else
				{
					//文件不存在，可能被清除了。本地路径记录存在，但是jar包没有了。需要重新下载新的jar包资源。
					loadedJars.remove(jarInfo);
					jarInfo.localPath = null;
					pendingJars.add(jarInfo);
					return null;
				}
			}

			if (moduleCls != null)
			{
				module = instantiateModule(moduleCls, context);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return module;
	}


	/**
	 * 从网络获取配置文件，并与本地的配置信息合并。
	 */
	private void fetchRemoteConfig(String configURL)
	{
		BufferedReader br = null;
		InputStreamReader reader = null;
		String configXml = null;

		try
		{
			StringBuffer sb = new StringBuffer();

			URL url = new URL(configURL);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.addRequestProperty("Content-Type", "text/xml; charset=utf-8");
			httpConn.connect();

			reader = new InputStreamReader((InputStream) httpConn.getContent());
			br = new BufferedReader(reader);

			while (true)
			{
				String str = br.readLine();

				if (!TextUtils.isEmpty(str))
				{
					sb.append(str);
				}

				if (str == null)
				{
					break;
				}
			}

			configXml = sb.toString();
		}
		catch (Exception e)
		{
			//获取失败时不更新配置
		}
		finally
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}
				if (br != null)
				{
					br.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(configXml))
		{
			ArrayList<JarInfo> tempList = new ArrayList<>();
			parseConfig(null, configXml, tempList);
			mergeConfig(tempList);
		}
	}

	/**
	 * 基本原则：外网的配置文件当中的信息为准
	 */
	private void mergeConfig(ArrayList<JarInfo> remoteJars)
	{
		/* 本次配置文件是否作出了修改。最后用来给出做出修改与否的提示 */
		boolean hasModify = false;

		if (loadedJars.size() != 0)
		{
			//系统已经存在对应的版本文件
			for (JarInfo jarInfo : remoteJars)
			{
				for (int i = 0; i < loadedJars.size(); i++)
				{
					if (jarInfo.pid != loadedJars.get(i).pid) //远程配置文件的JarInfo信息在本地没有相应的JarInfo信息。
					{
						pendingJars.add(jarInfo);
						hasModify = true;
					}
					else
					{
						if (jarInfo.time != loadedJars.get(i).time)
						{
							//Jar包有更新
							if (!loadedJars.get(i).downloading) //如果最后一个版本的Jar包还没有真正下载下来。那本地就应该不存在相应的下载好了的Jar包。
							{
								FileUtils.delete(loadedJars.get(i).localPath); //删除掉本地的Jar包文件
							}

							loadedJars.remove(i); //删除最后的记录值信息，
							pendingJars.add(jarInfo); //用外网最新的地址信息重新下载最新的Jar包
							hasModify = true;
						}
					}
				}
			}
		}
		else
		{
			//系统不存在相应的版本文件
			pendingJars.addAll(remoteJars);

			hasModify = true;
		}

		if (!hasModify)
		{
			Log.e(TAG, "数据没有发生变动，不用改动。正常原因：网上的配置文件与本地相符合。");
			return;
		}

		saveLocalConfig();
	}

	private boolean downloadJar(JarInfo jarInfo)
	{
		if (jarInfo == null)
		{
			return false;
		}

		if (TextUtils.isEmpty(jarInfo.url) || jarInfo.url.length() <= 0)
		{
			Log.e(TAG, "找不到  " + jarInfo.pid + "  jar的相应下载地址。");
			return false;
		}

		int lastIndex = jarInfo.url.lastIndexOf(File.separator);
		if (lastIndex != -1)
		{
			jarInfo.downloading = true;
			String jarName = jarInfo.url.substring(lastIndex);
			String dirPath = jarDir + File.separator;
			File dir = new File(dirPath);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			String filePath = dirPath + jarName;

			boolean result = DownloadUtils.downloadToFilePath(jarInfo.url, filePath);
			if (result)
			{
				jarInfo.localPath = filePath;
				addLoadedJar(jarInfo);
				pendingJars.remove(jarInfo);

				saveLocalConfig();
				jarInfo.downloading = false;

				return true;
			}
		}

		Log.e(TAG, "找不到  " + jarInfo.pid + "  jar的相应下载地址。");
		return false;
	}

	/**
	 * 功能描述：该方法可能在线程中被调用
	 */
	private void addLoadedJar(JarInfo jarInfo)
	{
		synchronized (loadedJars)
		{
			if (jarInfo.pid > 0 && jarInfo.name != null && jarInfo.name.length() > 0 && jarInfo.time > 0)
			{
				if (!loadedJars.contains(jarInfo))
				{
					loadedJars.add(jarInfo);
				}
			}
		}
	}

	protected boolean isValidJar(JarInfo jarInfo)
	{
		if (jarInfo != null && jarInfo.pid > 0 && jarInfo.name != null && jarInfo.name.length() > 0
			&& jarInfo.time > 0)
		{
			return true;
		}
		return false;
	}

	private boolean saveLocalConfig()
	{
		boolean result = false;

		{
			StringBuffer sb = new StringBuffer();
			sb.append("<config>");
			sb.append("<appver>" + appVersion + "</appver>");

			synchronized (loadedJars)
			{
				for (JarInfo jarInfo : loadedJars)
				{
					if (jarInfo != null)
					{
						sb.append("<jar>");

						sb.append("<pid>" + jarInfo.pid + "</pid>");
						sb.append("<url>" + jarInfo.url + "</url>");
						sb.append("<localpath>" + jarInfo.localPath + "</localpath>");
						sb.append("<name>" + jarInfo.name + "</name>");
						sb.append("<time>" + jarInfo.time + "</time>");

						sb.append("</jar>");
					}
				}
			}
			sb.append("</config>");
			byte[] data = sb.toString().getBytes();

			File dir = new File(jarDir);
			if (!dir.exists())
			{
				dir.mkdir();
			}

			File file = new File(dir, "plugin.xml");

			try
			{
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.flush();
				fos.close();
				result = true;
			}
			catch (Exception e)
			{
				Log.e(TAG, "修改本地的配置文件出错了。");
			}
		}

		return result;
	}

	private void loadLocalConfig()
	{
		if (!FileUtils.isDirExists(jarDir))
		{
			//是否存在当前的Jar存放目录。如果不存在。创建Jar存放目录。
			FileUtils.createDirs(jarDir);
		}

		if (!FileUtils.isFileExists(pluginXmlPath))
		{
			// 本地配置文件不存在，删除本地的所有Jar包。
			FileUtils.delete(jarDir);
			loadedJars.clear();
			Log.e(TAG, "本地的配置文件已经不存在，删除目录下的所有文件。");
			return;
		}

		String appver = parseConfig(pluginXmlPath, null, loadedJars);

		//判断本地文件中的版本是否是当前APP的版本。
		if (appver == null || !appver.equals(appVersion))
		{
			synchronized (loadedJars)
			{
				loadedJars.clear();
			}
			FileUtils.delete(jarDir);
			Log.e(TAG, "本地的配置文件的版本信息与APP的版本信息不一致，删除目录下的所有文件。");
		}
	}

	/**
	 * 描述：该方法可能会在多个线程中被调用，因此需要加锁
	 */
	private String parseConfig(String path, String xml, ArrayList<JarInfo> jarList)
	{
		String appver = null;

		FileInputStream fis = null;
		InputStreamReader reader = null;

		try
		{
			JarInfo jarInfo = null;

			XmlPullParser parser = Xml.newPullParser();
			if (!TextUtils.isEmpty(path))
			{
				fis = new FileInputStream(path);
				reader = new InputStreamReader(fis);
				parser.setInput(reader);
			}

			if (TextUtils.isEmpty(path) && !TextUtils.isEmpty(xml))
			{
				parser.setInput(new StringReader(xml));
			}

			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT)
			{
				String tag = parser.getName();

				switch (type)
				{
					case XmlPullParser.START_TAG:
						if (tag.equals("appver"))
						{
							appver = parser.nextText();
						}
						else if (tag.equals("jar"))
						{
							jarInfo = new JarInfo();
						}
						else if (tag.equals("pid"))
						{
							jarInfo.pid = Integer.parseInt(parser.nextText());
						}
						else if (tag.equals("url"))
						{
							jarInfo.url = parser.nextText();
						}
						else if (tag.equals("localpath"))
						{
							jarInfo.localPath = parser.nextText();
						}
						else if (tag.equals("time"))
						{
							jarInfo.time = Long.parseLong(parser.nextText());
						}
						else if (tag.equals("name"))
						{
							jarInfo.name = parser.nextText();
						}

						break;
					case XmlPullParser.END_TAG:
						if (tag.equals("jar"))
						{
							if (isValidJar(jarInfo))
							{
								synchronized (jarList)
								{
									jarList.add(jarInfo);
								}
							}
						}
						break;
				}

				type = parser.next();
			}
		}
		catch (Exception e)
		{
			synchronized (jarList)
			{
				jarList.clear();
			}
			Log.e(TAG, "解析或者更新本地的配置文件出错\n" + path + "\n" + xml);
			e.printStackTrace();
		}

		try
		{
			if (reader != null)
			{
				reader.close();
			}
			if (fis != null)
			{
				fis.close();
			}
		}
		catch (Exception e2)
		{
		}

		return appver;
	}


	/**
	 * 实例化模块
	 */
	public abstract IModule instantiateModule(Class<?> moduleCls, Context context) throws Exception;


	public interface OnDownloadListener
	{
		/*
		 * 回调方法中的参数为true，代表下载成功。
		 */
		public void onResult(boolean isDownloadSuccess);
	}


}
