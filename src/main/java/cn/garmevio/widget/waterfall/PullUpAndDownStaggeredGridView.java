/*
 * Staggered grid with stretchable rows above and below its items. onTouchEvent turns vertical
 * drags into height changes of the header when the first item is showing, or of the footer when
 * the last item is showing. On release, the stretched row is animated back to zero height. Each of
 * these animations is a Scroller that computeScroll steps frame by frame. The header, footer and
 * middle view are built in the constructor, but they become list rows only in setAdapter, ahead of
 * the adapter itself. The data listener is kept in a package field that the header and footer
 * runnables call.
 */
package cn.garmevio.widget.waterfall;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.stagger.StaggeredGridView;

/**
 * 支持下拉,上拉的瀑布流
 * 
 */
public class PullUpAndDownStaggeredGridView extends StaggeredGridView {

	public ListFooter footer;

	private Context context;
	ListHeader header;
	/**
	 * Raw Y of the last touch event, in screen coordinates; it is -1 until the first ACTION_DOWN.
	 */
	private float lastY = -1;
	
	// 拖动距离的缩放系数
	private final float dragRatio = 1.8f;

	/**
	 * Set when a collapse animation starts and set back to null by computeScroll when it ends, so
	 * null means no animation is running.
	 */
	private Scroller headerScroller;
	private Scroller footerScroller;

	OnDataRequestListener dataRequestListener;

	/**
	 * True from the first move event until release, so a tap without movement never starts a
	 * collapse.
	 */
	private boolean pulling = false;

	private int headerMaxDuration = 1000;
	private int footerMaxDuration = 1000;
	private int headerDuration = 300;
	private int footerDuration = 300;
	protected View middleView;
	private int middleMarginTop = 18;
	private int middleWidth = 702;
	private int middleHeight = 333;
	/**
	 * Height of the middle view; setIconHeightType switches it between scaled sizes.
	 */
	private int iconHeight = Utils.scaleSize(170);
	
	private LinearLayout iconContainer = null;
	private ImageView directionIcon = null;
	private TextView directionText = null;

	public PullUpAndDownStaggeredGridView(Context context) {
		super(context);
		getResources();
		initView(context);
	}

