/*
 * Android service that tracks whether a mobile or Wi-Fi network is up and reports the state to a
 * listener. onCreate registers a receiver for connectivity broadcasts, and onDestroy unregisters
 * it. QunXTask runs the same check from a timer. Binding returns an empty binder.
 */
package cn.garmevio.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import java.util.TimerTask;

// 网络连接请求服务

public class ReceiveNetMsgService extends Service
{

	// 用于判断网络是否连接
	private boolean connected;

	// onBind返回的binder对象
	private IBinder binder = new MyBinder();

	// 默认认为网络已连接
	public ReceiveNetMsgService()
	{
		// Until the first broadcast, the service assumes a connection.
		connected = true;
	}

	/**
	 * 获取网络连接是真的返回true，否则为false
	 */
	private boolean isNetworkConnected()
	{
		ConnectivityManager connectMgr = (ConnectivityManager)ReceiveNetMsgService.this
			.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectMgr
			.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectMgr
			.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A network counts as up unless it reports DISCONNECTED, so CONNECTING returns true; a
		// missing NetworkInfo counts as down.
		if((mobNetInfo != null && !mobNetInfo.getState().equals(NetworkInfo.State.DISCONNECTED))
			|| (wifiNetInfo != null && !wifiNetInfo.getState().equals(NetworkInfo.State.DISCONNECTED)))
		{
			return true;
		}
		else
		{
			return false;
		}
	};

	// 网络变化广播接收器
	private BroadcastReceiver netReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// The listener is called on every connectivity broadcast, even when the state has not
			// changed.
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				if(isNetworkConnected())
				{
					connected = true;
				}
				else
				{
					connected = false;
				}
				if(connectStateListener != null)
				{
					connectStateListener.onConnectStateChanged(connected);
				}
			}
		}
	};

	public class MyBinder extends Binder
	{
	}

	/**
	 * 当Intent调用bindService的时候才被调用的，而startService的启动对象startService(serviceIntent)
	 * 不会调用;
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		// 返回自定义的binder对象
		return binder;
	}

	/**
	 * 该方法在构造函数之后调用
	 */
	@Override
	public void onCreate()
	{
		// 注册广播
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, netFilter);
	}

	/**
	 * 服务销毁时，注销接受器
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(netReceiver);
	}

	// 定义一个接口，用于回调通讯。
	private GetConnectState connectStateListener;

	// 利用接口回调，用来向外输出信息。
	public interface GetConnectState
	{
		// 网络连接状态变化时被调用
		public void onConnectStateChanged(boolean connected);
	}

	/**
	 * Timer form of the receiver's check, using its own context field rather than the service's.
	 */
	class QunXTask extends TimerTask
	{
		private Context context;

		@Override
		public void run()
		{
			if(isNetworkConnected())
			{
				connected = true;
			}
			else
			{
				connected = false;
			}
			if(connectStateListener != null)
			{
				connectStateListener.onConnectStateChanged(connected);
			}
		}

		/**
		 * 获取网络连接是真的返回true，否则为false
		 */
		private boolean isNetworkConnected()
		{
			ConnectivityManager connectMgr = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// True when either network is in any state other than DISCONNECTED.
			return !mobNetInfo.getState().equals(NetworkInfo.State.DISCONNECTED)
				|| !wifiNetInfo.getState().equals(NetworkInfo.State.DISCONNECTED);
		}
	}
}
