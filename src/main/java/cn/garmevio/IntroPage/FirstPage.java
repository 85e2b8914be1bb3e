/*
 * Builds a full-screen, swipeable intro made of image pages, with an optional row of page dots and
 * a button shown only on the last page. setPageImages drives all setup in a fixed order: it copies
 * the resource ids, sizes a container from the first image's aspect ratio, builds the pager, dots
 * and tip layer inside it, and then runs the page-change listener by hand for page 0. The adapter
 * and the listener both read pageResources, so that list must be set before either is used. The
 * onLastPage flag, set by the listener, is what lets the button's click run finishCallback.
 */
package cn.garmevio.IntroPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The IPage lifecycle hooks do nothing here and each returns false.
 */
public class FirstPage extends RelativeLayout implements IPage
{
    private Context context;
    private List<Integer> pageResources;

    private ViewPager viewPager;
    private FrameLayout container;
    private LinearLayout dotsLayout;
    private ImageButton moreButton;
    private RelativeLayout tipLayer;
    /**
     * View id for moreButton, which the tip image uses as its RIGHT_OF anchor.
     */
    private int buttonId = 1;

    /**
     * Width in pixels that the first image needs when scaled to full screen height with its aspect
     * ratio kept.
     */
    private float pageWidth;
    private float screenHeight;
    /**
     * How far the over-wide container sticks out past each side of the screen; it is negative when
     * the page is narrower than the screen.
     */
    private int leftOffset;
    private Runnable finishCallback;

    private boolean showDots = false;
    public int normalDotRes = R.drawable.intro_page_dot1;
    public int selectedDotRes = R.drawable.intro_page_dot2;
    /**
     * Set only by onPageSelected, and checked by the button's click handler.
     */
    private boolean onLastPage = false;


    public FirstPage(Context context)
    {
        super(context);

        this.context = context;
    }

    /**
     * A null array does nothing; an empty array throws in initContainer when it reads the first
     * entry. The adapter is notified before initDots and the manual onPageSelected(0), so page
     * count and dots agree with the new list.
     */
    public void setPageImages(int[] images, Runnable finishCallback)
    {
        if(images != null)
        {
            this.pageResources = new ArrayList<Integer>();
            for(int i = 0; i < images.length; i++)
            {
                this.pageResources.add(images[i]);
            }

            this.finishCallback = finishCallback;

            //init views
            initContainer();
            initViews();

            //init data
            pagerAdapter.notifyDataSetChanged();

            initDots();

            pageChangeListener.onPageSelected(0);
        }
    }

