package cn.garmevio.frameworks;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.pageframework.IPage;

import java.util.ArrayList;

/**
 * A page that holds a stack of pages of its own: openPage puts a page from the loader on top,
 * back closes the top one, and the activity's calls go to the top page.
 */
public abstract class PageLayout extends FrameLayout implements IPage
{
	private final ArrayList<IPage> pages = new ArrayList<IPage>();

	public PageLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public PageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PageLayout(Context context)
	{
		super(context);
	}

	/** Builds the page for pid from the given data. */
	protected abstract IPage createPage(int pid, Object[] data);

	/** Builds the page for pid through the module loader; null when there is none. */
	protected abstract IPage createPageFromLoader(int pid);

	/**
	 * Shows the page for pid on top of the others and returns it, or null when no page has that
	 * id. data is not read here.
	 */
	public IPage openPage(int pid, Object[] data)
	{
		IPage page = createPageFromLoader(pid);
		if(page != null)
		{
			IPage top = getTopPage();
			if(top != null)
			{
				((View)top).setVisibility(GONE);
			}
			pages.add(page);
			addView((View)page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		return page;
	}

	public IPage getTopPage()
	{
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	/** Closes the top page; the one beneath shows again. */
	public void closeTopPage()
	{
		IPage top = getTopPage();
		if(top != null)
		{
			pages.remove(pages.size() - 1);
			top.onClose();
			removeView((View)top);
			IPage below = getTopPage();
			if(below != null)
			{
				((View)below).setVisibility(VISIBLE);
			}
		}
	}

	/** The top page handles back first; otherwise it is closed unless it is the last one. */
	@Override
	public boolean handleBack()
	{
		IPage top = getTopPage();
		if(top == null)
		{
			return false;
		}
		if(top.handleBack())
		{
			return true;
		}
		if(pages.size() > 1)
		{
			closeTopPage();
			return true;
		}
		return false;
	}

	@Override
	public void onClose()
	{
		while(!pages.isEmpty())
		{
			closeTopPage();
		}
	}

	@Override
	public boolean onActivityResumed()
	{
		IPage top = getTopPage();
		return top != null && top.onActivityResumed();
	}

	@Override
	public boolean onActivityPaused()
	{
		IPage top = getTopPage();
		return top != null && top.onActivityPaused();
	}

	@Override
	public boolean onActivityStarted()
	{
		IPage top = getTopPage();
		return top != null && top.onActivityStarted();
	}

	@Override
	public boolean onActivityStopped()
	{
		IPage top = getTopPage();
		return top != null && top.onActivityStopped();
	}

	@Override
	public boolean onActivityDestroyed()
	{
		IPage top = getTopPage();
		return top != null && top.onActivityDestroyed();
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		IPage top = getTopPage();
		return top != null && top.onActivityKeyDown(keyCode, event);
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		IPage top = getTopPage();
		return top != null && top.onActivityKeyUp(keyCode, event);
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		IPage top = getTopPage();
		return top != null && top.onActivityResult_2(requestCode, resultCode, data);
	}
}
