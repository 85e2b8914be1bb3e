package cn.garmevio.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen sizes, design-pixel scaling, app information, backgrounds, files and input helpers.
 * Sizes in the code are design pixels of a 720 px wide screen.
 */
public class Utils
{
	public static final int DESIGN_WIDTH = 720;
	/** checkBeautyCameraState: the camera app is installed but too old. */
	public static final int UPDATE = 1115;
	/** checkBeautyCameraState: the camera app is not installed. */
	public static final int DOWNLOAD = 1116;
	public static final String BEAUTY_CAMERA_PACKAGE = "my.beautyCamera";

	public static int screenWidth;
	public static int screenHeight;
	public static int displayHeight;
	public static int sScreenWidth;
	public static int sScreenHeight;

	public static void init(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		sScreenWidth = screenWidth;
		sScreenHeight = screenHeight;
		android.graphics.Rect frame = new android.graphics.Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		displayHeight = frame.height() > 0 ? frame.height() : screenHeight;
	}

	//屏幕尺寸
	public static int getScreenWidth()
	{
		if(screenWidth <= 0)
		{
			return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
		}
		return screenWidth;
	}

	public static int getScreenHeight()
	{
		if(screenHeight <= 0)
		{
			return android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
		}
		return screenHeight;
	}

	public static int getScreenW()
	{
		return getScreenWidth();
	}

	public static int getScreenH()
	{
		return getScreenHeight();
	}

	/** Height left above the visible content (the status bar). */
	public static int getTopSpace()
	{
		return displayHeight > 0 ? getScreenHeight() - displayHeight : 0;
	}

	//设计尺寸(720宽)转为屏幕像素
	public static int getRealPixel(int px)
	{
		int r = (int)(px * getScreenWidth() / (float)DESIGN_WIDTH);
		if(px > 0 && r == 0)
		{
			r = 1;
		}
		return r;
	}

	public static int scaleSize(int px)
	{
		return getRealPixel(px);
	}

	public static int scaleSize(float px)
	{
		return Math.round(px * getScreenWidth() / DESIGN_WIDTH);
	}

	public static int scalePixel(int px)
	{
		return getRealPixel(px);
	}

	public static int scalePx(int px)
	{
		return getRealPixel(px);
	}

	public static int toRealPixel(int px)
	{
		return getRealPixel(px);
	}

	public static int toRealPixelByWidth(int px)
	{
		return getRealPixel(px);
	}

	public static int getScaledPixel(int px)
	{
		return getRealPixel(px);
	}

	public static int getScaledPixelSize(int px)
	{
		return getRealPixel(px);
	}

	public static int getPixelSize(int px)
	{
		return getRealPixel(px);
	}

	public static int getRealSize(int px)
	{
		return getRealPixel(px);
	}

	public static int getRealSpacing(int px)
	{
		return getRealPixel(px);
	}

	public static int toPixel(int px)
	{
		return getRealPixel(px);
	}

	public static int toPixels(int px)
	{
		return getRealPixel(px);
	}

	public static int toScreenPx(int px)
	{
		return getRealPixel(px);
	}

	public static int toScreenPixel(int px)
	{
		return getRealPixel(px);
	}

	public static int scaleDesignPx(int px)
	{
		return getRealPixel(px);
	}

	public static int toRealTextSize(int px)
	{
		return getRealPixel(px);
	}

	public static int dpToPx(int px)
	{
		return getRealPixel(px);
	}

	public static int dpToPx(float px)
	{
		return scaleSize(px);
	}

	public static int dip2px(float px)
	{
		return scaleSize(px);
	}

	public static int dp2px(int px)
	{
		return getRealPixel(px);
	}

	public static int dpToPixel(int px)
	{
		return getRealPixel(px);
	}

	public static int DpToPxY(int px)
	{
		return getRealPixel(px);
	}

	/** A design height less the given screen pixels (e.g. a navigation bar), never below 0. */
	public static int getRealPixelWithOffset(int px, int offset)
	{
		return Math.max(0, getRealPixel(px) - offset);
	}

	public static int getAdjustedPixel(int px, int offset)
	{
		return getRealPixelWithOffset(px, offset);
	}

	/** Start offset of a gallery item: a quarter of the screen width. */
	public static int getDefaultOffset()
	{
		return getScreenWidth() / 4;
	}

	public static int getDefaultDistance()
	{
		return getDefaultOffset();
	}

