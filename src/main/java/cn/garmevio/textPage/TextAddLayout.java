/*
 * Shows a bitmap in a TextAddView inside a plain ScrollView and passes touches to it in content
 * coordinates. refresh() builds the views and adds a sample text; each call adds another root. A
 * touch-down either selects a shape or starts a touch, and moves and lifts are forwarded. After a
 * lift, a handler polls the scroll position until it stops, then reports the visible window to the
 * content. In full screen the host's controls hide at the bottom; getOffsetRatio, setScollViewY
 * and canScrollBy work in fractions of this layout's height.
 */
package cn.garmevio.textPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.garmevio.config.Constant;
import cn.garmevio.jane.R;
import cn.garmevio.puzzle.ShapeEx;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

/**
 * Text Add Layout.
 * 
 * There are two functions:
 * 1.TextAddView functions 
 * 2.page Scroll view;
 */
public class TextAddLayout extends RelativeLayout
{
	
	public TextAddView content;
	public ScrollView scrollView;
	
	float touchX, touchY;
	private int scrollY=0;
	
	private int topMargin = 0;
	private int bottomMargin = 0;
	private Boolean fullScreen=false;
	private ShapeEx shape;

	/**
	 * Holds the result of the last ACTION_DOWN and is returned for that touch's moves and lifts
	 * too; true consumes them, so the ScrollView does not scroll.
	 */
	boolean touchHandled=false;
	private Handler handler=new Handler();

	protected ControlCallback callback;
	
	public static interface ControlCallback
	{
		void onClick();
		void setVisibilty(int visible);
		void onTextSelected(TextInfo info);
	}
	
	/**
	 * Cleared for 1500 ms after each text selection, so further selections in that window are
	 * dropped.
	 */
	private boolean canCallback=true;
	
	// Width of the bitmap
	private int width;
	
	// Height of the bitmap
	private int height;
	
	private Bitmap bitmap;
	private String defaultText;
	
	public TextAddLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public TextAddLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * width and height come from the bitmap, so it must be non-null; the other constructors leave
	 * them at zero and bitmap null.
	 */
	public TextAddLayout(Context context, int displayWidth, int displayHeight, Bitmap bitmap, String defaultText, Boolean isFull)
	{
		super(context);
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.topMargin = ShareData.toPixels(83);
		this.bottomMargin = ShareData.toPixels(74);
		this.bitmap = bitmap;
		this.defaultText = defaultText;
		this.fullScreen = isFull;
	}
		
	/**
	 * Refresh desired layout
	 */
	public void refresh()
	{
		this.setupViews();
	}
	
	public void setCallback(ControlCallback callback){
		this.callback=callback;
	}
		
