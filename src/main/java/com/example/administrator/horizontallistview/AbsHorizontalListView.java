package com.example.administrator.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Base of the horizontal list: lays adapter views out from left to right, recycles the ones that
 * scroll out, scrolls with the finger and flings. Subclasses may draw the children their own way
 * (drawChildren) and line items up when the list comes to rest (snapToCenter).
 */
public abstract class AbsHorizontalListView extends AdapterView<ListAdapter> {

	public static final int ITEM_VIEW_TYPE_HEADER_OR_FOOTER = -2;

	/** The action mode of a multiple choice, while one runs. */
	public ActionMode choiceActionMode;
	/** Set when the adapter's data changed and the children must be built again. */
	public boolean dataChanged;

	protected ListAdapter adapter;
	private int checkedItemCount;

	private OnScrollListener onScrollListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private final ViewHelperFactory.ViewHelperDefault viewHelper;
	private Drawable selector;
	private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();
	private final FlingRunnable flingRunnable = new FlingRunnable();
	private final AdapterDataSetObserver dataSetObserver = new AdapterDataSetObserver();

	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	private static final int TOUCH_MODE_REST = 0;
	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_SCROLL = 2;
	private int touchMode = TOUCH_MODE_REST;
	private float motionX;
	private float lastX;
	private int motionPosition = -1;
	private int overScrollX;
	/** The part of the last trackMotionScroll move that the ends let through. */
	private int appliedDx;

	/** Position to show at the left edge in the next layout, or -1. */
	protected int pendingSelection = -1;
	private int syncPosition = -1;
	private int syncOffset;

	public AbsHorizontalListView(Context context) {
		this(context, null);
	}

