/*
 * Shows a puzzle view inside a vertical scroll view, with an optional spacer above and below it
 * and a shadow image drawn behind it. Each size change posts a rebuild that sizes the puzzle from
 * the screen width, margin ratio and aspect ratio. The rebuild then chooses either a centred fit
 * or a tall, scrollable layout. On every scroll, the visible part of the puzzle is sent back to it
 * as its draw rect and the shadow is moved to follow it. Touch polling tells the puzzle view
 * whether scrolling is still under way. Many public methods simply forward to puzzleView.
 */
package cn.garmevio.business.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.R;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.utils.RectUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CustomScrollView;

import java.util.HashMap;

class JionPuzzlesFrame extends FrameLayout
{
	/**
	 * Fraction of screen width used for margins. onSizeChanged may rescale it on wide screens, so
	 * the value is final only after a rebuild has run.
	 */
	private float marginRatio = .03f;
	/**
	 * The margin ratio as passed to the constructor, so that rescaling always starts from it.
	 */
	private float givenMarginRatio = .03f;
    /**
     * Width divided by height of the puzzle: viewHeight is viewWidth / aspectRatio, and a value of
     * zero skips the rebuild.
     */
    private float aspectRatio = 1;
    private CustomScrollView scrollView;
    private LinearLayout contentLayout;
    public JionPuzzlesView puzzleView;
    private View topSpacer;
    private View bottomSpacer;
    private int viewWidth;
    private int viewHeight;
    /**
     * Heights of the spacers above and below the puzzle, where zero means no spacer. Both stay
     * zero unless the layout is tall.
     */
    private int topOffset;
    private int bottomOffset;
    /**
     * True when the puzzle, its top margin and bottomPadding do not fit in the frame, so the
     * content must scroll.
     */
    private boolean isTall;
    private int bottomPadding;
    private ImageView shadowView;
    /**
     * Shadow top margin set by the tall layout; the scroll listener offsets it by the scroll
     * position.
     */
    private int shadowTop;
    /**
     * Shadow top recorded when the scroll reaches the puzzle's top. The shadow is raised from this
     * value once the puzzle's bottom comes into view.
     */
    private int shadowTopBase;
    /**
     * Set when a tall puzzle is no taller than the frame, so the shadow has the puzzle's height
     * and just moves with the content.
     */
    private boolean fillsHeight = false;
    /**
     * Scratch rects reused on each scroll. clipRect itself is replaced by the result of
     * RectUtils.intersect.
     */
    private Rect scrollDrawRect = new Rect();
    private Rect puzzleHitRect = new Rect();
    private Rect clipRect = new Rect();
    private OnChangeFloatBtnStatus floatBtnListener;

    /**
     * Callbacks to the owner: onScrollBorder gets true at the bottom edge and false at the top,
     * and onScrollableChanged reports whether a top spacer exists.
     */
    public interface OnChangeFloatBtnStatus
    {
        public void onScrollBorder(boolean atBottom);

        public void onScrollableChanged(boolean scrollable);
    }

    /**
     * bottonPadding is the height kept free below the puzzle in both layouts.
     */
    public JionPuzzlesFrame(Context context, float ratio, float margin, int bottonPadding)
    {
        super(context);
        marginRatio = givenMarginRatio = margin;
        aspectRatio = ratio;
        bottomPadding = bottonPadding;
        initViews(context);
    }