	//应用信息
	public static String getAppVersionName(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName != null ? info.versionName : "";
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	public static String getAppVersion(Context context)
	{
		return getAppVersionName(context);
	}

	public static String getVersionName(Context context)
	{
		return getAppVersionName(context);
	}

	public static String getClientVersion(Context context)
	{
		return getAppVersionName(context);
	}

	public static String getBusinessVersion(Context context)
	{
		return getAppVersionName(context);
	}

	public static String getTemplateVersion(Context context)
	{
		return getAppVersionName(context);
	}

	public static String getFontVersion(Context context)
	{
		return getAppVersionName(context);
	}

	public static String getUnlockVersion(Context context)
	{
		return getAppVersionName(context);
	}

	public static int getAppVersionCode(Context context, int defValue)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return defValue;
		}
	}

	/** The version the server API is told (APIConfig's strVersion): the version name. */
	public static String getAppVersionCode(Context context)
	{
		return getAppVersionName(context);
	}

	public static Bundle getMetaData(Context context)
	{
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData != null ? info.metaData : new Bundle();
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return new Bundle();
		}
	}

	/** The app version the server API is told (every caller hands it to APIConfig as strVersion). */
	public static String getAppChannel(Context context)
	{
		return getAppVersionName(context);
	}

	/** The channel code "r" + the manifest meta-data CHANNEL_ID, e.g. "r12". */
	public static String getChannelCode(Context context)
	{
		return "r" + getMetaData(context).getInt("CHANNEL_ID", 0);
	}

	public static boolean isAppInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static boolean hasBrowser(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		java.util.List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.size() > 0;
	}

	/** DOWNLOAD when the beauty camera app is missing, else 0. */
	public static int checkBeautyCameraState(Context context)
	{
		return isAppInstalled(context, BEAUTY_CAMERA_PACKAGE) ? 0 : DOWNLOAD;
	}

	public static int getComponentId(Context context)
	{
		return checkBeautyCameraState(context);
	}

	/** Hands the image to the beauty camera app (or only opens it); finishes the activity when asked. */
	public static void openBeautyCamera(Activity activity, String imgPath, boolean finish)
	{
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(BEAUTY_CAMERA_PACKAGE);
		if(intent == null)
		{
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setPackage(BEAUTY_CAMERA_PACKAGE);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		try
		{
			activity.startActivity(send);
		}
		catch(RuntimeException e)
		{
			// no share entry, or file links refused by the system: just open the app
			activity.startActivity(intent);
		}
		if(finish)
		{
			activity.finish();
		}
	}

	public static boolean isWifiConnected(Context context)
	{
		return NetWorkUtils.isWifiConnected(context);
	}

	//内存
	public static long getMaxMemory(Context context)
	{
		return Runtime.getRuntime().maxMemory();
	}

	public static long getAvailMemory(Context context)
	{
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}

	public static long getAvailableMemory(Context context)
	{
		return getAvailMemory(context);
	}

	public static long getFreeMemory(Context context)
	{
		return getAvailMemory(context);
	}

	public static long getTotalMemory(Context context)
	{
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem;
	}

	public static long getMemorySize(Context context)
	{
		return getAvailMemory(context);
	}

	//文字
	public static boolean isEnglish(String text)
	{
		return text != null && text.length() > 0 && text.matches("[a-zA-Z]+");
	}

	public static boolean isWordChar(String text)
	{
		return text != null && text.length() > 0 && text.matches("[a-zA-Z0-9']+");
	}

	public static boolean containsChinese(String text)
	{
		if(text == null)
		{
			return false;
		}
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if(c >= 0x4e00 && c <= 0x9fa5)
			{
				return true;
			}
		}
		return false;
	}

	public static int getTextWidth(TextView view, String text)
	{
		return (int)Math.ceil(view.getPaint().measureText(text)) + view.getPaddingLeft() + view.getPaddingRight();
	}

	/**
	 * Asks the translation service for text in English (or Chinese); returns its JSON reply
	 * ({"trans_result":[{"dst":..}]}) or null. The service's address is the setting
	 * "translate.url" (a system property): none is set by default, so translation fails.
	 */
	public static String translate(String text, boolean toEnglish)
	{
		String service = System.getProperty("translate.url");
		if(service == null)
		{
			return null;
		}
		try
		{
			NetCore2.NetMsg msg = new NetCore2().httpGet(service + "?q=" + URLEncoder.encode(text, "UTF-8") + "&from=auto&to=" + (toEnglish ? "en" : "zh"));
			return msg != null && msg.statusCode == 200 && msg.data != null ? new String(msg.data, "UTF-8") : null;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public static void showToast(Context context, String msg)
	{
		ToastUtils.showToast(context, msg);
	}

	//图片
	public static int getImageRotation(String path)
	{
		try
		{
			ExifInterface exif = new ExifInterface(path);
			switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	public static int getRotation(String path)
	{
		return getImageRotation(path);
	}

	public static int getJpgRotation(String path)
	{
		return getImageRotation(path);
	}

	public static int getPhotoRotation(String path)
	{
		return getImageRotation(path);
	}

	public static Drawable bitmapToDrawable(Bitmap bmp)
	{
		return new BitmapDrawable(bmp);
	}

	public static Drawable toDrawable(Bitmap bmp)
	{
		return new BitmapDrawable(bmp);
	}

	public static BitmapDrawable toBitmapDrawable(Bitmap bmp)
	{
		return new BitmapDrawable(bmp);
	}

	/** A blurred copy: drawn down to an eighth and back up with filtering, twice. */
	public static Bitmap makeBlurBitmap(Bitmap src)
	{
		if(src == null || src.isRecycled())
		{
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap out = src;
		for(int i = 0; i < 2; i++)
		{
			Bitmap small = Bitmap.createScaledBitmap(out, Math.max(1, w / 8), Math.max(1, h / 8), true);
			Bitmap big = Bitmap.createScaledBitmap(small, w, h, true);
			if(small != big)
			{
				small.recycle();
			}
			if(out != src)
			{
				out.recycle();
			}
			out = big;
		}
		return out;
	}

	public static Bitmap blurBitmap(Bitmap src)
	{
		return makeBlurBitmap(src);
	}

	public static Drawable makeBlurDrawable(Bitmap src)
	{
		return new BitmapDrawable(makeBlurBitmap(src));
	}

	/** A page background: the picture blurred and darkened, at half size. */
	public static Bitmap makeBackgroundBitmap(Bitmap src)
	{
		if(src == null || src.isRecycled())
		{
			return null;
		}
		Bitmap half = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / 2), Math.max(1, src.getHeight() / 2), true);
		Bitmap blur = makeBlurBitmap(half);
		if(half != blur && half != src)
		{
			half.recycle();
		}
		if(!blur.isMutable())
		{
			Bitmap copy = blur.copy(Bitmap.Config.ARGB_8888, true);
			blur.recycle();
			blur = copy;
		}
		new Canvas(blur).drawColor(0x66000000);
		return blur;
	}

	public static Bitmap createBackgroundBitmap(Bitmap src)
	{
		return makeBackgroundBitmap(src);
	}

	public static Bitmap toBackgroundBitmap(Bitmap src)
	{
		return makeBackgroundBitmap(src);
	}

	public static Bitmap processBackground(Bitmap src)
	{
		return makeBackgroundBitmap(src);
	}

	public static Bitmap createPageBackground(Bitmap src)
	{
		return makeBackgroundBitmap(src);
	}

	public static Bitmap getBackgroundBitmap(Bitmap src)
	{
		return makeBackgroundBitmap(src);
	}

	public static Bitmap processScreenShot(Bitmap src)
	{
		return makeBackgroundBitmap(src);
	}

	public static Bitmap processScreenshot(Bitmap src)
	{
		return makeBackgroundBitmap(src);
	}

	public static Bitmap prepareScreenShot(Bitmap src)
	{
		return makeBackgroundBitmap(src);
	}

	public static Bitmap toBitmap(Bitmap src)
	{
		return makeBackgroundBitmap(src);
	}

	public static Drawable createBackgroundDrawable(Bitmap src)
	{
		return new BitmapDrawable(makeBackgroundBitmap(src));
	}

	/** The current screen of the activity. */
	public static Bitmap getScreenBitmap(Context context)
	{
		return ScreenCutUtils.captureScreen(context);
	}

	/** The current screen made into a page background. */
	public static Bitmap getBackgroundBitmap(Context context)
	{
		return makeBackgroundBitmap(getScreenBitmap(context));
	}

	public static Bitmap makePageBackground(Context context)
	{
		return getBackgroundBitmap(context);
	}

	public static Bitmap getBlurBackground(Context context)
	{
		return getBackgroundBitmap(context);
	}

	/** Scales down so that the longer side is at most maxSize; smaller pictures are returned as they are. */
	public static Bitmap scaleToMaxSize(Bitmap src, int maxSize)
	{
		if(src == null)
		{
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int longSide = Math.max(w, h);
		if(longSide <= maxSize || maxSize <= 0)
		{
			return src;
		}
		float s = maxSize / (float)longSide;
		return Bitmap.createScaledBitmap(src, Math.max(1, (int)(w * s)), Math.max(1, (int)(h * s)), true);
	}

	public static Bitmap scaleToMax(Bitmap src, int maxSize)
	{
		return scaleToMaxSize(src, maxSize);
	}

	public static Bitmap scaleBitmapToMax(Bitmap src, int maxSize)
	{
		return scaleToMaxSize(src, maxSize);
	}

	public static Bitmap scaleToFit(Bitmap src, int maxSize)
	{
		return scaleToMaxSize(src, maxSize);
	}

	public static Bitmap scaleBitmapToWidth(Bitmap src, int width)
	{
		return scaleBitmap(src, width);
	}

	/** A copy scaled to the width, keeping the proportions. */
	public static Bitmap scaleBitmap(Bitmap src, int width)
	{
		if(src == null || width <= 0)
		{
			return src;
		}
		int h = Math.max(1, Math.round(src.getHeight() * width / (float)src.getWidth()));
		return Bitmap.createScaledBitmap(src, width, h, true);
	}

	public static Bitmap resizeBitmap(Bitmap src, int width)
	{
		return scaleBitmap(src, width);
	}

	public static StateListDrawable createStateDrawable(Context context, Drawable normal, Drawable pressed)
	{
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
		sd.addState(new int[]{}, normal);
		return sd;
	}

	/** A selector of two drawable resources: normal, and pressed. */
	public static StateListDrawable createPressedDrawable(Context context, int normalRes, int pressedRes)
	{
		return createStateDrawable(context, context.getResources().getDrawable(normalRes), context.getResources().getDrawable(pressedRes));
	}

	public static StateListDrawable newSelector(Context context, int normalRes, int pressedRes)
	{
		return createPressedDrawable(context, normalRes, pressedRes);
	}

	public static StateListDrawable createStateDrawableRes(Context context, int normalRes, int pressedRes)
	{
		return createPressedDrawable(context, normalRes, pressedRes);
	}

	public static StateListDrawable createPressedStateDrawable(Context context, ColorDrawable normal, ColorDrawable pressed)
	{
		return createStateDrawable(context, normal, pressed);
	}

	/** Sets the view's layer type named by a View constant, e.g. "LAYER_TYPE_SOFTWARE". */
	public static void setLayerType(View view, String typeName)
	{
		try
		{
			int type = View.class.getField(typeName).getInt(null);
			view.setLayerType(type, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void setViewLayerType(View view, String typeName)
	{
		setLayerType(view, typeName);
	}

	public static void setLayerTypeByName(View view, String typeName)
	{
		setLayerType(view, typeName);
	}

	//软键盘
	public static void hideKeyboard(Context context, IBinder token)
	{
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
		{
			imm.hideSoftInputFromWindow(token, 0);
		}
	}

	public static void hideInput(Context context, IBinder token)
	{
		hideKeyboard(context, token);
	}

	public static void hideSoftInput(Context context, IBinder token)
	{
		hideKeyboard(context, token);
	}

	//文件
	public static String getSdcardPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getStoragePath()
	{
		return getSdcardPath();
	}

	public static String getStorageDir()
	{
		return getSdcardPath();
	}

	/** Saved pictures go under this folder (the SD card root) plus e.g. "/DCIM/Camera". */
	public static String getSaveDir()
	{
		return getSdcardPath();
	}

	public static String getBasePath()
	{
		return FileUtils.getSdcardPath();
	}

	public static long getSdcardAvailableSize()
	{
		try
		{
			StatFs fs = new StatFs(getSdcardPath());
			return fs.getAvailableBytes();
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	/** A new file name from the current time, with the given suffix (".img" etc.). */
	public static String makeFileName(Context context, String suffix)
	{
		String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return name + (suffix != null ? suffix : "");
	}

	public static String makeFileName(Context context)
	{
		return makeFileName(context, ".jpg");
	}

	public static String createFileName(Context context, String suffix)
	{
		return makeFileName(context, suffix);
	}

	public static String makeTempFileName(Context context, String suffix)
	{
		return makeFileName(context, suffix);
	}

	public static String makePhotoName(Context context)
	{
		return makeFileName(context);
	}

	public static void scanFile(Context context, String path)
	{
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}

	public static void notifyFileAdded(Context context, String path)
	{
		scanFile(context, path);
	}

	public static void deleteFiles(File file)
	{
		if(file == null || !file.exists())
		{
			return;
		}
		if(file.isDirectory())
		{
			File[] children = file.listFiles();
			if(children != null)
			{
				for(File child : children)
				{
					deleteFiles(child);
				}
			}
		}
		file.delete();
	}

	public static void deleteDir(File dir)
	{
		deleteFiles(dir);
	}
}