	private void setupViews()
	{
		// setup root layout.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		FrameLayout root = new FrameLayout(this.getContext());
		this.addView(root, lp);
		
		// setup scroll view and put into root layout.
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER;
		this.scrollView = new ScrollView(this.getContext());
		scrollView.setFadingEdgeLength(0);//no fading edge
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		root.addView(scrollView, lp1);
		
		// setup text add view.
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(this.width, this.height);
		// The content is exactly bitmap-sized, so the scroll range is the bitmap height minus the
		// scroll view height.
		this.content = new TextAddView(this.getContext(), width, height, fullScreen);
		scrollView.addView(this.content, lp2);			
		content.logoResId = R.drawable.rotatezoom;
		content.setControlCallback(new TextAddView.ControlCallback() {

			@Override
			public void onIndexChanged(int index) {

			}

			@Override
			public void onBeginEdit() {
				if(callback != null){
					callback.onClick();
				}
			}

			@Override
			public void onTextSelected(TextInfo info, ShapeEx shape) {
				if(canCallback){
					canCallback=false;
					if(callback != null){
						// shape is stored only when a callback is set, and getOffsetRatio reads
						// it.
						TextAddLayout.this.shape=shape;
						callback.onTextSelected(info);
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							canCallback=true;
						}
					},1500);
				}
			}
		});
		content.setBaseBitmap(null, this.bitmap);	
		// In full screen the sample is placed from the current scroll and the screen height, not
		// the bitmap height.
		if(this.fullScreen)
		content.addText("\u4f60\u597d\u00b7\u65f6\u5149", width/6, (float)scrollY+Utils.getScreenHeight()/6);
		else 
		content.addText("\u4f60\u597d\u00b7\u65f6\u5149", width/6, height/6);
		content.recreateCache();
		content.requestRedraw();
		
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			private int lastScrollY = 0;
			// Only tags this handler's own messages.
			private int scrollMessage = -9983761;

			Handler scrollHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
	 
					View v = (View) msg.obj;
	 
					if (msg.what == scrollMessage) 
					{
						// An unchanged position between two polls means the scroll has stopped.
						if (lastScrollY == v.getScrollY()) 
						{
							//滚动停止后处理
							content.setLayoutSize(lastScrollY, scrollView.getHeight());
							// In full screen, at the bottom (content height minus scroll view height)
							// the controls are hidden.
							if(fullScreen && callback != null && lastScrollY == (content.getHeight() - scrollView.getHeight()))
							{
								callback.setVisibilty(View.INVISIBLE);
							}
						} 
						else 
						{
							// Still moving: poll again after 1 ms and remember the position to
							// compare.
							scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessage, v), 1);
							lastScrollY = v.getScrollY();
							//滚动时处理
							content.setLayoutSize(lastScrollY, scrollView.getHeight());
						}
					}
				}
			};
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchX=event.getX();
					// Adding the scroll offset turns the touch into content coordinates; moves and
					// lifts do the same.
					touchY=scrollView.getScrollY()+event.getY();
					if(content.findShapeAt(touchX, touchY)!=-1){
						touchHandled=content.onTouchSelect(touchX, touchY);	
					}
					else if(content.findShapeAt(touchX, touchY)==-1)
					touchHandled=content.onTouchDown(touchX, touchY);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					scrollY=scrollView.getScrollY();
					if(fullScreen)					
					{
						// In full screen this needs a callback set before any touch.
						if(scrollY < content.getHeight() - scrollView.getHeight())
							callback.setVisibilty(View.VISIBLE);
						else callback.setVisibilty(View.INVISIBLE);
					}
					content.onTouchMove(event.getX(), event.getY()+scrollView.getScrollY());
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					content.onTouchUp(event.getX(), event.getY()+scrollView.getScrollY());
					
					// Starts the polling 5 ms after the lift, since a fling can keep scrolling.
					scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessage, v), 5);

					scrollY=scrollView.getScrollY();
					if(fullScreen)					
					{
						if(scrollY == (content.getHeight() - scrollView.getHeight()))
							callback.setVisibilty(View.INVISIBLE);
						else callback.setVisibilty(View.VISIBLE);	
					}
				}			
				return touchHandled;
			}
		});
	}	
	
	/**
	 * Needs a selected shape, stored by onTextSelected. Returns 0 when the shape's bottom is at
	 * least displayHeight/12 above endViewY. Example: displayHeight 1200 (margin 100), gap 40,
	 * getHeight 1000 gives (100-40)/1000 = 0.06.
	 */
	public float getOffsetRatio()
	{
		float re = 0;
		int marginTop = ShareData.toPixels(74);
		float shapeBottom = shape.y+shape.boundHeight;
		int imgH = height;
		
		int startViewY=0;
		int endViewY=0;
		if(this.fullScreen)
		{
			startViewY = marginTop + (int)shapeBottom - scrollView.getScrollY();
			endViewY = (Utils.displayHeight - (Constant.marginSmallAlt+Constant.marginSmallest+Constant.marginLarge+3)); 
		}
		else 
		{
			startViewY = (int) shapeBottom + (marginTop + (Utils.displayHeight - marginTop - topMargin - imgH)/2);
			endViewY = (Utils.displayHeight - (Constant.marginSmallAlt+Constant.marginSmallest+Constant.marginLarge+3)); 
		}
		
		// Both branches compute (displayHeight/12 - gap)/getHeight; a gap of -50 gives
		// (50+100)/1000 = 0.15.
		if (endViewY - startViewY < Utils.displayHeight/12)
		{
			// need to compute scroll area ratio.
			if (endViewY - startViewY >= 0)
			{
				re = this.getHeight() != 0 ? (float) (Utils.displayHeight/12 - (endViewY - startViewY) ) / this.getHeight() : 0;
			}
			else if (endViewY - startViewY < 0)
			{
				if (this.getHeight() != 0)
				{
					re = (float) ((startViewY - endViewY + Utils.displayHeight/12)) / this.getHeight();
				}
			}
			else//unknown case.
			{
				re = -1;
			}
		}
		return re;
	}
	
	public int getScollViewY(){
		return scrollView.getScrollY();
	}
	
	/**
	 * Scrolls down by ratio times this layout's height from the current position.
	 */
	public void setScollViewY(float ratio){
		int yy=scrollView.getScrollY();
		scrollView.scrollTo(0, yy + (int)(this.getHeight()*ratio));
	}
	
	/**
	 * True when the target passes the bottom: bitmap 2000, scroll view 1500 gives 500; scroll 400
	 * plus 1600 × 0.1 is 560, so true.
	 */
	public boolean canScrollBy(float ratio)
	{
		int yy=this.height-scrollView.getHeight();
		float scrollY2 = scrollView.getScrollY() + this.getHeight()*ratio;
		return scrollY2 > yy;
	}
}
