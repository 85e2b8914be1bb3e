package cn.garmevio.blogcore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * QQ / QZone. Sharing hands the picture and texts to the QQ client (com.tencent.mobileqq) with a
 * send intent started for a result, and the result the pages forward to onActivityResult reports
 * the outcome. Signing in needs Tencent's SDK, which the tree doesn't hold: bind reports failure,
 * with errorCode 20496 when the client is missing and 16386 otherwise.
 */
public class QzoneBlog2
{
	public static final int REQUEST_SHARE = 10103;
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	protected Context context;
	public int errorCode;
	public boolean showProgress = true;
	private AccessInfo accessInfo;
	private ShareQzoneCallback shareCallback;

	public QzoneBlog2(Context context)
	{
		this.context = context;
	}

	/**
	 * What a sign-in gives beyond the token: null until one succeeds.
	 */
	public static class AccessInfo
	{
		public String refreshToken;
		public String unionId;
	}

	public interface BindQzoneCallback
	{
		void onBindSucceeded(String accessToken, String expires, String openId, String avatarUrl);

		void onBindFailed();
	}

	public interface ShareQzoneCallback
	{
		void onShareResult(boolean success);
	}

	public AccessInfo getAccessInfo()
	{
		return accessInfo;
	}

	public void bind(BindQzoneCallback callback)
	{
		errorCode = Tools.isAppInstalled(context, QQ_PACKAGE) ? 16386 : 20496;
		if(callback != null)
		{
			callback.onBindFailed();
		}
	}

	/**
	 * @return whether the client was started; its result comes through onActivityResult
	 */
	public boolean share(String title, String text, String imagePath, String link, ShareQzoneCallback callback)
	{
		if(!Tools.isAppInstalled(context, QQ_PACKAGE) || !(context instanceof Activity))
		{
			errorCode = 20496;
			return false;
		}
		if(imagePath == null || !new File(imagePath).exists())
		{
			errorCode = 20500;
			return false;
		}
		StringBuilder message = new StringBuilder();
		for(String s : new String[]{title, text, link})
		{
			if(s != null && s.length() > 0)
			{
				if(message.length() > 0)
				{
					message.append(' ');
				}
				message.append(s);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message.toString());
		try
		{
			((Activity)context).startActivityForResult(intent, REQUEST_SHARE);
		}
		catch(ActivityNotFoundException e)
		{
			errorCode = 20496;
			return false;
		}
		shareCallback = callback;
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQUEST_SHARE && shareCallback != null)
		{
			ShareQzoneCallback callback = shareCallback;
			shareCallback = null;
			callback.onShareResult(resultCode != Activity.RESULT_CANCELED);
		}
	}
}
