/*
 * Thin wrappers that turn statistic calls into MyStatService requests, each catching and printing
 * any Throwable so that callers never see a failure. Most send through MainActivity.instance and
 * do nothing while it is null; startStat and the page methods use the context passed in.
 * ShareData.init runs before the screen size is read, so ShareData.screenWidth and screenHeight
 * are filled in first.
 */
package cn.garmevio.statistics;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.tianutils.ShareData;

public class TongJi2
{
	
	public static void startStat(Activity activity)
	{
		try
		{
            ShareData.init(activity);
            MyStatService.startStat(activity, MyStatService.class, ShareData.screenWidth, ShareData.screenHeight);
		}
		catch (Throwable e){e.printStackTrace();}
	}
	
	public static void sendEvent(String id)
	{
		try
		{
            // A null or empty id is ignored, as is a missing MainActivity.instance.
            if(MainActivity.instance != null && id != null && id.length() > 0)
            {
                MyStatService.startActionStat(MainActivity.instance, MyStatService.class, id, null, 1);
            }
		}
		catch (Throwable e){e.printStackTrace();}
	}

	public static void sendClick(String pageId, String eventId, String curPageId)
	{
		try
		{
			if(MainActivity.instance != null)
			{
				MyStatService.startResourceStat(MainActivity.instance, MyStatService.class, pageId, eventId, curPageId);
			}
		}
		catch (Throwable e){e.printStackTrace();}
	}


	public static void sendOffEvent(String product_id, String material_id, String event_id)
	{
		try
		{
			if(MainActivity.instance != null)
			{

				MyStatService.startProductStat(MainActivity.instance, MyStatService.class, product_id, material_id, event_id);
			}
		}
		catch (Throwable e){e.printStackTrace();}
	}

	/**
	 * Refreshes ShareData from the given activity but sends through MainActivity.instance.
	 */
	public static void sendWithShareData(Activity activity, String curPageId)
	{
		try
		{
			if(MainActivity.instance != null)
			{
				ShareData.init(activity);
				MyStatService.startPageStat(MainActivity.instance, MyStatService.class, ShareData.screenWidth, ShareData.screenHeight, curPageId);
			}
		}
		catch (Throwable e){e.printStackTrace();}
	}

    public static void startPage(Context activity, String pageId)
    {
        try
        {
            if(pageId != null && pageId.length() > 0)
            {
                // startPage and endPage differ only in the last argument, 1 for start and 2 for
                // end; null or empty page ids are skipped.
                MyStatService.startCountStat(activity, MyStatService.class, pageId, null, 2, 1);
            }
        }
        catch (Throwable e){e.printStackTrace();}
    }
    public static void endPage(Context activity, String pageId)
    {
        try
        {
            if(pageId != null && pageId.length() > 0)
            {
                MyStatService.startCountStat(activity, MyStatService.class, pageId, null, 2, 2);
            }
        }
        catch (Throwable e){e.printStackTrace();}
    }
}