	public PullUpAndDownStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getResources();
		initView(context);
	}

	private void initView(Context context) {
		if (context == null) {
			throw new NullPointerException(this.getClass().getName()
					+ "初始化传入的Conetxt参数不能为null!");
		}
		middleMarginTop = Utils.scaleSize(18);
		middleWidth = Utils.getScreenWidth() - Utils.scaleSize(702);
		middleHeight = Utils.scaleSize(333);
		// These inherited fields receive the scaled size of the middle view.
		middleViewWidth = middleWidth;
		middleViewHeight = middleHeight;
		// 去除滚动时顶部和底部的阴影
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setCacheColorHint(0);
		setVerticalScrollBarEnabled(false);
		setSelector(new ColorDrawable(0));
		setClipToPadding(true);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		
		this.context = context;
		
		// 设置 header与footer
		setupHeaderAndFooter();
	}

	private void setupHeaderAndFooter() {
		header = new ListHeader(context);
		// Builds iconContainer and middleView, which setIconHeightType and setAdapter both use.
		setupMiddleView(context);
		footer = new ListFooter(context,this);
		
	}

	public void setOnDataRequestListener(
			OnDataRequestListener dataRequestListener) {
		this.dataRequestListener = dataRequestListener;
	}
	
	public void setIconHeightType(int h){
		// Types 0 and 1 hide the arrow and text, at heights of 20 or 170 scaled units. Type 2
		// shows them at 218. Any other value sets 20 and leaves the visibility as it was.
		if (h == 0) {
			iconHeight = Utils.scaleSize(20);
			iconContainer.setVisibility(View.GONE);
		} else if (h == 1) {
			iconHeight = Utils.scaleSize(170);
			iconContainer.setVisibility(View.GONE);
		} else if (h == 2) {
			iconHeight = Utils.scaleSize(218);
			iconContainer.setVisibility(View.VISIBLE);
		} else {
			iconHeight = Utils.scaleSize(20);
		}
		// Writes the new height into middleView's current params and sets them again so that the
		// row is laid out anew.
		ViewGroup.LayoutParams lp = middleView.getLayoutParams();
		lp.height = iconHeight;
		lp.width = LayoutParams.MATCH_PARENT;
		middleView.setLayoutParams(lp);
	}
	

	/**
	 * 创建中间View的内容区域
	 * 
	 * @param context
	 */
	protected void setupMiddleView(Context context) {

		// 根容器
		RelativeLayout root = new RelativeLayout(context);
		
		// The icon container is 24 scaled units tall, with 24 units of margin above and below, and
		// is centred at the top of the middle view.
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleSize(24));
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		containerParams.topMargin = Utils.scaleSize(24);
		containerParams.bottomMargin = Utils.scaleSize(24);
		
		// 箭头和 文字容器
		iconContainer = new LinearLayout(context);
		root.addView(iconContainer, containerParams);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.rightMargin = Utils.scaleSize(5);
		
		//箭头
		directionIcon = new ImageView(context);
		directionIcon.setImageResource(R.drawable.left_direction);
		iconContainer.addView(directionIcon, lp);
		
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 文字
		directionText = new TextView(context);
		directionText.setText("向左滑还有更多模板哦");
		directionText.setTextSize(9);
		directionText.setTextColor(0xAADFDBDC);
		iconContainer.addView(directionText,tvParams);
		
		middleView = root;
		// The row starts at iconHeight, which defaults to 170 scaled units until setIconHeightType
		// changes it.
		middleView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, iconHeight));
		middleView.setBackgroundDrawable(null);
		middleView.setVisibility(View.VISIBLE);
				
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Rows are added before super.setAdapter in this order: the header, a spacer 10 scaled
		// units tall, then the middle view and footer after the items.
		addHeaderView(header);
		
		// 添加top留白view
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(10));
		View tView = new View(context);
		tView.setLayoutParams(lp);
		addHeaderView(tView);
		
		addFooterView(middleView);
		addFooterView(footer);
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			Log.i("aaa1", "lastY = " + lastY);
			break;
		case MotionEvent.ACTION_MOVE: {
			pulling = true;
			// Drag distance is divided by dragRatio, e.g. a 90 px finger move changes the height
			// by 50 px. The int cast truncates toward zero.
			float deltaY = ev.getRawY() - lastY;
			int dY = (int) (deltaY / dragRatio);
			// At the top, the header takes the drag when it is already open or when the drag goes
			// downward. The clamp keeps its height at 0 or more.
			if (getFirstVisiblePosition() == 0
					&& (header.getHeight() > 0 || dY > 0)) {
				header.setVisibleHeight(Math.max(0, header.getHeight() + dY));
			} else if (getLastVisiblePosition() == getCount() - 1
					&& header.getHeight() <= 0) {
				// At the bottom with the header closed, an upward drag gives a negative dY and
				// grows the footer, e.g. a dY of -30 adds 30 px.
				footer.setVisibleHeight(Math.max(0, footer.getHeight() - dY));
			}
			// 保留这次触摸事件，用于计算接下来的滑动偏移量
			lastY = ev.getRawY();
			break;
		}
		case MotionEvent.ACTION_UP:
			if (pulling) {
				// The header is checked first; the open row animates from its current height to 0.
				if (header.getHeight() > 0) {
					scrollHeader(0, header.getHeight(), 0, -header.getHeight());
				} else if (footer.getHeight() > 0) {
					scrollFooter(0, footer.getHeight(), 0, -footer.getHeight());
				}
				pulling = false;
			}
			break;
		}
		// Every event is still passed to the grid, so its own scrolling runs alongside the
		// stretching.
		return super.onTouchEvent(ev);
	}

	/**
	 * Replaces any running header animation with a linear one lasting headerDuration, 300 ms. The
	 * scroller's Y carries the height, e.g. a start of 120 with dY -120 ends at 0.
	 */
	final void scrollHeader(int startX, int startY, int dX, int dY) {
		headerScroller = new Scroller(context, new LinearInterpolator());
		headerScroller.startScroll(startX, startY, dX, dY, headerDuration);
		// invalidate leads to a draw pass, which calls computeScroll to apply the frames.
		invalidate();
	}

	final void scrollFooter(int startX, int startY, int dX, int dY) {
		footerScroller = new Scroller(context, new LinearInterpolator());
		footerScroller.startScroll(startX, startY, dX, dY, footerDuration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// 借助scroller的computeScrollOffset方法逐帧更新header与footer的高度
		if (headerScroller != null) {
			// Each frame sets the header to the scroller's current Y and requests another frame;
			// when the scroller finishes, it is dropped.
			if (headerScroller.computeScrollOffset()) {
				header.setVisibleHeight(headerScroller.getCurrY());
				invalidate();
			} else {
				headerScroller = null;
			}
		}

		if (footerScroller != null) {
			// The footer animation runs the same way as the header's and can run at the same time.
			if (footerScroller.computeScrollOffset()) {
				footer.setVisibleHeight(footerScroller.getCurrY());
				invalidate();
			} else {
				footerScroller = null;
			}
		}

		super.computeScroll();
	}

	protected void fillGap(boolean down) {
		throw new AbstractMethodError();
	}

	protected int findMotionRow(int y) {
		throw new AbstractMethodError();
	}

	protected void setSelectionInt(int position) {
		throw new AbstractMethodError();
	}

	public interface OnDataRequestListener {

		void onRefresh();

		void onLoadMore();
	}

}
