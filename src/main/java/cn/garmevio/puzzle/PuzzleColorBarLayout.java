/*
 * Shows a paged grid of round color swatches. The constructor stores parallel arrays of resource
 * ids and target ids, then builds one page for each full group of 17 entries. Each page splits its
 * entries into rows of 6, 5 and 6 CircleButtonV2 views, and the prebuilt pages go to a ViewPager.
 * All buttons are collected in circleButtons in index order and get the listener given at
 * construction.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CircleButtonV2;

import java.util.ArrayList;

public class PuzzleColorBarLayout extends LinearLayout {
    /**
     * Each page build reassigns these, so after construction they point at the rows of the last
     * page.
     */
    protected LinearLayout topRow;
    protected LinearLayout middleRow;
    protected LinearLayout bottomRow;
    private ViewPager viewPager;
    private CircleButtonV2 currentButton;
    /**
     * Holds every swatch across all pages; a button's id equals its index into resIds and
     * targetIds.
     */
    private ArrayList<CircleButtonV2> circleButtons;//圆形色板
    private ArrayList<View> pages;
    private PagerAdpater pagerAdapter;

    private int[] resIds;
    private int[] targetIds;
    private CircleButtonV2.OnCkickInterface colorItemListener;

    /**
     * The arrays and the listener must be stored before initViews, which reads them. The assert
     * runs only when assertions are enabled.
     */
    public PuzzleColorBarLayout(Context context,int[] res,int[] tar,CircleButtonV2.OnCkickInterface listener) {
        super(context);
        setRes(res);
        setTar(tar);
        assert res.length == tar.length;
        setColorItemListener(listener);
        initViews();
    }

    public ArrayList<CircleButtonV2> getCirColorBts(){
        return circleButtons;
    }

    private void initViews(){
        circleButtons = new ArrayList<CircleButtonV2>();
        viewPager = new ViewPager(getContext());
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewPager.setLayoutParams(lp5);

        pages = new ArrayList<View>();

        // Integer division keeps only full pages. For example, 40 entries give 2 pages covering
        // indexes 0 to 33, and indexes 34 to 39 get no button.
        for (int i = 0; i < resIds.length / 17; i++) {
            View view1 = createPage(i);
            pages.add(view1);
        }

        pagerAdapter = new PagerAdpater(pages);
        viewPager.setAdapter(pagerAdapter);
        addView(viewPager);
    }

    private View createPage(int pagerIndex) {
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(lp2);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.CENTER_HORIZONTAL;
        topRow = new LinearLayout(getContext());
        layout.addView(topRow, lp3);

        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp4.gravity = Gravity.CENTER_HORIZONTAL;
        middleRow = new LinearLayout(getContext());
        layout.addView(middleRow, lp4);

        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp5.gravity = Gravity.CENTER_HORIZONTAL;
        bottomRow = new LinearLayout(getContext());
        layout.addView(bottomRow, lp5);

        // Every swatch is a square with side Utils.getScreenWidth() / 7.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(Utils.getScreenWidth() / 7, Utils.getScreenWidth() / 7);
        int i=0;
        if (resIds != null) {
            // Covers indexes pagerIndex*17 to pagerIndex*17+16, stopping early at the end of the
            // array.
            for (i = pagerIndex*17;i<resIds.length&&i<pagerIndex*17+17;++i) {
                currentButton = new CircleButtonV2(getContext(), resIds[i], targetIds[i]);
                currentButton.setId(i);
                circleButtons.add(currentButton);

                // On page 1, indexes 17 to 22 go in the top row, 23 to 27 in the middle row and 28
                // to 33 in the bottom row.
                if(i>=0&&i<pagerIndex*17+6){
                    topRow.addView(currentButton,layoutParams1);
                }else if(i>=pagerIndex*17+6&&i<pagerIndex*17+11){
                    middleRow.addView(currentButton,layoutParams1);
                }else if(i>=pagerIndex*17+11&&i<pagerIndex*17+17){
                    bottomRow.addView(currentButton,layoutParams1);
                }
                // Only the listener present during construction is attached; a later
                // setColorItemListener call does not reach buttons already built.
                if (colorItemListener != null) {
                    currentButton.setOnclickInterface(colorItemListener);
                }
            }
        }
        return layout;
    }

    /**
     * Pages are built once in the constructor, so new ids set later do not rebuild the buttons.
     */
    public void setRes(int[] resIds) {
        this.resIds = resIds;
    }
    public void setTar(int[] targetIds) {
        this.targetIds = targetIds;
    }
    public void setColorItemListener(CircleButtonV2.OnCkickInterface listener) {
        this.colorItemListener = listener;
    }

    private static class PagerAdpater extends PagerAdapter {

        private ArrayList<View> views;

        public PagerAdpater(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the prebuilt page and returns the view itself as the key, which isViewFromObject
         * matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        /**
         * Only detaches the view; it stays in the list, so the same instance is added again when
         * the page comes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }
}
