package cn.garmevio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.common.Constant;
import cn.garmevio.common.MD5File;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RepairBugService extends Service
{

	private Context context;//上下文
	private SharedPreferences prefs;
	private String bugJarMd5;
	private String bugJarPath;

	private static String UPDATE_PHP_PATH = "andupdate/update_plus.php";//检测php路径
	private String appCode = "";//app版本号
	private String checkUrl;//检测链接

	private static String JAR_DIR_PATH = "PocoJane/appdata/loadjar/";//jar存放路径
	private String downloadUrl = "";//远程下载路径
	private String jarFileName = "";//下载到本地的jar名称
	private String remoteMd5 = "";//远程jar的md5码

	private String jarDirPath = null;
	private boolean started = false;

	@Override
	public void onCreate() {
		PLog.verbose("RepairBugService", "------onCreate");
		context = this;

		checkUrl = "https://update.example/" + UPDATE_PHP_PATH;

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			jarDirPath = Environment.getExternalStorageDirectory().toString() + File.separator + JAR_DIR_PATH;
			File jarDirFile = new File(jarDirPath);
			if(!jarDirFile.exists()) {
				jarDirFile.mkdirs();
			}
		}else{
			stopService();
		}

		prefs = context.getSharedPreferences(Constant.pluginConfig, 0);
		bugJarMd5 = prefs.getString("bugJarMd5", "");
		bugJarPath = prefs.getString("bugJarPath", "");
		Log.i("RepairBugService", "---oncreate---bugJarMd5=" + bugJarMd5 + ", bugJarPath=" + bugJarPath);

		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		PLog.verbose("RepairBugService", "------onBind");

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PLog.verbose("RepairBugService", "------onStartCommand");
		if(!started) {
			started = true;

			if(intent != null) {
				Bundle bundle = intent.getExtras();
				if(bundle != null) {

					String ver = bundle.getString("app_code");
					PLog.verbose("RepairBugService", "ver==>" + ver);
					if(ver != null) {
						appCode = ver;
					}
					if(!appCode.equals("") && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						PLog.verbose("RepairBugService", "onStartCommand.checkJar");

						new Thread(new CheckJarRunnable()).start();
					}else{
						stopService();
					}
				} else {
					stopService();
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	class CheckJarRunnable implements Runnable {
		@Override
		public void run() {
			String appandRand = "&app_ver=" + appCode;
			checkUrl = checkUrl + "?" + appandRand + "&random=" + Math.random();
			PLog.verbose("RepairBugService", "CheckJarRunnable.mCheckUrl=>" + checkUrl);

			File jarFileDir = new File(jarDirPath);
			File[] listFiles = jarFileDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith("_tmp");
				}
			});

			if(listFiles != null && listFiles.length > 0) {
				for(int i = 0; i < listFiles.length; i++) {
					File f = listFiles[i];
					if(f.exists()) {
						PLog.verbose("RepairBugService", "删除缓存=》" + f.getPath());
						f.delete();
					}
				}
			}

			//检测远程jar信息
			String[] returnVale = checkUpdate(checkUrl, bugJarMd5);

			//判断检测远程jar信息返回结果
			if (returnVale[0].equals("yes")) {//有新jar
				remoteMd5 = returnVale[2];//远程md5
				jarFileName = returnVale[3];//本地存储时的jar名称
				PLog.verbose("RepairBugService", "mMd5=>" + remoteMd5);
				PLog.verbose("RepairBugService", "mFileName=>" + jarFileName);

				//判断本地jar是否存在？
				File jarFile = new File(jarDirPath + jarFileName);//获取本地jar文件路径
				if (jarFile.exists()) {//存在
					PLog.verbose("RepairBugService", "存在");
				} else {//不存在
					PLog.verbose("RepairBugService", "不存在");
				}
				PLog.verbose("RepairBugService", "jarFile+>" + jarFile.getPath());
				if (!jarFile.exists()) {//不存在
					PLog.verbose("RepairBugService", "开始下载");

					//发送消息给handler
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {//存在
					PLog.verbose("RepairBugService", "文件已经存在，开始检测是否有md5是否相同");

					//获取本地jar的md5码
					String mdStr = MD5File.computeMd5(jarFile.getPath());
					PLog.verbose("RepairBugService", "mdStr===》" + mdStr);
					if (mdStr != null && mdStr.equals(remoteMd5)) {//md5相同
						PLog.verbose("RepairBugService", "开始加载jar");

						//发送消息到handler，执行加载
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

					} else {//md5不同
						PLog.verbose("RepairBugService", "md5不同删除jar");

						//删除本地文件
						jarFile.delete();

						//重新下载
						PLog.verbose("RepairBugService", "重新到网络上下载jar");
						//发送消息到handler
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			} else if (returnVale[0].equals("fail")) {//请求失败
				PLog.verbose("RepairBugService", "检测失败");
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			} else {//不需要更新修复不做操作
				PLog.verbose("RepairBugService", "无更新");
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0: //下载
					PLog.verbose("RepairBugService", "下载。。。。。");
					startDownload();
					break;

				case 1://加载jar
					startLoadJarThread();
					break;

				case 2://下载失败
					PLog.verbose("RepairBugService", "下载失败");
					stopService();
					break;

				case 3://停止服务
					stopService();
					break;

				default:
					break;
			}
		}
	};

	public void loadJarAndRun() {
		String jarPath = jarDirPath + jarFileName;
		final File optimizedDexOutputPath = context.getDir("dex", 0);

		PLog.verbose("RepairBugService", "开始加载jar，并运行....");

		//执行加载jar
		loadDexAndRefresh(jarPath, optimizedDexOutputPath.getAbsolutePath());

		PLog.verbose("RepairBugService", "加载jar完成");
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	/**
	 *
	 * @param httpUrl  检测链接
	 * @param oldMd5  本地jar的md5码
	 * @return String[0]=yes 有更新jar；String[0] = no 无更新；String[0] = fail 获取远程信息失败
	 * 		   String[1]=远程更新内容 String[2]=远程文件的md5码 String[3] = 存到本地的jar名称
	 */
	public String[] checkUpdate(String httpUrl, String oldMd5) {

		HttpURLConnection httpConn = null;
		URL url = null;
		String[] result = {"no", "", "", ""};
		PLog.verbose("RepairBugService", "httpUrl=>" + httpUrl);
		try {
			url = new URL(httpUrl);//根据检测链接，拿对象
		} catch (MalformedURLException e) {
			PLog.warn("MalformedURLException" + e.toString());
			e.printStackTrace();
		}

		try {
			if(url != null) {
				httpConn = (HttpURLConnection)url.openConnection();
				httpConn.setRequestMethod("GET");

				httpConn.setDoInput(true);
				httpConn.connect();
				PLog.verbose("RepairBugService", "连接http");
				if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {//连接success
					PLog.verbose("RepairBugService", "202");

					InputStream is = httpConn.getInputStream();
					InputStreamReader isr = new InputStreamReader(is, "GBK");
					BufferedReader reader = new BufferedReader(isr);
					StringBuffer buffer = new StringBuffer();
					String line = "";
					while ((line = reader.readLine()) != null) {
						buffer.append(line).append("\n");
					}

					reader.close();
					isr.close();
					is.close();

					//获取远程信息
					String browerHtmlStr = buffer.toString();
					if(buffer != null) {
						int startTag, endTag;
						String mMd5;
						startTag = browerHtmlStr.indexOf("<md5>");
						endTag = browerHtmlStr.indexOf("</md5>");

						if(startTag != -1 && endTag != -1) {//获取新版本md5
							mMd5 = browerHtmlStr.substring(startTag + "<md5>".length(), endTag);
							mMd5 = trimLineBreaks(mMd5);

							result[2] = mMd5;
							if (!(oldMd5.equals("md5"))) {
								result[0] = "yes";
							}
						}

						startTag = browerHtmlStr.indexOf("<url>");
						endTag = browerHtmlStr.indexOf("</url>");
						if(startTag != -1 && endTag != -1) {
							String tempUrl = browerHtmlStr.substring(startTag + "<url>".length(), endTag);
							tempUrl = trimLineBreaks(tempUrl);
							downloadUrl = tempUrl;

							PLog.verbose("RepairBugService", "mDownloadUrl++++>" + downloadUrl);
						}

						startTag = browerHtmlStr.indexOf("<info>");
						endTag = browerHtmlStr.indexOf("</info>");
						if(startTag != -1 && endTag != -1) {
							String tempinfo = browerHtmlStr.substring(startTag + "<info>".length(), endTag);
							tempinfo = trimLineBreaks(tempinfo);

							result[1] = tempinfo;
						}

						startTag = downloadUrl.lastIndexOf("/");
						endTag = downloadUrl.lastIndexOf(".");
						if(startTag != -1 && endTag != -1 && endTag > startTag) {
							String tempName = downloadUrl.substring(startTag + "/".length(), downloadUrl.length());

							result[3] = tempName;
							PLog.verbose("RepairBugService", "name++++>" + result[3]);
						}
					}
				} else {
					PLog.verbose("RepairBugService", "fail" + httpConn.getResponseCode());
					result[0] = "fail";
				}

				httpConn.disconnect();
			}else {
				PLog.warn("Url == null");
			}
		} catch (IOException e) {
			PLog.warn("Exception" + e.toString());
			result[0] = "fail";
		} finally {
			if(httpConn != null) {
				httpConn.disconnect();
			}
		}

		PLog.verbose("RepairBugService", "oldMd5=>" + oldMd5);
		return result;
	}

	private String trimLineBreaks(String input) {
		// 去掉头尾的空回车

		if(input == null || input.length() == 0) return input;
		int start = 0, end;
		int length = input.length()-1;
		end = length+1;
		//取得头部需要删除的长度
		if(input.charAt(0) == '\n' || input.charAt(0) == '\r') {
			start += 1;
		}
		if(length > 0) {
			if(input.charAt(1) == '\n' && input.charAt(0) == '\r') start += 1;
		}
		if(length > 2){
			if(input.charAt(length) == '\n') end -= 1;
			if(input.charAt(length-1) == '\r') end -= 1;
		}
		if(start != 0 || end != length){
			input = input.substring(start, end);
		}
		return input;
	}

	private void startDownload() {
		new Thread(new DownloadRunnable()).start();
	}

	class DownloadRunnable implements Runnable {
		Message msg = handler.obtainMessage();

		@Override
		public void run() {
			msg.what = 2;//默认下载失败

			File mFile = new File(jarDirPath);
			if(!mFile.exists()) {
				mFile.mkdirs();
			}

			try {
				// 下载前等待10秒
				Thread.sleep(10 * 1000);
				long fileSize = 0;
				File file = new File(jarDirPath + jarFileName);
				if (file != null) {
					PLog.verbose("RepairBugService", "mDownloadUrl2=>" + downloadUrl);
					downloadUrl = downloadUrl + "?" + Math.random();
					PLog.verbose("RepairBugService", "mDownloadUrl2=>" + downloadUrl);
					fileSize = downloadFile(downloadUrl, file);
					if (fileSize > 0) {
						// 对下载好的jar进行md5校验
						String mdStr = MD5File.computeMd5(file.getPath());
						if (mdStr != null && mdStr.equals(remoteMd5)) {
							msg.what = 1;//下载成功
						} else {
							file.delete();// 删除下载的文件，准备重新下载
						}
					}
				}
			}catch(Exception e) {}
			handler.sendMessage(msg);
		}
	}

	//开线程加载jar及执行
	private void startLoadJarThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadJarAndRun();
			}
		}).start();
	}

	//从网络地址下载文件函数
	public long downloadFile(String dUrl, File file) throws Exception {

		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection httpConn = null;
		int totalSize = 0;
		boolean bT = false;
		try {
			URL url = new URL(dUrl);

			String userAgent = "PacificHttpClient";
			//先建立链接，获的响应码，再读取文件，写入本地文件
			httpConn = (HttpURLConnection)url.openConnection();

			httpConn.setRequestProperty("User-Agent", userAgent);
			httpConn.setConnectTimeout(30 * 1000);
			httpConn.setReadTimeout(30 * 1000);
			int total = httpConn.getContentLength();

			if(httpConn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("can't connect server");
			}

			// 先写入临时文件，下载完整后再重命名为目标文件
			is = httpConn.getInputStream();
			File tempfile = new File(file.getPath()+"_tmp");

			fos = new FileOutputStream(tempfile, false);
			byte buffer[] = new byte[4096];

			int readsize = 0;

			while((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				if(totalSize * 100 / total % 5 == 0) {
				} 
			}

			if(fos != null) {
				fos.close();
			}

			// 判断下载文件的总长度一致
			if(total < 0 || totalSize == total) {
				bT = true;
			}

			if(bT) {
				//本地化tempfile到orgfile
				tempfile.renameTo(file);
			}
		} finally {
			if(httpConn != null) {
				httpConn.disconnect();
			}
			if(is != null) {
				is.close();
			}
			if(fos != null) {
				fos.close();
			}
		}

		// 返回下载的长度，未下载完整时返回-1
		return bT ? totalSize : -1L;
	}

	//加载jar到环境中
	private boolean loadDexAndRefresh(String dexPathStr, String dexOutputDir) {

		boolean bT = true;
		PLog.verbose("RepairBugService", "dexPath=>" + dexPathStr);
		PLog.verbose("RepairBugService", "dexOutPath=>" + dexOutputDir);

		ClassLoader parent = ClassLoader.getSystemClassLoader();
		DexClassLoader cl = new DexClassLoader(dexPathStr, dexOutputDir, null, parent);
		try {
			//加载classes
			Class<?> libProviderClazz = cl.loadClass("cn.garmevio.main.RefreshInterface");
			//得到构造方法
			Constructor<?> ctor = libProviderClazz.getConstructor(Context.class);
			//构造对象
			Object mShareManager = ctor.newInstance(context);
			PLog.verbose("RepairBugService", "实例化构造函数");
			//执行方法RefreshApp
			Method refreshFun = libProviderClazz.getMethod("RefreshApp", new Class[]
					{Object[].class});

			Object args = Array.newInstance(Object.class, 2);
			Array.set(args, 0, "你好");
			Array.set(args, 1, 66);
			refreshFun.invoke(mShareManager, args);
			refreshFun.invoke(mShareManager, new Object[]
					{
							new Object[0]
					});

			//更新md5
			bugJarMd5 = remoteMd5;

			String jarName = null;
			File dexPath = new File(dexPathStr);
			jarName = dexPath.getName();

			if(dexPath.exists()) {
				dexPath.delete();
			}

			if(jarName != null) {
				int position = jarName.lastIndexOf(".");
				if (position != -1) {
					jarName = jarName.substring(0, position) + ".dex";
				}
				File dexfile = new File(dexOutputDir, jarName);

				if(dexfile.exists()) {
					dexfile.delete();
				}
			}

			//路径更新
			bugJarPath = dexPath.getPath();

		} catch(Exception ex) {
			Log.e("RepairBugService", "抛出异常=》" + ex);
			bT = false;
		}

		return bT;
	}

	@Override
	public void onDestroy() {
		//存储jar的md5及路径
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("bugJarMd5", bugJarMd5);
		editor.putString("bugJarPath", bugJarPath);
		editor.commit();
		Log.i("RepairBugService", "---onActivityDestroyed---bugJarMd5=" + bugJarMd5 + ", bugJarPath=" + bugJarPath);

		PLog.verbose("RepairBugService", "------onActivityDestroyed");
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onUnbind(Intent intent) {
		PLog.verbose("RepairBugService", "------onUnbind");

		return super.onUnbind(intent);
	}

	public void stopService() {
		this.stopSelf();
	}
}
