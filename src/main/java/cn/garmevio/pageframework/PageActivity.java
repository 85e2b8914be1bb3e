/*
 * Hosts pages as views inside one activity: a page container holding the current page, and an
 * overlay container stacked above it holding overlay pages. A list of page ids acts as a back
 * stack, and a map keeps the parameters each id was opened with. Back navigation picks an id from
 * that stack and hands it, with its saved parameters, to the subclass through
 * createPageWithParams. activePage is the top overlay when one exists and the current page
 * otherwise. Lifecycle, back, key and activity-result events go only to activePage, so a page
 * hidden beneath an overlay receives none of them.
 */
package cn.garmevio.pageframework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PageActivity extends Activity
{
	/**
	 * The page shown in pageContainer; it stays in place while overlays cover it.
	 */
	protected IPage currentPage;
	/**
	 * The page that receives forwarded activity events: the top overlay while any exists,
	 * otherwise currentPage.
	 */
	protected IPage activePage;
	
	private FrameLayout pageContainer;
	private FrameLayout overlayContainer;
	/**
	 * Top of overlayPages, or null when the list is empty.
	 */
	private IPage overlayPage;
	
	protected FrameLayout rootLayout;
	
	//维护页面id列表
	protected List<Integer> pageIds = new ArrayList<Integer>();
	protected List<IPage> overlayPages = new ArrayList<IPage>();
	//维护页面返回参数
	@SuppressLint("UseSparseArrays")
	private Map<Integer,Object[]> pageParams = new HashMap<Integer,Object[]>();
	
	/**
	 * -1 means no page; switchPage treats -1 as a request to keep the current page.
	 */
	private int currentPageId = -1;
	private int previousPageId = -1;
	
	protected FrameLayout.LayoutParams createLayoutParams()
	{
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(0xffffffff);
		FrameLayout.LayoutParams lp = createLayoutParams();
		
		pageContainer = new FrameLayout(this);
		// The overlay container is added second so it draws above the page container; it stays
		// GONE until an overlay is shown. Both containers and the content view share one params
		// object.
		rootLayout.addView(pageContainer, lp);
		overlayContainer = new FrameLayout(this);
		overlayContainer.setVisibility(FrameLayout.GONE);
		rootLayout.addView(overlayContainer, lp);
		
		this.setContentView(rootLayout, lp);
	}
	
	protected void onBeforePop()
	{
	}
	
	public void pushPageId(int pageId)
	{
		// Moves an existing id to the top instead of duplicating it, e.g. [1,2,3] plus 2 gives
		// [1,3,2]. indexOf is needed because remove(int) on a List<Integer> removes by position,
		// not by value.
		if (pageIds.contains(pageId))
		{
			pageIds.remove(pageIds.indexOf(pageId));
		}
		pageIds.add(pageId);
	}
	
	public int peekPageId()
	{
		// Returns -1 when the stack is empty.
		int pageId = -1;
		final int pageIdCount = pageIds.size();
		if (pageIdCount > 0)
		{
			pageId = pageIds.get(pageIdCount - 1);
		}
		return pageId;
	}
	
	public int peekPreviousPageId()
	{
		int prevPageId = -1;
		final int pageIdCount = pageIds.size();
		if (pageIdCount > 1)
		{
			prevPageId = pageIds.get(pageIdCount - 2);
		}
		return prevPageId;
	}
	
	public int popPageId()
	{
		// Discards everything above the bottom entry, then removes and returns that bottom id, so
		// the stack ends empty: [1,3,2] returns 1. Returns -1 if the stack was already empty.
		int topPageId = -1;
		int pageIdCount = pageIds.size();
		while (pageIdCount > 1)
		{
			pageIds.remove(pageIdCount - 1);
			pageIdCount = pageIds.size();
		}
		
		if (pageIdCount > 0)
		{
			topPageId = pageIds.remove(pageIdCount - 1);
		}
		return topPageId;
	}
	
	public void clearPageIds()
	{
		pageIds.clear();
	}
	
	public void savePageParams(int pageId,Object... pageParams)
	{
		// The varargs array is stored under the id and replaces any earlier entry for it.
		this.pageParams.put(pageId, pageParams);
	}
	
	public Object[] getPageParams(int pageId)
	{
		return pageParams.get(pageId);
	}
	
	public void clearPageParams()
	{
		pageParams.clear();
	}

	protected boolean isNoPageId(int pageId)
	{
		return pageId == -1;
	}

	public IPage getCurrentPage()
	{
		return currentPage;
	}
	
	public IPage getOverlayPage()
	{
		return overlayPage;
	}
	
	public IPage peekOverlayPage()
	{
		int overlayCount = this.overlayPages.size();
		IPage top = null;
		if (overlayCount > 0)
		{
			top = this.overlayPages.get(overlayCount - 1);
		}
		return top;
	}
	
	public int getCurrentPageId()
	{
		return currentPageId;
	}
	
	protected abstract IPage createPage(int pageId);
	protected abstract IPage createPageWithParams(int pageId,Object[] params);
	protected abstract void onRootBackPressed();

	private void requestContainerFocus()
	{
		pageContainer.setFocusable(true);
		pageContainer.setFocusableInTouchMode(true);
		pageContainer.requestFocus();
	}

	public IPage showPage(int pageId,boolean needInsertToStack)
	{
		return switchPage(pageId, needInsertToStack, false, null);
	}

	public IPage switchPage(int pageId,boolean needInsertToStack,boolean needSavePageParams,Object[] pageParams)
	{
		// Set even when the method returns early below.
		previousPageId = currentPageId;

		// A repeated id or -1 returns the existing page without closing or rebuilding it. A
		// repeated id is still put on the stack when asked, so a page restored in place (backToHome or
		// checkAndRestoreSession on the bottom page) keeps its id for later back steps.
		if (pageId == -1 || pageId == currentPageId)
		{
			if (pageId != -1 && needInsertToStack)
			{
				pushPageId(pageId);
			}
			return currentPage;
		}
		
		// The old page is closed and its views removed before the new page is created, and the id
		// is pushed first; if createPage returns null, nothing is added and currentPage keeps its
		// old reference.
		IPage newPage = null;
		if (this.currentPage != null)
		{
			this.currentPage.onClose();
			pageContainer.removeAllViews();
		}
		if (needInsertToStack)
		{
			pushPageId(pageId);
		}
		
		currentPageId = pageId;
		newPage = createPage(pageId);
		requestContainerFocus();
		
		if (newPage != null)
		{
			pageContainer.addView((View) newPage, createLayoutParams());
			this.currentPage = newPage;
			// While an overlay is shown it keeps forwarded events, so the new page becomes active
			// only when no overlay exists.
			if (this.overlayPage == null)
			{
				this.activePage = this.currentPage;
			}
			// Parameters are saved only after a page has actually been created.
			if (needSavePageParams)
			{
				savePageParams(pageId, pageParams);
			}
		}
		return this.currentPage;
	}
	

	protected void restorePage(int pageId)
	{
		// params is null when nothing was saved for this id. The subclass builds the page, and
		// onRestore is called on whatever it returns.
		Object[] params = getPageParams(pageId);
		IPage page = createPageWithParams(pageId,params);
		if (page != null)
		{
			page.onRestore();
		}
	}
	

	public void showOverlayPage(IPage page)
	{
		setOverlayPage(page, false);
	}
	public void showOverlayPageTagged(IPage page, String tag)
	{
		setOverlayPage(page, false);
	}
	public void setOverlayPage(IPage page, boolean replaceTop)
	{
		// Ignores null and the page that is already on top. The previously active page, either the
		// current page or the top overlay, is paused and stopped before the new one covers it.
		if (page != null && page != this.overlayPage)
		{
			if (this.activePage != null)
			{
				this.activePage.onActivityPaused();
				this.activePage.onActivityStopped();
				// With replaceTop set and an overlay present, activePage is that top overlay; it
				// is destroyed, closed and removed instead of being kept underneath.
				if (replaceTop && this.overlayPage != null)
				{
					this.activePage.onActivityDestroyed();
					this.activePage.onClose();
					overlayContainer.removeView((View) this.activePage);
					this.overlayPages.remove(this.activePage);
				}
			}
			this.activePage = this.overlayPage = page;
			this.overlayPages.add(page);
			((View) page).setClickable(true);
			// Marking the overlay clickable makes it consume touches, so they do not reach the
			// page beneath it.
			this.overlayContainer.addView((View) page, createLayoutParams());
			if (overlayContainer.getVisibility() != View.VISIBLE)
			{
				overlayContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	public void closePopupPage()
	{
		// Acts only on the top overlay. When the last overlay goes, the current page is started
		// and resumed again only if it was not already the active page.
		if (this.overlayPages.contains(this.overlayPage))
		{
			View v = (View) this.overlayPage;
			this.overlayPage.onActivityPaused();
			this.overlayPage.onActivityStopped();
			this.overlayPage.onClose();
			overlayContainer.removeView(v);
			this.overlayPages.remove(this.overlayPage);
			if (this.overlayPages.isEmpty())
			{
				this.overlayPage = null;
				if (this.activePage != this.currentPage && this.currentPage != null)
				{
					this.currentPage.onActivityStarted();
					this.currentPage.onActivityResumed();
				}
				this.activePage = this.currentPage;
				overlayContainer.setVisibility(View.GONE);
			}
			else
			{
				// The next overlay down becomes active and is restarted, since it was paused and
				// stopped when it was covered.
				this.overlayPage = this.overlayPages.get(overlayPages.size() - 1);
				this.activePage = this.overlayPage;
				if (this.overlayPage != null)
				{
					this.overlayPage.onActivityStarted();
					this.overlayPage.onActivityResumed();
				}
			}
		}
	}
	public void closePage(IPage page)
	{
		// Any overlay in the stack may be closed, but pause and stop are sent only to the top
		// overlay, which was the only one still running.
		if (page == null || !this.overlayPages.contains(page))
		{
			return;
		}
		View v = (View) page;
		if (page == this.overlayPage)
		{
			page.onActivityPaused();
			page.onActivityStopped();
		}
		page.onClose();
		overlayContainer.removeView(v);
		this.overlayPages.remove(page);
		if (this.overlayPages.isEmpty())
		{
			this.overlayPage = null;
			if (this.activePage != this.currentPage && this.currentPage != null)
			{
				this.currentPage.onActivityStarted();
				this.currentPage.onActivityResumed();
			}
			this.activePage = this.currentPage;
			overlayContainer.setVisibility(View.GONE);
		}
		else if (page == this.overlayPage)
		{
			this.activePage = this.overlayPages.get(this.overlayPages.size() - 1);
			this.overlayPage = this.activePage;
			this.overlayPage.onActivityStarted();
			this.overlayPage.onActivityResumed();
		}
	}
	public void clearOverlayPages()
	{
		if (this.overlayPage != null)
		{
			this.overlayPage.onActivityPaused();
			this.overlayPage.onActivityStopped();
		}
		// Every overlay is closed in stack order, bottom first. The current page is restarted only
		// if overlays existed and it was not already active.
		for (int i = 0; i < this.overlayPages.size(); i++)
		{
			this.overlayPages.get(i).onClose();
		}
		if (this.overlayPages.size() > 0 && this.activePage != this.currentPage && this.currentPage != null)
		{
			this.currentPage.onActivityStarted();
			this.currentPage.onActivityResumed();
		}
		overlayContainer.removeAllViews();
		this.overlayPages.clear();
		this.overlayPage = null;
		this.activePage = this.currentPage;
		overlayContainer.setVisibility(View.GONE);
	}

	public boolean goBackExcept(int[] pageIds)
	{
		// Order of precedence: an open overlay is closed and the call returns true; if the current
		// id is in the given list, nothing happens and it returns false; otherwise it steps back
		// through the id stack. For example, with list {5} and current id 5, it returns false.
		if (overlayPage != null)
		{
			closePopupPage();
		}
		else if (pageIds == null || pageIds.length == 0 || !isInPageIds(pageIds,currentPageId))
		{
			int backPageId = findBackPageId();
			if (backPageId != -1)
			{
				restorePage(backPageId);
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
		return true;
	}
	
	private boolean isInPageIds(int[] pageIds,int input)
	{
		if (pageIds == null)
		{
			return false;
		}
		for (int i:pageIds)
		{
			if (i == input)
			{
				return true;
			}
		}
		return false;
	}
	
	public int findBackPageId()
	{
		int currPageIndex = -1;
		int pageIdCount = pageIds.size();
		// Skips only an empty stack or a single entry equal to the current id. If the top of the
		// stack is the current id it is popped, and the new top is returned; for example [1,3]
		// with current 3 leaves [1] and returns 1. The returned id stays on the stack.
		if (pageIdCount >= 2 || (pageIdCount == 1 && currentPageId != pageIds.get(0))) {
			if (currentPageId != -1 && currentPageId == pageIds.get(pageIdCount - 1))
			{
				currPageIndex = pageIdCount - 1;
				pageIds.remove(currPageIndex);
			}
			
			// 还有第三种可能:此时currentPage没有添加到page stack中
			return pageIds.get(pageIds.size() - 1);
		}
		
		return -1;
	}
	
	public boolean backToHome() {
		if (overlayPage != null)
		{
			closePopupPage();
		}
		
		// popPageId empties the stack and yields its bottom id.
		int backPageId = popPageId();
		if (backPageId == -1)
		{
			return false;
		}
		else
		{

			// The hook runs before the page is rebuilt, and the restored page receives its saved
			// parameters before they are all cleared.
			onBeforePop();
			restorePage(backPageId);
			//回退页面时将之前保存的参数全部清空
			clearPageParams();
			return true;
		}
	}
	
	public boolean clearPageHistory()
	{
		if (overlayPage != null)
		{
			closePopupPage();
		}
		
		int pageId = -1;
		//清除back stack缓存的页面id
		int pageCount = pageIds.size();
		// Trims the stack down to its bottom id and keeps only that id's parameters. Neither the
		// shown page nor currentPageId changes. Returns false when the stack is empty.
		while(pageCount > 1)
		{
			pageIds.remove(pageCount - 1);
			pageCount = pageIds.size();
		}
		if (pageCount > 0)
		{
			pageId = pageIds.get(pageCount - 1);
		}
		if (pageId == -1)
		{
			return false;
		}
		else
		{
			//清除缓存的参数
			List<Integer> removePageIds = new ArrayList<Integer>();
			// Keys are collected first and removed afterwards, so the map is not changed while it
			// is being iterated.
			Iterator<Map.Entry<Integer,Object[]>> iterator = pageParams.entrySet().iterator();
			while(iterator.hasNext())
			{
				Map.Entry<Integer,Object[]> entry = iterator.next();
				int key = entry.getKey();
				if (key != pageId)
				{
					removePageIds.add(key);
				}
			}
			for (int i=0;i<removePageIds.size();i++)
			{
				pageParams.remove(removePageIds.get(i));
			}
			return true;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		IPage page = activePage;
		// Falls back to the subclass when there is no active page or the page does not consume the
		// back press.
		if (page == null || !page.handleBack())
		{
			onRootBackPressed();
		}
	}
	
	@Override
	public void onResume()
	{
		// Page lifecycle callbacks run before the matching super call.
		if (this.activePage != null)
		{
			this.activePage.onActivityResumed();
		}
		super.onResume();
	}

	@Override
	public void onPause()
	{
		if (this.activePage != null)
		{
			this.activePage.onActivityPaused();
		}
		super.onPause();
	}

	@Override
	public void onStart()
	{
		if (this.activePage != null)
		{
			this.activePage.onActivityStarted();
		}
		super.onStart();
	}

	@Override
	public void onStop()
	{
		if (this.activePage != null)
		{
			this.activePage.onActivityStopped();
		}
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Ids and parameters are cleared before the active page is destroyed; no other page
		// receives a destroy call here.
		clearPageIds(); //清除页面id列表
		clearPageParams();//清除页面参数
		if (this.activePage != null)
		{
			this.activePage.onActivityDestroyed();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		IPage page = activePage;
		if (page == null || !page.onActivityResult_2(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		IPage page = activePage;
		// super is used only when no page exists or the page leaves the key unhandled.
		final boolean ret = page != null && page.onActivityKeyDown(keyCode, event);
		return ret ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		IPage page = activePage;
		if (page == null)
		{
			return super.onKeyUp(keyCode, event);
		}
		final boolean ret = page.onActivityKeyUp(keyCode, event);
		// 有页面时这些按键即使页面未处理也直接消费
		return ret || keyCode == 168 ||
				keyCode == 169 ||
				keyCode == 256 ||
				keyCode == 261 ? true : super.onKeyUp(keyCode, event);
	}
}
