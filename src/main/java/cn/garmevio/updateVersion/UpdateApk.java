/*
 * Runs an app-update check by exchanging broadcasts with an update service. startCheck registers a
 * receiver for replies, starts the service if it is not found running, and broadcasts an
 * "app_live" command. The receiver acts on the reply's "cmd" extra by showing an update, install,
 * failure or up-to-date dialog. The dialog buttons either broadcast "download", "install" or
 * "exit" back to the service, or stop it. The single instance holds the shared state: the context,
 * the receiver, the optional progress dialog and the offered version info. stopUpdate unregisters
 * the receiver and clears that field.
 */
package cn.garmevio.updateVersion;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.services.UpdateApkService;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;

import java.util.List;

public class UpdateApk
{
	private Context context;

	/**
	 * This is the one shared instance, created lazily by getInstance.
	 */
	private static UpdateApk instance = null;

	private boolean showProgress;
	private ProgressDialog progressDialog;
	private String updateInfo;
	private String newVersion;

	private static final String TAG = UpdateApk.class.getName();

	private UpdateApk(Context context)
	{
		this.context = context;
		if(this.context == null)
		{
			instance = null;
		}
	}

	/**
	 * The latest non-null context passed is kept for later calls. A receiver registered on the
	 * earlier context is dropped when it is replaced.
	 */
	public static UpdateApk getInstance(Context context)
	{
		// Only the first call creates the instance; every later call reuses it.
		if(instance == null)
		{
			synchronized(UpdateApk.class)
			{
				if(instance == null)
				{
					instance = new UpdateApk(context);
				}
			}
		}
		else if(context != null && context != instance.context)
		{
			instance.stopUpdate(instance.context);
			instance.context = context;
		}
		return instance;
	}

	/**
	 * The check runs with the context the instance holds. Passing true shows a progress dialog,
	 * and it also lets the up-to-date and check-failed replies show their dialogs.
	 */
	public void update(boolean showProgress)
	{
		startCheck(context, showProgress);
	}

