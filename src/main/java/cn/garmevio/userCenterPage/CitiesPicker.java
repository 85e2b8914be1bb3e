/*
 * Shows a full-screen page for picking an area from a tree of up to three levels, with one
 * ListView per level stacked under a translucent top bar. The constructor builds the views in
 * runSlideOut before loadAreas fills the level-0 list, since loadAreas indexes listViews. Tapping
 * a row either builds the next level from the area's children and slides it in with goForward, or,
 * for a leaf or any third-level row, reports the area id through OnChooseCallback and calls the
 * activity's back handling. The shared field level selects both the visible ListView and the
 * levelData entry, and handleBack lowers it with goBack until the root, where the page exits.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.PageAnimationFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class CitiesPicker extends PageAnimationFrameLayout implements IPage {
    /**
     * One ListView per level, created in runSlideOut; the list at index i shows the rows stored
     * under key i of levelData.
     */
    protected ArrayList<ListView> listViews;
    /**
     * Rows per level, keyed by level index; loadAreas replaces the map and fills only key 0, and
     * item clicks add key level + 1.
     */
    protected HashMap<Integer, ArrayList<ListInfo>> levelData;
    /**
     * Current depth, from 0 to levelCount - 1; goForward raises it, goBack lowers it and isAtRoot
     * compares it with 0.
     */
    protected int level = 0;
    /**
     * Number of ListViews built; clicks at level 2 never drill further, so level stays below this
     * count.
     */
    protected int levelCount = 3;
    protected OnChooseCallback callback;
    private Context context;
    private ImageView backButton;
    private Bitmap background;
    protected AreaList.AreaInfo2[] rootAreas;
    /**
     * Routes the top-bar back button to MainActivity's onBackPressed rather than changing level
     * here.
     */
    private View.OnClickListener backListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            MainActivity.instance.onBackPressed();
        }
    };

    public CitiesPicker(Context context, Bitmap bmp, OnChooseCallback callback) {
        this(context, bmp, null, callback);
    }

    public CitiesPicker(Context context, Bitmap bmp, AttributeSet attrs, OnChooseCallback callback) {
        super(context, attrs);
        this.context = context;
        background = bmp;
        this.callback = callback;
        // rootAreas has no initializer, so it is null at this point and the area tree is loaded
        // from AreaList on each construction.
        if (rootAreas == null) {
            rootAreas = AreaList.loadAreas(getContext());
        }
        // Must run before loadAreas, which reads listViews built here; itemListener is already
        // assigned because field initializers run before this constructor body.
        runSlideOut();
        loadAreas(rootAreas);
        loadAreas(rootAreas);

        ThirdStatistics.onPageStart(this.context, "\u4fee\u6539\u5730\u533a");
    }

    /**
     * Replaces all level data with rows built from areas and, if the current level has rows, shows
     * that level's ListView with a new adapter; if level is above 0 the new map has no entry for
     * it and no list is updated.
     */
    public void loadAreas(AreaList.AreaInfo2[] areas) {
        levelData = new HashMap<Integer, ArrayList<ListInfo>>();
        rootAreas = areas;

        levelData.put(0, buildList(rootAreas));

        if (levelData.get(level) != null) {
            listViews.get(level).setVisibility(VISIBLE);
            ListAdapter adapter = new ListAdapter();
            adapter.setItems(levelData.get(level));
            adapter.notifyDataSetChanged();
            listViews.get(level).setAdapter(adapter);
        }
    }

    /**
     * Wraps each area as an unselected ListInfo that keeps the area as its data; a null array
     * gives an empty list, never null.
     */
    public ArrayList<ListInfo> buildList(AreaList.AreaInfo2[] areas) {
        ArrayList<ListInfo> list = new ArrayList<ListInfo>();
        if (areas != null) {
            for (AreaList.AreaInfo2 area : areas) {
                ListInfo info = new ListInfo();
                info.id = area.id;
                info.data = area;
                info.selected = false;
                list.add(info);
            }
        }
        return list;
    }

    /**
     * At levels 0 and 1 an area with a non-empty children array becomes the next level's rows;
     * otherwise its id is reported. For example, tapping an area with three children at level 0
     * stores three rows under key 1, and goForward shows listViews[1] with level set to 1.
     */
    protected AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            AreaList.AreaInfo2 area = null;
            // Checks the list exists, is long enough and holds a row at position before marking
            // that row selected.
            if (levelData.get(level) != null && levelData.get(level).size() > position && levelData.get(level).get(position) != null) {
                levelData.get(level).get(position).selected = true;
                area = (AreaList.AreaInfo2) levelData.get(level).get(position).data;
            }

            switch (level) {
                case 0:
                    if (area.children != null && area.children.length > 0) {
                        levelData.put(level + 1, buildList(area.children));
                        goForward(true);
                    } else {
                        // When callback is null a leaf tap does nothing and the page stays open.
                        if (callback != null) {
                            callback.onChoose(area.id);
                            MainActivity.instance.onBackPressed();
                        }
                    }
                    break;
                case 1:
                    if (area.children != null && area.children.length > 0) {
                        levelData.put(level + 1, buildList(area.children));
                        goForward(true);
                    } else {
                        if (callback != null) {
                            callback.onChoose(area.id);
                            // Resets to the root so that, if the back press reaches handleBack, it
                            // exits through startExit instead of calling goBack.
                            level = 0;
                            MainActivity.instance.onBackPressed();
                        }
                    }
                    break;
                case 2:
                    // The third list is the deepest, so any tap here chooses the area, even one
                    // that has children.
                    if (callback != null) {
                        callback.onChoose(area.id);
                        level = 0;
                        MainActivity.instance.onBackPressed();
                    }
                case 3:
                    break;
            }
        }
    };

    /**
     * Builds the whole view tree: a background from the given bitmap or a default resource, a top
     * bar with back button and title, then levelCount hidden ListViews.
     */
    protected void runSlideOut() {
        FrameLayout.LayoutParams params;
        if (background != null) {
            // The passed bitmap is replaced by the converted result, and that result is the bitmap
            // onClose later recycles.
            background = Utils.toBackgroundBitmap(background);
            setBackgroundDrawable(new BitmapDrawable(background));
        } else {
            setBackgroundResource(R.drawable.puzzle_bg);
        }
        int topHeight = Utils.toPixels(90);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topHeight);
        params.gravity = Gravity.TOP;
        FrameLayout topLayout = new FrameLayout(getContext());
        addView(topLayout, params);
        // 0x33000000 is black at about 20% alpha, so the background shows through the bar.
        topLayout.setBackgroundColor(0x33000000);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;
        backButton = new ImageView(getContext());
        topLayout.addView(backButton, params);

        backButton.setImageDrawable(Utils.createPressedDrawable(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
        backButton.setOnClickListener(backListener);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        TextView topTitle = new TextView(getContext());
        topLayout.addView(topTitle, params);
        topTitle.setTextSize(17);
        topTitle.setTextColor(0xffffffff);
        topTitle.setText("\u5730\u533a");

        //list
        listViews = new ArrayList<ListView>();
        // All lists share itemListener and start GONE; loadAreas or goForward makes one visible.
        for (int i = 0; i < levelCount; i++) {
            ListView listView = new ListView(getContext());
            listView.setVisibility(GONE);
            listView.setOnItemClickListener(itemListener);
            listView.setBackgroundColor(0xb2ffffff);
            listView.setDivider(new ColorDrawable(0x00000000));
            listView.setCacheColorHint(0x00000000);
            listView.setSelector(new ColorDrawable(0x00000000));
            listView.setVerticalScrollBarEnabled(false);

            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Lists start below the top bar (130 against its 90, both converted by
            // Utils.toPixels), leaving a gap between them.
            params.topMargin = Utils.toPixels(130);
            listView.setLayoutParams(params);
            addView(listView);
            listViews.add(listView);
        }
    }

    /**
     * Needs levelData to hold the rows for level + 1 before the call, as the click handler stores
     * them; the new level's list gets a new adapter over them.
     */
    public void goForward(boolean slide) {
        ListView parent = listViews.get(level);
        level += 1;
        ListView child = listViews.get(level);
        ListAdapter adapter = new ListAdapter();
        adapter.setItems(levelData.get(level));
        adapter.notifyDataSetChanged();
        child.setAdapter(adapter);
        // The old list slides out to the left while the new one enters from the right.
        slideViewBack(parent, false);
        slideViewBack(child, true);
    }

    /**
     * Leaves adapters untouched, so the parent list still shows the rows it had; the current list
     * slides out to the right and the parent slides in from the left.
     */
    public void goBack(boolean slide) {
        ListView out = listViews.get(level);
        level -= 1;
        ListView in = listViews.get(level);
        slideView(out, false);
        slideView(in, true);
    }

    /**
     * Offsets are fractions of the view's own width, so -1 starts it fully off to the left;
     * visibility changes at once and the 350 ms translation plays on top of it.
     */
    protected void slideView(View targetChild, boolean enter) {
        if (targetChild != null) {
            targetChild.clearAnimation();
            int fromXType = TranslateAnimation.RELATIVE_TO_SELF;
            int toXType = TranslateAnimation.RELATIVE_TO_SELF;
            float fromXValue = enter ? -1.0f : 0.0f;
            float toXValue = enter ? 0.0f : 1.0f;

            if (enter) {
                targetChild.setVisibility(VISIBLE);
            } else {
                targetChild.setVisibility(GONE);
            }
            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(fromXType, fromXValue, toXType,
                    toXValue, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(350);
            animationSet.addAnimation(translateAnimation);
            targetChild.startAnimation(animationSet);
        }
    }

    /**
     * Mirror of slideView for forward moves: entering views come from +1 width on the right and
     * leaving views go to -1 on the left; unlike slideView it does not clear a running animation
     * first.
     */
    protected void slideViewBack(View targetChild, boolean enter) {
        if (targetChild != null) {
            int fromXType = TranslateAnimation.RELATIVE_TO_SELF;
            int toXType = TranslateAnimation.RELATIVE_TO_SELF;
            float fromXValue = enter ? 1.0f : 0.0f;
            float toXValue = enter ? 0.0f : -1.0f;

            if (enter) {
                targetChild.setVisibility(VISIBLE);
            } else {
                targetChild.setVisibility(GONE);
            }
            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(fromXType, fromXValue, toXType,
                    toXValue, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(350);
            animationSet.addAnimation(translateAnimation);
            targetChild.startAnimation(animationSet);
        }
    }

    public boolean isAtRoot() {
        return level == 0;
    }

    @Override
    public boolean handleBack() {
        if (isAtRoot()) {
            return startExit();
        } else {
            goBack(true);
            return true;
        }
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Frees the bitmap made in runSlideOut and nulls the field so a second close skips it.
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }

        // Pairs with the onPageStart call in the constructor, using the same page name.
        ThirdStatistics.onPageEnd(context, "\u4fee\u6539\u5730\u533a");

    }

    @Override
    public boolean onActivityKeyDown(int keycode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Adapter over one level's rows; a null list shows as empty.
     */
    public class ListAdapter extends BaseAdapter {
        protected ArrayList<ListInfo> items;

        public void setItems(ArrayList<ListInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, not area ids; the click handler looks areas up by position.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ChooseItem cur;
            // A new ChooseItem tags itself so recycled views can be recovered with getTag.
            if (v == null) {
                cur = new ChooseItem(getContext());
                v = cur;
                cur.setTag(cur);
            } else {
                cur = (ChooseItem) v.getTag();
            }
            // Both indicators are cleared on every bind because a recycled row may keep state from
            // another area; the arrow returns only for areas with non-empty children, the same
            // test the click handler uses to drill down.
            cur.setCheckVisible(false);
            cur.setArrowVisible(false);
            AreaList.AreaInfo2 data = (AreaList.AreaInfo2) items.get(position).data;
            if (data != null) {
                cur.setText(data.name);
                if (data.children != null && data.children.length > 0) {
                    cur.setArrowVisible(true);
                }
            }
            return v;
        }
    }

    public class ListInfo {
        /**
         * The area's own id; data holds the AreaInfo2 itself, which the adapter and click handler
         * cast back.
         */
        long id;
        Object data;
        boolean selected = false;
    }

    public interface OnChooseCallback {
        /**
         * Receives the id of the chosen area.
         */
        void onChoose(long areaID);
    }
}
