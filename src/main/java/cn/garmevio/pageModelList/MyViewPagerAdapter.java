/*
 * ViewPager adapter that creates one FrameViewPage2 per position and caches it in pages, keyed by
 * position. The page type sets the size of pageEnabled and the first count: type 1 gets seven
 * flags and seven pages, type 0 gets two flags, and any other type gets one. setTab sets the count
 * later. instantiateItem reuses or builds a page, then applies the preview or the saved selection
 * and offset, the open mode and the theme. destroyItem and clearPages release pages.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package cn.garmevio.pageModelList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.dao.TemplatePreview;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MyViewPagerAdapter extends PagerAdapter {
    private int viewMode = 0;
    private ThumbItem.Listener listener = null;
    private OpenCloseListener openCloseListener = null;
    /**
     * key is position
     */
    public HashMap<Integer, FrameViewPage2> pages = new HashMap<Integer, FrameViewPage2>();
    private int count = 0;
    private int pageType = 0;
    private Context context;
    private TemplatePreview curPreview = null;
    public boolean[] pageEnabled;
    private boolean openMode = false;
    private int selectedTab;
    private int[] selections = {0, 0};
    private int[] offsets = {0, 0};
    private String className = this.getClass().getName();

    public MyViewPagerAdapter(Context context, int pageType, int viewMode, ThumbItem.Listener listener, OpenCloseListener openCloseListener) {
        this.context = context;
        this.pageType = pageType;
        this.viewMode = viewMode;
        this.listener = listener;
        this.openCloseListener = openCloseListener;
        if (this.pageType == 0) {
            pageEnabled = new boolean[2];
        } else if (this.pageType == 1) {
            pageEnabled = new boolean[7];
            count = 7;
        } else {
            pageEnabled = new boolean[1];
        }
        for (int i = 0; i < pageEnabled.length; i++) {
            pageEnabled[i] = true;
        }
    }

    /**
     * selectIndex must fall within pageEnabled, so it must be 0 or 1 for page type 0. This
     * constructor passes no open/close listener.
     */
    public MyViewPagerAdapter(Context context, int pageType, int viewMode, int selectIndex, boolean needCheckNew, ThumbItem.Listener listener) {
        this(context, pageType, viewMode, listener, null);
        this.selectedTab = selectIndex;
        pageEnabled[this.selectedTab] = needCheckNew;
    }

    public void setPageEnabled(int index, boolean enabled) {
        // Only indexes 1 through length-1 are changed; any other index is ignored without error.
        if (index > 0 && index < pageEnabled.length) {
            pageEnabled[index] = enabled;
        }
    }

    public void setPageOpenMode(boolean open) {
        this.openMode = open;
    }

    public void setSelections(int[] selections, int[] offsets) {
        // The arrays are stored by reference, so later changes the caller makes to them show up in
        // pages built afterwards.
        this.selections = selections;
        this.offsets = offsets;
    }

    public void setTab(int selectIndex, int count) {
        this.selectedTab = selectIndex;
        this.count = count;
    }

    public void setCurPreview(TemplatePreview preview) {
        this.curPreview = preview;
    }

    public void setThemeButtonEnabled(boolean enabled, int themeBtn) {

        // This acts only for page type 1. It updates every cached page whose theme button matches,
        // and it updates the flag only when the index falls inside pageEnabled.
        if (this.pageType == 1) {
            if (pages != null) {
                for (Map.Entry<Integer, FrameViewPage2> page : pages.entrySet()) {
                    FrameViewPage2 pageT = page.getValue();
                    if (themeBtn == pageT.getThemeBtn()) {
                        if (themeBtn < pageEnabled.length) {
                            pageEnabled[themeBtn] = enabled;
                        }
                        pageT.setTheme(themeBtn, enabled);
                    }
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if (pages.containsKey(position)) {
            FrameViewPage2 view = pages.get(position);
            container.removeView(view);
            view.release();
            // The cache entry is dropped, so a later instantiateItem for this position builds a
            // new page.
            pages.remove(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameViewPage2 view;
        if (pages.containsKey(position) && pages.get(position) != null) {
            view = pages.get(position);
        } else {
            view = new FrameViewPage2(context, pageType, viewMode, listener, openCloseListener);
        }
        // A current preview takes precedence. The saved selection and offset are applied only when
        // no preview is set, and only for positions inside those arrays; the default arrays cover
        // positions 0 and 1.
        if (curPreview != null) {
            view.setCurSelTemplatePreview(curPreview);
        } else {
            if (selections != null && position < selections.length) {
                view.setSelection(selections[position]);
            }
            if (offsets != null && position < offsets.length) {
                view.setOffset(offsets[position]);
            }
        }
        // Open mode is pushed only when true; this method never resets a page to false.
        if (openMode) {
            view.setPageOpenMode(openMode);
        }
        if (this.pageType == 0) {
            // For type 0 the selected tab is passed with a parity flag, so position 3 gives false.
            // For type 1 a position past pageEnabled counts as enabled.
            boolean isEven = (position % 2 == 0) ? true : false;
            view.setTheme(selectedTab, isEven);
        } else if (this.pageType == 1) {
            view.setTheme(position, position < pageEnabled.length ? pageEnabled[position] : true);
        }
        container.addView(view, 0);

        // put overwrites any earlier entry for this position.
        pages.put(position, view);

        return view;
    }

    public void stopAllPages() {
        // Every cached position is stopped. A null page is skipped by the null check in
        // stopPage.
        if (pages != null) {
            for (Integer key : pages.keySet()) {
                stopPage(key);
            }
        }
    }

    public void stopPage(int position) {
        FrameViewPage2 page = pages.get(position);
        if (page != null) {
            page.iterateChildren();
        }
    }

    public void resumePage(int position) {
        FrameViewPage2 page = pages.get(position);
        if (page != null) {
            page.refreshThumbShows();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that every page is stale, so each one is destroyed and
        // instantiated again.
        return POSITION_NONE;
    }

    public void clearPages() {
        if (pages != null) {
            for (Map.Entry<Integer, FrameViewPage2> page : pages.entrySet()) {
                FrameViewPage2 view = page.getValue();
                // Released pages are also removed from their container here.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view.release();
            }
        }
        // The map is cleared after every page has been released.
        pages.clear();
    }

}
