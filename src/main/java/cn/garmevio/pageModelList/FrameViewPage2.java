/*
 * Shows the templates of one theme in a RecyclerView inside a pure-scroll refresh layout, with a
 * header row added through a wrapper adapter when viewMode is 0. setTheme drives the flow: it
 * records the theme and its type, shows or hides the swipe hint, updates the ThumbShow and calls
 * loadTemplates. loadTemplates builds ThumbInfo rows from previews or style beans, may insert an
 * empty header slot, finds the selected row, and resets the adapter and layout manager. Item
 * actions from the adapter pass through thumbListener, and release stores selection and offset
 * when page open mode is on.
 */
package cn.garmevio.pageModelList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.HistoryThemeUtils;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.recyclerviewX.HeaderAndFooter.wrapper.HeaderAndFooterWrapper;
import cn.garmevio.widget.recyclerviewX.refreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FrameViewPage2 extends FrameLayout {
	private Context context;
	private MultipleItemAdapter adapter;
	public boolean enabled;
	private final List<ThumbInfo> thumbInfos;
	private List<TemplatePreview> previews = new ArrayList();
	private TemplatePreview curPreview;
	private int pictureNum = 0;
	private ThumbItem.Listener listener = null;
	private int themeId = 0;
	private int viewMode = 0;
	/**
	 * Looked up in setTheme; types 6 and 7 select the favourites and recent-history sources in
	 * loadTemplates and force the staggered layout.
	 */
	private int themeType = 0;
	private boolean localMode = true;

	private RecyclerView recyclerView;

	private GridLayoutManager gridLayoutManager;
	private LinearLayoutManager linearLayoutManager;
	private StaggeredGridLayoutManager staggeredLayoutManager;

	private RecyclerView.Adapter wrapperAdapter;
	private OpenCloseListener openCloseListener;
	/**
	 * When true, release writes selection and offset back to the page params and the saved config.
	 */
	private boolean pageOpenMode = false;
	/**
	 * Row of curPreview in thumbInfos, counting any header slot, as found in loadTemplates;
	 * finding it also resets offset to 0.
	 */
	private int selection = 0;
	private ThumbShow thumbShow;
	int offset = 0;

	private int edgePadding = 18;
	/**
	 * Both defaults are replaced with scaled pixel values in initView before any use.
	 */
	private int itemSpace = 702;

	LinearLayout tipLayout;
	ImageView tipArrow;
	TextView tipText;

	public FrameViewPage2(Context context,int viewMode, int pictureNum, ThumbItem.Listener listener, OpenCloseListener openCloseListener) {
		super(context);
		enabled = false;
		thumbInfos = new ArrayList();

		this.viewMode = viewMode;
		this.context = context;
		this.pictureNum = pictureNum;
		this.listener = listener;
		this.openCloseListener = openCloseListener;
		// Only viewMode 0 gets a ThumbShow; other modes pass null to the adapter.
		if(this.viewMode == 0){
			thumbShow = new ThumbShow(this.context, this.viewMode,this.pictureNum,this.listener,null);
		}
		initView();
	}

	private boolean debugEnabled = false;

	private void initView() {

		edgePadding = Utils.getRealPixel(18);
		// Half the width left over by a 702-unit content width, e.g. a 1080-pixel screen where
		// getRealPixel(702) returns 702 gives (1080 - 702) / 2 = 189.
		itemSpace = (Utils.getScreenWidth() - Utils.getRealPixel(702)) / 2;

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout refreshLay = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.template_list, null);
		this.addView(refreshLay, lp);

		// 下拉刷新容器
		TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) refreshLay.findViewById(R.id.refresh);
		refreshLayout.setPureScrollModeOn(true);

		// 获取recyclerview
		recyclerView = (RecyclerView) refreshLay.findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);

		// The negative side padding cancels the decoration's itemSpace on the outer edges, so the
		// outermost items sit edgePadding from the view's edge.
		recyclerView.setPadding(edgePadding - itemSpace, 0, edgePadding - itemSpace, 0);
		recyclerView.addItemDecoration(new SpacesItemDecoration(itemSpace));

		// Item actions are reported to thumbListener, which handles some itself and forwards
		// others to the outer listener.
		adapter = new MultipleItemAdapter(this.context, this.viewMode, this.pictureNum, thumbShow,thumbListener);

		// When the adapter reports no items, updateLayoutManager switches to a linear layout.
		adapter.setCallBack(new MultipleItemAdapter.CallBack() {
			@Override
			public void onEmpty() {
				updateLayoutManager();
			}
		});

		// The list starts as a 2-column grid; updateLayoutManager later swaps in a linear or
		// staggered manager as the data requires.
		gridLayoutManager = new GridLayoutManager(getContext(), 2);
		recyclerView.setLayoutManager(gridLayoutManager);

		wrapperAdapter = wrapWithHeader(adapter);

		recyclerView.setAdapter(wrapperAdapter);

		// The listener does nothing unless loadTemplates has set pendingScroll.
		recyclerView.setOnScrollListener(scrollListener);

	}

	/**
	 * Gives every item spacing on the left, right and bottom. In vertical grids the first
	 * spanCount positions get no top spacing; every other item, and every item in non-grid
	 * layouts, also gets top spacing.
	 */
	public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpacesItemDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

			if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
				int itemCount = layoutManager.getItemCount();
				// The position is counted in the wrapper adapter, so a header row takes one of the
				// first spanCount slots.
				int position = parent.getChildAdapterPosition(view);

				outRect.left = spacing;
				outRect.right = spacing;
				outRect.bottom = spacing;

				if (layoutManager instanceof GridLayoutManager) {
					int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
					Log.d("getItemOffsets", "spanCountGLM: " + spanCount);

					if (((GridLayoutManager) layoutManager).getOrientation() == GridLayoutManager.VERTICAL) {
						// E.g. with 2 columns, positions 0 and 1 keep top 0, and position 2 onward
						// gets spacing above.
						if (position < spanCount) {
							return;
						} else {
							outRect.top = spacing;
						}
					} else {
						outRect.top = spacing;
					}
				} else {

					if (((StaggeredGridLayoutManager) layoutManager).getOrientation() == GridLayoutManager.VERTICAL) {
						if (position < ((StaggeredGridLayoutManager) layoutManager).getSpanCount()) {
							return;
						} else {
							outRect.top = spacing;
						}
					} else {
						outRect.top = spacing;
					}

				}
			} else {

				outRect.left = spacing;
				outRect.right = spacing;
				outRect.top = spacing;
				outRect.bottom = spacing;
			}
		}
	}


	/**
	 * Picks the layout manager from the adapter's data: linear when the list is null or empty, a
	 * 2-column staggered grid for viewMode 2 or theme types 6 and 7, and a 2-column grid
	 * otherwise. Each manager is created once and reused, and it is swapped only when the current
	 * one is of another kind.
	 */
	private void updateLayoutManager() {
		if (adapter.getThumbInfos() == null || adapter.getThumbInfos().size() == 0) {
			if (recyclerView.getLayoutManager() instanceof GridLayoutManager || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
				if (linearLayoutManager == null) {
					linearLayoutManager = new LinearLayoutManager(getContext());
				}
				recyclerView.setLayoutManager(linearLayoutManager);
			}
		} else {
			// 尝试自适应布局
			if (viewMode == 2 || themeType == 6 || themeType == 7) {
				if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
					if (staggeredLayoutManager == null) {
						staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
					}
					recyclerView.setLayoutManager(staggeredLayoutManager);
				}
			} else {
				if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
					if (gridLayoutManager == null) {
						gridLayoutManager = new GridLayoutManager(getContext(), 2);
					}
					recyclerView.setLayoutManager(gridLayoutManager);
				}
			}
		}

		// Both callers, the adapter's onEmpty callback and refreshAdapter, end with this full
		// redraw.
		adapter.notifyDataSetChanged();
	}

	/**
	 * In viewMode 0 the header is one vertical column: a 44-unit hint row with an arrow and small
	 * text above an empty 152-unit spacer. Other modes get the wrapper with no header.
	 */
	private RecyclerView.Adapter wrapWithHeader(RecyclerView.Adapter adapter) {

		HeaderAndFooterWrapper headerAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
		if (viewMode == 0) {


			LinearLayout headerLayout = new LinearLayout(getContext());
			headerLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRealPixel(44));
			headerLp.gravity = Gravity.CENTER;

			// Kept in a field so setTheme can show or hide the hint; it exists only in viewMode 0,
			// the only mode in which setTheme touches it.
			tipLayout = new LinearLayout(getContext());
			headerLayout.addView(tipLayout, headerLp);


			LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			arrowLp.rightMargin = Utils.getRealPixel(5);
			// The different top margins (17 for the arrow, 10 for the text) set each one's
			// vertical place in the 44-unit row.
			arrowLp.topMargin = Utils.getRealPixel(17);

			tipArrow = new ImageView(getContext());
			tipArrow.setImageResource(R.drawable.left_direction);
			tipLayout.addView(tipArrow, arrowLp);

			LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			tipLp.topMargin = Utils.getRealPixel(10);
			tipText = new TextView(getContext());
			tipText.setText("向左滑还有更多模板哦");
			tipText.setTextSize(9);
			tipText.setTextColor(0xAADFDBDC);
			tipLayout.addView(tipText, tipLp);


			LinearLayout.LayoutParams headerLp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(152));
			headerLp2.gravity = Gravity.CENTER;

			headerLayout.addView(new LinearLayout(getContext()), headerLp2);

			headerAndFooterWrapper.addHeaderView(headerLayout);

		}

		return headerAndFooterWrapper;
	}

	public void setPageOpenMode(boolean openMode) {
		this.pageOpenMode = openMode;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}


	private ThumbItem.Listener thumbListener = new ThumbItem.Listener() {

		@Override
		public void onDelete(final TemplatePreview templatePreview, final ThumbInfo templateInfo) {
			// The cast requires context to be an Activity; the screenshot is handed to the
			// confirmation dialog.
			Bitmap screenShot = ScreenCutUtils.takeScreenShot((Activity) context);
			CustomDialog dialog = new CustomDialog(context, screenShot,
					"是否删除当前模板?", "取消", "确定", new CustomDialog.Listener() {

				@Override
				public void onRightClick() {
					// The row is removed only when removeTemplate reports success; the wrapper is
					// notified because it is the adapter attached to the view.
					if (ModelManageUtils.removeTemplate(context, themeId,
							templatePreview)) {
						adapter.removeItem(templateInfo);
						wrapperAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onLeftClick() {

				}
			});
			MainActivity.instance.showOverlayPage(dialog);

		}

		@Override
		public void onCopy(final TemplatePreview tp) {
		}

		@Override
		public void onFavourite(TemplatePreview templatePreview) {
			if (listener != null) {
				listener.onFavourite(templatePreview);
			}
		}

		@Override
		public void onPreviewClick(TemplatePreview templatePreview, StyleBean styleBean) {

			// In viewMode 0 or 1 the click is handled here by picture count. A count of 0 opens
			// the photo picker, and a positive count or -1 parses the style, records history and
			// forwards only the parsed StyleBean. A null preview or any other viewMode forwards
			// the arguments unchanged.
			if (templatePreview != null && (viewMode == 1 || viewMode == 0)) {

				PLog.verbose("select", "mPicNum = " + pictureNum);
				templatePreview.setDownedSuccess(false);

				if (pictureNum == 0) {
					MainActivity.instance.onTemplateSelected();
					MainActivity.instance.showPhotoPicker(templatePreview, false, null, null, false);
				} else if (pictureNum > 0) {
					StyleBean styleBeans = ParseJsonUtils.parseStyleJson(context, templatePreview);
					// If parsing returns null or no listener is set, nothing opens, but the
					// tracking event below still fires.
					if (listener != null && styleBeans != null) {
						MainActivity.instance.onTemplateSelected();
						HistoryThemeUtils.addHistory(templatePreview);
						listener.onPreviewClick(null, styleBeans);
					}
				} else if (pictureNum == -1) {
					StyleBean styleBeans = ParseJsonUtils.parseStyleJson(context, templatePreview);
					if (listener != null && styleBeans != null) {
						MainActivity.instance.onTemplateSelected();
						HistoryThemeUtils.addHistory(templatePreview);
						listener.onPreviewClick(null, styleBeans);
					}
				}


				// Fires for every click handled in viewMode 0 or 1, whichever branch ran.
				TongJi.trackSimpleEvent(templatePreview.getTracking_code() + "");
			} else {
				if (listener != null) {
					listener.onPreviewClick(templatePreview, styleBean);
				}
			}
		}
	};


	public void setCurSelTemplatePreview(TemplatePreview templatePreview) {
		this.curPreview = templatePreview;
	}

	/**
	 * loadTemplates runs only from here, so the list stays empty until a theme is set.
	 */
	public void setTheme(int themeId, boolean localMode) {
		this.themeId = themeId;
		previews.clear();
		this.themeType = ModelTheme.themeTypes.get(this.themeId);
		this.localMode = localMode;

		if(viewMode == 0)
		{
			// The swipe hint shows only for local themes of type 0, 1 or 5.
			if (localMode && (themeType == 0 || themeType == 1 || themeType == 5)) {
				tipLayout.setVisibility(View.VISIBLE);
			} else {
				tipLayout.setVisibility(View.GONE);
			}
		}

		if(this.thumbShow != null){
			this.thumbShow.update(this.themeId,this.localMode);
		}

		loadTemplates();
	}

	public int getThemeBtn() {
		return themeId;
	}

	private int headerPosition = -1;
	/**
	 * Rebuilds thumbInfos for the current theme. With pictureNum at or below 0 the rows hold
	 * TemplatePreview objects; with a positive count they hold StyleBean objects filtered by that
	 * count. It may then insert a header slot, finds the selected row, refreshes the adapter and
	 * may schedule a scroll to curPreview.
	 */
	private void loadTemplates() {

		headerPosition = -1;

		List<StyleBean> list = null;
		// index is set only in the pictureNum <= 0 branch, so a positive count never triggers the
		// scroll at the end.
		int index = -1;

		if (pictureNum <= 0) {

			if (themeType == 6) {
				if (Configure.refreshLogin()) {
					previews = TemplatePreviewUtils.loadFavouriteFonts();
				} else {
					// When refreshLogin returns false the favourites list is emptied.
					previews.clear();
				}
			}else if(themeType == 7){
				previews = TemplatePreviewUtils.loadRecentHistory();
			} else {
				previews = TemplatePreviewUtils.queryPreviewsByTheme(this.viewMode,this.themeType, localMode);
			}

			// A null result leaves thumbInfos as they were for the previous theme.
			if (previews != null) {
				thumbInfos.clear();
				adapter.reset();


				int i = 0;
				for (TemplatePreview preview : previews) {


					// The match is by id here, but the selection search below matches by equals.
					if (curPreview != null && curPreview.getId().equals(preview.getId())) {
						index = i;
					}
					i++;

					ThumbInfo info = new ThumbInfo();
					info.data = preview;
					info.height = preview.getHeight();
					thumbInfos.add(info);
				}
			}
		} else {

			if (themeType == 6) {
				if (Configure.refreshLogin()) {
					previews = TemplatePreviewUtils.filterFavouritesByPicNum(pictureNum);
					list = ModelListPage.toStyleBeans(previews);
				} else {
					previews.clear();
					list = new ArrayList<StyleBean>();
				}
			}else if(themeType == 7) {

				previews = TemplatePreviewUtils.filterHistoryByPicNum(pictureNum);
				list = ModelListPage.toStyleBeans(previews);

			} else {
				// Cached style beans are tried first; only a null or empty result falls back to
				// querying previews by picture count.
				list = TemplatePreviewDatas.getStyleBeans(viewMode,themeType, localMode, pictureNum);
				if (list == null || list.size() <= 0) {
					previews = TemplatePreviewUtils.loadPreviewsByPicNum(viewMode,themeType, localMode, pictureNum);
					list = ModelListPage.toStyleBeans(previews);
				}

			}

			if (list != null) {
				thumbInfos.clear();

				for (StyleBean bean : list) {

					ThumbInfo info = new ThumbInfo();
					info.data = bean;
					info.height = bean.templatePreview.getHeight();
					thumbInfos.add(info);
				}
			}
		}


		// In viewMode 0, except for favourites and history, an empty slot is inserted before the
		// first row whose type is neither -1 nor -2. E.g. types [-1, -2, 3, 4] put it at 2, and if
		// every row has one of those two types it goes at the end.
		if (thumbInfos != null && viewMode == 0 && themeType != 7 && themeType != 6)
		{
			int pos = 0;
			while(pos < thumbInfos.size()){

				TemplatePreview p = null;

				if(thumbInfos.get(pos).data instanceof TemplatePreview)
				{
					p = (TemplatePreview) thumbInfos.get(pos).data;
				}else if(thumbInfos.get(pos).data instanceof StyleBean){
					StyleBean b = ((StyleBean) thumbInfos.get(pos).data);
					p = b.templatePreview;
				}
				if(p!= null && (p.getType() != -1 && p.getType() != -2)){
					break;
				}
				pos++;
			}

			ThumbInfo headerInfo = new ThumbInfo();

			headerInfo.data = null;

			thumbInfos.add(pos, headerInfo);
			headerPosition = pos;

			// Shifts index so it still points at curPreview after the insert, e.g. index 3 with
			// the slot at 2 becomes 4.
			if(index >= headerPosition)
			{
				index++;
			}

		}

		// The search starts at row 0 and stops at the first match; the selection keeps its old
		// value when nothing matches.
		if (curPreview != null && thumbInfos != null) {

			int j = 0;
			while (j < thumbInfos.size()) {

				TemplatePreview p = null;

				ThumbInfo info = thumbInfos.get(j);

				if (info != null) {
					if (info.data instanceof TemplatePreview) {
						p = (TemplatePreview) info.data;
					} else if (info.data instanceof StyleBean) {
						StyleBean b = ((StyleBean) info.data);
						p = b.templatePreview;
					}
				}


				if (p != null ) {

					if(curPreview.equals(p))
					{
						selection = j;
						offset = 0;
						break;
					}

				}

				j++;
			}

		}

		refreshAdapter();

		// index 0 is excluded, so a preview on the first row causes no scroll.
		if (curPreview != null && index > 0) {
			recyclerView.scrollToPosition(index);

			mIndex = index;
			// scrollToPosition only brings the row into view; pendingScroll lets the next
			// onScrolled pull row mIndex to the top.
			pendingScroll = true;
		}
	}

	/**
	 * Setting the adapter to null and back makes the RecyclerView drop its laid-out rows before
	 * the new items arrive. The theme id is set first so the rebound rows see it.
	 */
	private void refreshAdapter() {

		adapter.setThemeId(themeId);

		recyclerView.setAdapter(null);

		recyclerView.setAdapter(wrapperAdapter);

		adapter.setItems(thumbInfos);
		updateLayoutManager();
		adapter.notifyDataSetChanged();

	}

	/**
	 * Saves state only in page open mode and only when getPageParams(7) returns 9 entries. Slot 0
	 * of each array is used for local mode and slot 1 otherwise, and the same values go to
	 * Configure.config, which is then saved. The lists are cleared in every case.
	 */
	public void release() {

		if (pageOpenMode) {
			Object[] arr = MainActivity.instance.getPageParams(7);
			if (arr != null && arr.length == 9) {
				// Entries 7 and 8 must be int arrays with at least two elements, or the cast or
				// the store throws.
				int[] pSelection = (int[]) arr[7];
				int[] pOffset = (int[]) arr[8];

				if (localMode) {
					pSelection[0] = this.selection;
					pOffset[0] = this.offset;

					Configure.config.lastSelections[0] = selection;
					Configure.config.lastOffsets[0] = this.offset;
				} else {
					pSelection[1] = this.selection;
					pOffset[1] = this.offset;

					Configure.config.lastSelections[1] = selection;
					Configure.config.lastOffsets[1] = this.offset;
				}

				Configure.config.lastThemeType = this.themeType;
				Configure.config.lastLocalMode = localMode;
				Configure.saveConfig(context);
			}
		}

		if (adapter != null) {
			adapter.clear();
		}

		if (thumbInfos != null) {
			thumbInfos.clear();
		}

		if (previews != null) {
			previews.clear();
		}

	}

	public void iterateChildren() {
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			recyclerView.getChildAt(i);
		}
	}

	/**
	 * Updates every attached ThumbShow row with the current theme and mode; ThumbItem rows are
	 * skipped.
	 */
	public void refreshThumbShows()
	{
		for (int i = 0; i < recyclerView.getChildCount(); i++) {

			View view = recyclerView.getChildAt(i);

			if(!(view instanceof ThumbItem) && view instanceof ThumbShow){
				((ThumbShow) view).update(themeId,localMode);
			}

		}

	}

	// position to scroll to the top once the list is laid out
	private int mIndex;
	/**
	 * Set by loadTemplates and cleared by the first onScrolled call, whether or not that call
	 * moves the row.
	 */
	private boolean pendingScroll = false;

	private RecyclerViewOnScrollListener scrollListener = new RecyclerViewOnScrollListener();

	/**
	 * Finds the child for mIndex by subtracting the first visible position from it, then scrolls
	 * by that child's top so the row lands at the top of the list. It acts once per pending
	 * request.
	 */
	class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {
		@Override
		
		public void onScrolled(RecyclerView view, int dx, int dy) {
			super.onScrolled(view, dx, dy);


			if (pendingScroll) {
				pendingScroll = false;
			} else {
				return;
			}

			int i = 0;

			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

			if (linearLayoutManager != null && layoutManager == linearLayoutManager) {
				i = mIndex - linearLayoutManager.findFirstVisibleItemPosition();

				if (debugEnabled) {
					Log.d("FrameViewPage2", "findFirstVisibleItemPosition:" + linearLayoutManager.findFirstVisibleItemPosition());
				}

			} else if (layoutManager instanceof GridLayoutManager && gridLayoutManager != null) {
				i = mIndex - gridLayoutManager.findFirstVisibleItemPosition();

				if (debugEnabled) {
					Log.d("FrameViewPage2", "findFirstVisibleItemPosition:" + gridLayoutManager.findFirstVisibleItemPosition());
				}

			} else if (layoutManager instanceof StaggeredGridLayoutManager && staggeredLayoutManager != null) {

				int firstVisibleItemList[] = new int[staggeredLayoutManager.getSpanCount()];

				firstVisibleItemList = staggeredLayoutManager.findFirstVisibleItemPositions(firstVisibleItemList);


				// Staggered grids report one first position per span, and the smallest is used,
				// e.g. spans [4, 3] give 3.
				int firstVisibleItem = Integer.MAX_VALUE;
				for (int j : firstVisibleItemList) {
					firstVisibleItem = Math.min(firstVisibleItem, j);
				}

				if (debugEnabled) {
					Log.d("FrameViewPage2", "findFirstVisibleItemPosition:" + firstVisibleItem);
				}

				i = mIndex - firstVisibleItem;
			}

			if (debugEnabled) {
				Log.d("FrameViewPage2", "mIndex:" + mIndex);
			}

			// The row must be among the attached children; otherwise nothing moves and mIndex is
			// kept, though pendingScroll is already cleared.
			if (i >= 0 && i < recyclerView.getChildCount()) {
				//获取要置顶的项在当前屏幕的位置

				int top = recyclerView.getChildAt(i).getTop();

				if (debugEnabled) {
					Log.d("FrameViewPage2", "top:" + top);
				}
				//最后的移动
				recyclerView.scrollBy(0, top);
				mIndex = 0;
			}

		}
	}


}
