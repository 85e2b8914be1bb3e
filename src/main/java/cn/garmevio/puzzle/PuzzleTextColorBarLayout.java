/*
 * Builds a horizontally paged grid of circular colour buttons. The constructor stores the colour
 * array, the matching target colour array and a click listener, then initViews splits the colours
 * into pages of 22 and wraps the pages in a ViewPager. createPage lays each page out as four
 * stacked rows of 6, 5, 6 and 5 buttons and appends every button to colorButtons, which
 * getCirColorBts returns. The setters must run before initViews because createPage reads the
 * arrays and the listener while it builds.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garmevio.config.Constant;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CircleButtonV2;

import java.util.ArrayList;

/**
 * 文字 颜色栏
 */
public class PuzzleTextColorBarLayout extends LinearLayout{

    private PagerAdpater pagerAdapter;
    private ViewPager viewPager;
    private ArrayList<View> pages;
    /**
     * The row fields are reassigned on every createPage call, so after construction they refer to
     * the rows of the last page only.
     */
    protected LinearLayout firstRow;//6
    protected LinearLayout secondRow;//5
    protected LinearLayout thirdRow;//6
    protected LinearLayout fourthRow;//5
    /**
     * Likewise holds only the last button created.
     */
    protected CircleButtonV2 colorButton;
    protected  ArrayList<CircleButtonV2> colorButtons;
    private int[] colorRes;
    private int[] targetColors;
    private CircleButtonV2.OnCkickInterface colorClickListener;


    /**
     * res and tar are read with the same index, so tar must be at least as long as res. The assert
     * checks for equal length only when assertions are enabled, and it runs after both arrays are
     * stored.
     */
    public PuzzleTextColorBarLayout(Context context, int[] res,int tar[],CircleButtonV2.OnCkickInterface clickInterface)
    {
        super(context);
        setRes(res);
        setTar(tar);
        assert res.length==tar.length;
        setColorItemListener(clickInterface);
        initViews();
    }

    private void initViews(){

        colorButtons = new ArrayList<CircleButtonV2>();

        viewPager = new ViewPager(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        viewPager.setLayoutParams(params);

        pages = new ArrayList<View>();
        // Integer division keeps only full pages: 44 colours give 2 pages, 30 colours give 1 page
        // of 22 with the last 8 never shown, and fewer than 22 give an empty pager.
        for (int i=0;i<colorRes.length/22;i++){//每页 22个色值
            pages.add(createPage(i));
        }

        pagerAdapter = new PagerAdpater(pages);
        viewPager.setAdapter(pagerAdapter);

        this.addView(viewPager);

    }

    private View createPage(int index)
    {
        LinearLayout pageLayout = new LinearLayout(getContext());
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        // Rows one and three are sized by Constant.canvasWidth and rows two and four by
        // Constant.canvasHeight, each with a left margin of 2.16% of the screen width.
        LayoutParams pageLayoutParams = new LayoutParams(Constant.canvasWidth,LayoutParams.WRAP_CONTENT);
        pageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        pageLayoutParams.weight = 1.0f;
        pageLayoutParams.leftMargin = (int) (Utils.getScreenWidth()*0.0216);
        firstRow = new LinearLayout(getContext());
        firstRow.setGravity(Gravity.NO_GRAVITY);
        pageLayout.addView(firstRow, pageLayoutParams);

        pageLayoutParams = new LayoutParams(Constant.canvasHeight, LayoutParams.WRAP_CONTENT);
        pageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        pageLayoutParams.weight = 1.0f;
        pageLayoutParams.leftMargin = (int) (Utils.getScreenWidth()*0.0216);
        secondRow = new LinearLayout(getContext());
        secondRow.setGravity(Gravity.NO_GRAVITY);
        pageLayout.addView(secondRow, pageLayoutParams);


        pageLayoutParams = new LayoutParams(Constant.canvasWidth,LayoutParams.WRAP_CONTENT);
        pageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        pageLayoutParams.weight = 1.0f;
        pageLayoutParams.leftMargin = (int) (Utils.getScreenWidth()*0.0216);
        thirdRow = new LinearLayout(getContext());
        thirdRow.setGravity(Gravity.NO_GRAVITY);
        pageLayout.addView(thirdRow, pageLayoutParams);


        pageLayoutParams = new LayoutParams(Constant.canvasHeight,LayoutParams.WRAP_CONTENT);
        pageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        pageLayoutParams.weight = 1.0f;
        pageLayoutParams.leftMargin = (int) (Utils.getScreenWidth()*0.0216);
        fourthRow = new LinearLayout(getContext());
        fourthRow.setGravity(Gravity.NO_GRAVITY);
        pageLayout.addView(fourthRow, pageLayoutParams);


        // Width 0 with weight 1 splits each row's width equally among its buttons; this single
        // params object is used for every button.
        LayoutParams params = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        // count walks this page's slice of the global index, from index*22 up to (index+1)*22 or
        // the end of the array.
        for (int count=index*22;count<colorRes.length && count<(index+1)*22;count++){

            colorButton = new CircleButtonV2(getContext(),colorRes[count],targetColors[count]);
            // The view id is the global colour index, not the position on the page.
            colorButton.setId(count);
            // The listener is attached only here, so calling setColorItemListener later leaves
            // existing buttons untouched.
            if (colorClickListener!=null)
                colorButton.setOnclickInterface(colorClickListener);
            colorButtons.add(colorButton);
            // The offset within the page picks the row: for page 1, indexes 22 to 27 go to the
            // first row, 28 to 32 to the second, 33 to 38 to the third and 39 to 43 to the fourth.
            if (count>=0 && count<(6+index*22))
            {
                firstRow.addView(colorButton,params);
            }
            else
            if (count>= (6+index*22) && count<(11+index*22))
            {
                secondRow.addView(colorButton,params);

            }
            else if (count>= (11+index*22)&& count<(17+index*22))
            {
                thirdRow.addView(colorButton,params);
            }
            else if (count>= (17+index*22)&& count<(22+index*22))
            {
                fourthRow.addView(colorButton,params);
            }
        }

        return pageLayout;
    }



    public ArrayList<CircleButtonV2> getCirColorBts()
    {
        return colorButtons;
    }

    public void setRes(int[] rs){
        colorRes = rs;
    }

    public void setTar(int[] tar)
    {
        targetColors = tar;
    }

    public void setColorItemListener(CircleButtonV2.OnCkickInterface listener)
    {
        colorClickListener = listener;
    }


    /**
     * Serves the prebuilt page views, all of which stay in memory. instantiateItem attaches the
     * stored view and returns that view as its own key, which isViewFromObject then matches by
     * identity. destroyItem only detaches the view, so it can be attached again later.
     */
    private static class PagerAdpater extends PagerAdapter{


        private ArrayList<View> pageViews;
        public PagerAdpater(ArrayList<View> views) {
            this.pageViews = views;
        }

        @Override
        public int getCount() {

            // A null list counts as no pages.
            if (pageViews!=null)
                return pageViews.size();

            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object o) {
            container.removeView(pageViews.get(position));
        }
    }



}