    /**
     * Creates the views and wires the scroll view's listeners but adds nothing, so the frame stays
     * empty until the first posted rebuild.
     */
    private void initViews(Context context)
    {
    	scrollView = new CustomScrollView(getContext());
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setFadingEdgeLength(0);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOnBorderTouchListener(borderListener);
        scrollView.setOnScrollListener(scrollListener);
        scrollView.setOnTouchListener(touchListener);

    	contentLayout = new LinearLayout(getContext());
    	contentLayout.setOrientation(LinearLayout.VERTICAL);

    	puzzleView = new JionPuzzlesView(getContext());
    	
    	shadowView = new ImageView(getContext());
    	shadowView.setBackgroundResource(R.drawable.img_shadow);
    	shadowView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	shadowView.setVisibility(View.INVISIBLE);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	// The rebuild is posted to run after the current layout pass, and it reads getWidth and
    	// getHeight at that time. A ratio of zero posts nothing and leaves any earlier views in
    	// place.
    	Handler handler = new Handler();
        if (aspectRatio != 0)
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                	// Clears what an earlier size built, as PolygonPuzzlesFrame does, so a repeated
                	// size change can add the same views again.
                	removeAllViews();
                	scrollView.removeAllViews();
                	contentLayout.removeAllViews();
                	fillsHeight = false;
                	int margin;
                	if(Utils.getScreenWidth() >= 1080)
                	{
                		// This overwrites the field, so later calls see the scaled ratio. Example:
                		// width 1440 and ratio .03 give a new ratio of .04. The margin becomes
                		// (int)(1080*.04) = 43, the same as width*.03.
                		// The ratio given is scaled, so a repeated size change scales it once.
                		marginRatio = Utils.getScreenWidth() * givenMarginRatio / 1080f;
                		margin = (int)(1080f * marginRatio);
                	}
                	else
                	{
                		margin = (int)(Utils.getScreenWidth() * marginRatio);
                	}
                    int realWidth = getWidth();
                    int realHeight = getHeight();
                    // The side inset is twice the margin on each side. Example: frame and screen
                    // width 1080 with ratio .03 give leftOffset 64, viewWidth 1080 - 128 = 952,
                    // viewHeight 952 at ratio 1, and topOffset (int)32.4 = 32.
                    int leftOffset = (int)(2 * marginRatio * Utils.getScreenWidth());

                    viewWidth = realWidth - 2 * leftOffset;
                    viewHeight = (int)(viewWidth / aspectRatio);
                    topOffset = (int)(marginRatio * Utils.getScreenWidth());
                    bottomOffset = 0;

                    // This first topOffset only serves the fit test. Example: with 952, 32 and a
                    // padding of 200, a frame 1500 high fits (1184 < 1500) and gets the centred
                    // layout, while a frame 1100 high is tall and scrolls.
                    if (viewHeight+ topOffset + bottomPadding >= realHeight)
                    {
                        topOffset = margin;
                        bottomOffset = bottomPadding;
                        isTall = true;
                    }
                    else
                    {
                        topOffset = 0;
                        bottomOffset = 0;
                        isTall = false;
                    }

                    LayoutParams fl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    
                    // The shadow outgrows the puzzle by shadowMargin, half on each side. Screens
                    // whose height/width is within 0.1 of 1.33 get the smaller base of 17 before
                    // Utils.scalePixel.
                    int shadowMargin = 0;
					float screenHeight = Utils.getScreenHeight();
					float screenWidth = Utils.getScreenWidth();
                    if (Math.abs((screenHeight/screenWidth) - 1.33) < 0.1)
                    {
                    	shadowMargin = Utils.scalePixel(17);
                    }
                    else
                    {
                    	shadowMargin = Utils.scalePixel(34);
                    }
                    LayoutParams fl2;
                    if(isTall)
                    {
                    	fl.topMargin = 0;
                    	int shadowHeight = 0;
                    	// The shadow height is capped at the frame height plus the margin. A
                    	// puzzle that fits in the frame gets a shadow of its own size and sets
                    	// fillsHeight, so the scroll listener moves that shadow as a whole.
                    	if(viewHeight > getHeight())
                    	{
                    		shadowHeight = getHeight() + shadowMargin;
                    	}
                    	else
                    	{
                    		shadowHeight = viewHeight + shadowMargin;
                    		fillsHeight = true;
                    	}
                    	int shadowWidth = viewWidth + shadowMargin	;
                    	fl2 = new LayoutParams(shadowWidth,shadowHeight);
                    	fl2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    	// Places the shadow half the margin above the puzzle's top, which sits at
                    	// topOffset inside the content.
                    	fl2.topMargin = topOffset - shadowMargin / 2;
                    	shadowTop = fl2.topMargin;
                        addView(shadowView,fl2);
                    }
                    else
                    {
                    	// Centres the puzzle in the height left above bottomPadding. Example:
                    	// (1500 - 952 - 200) / 2 = 174, and with shadowMargin 34 the shadow sits
                    	// at 157, half the margin higher.
                    	fl.topMargin = (getHeight() - viewHeight - bottomPadding) / 2;
                    	fl2 = new LayoutParams(viewWidth + shadowMargin,viewHeight + shadowMargin);
                    	fl2.topMargin = (getHeight() - viewHeight - shadowMargin - bottomPadding) / 2;
                    	fl2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                     	addView(shadowView,fl2);
                    }

                    // Added after the shadow, so the scroll view and the puzzle draw above it.
                    addView(scrollView, fl);

                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    scrollView.addView(contentLayout, ll);

                    if (topOffset != 0)
                    {
                        topSpacer = new View(getContext());
                        ll = new LinearLayout.LayoutParams(viewWidth, topOffset);
                        topSpacer.setClickable(false);
                        topSpacer.setVisibility(View.INVISIBLE);
                        contentLayout.addView(topSpacer, ll);
                        // First draw rect before any scroll: the frame height less the spacer, in
                        // puzzle coordinates.
                        clipRect.left = 0;
                        clipRect.top = 0;
                        clipRect.right = viewWidth;
                        clipRect.bottom = getHeight() - topOffset;
                        setViewDrawRect(clipRect);
                    }
                    else
                    {
                        // Without a spacer the whole puzzle is drawn.
                        clipRect.left = 0;
                        clipRect.top = 0;
                        clipRect.right = viewWidth;
                        clipRect.bottom = viewHeight;
                        setViewDrawRect(clipRect);
                    }

                    ll = new LinearLayout.LayoutParams(viewWidth, viewHeight);
                    contentLayout.addView(puzzleView, ll);

                    if (bottomOffset != 0)
                    {
                        bottomSpacer = new View(getContext());
                        ll = new LinearLayout.LayoutParams(viewWidth, bottomOffset);
                        bottomSpacer.setClickable(false);
                        bottomSpacer.setVisibility(View.INVISIBLE);
                        contentLayout.addView(bottomSpacer, ll);
                    }
                }
            });
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    public int getViewWidth()
    {
    	return viewWidth;
    }

   
    public void setShadowVisible(boolean add)
    {
    	if(add)
    	{
    		shadowView.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		shadowView.setVisibility(View.INVISIBLE);
    	}
    }
    
    public int getViewHeight()
    {
    	return viewHeight;
    }
    
    /**
     * Uses the same formula as leftOffset in the rebuild, so it follows a rescaled marginRatio.
     */
    public int getSideMargin()
    {
    	return (int)(marginRatio * 2 *Utils.getScreenWidth());
    }
    
    public void setScrollEnabled(boolean enable)
    {
    	scrollView.setScroll(enable);
    }
    
    public void refreshScroll(boolean move)
    {
    	if(move)
    	{
    		int y = scrollView.getScrollY();
    		scrollView.scrollTo(0, y);
    	}
    }
    
    public int getContentScrollY()
    {
    	return scrollView.getScrollY();
    }
    
    public void scrollContentBy(int offset)
    {
    	int y = scrollView.getScrollY();
    	scrollView.scrollTo(0, y + offset);
    }
    
    /**
     * Tests whether scrolling y further would pass maxY, which is the puzzle height less the
     * scroll view height. Example: 1600 and 1200 give 400, and at scrollY 350 a y of 60 reaches
     * 410, so the result is true.
     */
    public boolean isScrollBeyondBottom(int y)
    {
    	int maxY = puzzleView.getHeight() - scrollView.getHeight();
    	
    	int dy = scrollView.getScrollY() + y;
    	
    	return (dy > maxY);
    }
    
    public int getPuzzleTopOffset()
    {
    	int moveDis = 0;
    	if(isTall)
    	{
    		// Tall layout: the puzzle's top on screen is the margin (the top spacer's height)
    		// minus how far the content has scrolled.
    		int off = topOffset - scrollView.getScrollY();
			moveDis = off;
    	}
    	else
    	{
    		// In the centred layout the scroll view wraps the puzzle, so this is its top margin
    		// from the rebuild, for example (1500 - 952 - 200) / 2 = 174.
    		moveDis = (getHeight() - scrollView.getHeight() - bottomPadding) / 2;
    	}
    	return moveDis;
    }
    
    public int getAvailableHeight()
    {
    	return getHeight() - bottomPadding;
    }
    
    public float getAspectRatio()
    {
    	return aspectRatio;
    }

    public void setRotationImages(RotationImg[] images,boolean newArr)
    {
    	puzzleView.setRotationImages(images,newArr);
    }

    public void setImagesInfo(PolygonImageInfoV2[] imageInfos, RotationImg[] images, boolean newArr)
    {
        puzzleView.setImagesInfo(imageInfos, images, newArr);
    }

    public PolygonImageInfoV2[] getImagesInfo()
    {
        return puzzleView.getImagesInfo();
    }

    public void setTemplate(PolygonTemplate info)
    {
    	puzzleView.setTemplate(info);
    }

    public PolygonTemplate getTemplate()
    {
        return puzzleView.getTemplate();
    }
    
    public void setOnChangeFloatBtnStatus(OnChangeFloatBtnStatus listener)
    {
    	floatBtnListener = listener;
    }

    public void setInitializeListener(JionPuzzlesView.OnInitializeListener listener)
    {
    	puzzleView.setInitializeListener(listener);
    }
    
    /**
     * Reports scrollable only when a top spacer exists, and only the tall layout sets topOffset.
     */
    public void notifyFloatBtnStatus()
    {
        if(floatBtnListener != null)
        {
            if(topOffset !=0)
            {
            	floatBtnListener.onScrollableChanged(true);
            }
            else
            {
            	floatBtnListener.onScrollableChanged(false);
            }
        }
    }
    
    public void setOnItemClickListener(JionPuzzlesView.OnItemClickListener listener)
    {
    	puzzleView.setOnItemClickListener(listener);
    }
    
    public void setOnTextItemClickListener(JionPuzzlesView.OnTextClickListener listener)
    {
        puzzleView.setOnTextClickListener(listener);
    }
    
    public RotationImg[] getImages()
    {
    	return puzzleView.getImages();
    }
    
    public Rect getImageRect(int index)
    {
    	return puzzleView.getPolygonRect(index);
    }
    
    public void setImage(int index, RotationImg img)
    {
    	puzzleView.replaceImage(index, img);
    }

    public void clearImageEffect(int index)
    {
    	puzzleView.recycleImageBitmap(index);
    }
    
    public void setFraming(HashMap<String,Object> framingInfo, Bitmap border, float padding, Bitmap angBmp)
    {
    	puzzleView.applyMixEffect(framingInfo, border, padding, angBmp);
    }

    public void setSelectedIndex(int index)
    {
    	puzzleView.setSelected(index);
    }
    
    public int getSelectedIndex()
    {
    	return puzzleView.getSelected();
    }
    
    public Bitmap getSelectedImageBitmap()
    {
    	return puzzleView.getSelectedImageBitmap();
    }
    
    public Bitmap getImageBitmap(int index)
    {
    	return puzzleView.getImageBitmap(index);
    }
    
    public int getSelectImageEffectIndex()
    {
    	return puzzleView.getSelectImageEffectIndex();
    }
    
    public boolean hasSelectedImage()
    {
    	return puzzleView.isLoading();
    }
    
    public int getSelectImageEffectAlph()
    {
    	return puzzleView.getSelectImageEffectAlph();
    }
    
    public void swapImages(int index, int nextIndex)
    {
    	puzzleView.swapImages(index,nextIndex,true);
    }
    
    public void setBackgroundEffect(int dlen, int degree, int dlum, Bitmap back)
    {
    	puzzleView.setImageMask(dlen, degree,dlum,back);
    }
      
    public void setImageEffectAlpha(int index, int alpha)
    {
        puzzleView.setEffectAlpha(index, alpha);
    }
    
    public void setIsCanDown(boolean isCan)
    {
    	puzzleView.setIsCanDown(isCan);
    }
    
    public void setEffectType(int type)
    {
    	puzzleView.zoomInImage(type);
    }
    
    public void updateImage(int index)
    {
    	puzzleView.zoomOutImage(index);
    }
    
    public Bitmap getOutputBitmap(int degree)
    {
    	return puzzleView.getCleanBitmap(degree);
    }
	public void refresh()
	{
	    puzzleView.refresh();
	}
	public void release()
    {
	    shadowView.setBackgroundDrawable(null);
	    puzzleView.release();
    }
	
	/**
	 * When set, the frame takes every touch before the scroll view and the puzzle see it.
	 */
	private boolean interceptTouch = false;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return interceptTouch ? interceptTouch : super.onInterceptTouchEvent(ev);
	}
	
	public void setInterceptTouch(boolean is)
	{
		interceptTouch = is;
	}
	
	public void updateDraw()
	{
		puzzleView.refresh();
	}
	
	/**
	 * 设置剪切区域
	 */
	public void setViewDrawRect(Rect clipRect)
	{
		// The rect is in the puzzle view's own coordinates, which are content coordinates less
		// topOffset.
		puzzleView.setViewDrawRect(clipRect);
	}
	/**
	 * Forwards the scroll view's edge events; reaching the middle reports nothing.
	 */
	private CustomScrollView.OnBorderListener borderListener = new CustomScrollView.OnBorderListener()
	{
	    public void onMiddle()
	    {

        }
        public void onTop()
        {
        	if(floatBtnListener != null)
        	{
        		floatBtnListener.onScrollBorder(false);
        	}
        }
        public void onBottom()
        {
        	if(floatBtnListener != null)
        	{
        		floatBtnListener.onScrollBorder(true);
        	}
        }
	};
	private CustomScrollView.OnScrollListener scrollListener = new CustomScrollView.OnScrollListener() {
		
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) 
		{
            // Compares the scroll view's drawing rect, which is the visible area in content
            // coordinates, with the puzzle's rect in its parent, then shifts the result up by
            // topOffset. Example: topOffset 32 and scrollY 100 in a 1200-high view over a
            // 1600-high puzzle give 100..1300, which becomes 68..1268.
            puzzleView.recycleCache();
            scrollView.getDrawingRect(scrollDrawRect);
            puzzleView.getHitRect(puzzleHitRect);
            clipRect = RectUtils.intersect(scrollDrawRect, puzzleHitRect);
            clipRect.top = clipRect.top - topOffset;
            clipRect.bottom = clipRect.bottom - topOffset;

            PLog.verbose("VIS", "rectDV==>" + clipRect.toShortString());
            setViewDrawRect(clipRect);
            puzzleView.refresh();

			PLog.verbose("PAN", "onScroll");

            // Here t is capped at the puzzle's top. Example: topOffset 32 and shadowMargin 34 give
            // shadowTop 15, so t 10 gives 5, and any t of 32 or more pins the shadow at -17, half
            // the margin above the frame.
            if(!fillsHeight)
            {
                t = Math.min(t,puzzleView.getTop());
                FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(shadowView.getWidth(),shadowView.getHeight());
                fl2.gravity = Gravity.LEFT;
                fl2.leftMargin = shadowView.getLeft();
                fl2.topMargin = shadowTop - t;
                fl2.rightMargin = shadowView.getRight();
                fl2.bottomMargin = (shadowTop - t) + shadowView.getHeight();
                shadowView.setLayoutParams(fl2);
                // Records the pinned top, so the bottom case below can raise the shadow from it.
                if(t == puzzleView.getTop())
                {
                    shadowTopBase = shadowTop - t;
                }
                // topOff is how far the visible bottom has passed the puzzle's bottom into the
                // spacer. The shadow rises by that much, keeping its lower edge half the margin
                // below the puzzle; for example, base -17 and topOff 120 give -137.
                int topOff = scrollDrawRect.bottom - puzzleHitRect.bottom;
                if(topOff >= 0)
                {
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(shadowView.getWidth(),shadowView.getHeight());
                    fl.gravity = Gravity.LEFT;
                    fl.leftMargin = shadowView.getLeft();
                    fl.topMargin = shadowTopBase - topOff;
                    fl.rightMargin = shadowView.getRight();
                    fl.bottomMargin = (shadowTopBase - topOff) + shadowView.getHeight();
                    shadowView.setLayoutParams(fl);
                }
            }
            else
            {
                // A shadow of the puzzle's size moves with the content, with no cap.
                FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(shadowView.getWidth(),shadowView.getHeight());
                fl2.gravity = Gravity.LEFT;
                fl2.leftMargin = shadowView.getLeft();
                fl2.topMargin = shadowTop - t;
                fl2.rightMargin = shadowView.getRight();
                fl2.bottomMargin = shadowTop - t + shadowView.getHeight();
                shadowView.setLayoutParams(fl2);
            }
		}

	};
	private OnTouchListener touchListener = new OnTouchListener() 
	{
		// Message code the poll handler reacts to; lastScrollY below is shared by every poll
		// chain.
		private int scrollMessageWhat = -9983761;
		private int lastScrollY = 0;
		// 轮询滚动位置，直到滚动停止
		Handler messageHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);

				View scv = (View) msg.obj;

				// While the position keeps changing, the poll repeats every 1 ms and marks the
				// puzzle view as scrolling; the first unchanged reading clears that mark. msg.obj
				// is the scroll view the listener was set on.
				if (msg.what == scrollMessageWhat) 
				{
					if (lastScrollY != scv.getScrollY()) 
					{
						messageHandler.sendMessageDelayed(messageHandler.obtainMessage(scrollMessageWhat, scv), 1);
						lastScrollY = scv.getScrollY();
						puzzleView.setScrollViewIsMove(true);
					} 
					else 
					{
                        lastScrollY = scv.getScrollY();
                        puzzleView.setScrollViewIsMove(false);
					}
				}
			}
		};

		@Override
        public boolean onTouch(View v, MotionEvent event) 
		{
			// Move and release each start a poll 5 ms later, and the poll after release follows a
			// fling until it stops. Each chain ends on its first steady reading.
			if(event.getAction()==MotionEvent.ACTION_MOVE)
			{
				messageHandler.sendMessageDelayed(messageHandler.obtainMessage(scrollMessageWhat, v), 5);
			}
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				messageHandler.sendMessageDelayed(messageHandler.obtainMessage(scrollMessageWhat, v), 5);
			}
			// Returning false leaves the touch to the scroll view's own handling.
			return false;
		}
	};
}
