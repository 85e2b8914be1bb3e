/*
 * Static state shared by the transition listeners: eight-slot page and page-stack arrays, a page
 * count, and the Callback they notify, which may be null.
 */
package cn.garmevio.framework;

import java.util.ArrayList;

public class Framework
{
	public interface Callback
{
		void onPageReady(BasePage page);
		void onFinished(boolean isBack);
	}

	public static ArrayList<BaseSite>[] pageStacks = new ArrayList[8];
	public static IPage[] pages = new IPage[8];
	public static int pageCount = 0;
	public static Callback callback = null;

	protected Framework(){}
}