	public AbsHorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		viewHelper = ViewHelperFactory.create(this);
		setWillNotDraw(false);
	}

	/**
	 * Layout parameters of the list's children; viewType tells the recycler which views can stand
	 * in for each other.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		int viewType;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHorizontalListView view, int scrollState);

		void onScroll(AbsHorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
		invokeOnScroll();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataSetObserver);
		}
		adapter = newAdapter;
		scrapViews.clear();
		removeAllViewsInLayout();
		firstPosition = 0;
		syncPosition = -1;
		clearChoices();
		itemCount = adapter == null ? 0 : adapter.getCount();
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	/** Drawn under the pressed item. */
	public void setSelector(Drawable selector) {
		this.selector = selector;
		invalidate();
	}

	public void clearChoices() {
		checkedItemCount = 0;
	}

	public int getCheckedItemCount() {
		return checkedItemCount;
	}

	/**
	 * Remembers the first shown position and its offset, so the next layout after a data change
	 * shows the same place.
	 */
	public void rememberSyncState() {
		if (getChildCount() > 0) {
			syncPosition = firstPosition;
			syncOffset = getChildAt(0).getLeft() - getPaddingLeft();
		}
	}

	/**
	 * Hook: called when the list comes to rest after the user scrolled or flung it, and after a
	 * layout that setSelection asked for. The base does nothing.
	 */
	public void snapToCenter() {
	}

	/**
	 * Hook: draws the children. The base draws them as a ViewGroup does.
	 */
	public void drawChildren(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (selector != null && touchMode == TOUCH_MODE_DOWN && motionPosition >= firstPosition
				&& motionPosition - firstPosition < getChildCount()) {
			View pressed = getChildAt(motionPosition - firstPosition);
			selector.setBounds(pressed.getLeft(), pressed.getTop(), pressed.getRight(), pressed.getBottom());
			selector.setState(new int[]{android.R.attr.state_pressed});
			selector.draw(canvas);
		}
		drawChildren(canvas);
	}

	/**
	 * Scrolls the content left by distance pixels (right when negative) over duration ms.
	 */
	public void smoothScrollBy(int distance, int duration) {
		flingRunnable.startScroll(distance, duration);
	}

	// ---------------------------------------------------------------- measure and layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if ((widthMode == MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.EXACTLY) && adapter != null && itemCount > 0) {
			View first = obtainView(0);
			measureItem(first, width, height);
			if (widthMode == MeasureSpec.UNSPECIFIED) {
				width = first.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
			}
			if (heightMode == MeasureSpec.UNSPECIFIED) {
				height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			} else if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
			}
			addScrap(first);
		}
		setMeasuredDimension(width, height);
	}

	private void measureItem(View child, int listWidth, int listHeight) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int innerHeight = listHeight - getPaddingTop() - getPaddingBottom();
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: lp.width == ViewGroup.LayoutParams.MATCH_PARENT
				? MeasureSpec.makeMeasureSpec(listWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: lp.height == ViewGroup.LayoutParams.MATCH_PARENT
				? MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight), MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	/**
	 * Builds the children again from the adapter, starting at the pending selection, the
	 * remembered place or the first shown child.
	 */
	protected void layoutChildren() {
		boolean selectionLayout = false;
		int startPosition;
		int startLeft;
		if (adapter == null || itemCount == 0) {
			recycleAllChildren();
			firstPosition = 0;
			return;
		}
		if (pendingSelection >= 0) {
			startPosition = pendingSelection;
			startLeft = getPaddingLeft();
			pendingSelection = -1;
			selectionLayout = true;
		} else if (dataChanged && syncPosition >= 0) {
			startPosition = syncPosition;
			startLeft = getPaddingLeft() + syncOffset;
		} else if (getChildCount() > 0) {
			startPosition = firstPosition;
			startLeft = getChildAt(0).getLeft();
		} else {
			startPosition = 0;
			startLeft = getPaddingLeft();
		}
		startPosition = Math.max(0, Math.min(startPosition, itemCount - 1));
		recycleAllChildren();
		firstPosition = startPosition;
		fillRight(startPosition, startLeft);
		fillLeft(startPosition - 1, getChildCount() > 0 ? getChildAt(0).getLeft() : startLeft);
		// Keeps the content inside the edges: no gap at the right end, none before the first item.
		trackMotionScroll(0);
		dataChanged = false;
		syncPosition = -1;
		invokeOnScroll();
		invalidate();
		if (selectionLayout) {
			snapToCenter();
		}
	}

	private void recycleAllChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			addScrap(getChildAt(i));
		}
		removeAllViewsInLayout();
	}

	private void addScrap(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (!(lp instanceof LayoutParams) || ((LayoutParams) lp).viewType == ITEM_VIEW_TYPE_HEADER_OR_FOOTER
				|| ((LayoutParams) lp).viewType < 0) {
			return;
		}
		int type = ((LayoutParams) lp).viewType;
		ArrayList<View> scraps = scrapViews.get(type);
		if (scraps == null) {
			scraps = new ArrayList<View>();
			scrapViews.put(type, scraps);
		}
		scraps.add(view);
	}

	private View obtainView(int position) {
		int type = adapter.getItemViewType(position);
		View scrap = null;
		ArrayList<View> scraps = type >= 0 ? scrapViews.get(type) : null;
		if (scraps != null && !scraps.isEmpty()) {
			scrap = scraps.remove(scraps.size() - 1);
		}
		View child = adapter.getView(position, scrap, this);
		ViewGroup.LayoutParams vlp = child.getLayoutParams();
		LayoutParams lp;
		if (vlp == null) {
			lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else if (vlp instanceof LayoutParams) {
			lp = (LayoutParams) vlp;
		} else {
			lp = new LayoutParams(vlp);
		}
		lp.viewType = type;
		child.setLayoutParams(lp);
		return child;
	}

	private View addItemView(int position, int edge, boolean toRight) {
		View child = obtainView(position);
		addViewInLayout(child, toRight ? -1 : 0, child.getLayoutParams(), true);
		measureItem(child, getWidth(), getHeight());
		int w = child.getMeasuredWidth();
		int left = toRight ? edge : edge - w;
		int top = getPaddingTop();
		child.layout(left, top, left + w, top + child.getMeasuredHeight());
		return child;
	}

	private void fillRight(int position, int left) {
		int end = getWidth() - getPaddingRight();
		while (left < end && position < itemCount) {
			left = addItemView(position, left, true).getRight();
			position++;
		}
	}

	private void fillLeft(int position, int right) {
		int start = getPaddingLeft();
		while (right > start && position >= 0) {
			right = addItemView(position, right, false).getLeft();
			firstPosition = position;
			position--;
		}
	}

	/**
	 * Moves the content by dx pixels (negative: to the left), within the ends of the list,
	 * recycles the children that went out of sight and fills the gaps. Returns true when an end
	 * stopped the move.
	 */
	protected boolean trackMotionScroll(int dx) {
		int count = getChildCount();
		appliedDx = 0;
		if (count == 0) {
			return true;
		}
		int start = getPaddingLeft();
		int end = getWidth() - getPaddingRight();
		int wanted = dx;
		View first = getChildAt(0);
		View last = getChildAt(count - 1);
		boolean atLastItem = firstPosition + count >= itemCount;
		if (atLastItem && last.getRight() + dx < end) {
			dx = end - last.getRight();
		}
		if (firstPosition == 0 && first.getLeft() + dx > start) {
			dx = start - first.getLeft();
		}
		appliedDx = dx;
		if (dx != 0) {
			for (int i = 0; i < count; i++) {
				getChildAt(i).offsetLeftAndRight(dx);
			}
			if (dx < 0) {
				while (getChildCount() > 1 && getChildAt(0).getRight() < start) {
					View gone = getChildAt(0);
					removeViewInLayout(gone);
					addScrap(gone);
					firstPosition++;
				}
			} else {
				while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() > end) {
					View gone = getChildAt(getChildCount() - 1);
					removeViewInLayout(gone);
					addScrap(gone);
				}
			}
			fillRight(firstPosition + getChildCount(), getChildAt(getChildCount() - 1).getRight());
			fillLeft(firstPosition - 1, getChildAt(0).getLeft());
			invokeOnScroll();
			invalidate();
		}
		return dx != wanted;
	}

	private void invokeOnScroll() {
		if (onScrollListener != null) {
			onScrollListener.onScroll(this, firstPosition, getChildCount(), itemCount);
		}
	}

	private void reportScrollStateChange(int newState) {
		if (newState != scrollState) {
			scrollState = newState;
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(this, newState);
			}
		}
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				motionX = lastX = ev.getX();
				if (!flingRunnable.isFinished()) {
					// A touch catches a running fling and starts scrolling from here.
					flingRunnable.stop(false);
					touchMode = TOUCH_MODE_SCROLL;
					reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
					return true;
				}
				touchMode = TOUCH_MODE_DOWN;
				motionPosition = pointToPosition((int) ev.getX());
				trackVelocity(ev, true);
				break;
			case MotionEvent.ACTION_MOVE:
				trackVelocity(ev, false);
				if (touchMode == TOUCH_MODE_DOWN && Math.abs(ev.getX() - motionX) > touchSlop) {
					startScrolling(ev.getX());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchMode = TOUCH_MODE_REST;
				break;
		}
		return touchMode == TOUCH_MODE_SCROLL;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return isClickable() || isLongClickable();
		}
		trackVelocity(ev, ev.getActionMasked() == MotionEvent.ACTION_DOWN);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				motionX = lastX = x;
				if (touchMode == TOUCH_MODE_SCROLL || !flingRunnable.isFinished()) {
					flingRunnable.stop(false);
					touchMode = TOUCH_MODE_SCROLL;
					reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				} else {
					touchMode = TOUCH_MODE_DOWN;
					motionPosition = pointToPosition((int) x);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == TOUCH_MODE_DOWN && Math.abs(x - motionX) > touchSlop) {
					startScrolling(x);
				}
				if (touchMode == TOUCH_MODE_SCROLL) {
					int dx = (int) (x - lastX);
					lastX = x;
					scrollByFinger(dx);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (touchMode == TOUCH_MODE_DOWN) {
					clickItem(motionPosition);
					touchMode = TOUCH_MODE_REST;
					invalidate();
				} else if (touchMode == TOUCH_MODE_SCROLL) {
					touchMode = TOUCH_MODE_REST;
					releaseOverScroll();
					velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
					int velocity = (int) velocityTracker.getXVelocity();
					if (Math.abs(velocity) > minimumVelocity && getChildCount() > 0) {
						flingRunnable.fling(-velocity);
					} else {
						reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
						snapToCenter();
					}
				}
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (touchMode == TOUCH_MODE_SCROLL) {
					releaseOverScroll();
					reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
					snapToCenter();
				}
				touchMode = TOUCH_MODE_REST;
				recycleVelocityTracker();
				invalidate();
				break;
		}
		return true;
	}

	private void startScrolling(float x) {
		touchMode = TOUCH_MODE_SCROLL;
		lastX = x;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		invalidate();
	}

	/**
	 * Past an end the content stops; unless over-scrolling is off, the view then shifts by half
	 * the excess until the finger lifts.
	 */
	private void scrollByFinger(int dx) {
		// A move back toward the content first takes up the over-scroll.
		if (overScrollX > 0 && dx < 0) {
			int take = Math.min(overScrollX, -dx);
			overScrollX -= take;
			dx += take;
		} else if (overScrollX < 0 && dx > 0) {
			int take = Math.min(-overScrollX, dx);
			overScrollX += take;
			dx -= take;
		}
		if (dx != 0 && trackMotionScroll(dx) && getOverScrollMode() != OVER_SCROLL_NEVER) {
			overScrollX += dx - appliedDx;
		}
		viewHelper.setHorizontalScroll(-overScrollX / 2);
	}

	private void releaseOverScroll() {
		if (overScrollX != 0) {
			overScrollX = 0;
			viewHelper.setHorizontalScroll(0);
		}
	}

	private void clickItem(int position) {
		if (position < 0 || adapter == null || position >= itemCount || !adapter.isEnabled(position)) {
			return;
		}
		View child = getChildAt(position - firstPosition);
		if (child != null) {
			performItemClick(child, position, adapter.getItemId(position));
		}
	}

	private int pointToPosition(int x) {
		x += getScrollX();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()) {
				return firstPosition + i;
			}
		}
		return -1;
	}

	private void trackVelocity(MotionEvent ev, boolean restart) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else if (restart) {
			velocityTracker.clear();
		}
		velocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		flingRunnable.stop(false);
	}

	/**
	 * Runs a fling or a smooth scroll frame by frame through the view helper.
	 */
	private class FlingRunnable implements Runnable {
		private final OverScroller scroller = new OverScroller(getContext());
		private int lastScrollerX;
		private boolean fromTouch;
		private boolean running;

		void fling(int velocity) {
			scroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
			begin(true);
		}

		void startScroll(int distance, int duration) {
			if (getChildCount() == 0 || distance == 0) {
				return;
			}
			scroller.startScroll(0, 0, distance, 0, duration);
			begin(false);
		}

		private void begin(boolean touch) {
			removeCallbacks(this);
			lastScrollerX = 0;
			fromTouch = touch;
			running = true;
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
			viewHelper.postAnimation(this);
		}

		boolean isFinished() {
			return !running;
		}

		void stop(boolean settled) {
			removeCallbacks(this);
			scroller.abortAnimation();
			boolean wasRunning = running;
			running = false;
			if (settled && wasRunning) {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
				if (fromTouch) {
					snapToCenter();
				}
			}
		}

		@Override
		public void run() {
			if (!running) {
				return;
			}
			if (dataChanged || getChildCount() == 0 || !scroller.computeScrollOffset()) {
				stop(true);
				return;
			}
			int x = scroller.getCurrX();
			int delta = x - lastScrollerX;
			lastScrollerX = x;
			boolean stopped = trackMotionScroll(-delta);
			if (stopped && delta != 0) {
				stop(true);
			} else {
				viewHelper.postAnimation(this);
			}
		}
	}

	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			dataChanged = true;
			itemCount = adapter == null ? 0 : adapter.getCount();
			rememberSyncState();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			itemCount = adapter == null ? 0 : adapter.getCount();
			syncPosition = -1;
			firstPosition = 0;
			requestLayout();
		}
	}
}