    /**
     * Makes the container as wide as one scaled page and shifts it left by leftOffset, so the page
     * is centred and both edges are cropped evenly. For example, a 1440x1920 image on a 1080x1920
     * screen gives pageWidth 1440 and leftOffset 180, so the container starts at -180.
     */
    private void initContainer()
    {
        setBackgroundColor(0xFFF9BED0);

        //get pageWidth
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the image's size without decoding its pixels; the first image alone sets the
        // width for all pages.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getContext().getResources(), pageResources.get(0), opts);
        pageWidth = (opts.outWidth * 1.0f / opts.outHeight) * Utils.getScreenHeight() * 1.0f;
        screenHeight = Utils.getScreenHeight();
        opts.inJustDecodeBounds = false;

        this.leftOffset = (int)((pageWidth - Utils.getScreenWidth()) / 2f);

        LayoutParams containerParams = new LayoutParams((int)pageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.leftMargin = -leftOffset;
        this.container = new FrameLayout(this.context);
        addView(this.container, containerParams);
    }

    private void initViews()
    {
        FrameLayout.LayoutParams vpParams = new FrameLayout.LayoutParams((int)pageWidth, LayoutParams.MATCH_PARENT);
        // The pager gets its own negative left margin only on API levels below Honeycomb; newer
        // levels rely only on the container's margin.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            vpParams.leftMargin = -leftOffset;
        }
        this.viewPager = new ViewPager(this.context);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        // Keeps one page on each side of the current one alive, so at most three decoded bitmaps
        // exist at once.
        this.viewPager.setOffscreenPageLimit(1);
        this.container.addView(this.viewPager, vpParams);

        FrameLayout.LayoutParams dotsLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Moves the dots right by half of leftOffset from the container's horizontal centre.
        dotsLayoutParams.leftMargin = (int)(this.leftOffset / 2f);
        dotsLayoutParams.bottomMargin = Utils.getRealPixel(15);
        this.dotsLayout = new LinearLayout(this.context);
        this.container.addView(this.dotsLayout, dotsLayoutParams);

        this.tipLayer = new RelativeLayout(this.context);
        this.tipLayer.setVisibility(GONE);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.BOTTOM;
        // Shifts the tip layer right by leftOffset so it starts at the visible screen's left edge
        // and not at the container's.
        containerParams.leftMargin = this.leftOffset;
        containerParams.bottomMargin = (int)(Utils.getScreenHeight() * 0.04f);
        this.container.addView(this.tipLayer, containerParams);

        LayoutParams btParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btParams.addRule(CENTER_IN_PARENT);
        this.moreButton = new ImageButton(this.context);
        this.moreButton.setId(buttonId);
        this.moreButton.setClickable(true);
        this.moreButton.setButtonImage(R.drawable.more, R.drawable.more_hover);
        this.moreButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks before the last page do nothing, and so does a click with no callback.
                if(onLastPage && finishCallback != null)
                    finishCallback.run();
            }
        });
        this.tipLayer.addView(this.moreButton, btParams);

        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RIGHT_OF, buttonId);
        tipParams.leftMargin = Utils.getScaledPixel(15);
        ImageView tipView = new ImageView(this.context);
        tipView.setImageResource(R.drawable.intro_page_tip);
        tipView.setVisibility(GONE);
        this.tipLayer.addView(tipView, tipParams);
    }

    /**
     * Builds one dot for each page, with the first marked selected to match the manual
     * onPageSelected(0). When there are several pages, each dot but the last gets a 10-unit right
     * margin; the last gets new params with zero margin.
     */
    private void initDots()
    {
        if(this.showDots)
        {
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int size = this.pageResources.size();
            for(int i = 0; i < size; i++)
            {
                ImageView dot = new ImageView(this.context);
                if(i == 0)
                    dot.setImageResource(this.selectedDotRes);
                else
                    dot.setImageResource(this.normalDotRes);
                if(size > 1)
                {
                    if(i == size - 1)
                    {
                        llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        llParams.rightMargin = 0;
                    }
                    else
                    {
                        llParams.rightMargin = Utils.getRealPixel(10);
                    }
                }
                this.dotsLayout.addView(dot, llParams);
            }
        }
    }

    /**
     * Marks the dot at position as selected and all others as normal, using the child count rather
     * than the page count.
     */
    private void updateDots(int position)
    {
        if(this.showDots)
        {
            int size = this.dotsLayout.getChildCount();
            for(int i = 0; i < size; i++)
            {
                ImageView dot = (ImageView)this.dotsLayout.getChildAt(i);
                if(i == position)
                    dot.setImageResource(this.selectedDotRes);
                else
                    dot.setImageResource(this.normalDotRes);
            }
        }
    }

    @Override
    public void onClose()
    {

    }

    @Override
    public void onRestore()
    {

    }

    @Override
    public boolean handleBack()
    {
        return false;
    }

    @Override
    public boolean onActivityStopped()
    {
        return false;
    }

    @Override
    public boolean onActivityPaused()
    {
        return false;
    }

    @Override
    public boolean onActivityDestroyed()
    {
        return false;
    }

    @Override
    public boolean onActivityStarted()
    {
        return false;
    }

    @Override
    public boolean onActivityResumed()
    {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    private PagerAdapter pagerAdapter = new PagerAdapter()
    {
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getCount()
        {
            return pageResources.size();
        }

        // Returning POSITION_NONE makes ViewPager destroy and rebuild every page on
        // notifyDataSetChanged, so it never keeps views for an outdated resource list.
        @Override
        public int getItemPosition(Object object)
        {
            return PagerAdapter.POSITION_NONE;
        }

        // Clears the bitmap reference before removing the view so the page's image is no longer
        // held by it.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if(object != null && object instanceof ImageView)
            {
                ((ImageView)object).setImageBitmap(null);
                ((ViewPager)container).removeView((ImageView)object);
            }
        }

        // Each page view is also its own key object, which matches isViewFromObject. A position
        // out of range adds nothing and returns null.
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ImageView item = null;
            if(position >= 0 && position < pageResources.size())
            {
                item = new ImageView(context);

                Bitmap bmp = BitmapFactoryUtils.loadBitmapWithSampling(context, pageResources.get(position), 3, Bitmap.Config.RGB_565, true, 0 , true);
                item.setImageBitmap(bmp);

                // FIT_XY stretches the bitmap to the page's full size rather than keeping its
                // aspect ratio.
                item.setScaleType(ImageView.ScaleType.FIT_XY);
                ((ViewPager)container).addView(item);
            }

            return item;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // The pager does not call this for the initial page, so setPageImages calls it once for
            // page 0. Leaving the last page resets both the tip layer and onLastPage.
            if(position == pageResources.size()-1)
            {
                // The last page swaps the dots for the tip layer, which holds the button that
                // finishes the intro.
                onLastPage = true;
                dotsLayout.setVisibility(GONE);
                tipLayer.setVisibility(VISIBLE);
            }
            else
            {
                onLastPage = false;
                dotsLayout.setVisibility(VISIBLE);

                updateDots(position);
                tipLayer.setVisibility(GONE);
            }
        }
    };
}