	private void startCheck(Context context, boolean showProgress)
	{
		if(context != null)
		{
			// A receiver left from an earlier check is unregistered first. unregisterReceiver
			// throws when the receiver is not registered on this context, and that exception is
			// ignored.
			if(updateReceiver != null)
			{
				try
				{
					context.unregisterReceiver(updateReceiver); //反注册
				}
				catch(Exception e)
				{
				}
			}
			updateReceiver = null;

			this.showProgress = showProgress;
			if(this.showProgress)
			{
				// Any earlier progress dialog is dismissed first, so at most one is on screen.
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				PLog.debug(TAG, "显示更新进度条");
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("正在检查更新...");
				progressDialog.show();
			}

			// updateReceiver was cleared just above, so this branch always registers a fresh
			// receiver.
			if(updateReceiver == null)
			{
				updateReceiver = new UpdateReceiver();
				IntentFilter intentFilter = new IntentFilter();
				// The receiver listens for broadcasts whose action is the activity class name
				// string.
				intentFilter.addAction(activityClassName);
				// From API 33 the export flag is passed explicitly; RECEIVER_NOT_EXPORTED keeps
				// other apps' broadcasts from reaching the receiver.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				{
					context.registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				}
				else
				{
					context.registerReceiver(updateReceiver, intentFilter);
				}
				PLog.debug(TAG, "registerReceiver");
			}

			final String serviceClassName = "cn.garmevio.services.UpdateApkService";
			//判断远程服务是否运行
			boolean serviceRunning = isServiceRunning(context, serviceClassName);
			// The service is started only when it is not found running. It gets the current app
			// version and a fixed query value as extras.
			if(!serviceRunning)
			{
				Intent i = new Intent();
				i.setAction(serviceClassName);
				i.setPackage(context.getPackageName());
				i.putExtra("app_ver", Utils.getAppVersion(context)); //当前版本
				i.putExtra("app_update_ver", "201601271400"); //查询版本信息的节点
				context.startService(i);
				PLog.debug(TAG, "startService");
			}

			// "app_live" is broadcast whether or not the service was just started.
			Intent intent2 = new Intent();
			intent2.setAction(serviceClassName);
			intent2.setPackage(context.getPackageName());
			intent2.putExtra("cmd", "app_live");
			context.sendBroadcast(intent2);
		}
	}

	//注册广播 
	private UpdateReceiver updateReceiver;
	private final String serviceClassName = "cn.garmevio.services.UpdateApkService";
	private final String activityClassName = "cn.garmevio.jane.MainActivity";

	private class UpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(context == null)
			{
				return;
			}
			//根据cmd判断执行什么操作
			String cmd = intent.getStringExtra("cmd");

			if(cmd == null)
			{
				PLog.debug(TAG, "cmd is null");
				return;
			}
			else
			{
				PLog.debug(TAG, "cmd:" + cmd);
			}

			if(cmd.indexOf("query_update") != -1)//有新版更新
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}

				// The offered info and version are stored so that showUpdateDialog and its buttons
				// can read them later.
				updateInfo = intent.getStringExtra("info"); //新版信息
				newVersion = intent.getStringExtra("ver");

				if(context != null)
				{
					String v = Configure.getIgnoredVersion();
					PLog.debug(TAG, "mNewVer:" + newVersion);
					PLog.debug(TAG, "v:" + v);
					// Without a dialog the check only exits when the offered version equals the
					// stored ignored version and showProgress is not set. If either version is null,
					// the update dialog is shown.
					if(newVersion != null && v != null && newVersion.equals(v) && !showProgress)
					{
						exitUpdate(context);
					}
					else
					{
						showUpdateDialog(context);
					}
				}
			}

			else if(cmd.indexOf("query_install") != -1)//安装更新
			{
				if(context != null)
				{
					showInstallDialog(context);
				}
			}

			else if(cmd.indexOf("download_fail") != -1)
			{
				String tip = intent.getStringExtra("info");
				if(tip != null && tip.length() > 0)
				{
					AlertDialog dialog = new AlertDialog(context);
					dialog.setTitleText("提示");
					dialog.messageText.setText(tip);
					dialog.addButton("确定", null);
					dialog.show();
				}
			}

			else if(cmd.indexOf("update_no") != -1)
			{
				Log.i(TAG, "---没有更新---");

				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				// The up-to-date dialog appears only for a check started with showProgress true.
				// The check-failed dialog below follows the same rule.
				if(context != null && showProgress)
				{
					showLatestDialog(context);
				}
			}

			else if(cmd.indexOf("update_fail") != -1)
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}

				if(context != null && showProgress)
				{
					AlertDialog dialog = new AlertDialog(context);
					dialog.setTitleText("提示");
					dialog.setMessageText("检查更新失败");
					dialog.show();
				}
			}
		}

	}

	//判断服务是否在运行
	private boolean isServiceRunning(Context context, String className)
	{
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 60 running services reported are scanned for the class name; an empty
		// list returns false at once.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(60);
		if(!(serviceList.size() > 0))
		{
			return false;
		}
		for(int i = 0 ; i < serviceList.size() ; i++)
		{
			if(serviceList.get(i).service.getClassName().toString().equals(className))
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	private void showUpdateDialog(final Context context)
	{
		AlertDialog dialog = new AlertDialog(context);
		dialog.setMessageText("发现新版本，是否要下载更新?" + "\n" + updateInfo);
		// A check without progress offers "不再提示". That button stops the service, stores the
		// offered version as ignored and unregisters the receiver. A check with progress offers a
		// plain cancel instead.
		if(!showProgress)
		{
			dialog.addButton("不再提示", new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//停止服务
					Intent updateIntent = new Intent(context, UpdateApkService.class);
					context.stopService(updateIntent);
					// Storing the version makes a later silent check that offers the same version
					// exit without showing a dialog.
					if(newVersion != null)
					{
						Configure.setIgnoredVersion(newVersion);
					}
					UpdateApk.this.stopUpdate(context);
				}
			});
		}
		else
		{
			dialog.addButton("取消", null);
		}
		// Confirm only broadcasts "download". The receiver stays registered so it can handle the
		// service's next reply, such as "query_install".
		dialog.addButton("确定", new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent i = new Intent();
				i.setAction("cn.garmevio.services.UpdateApkService");
				i.setPackage(context.getPackageName());
				i.putExtra("cmd", "download");
				context.sendBroadcast(i);
			}
		});
		dialog.show();
	}

	/**
	 * This tells the service to exit, then unregisters the receiver from the given context.
	 */
	private void exitUpdate(Context context)
	{
		if(context != null)
		{
			//发送退出检查
			Intent releaseIntent = new Intent();
			releaseIntent.setAction("cn.garmevio.services.UpdateApkService");
			releaseIntent.setPackage(context.getPackageName());
			releaseIntent.putExtra("cmd", "exit");
			context.sendBroadcast(releaseIntent);

			stopUpdate(context);
		}
	}

	//显示安装窗口
	private void showInstallDialog(final Context context)
	{
		AlertDialog dialog = new AlertDialog(context);

		dialog.setMessageText("更新已下载完毕，现在就安装吗?");
		dialog.addButton("取消", new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				//停止服务
				Intent updateIntent = new Intent(context, UpdateApkService.class);
				// Cancel stops the service through MainActivity.instance rather than the dialog's
				// context, then unregisters the receiver.
				MainActivity.instance.stopService(updateIntent);
				UpdateApk.this.stopUpdate(context);
			}
		});
		dialog.addButton("确定", new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				//安装更新
				Intent i = new Intent();
				i.setAction("cn.garmevio.services.UpdateApkService");
				i.setPackage(context.getPackageName());
				i.putExtra("cmd", "install");
				context.sendBroadcast(i);
			}
		});
		dialog.show();
	}

	private void showLatestDialog(final Context context)
	{
		AlertDialog dialog = new AlertDialog(context);

		dialog.setMessageText("太好了，已经是最新版本。");
		dialog.addButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				//停止服务
				Intent updateIntent = new Intent(context, UpdateApkService.class);
				context.stopService(updateIntent);
				UpdateApk.this.stopUpdate(context);
			}
		});
		dialog.show();
	}

	/**
	 * The receiver is unregistered from the given context, and the field is always cleared, even
	 * when unregistering throws, so the next startCheck registers a new one.
	 */
	private void stopUpdate(Context context)
	{
		if(context != null && updateReceiver != null)
		{
			try
			{
				context.unregisterReceiver(updateReceiver); //反注册
				PLog.debug(TAG, "unregisterReceiver");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		updateReceiver = null;
		PLog.debug(TAG, "stop");
	}

}
