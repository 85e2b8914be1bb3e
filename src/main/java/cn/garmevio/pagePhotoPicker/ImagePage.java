/*
 * Shows the images of one folder as a scrolling list whose rows hold up to four thumbnails each,
 * newest first. loadFolder reads and groups the images on a worker thread, then swaps the row list
 * in on the handler's thread. Binding a row asks getCachedBitmap for each thumbnail, which returns
 * a cached bitmap or queues a cache entry and starts a loader thread. Loader threads decode into
 * the shared cache list and post each bitmap to deliverBitmap. When loading ends and scrolling is
 * idle, a preloader walks rows preparing thumbnail data. Taps toggle selection through listeners,
 * and zoom-icon taps pass the whole image list to the browse listener.
 */
package cn.garmevio.pagePhotoPicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.widget.RelativeLayoutX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Page view that plugs into the page lifecycle; onActivityDestroyed and onClose both raise
 * destroyed, which the loader threads and posted deliveries check, while the other lifecycle
 * callbacks return false without acting.
 */
public class ImagePage extends RelativeLayoutX implements IPage
{
    private Context context;

    private OnImageSelectListener imageSelectListener;
    private OnPreChooseImageListener preChooseListener;
    private OnBrowseImageListener browseListener;

    private ListView listView;
    private ImageAdapter adapter;

    private ProgressDialog progressDialog;

    /**
     * Set by onActivityDestroyed and onClose; every loader loop and every posted bitmap delivery
     * checks it, so once true no further thumbnails are decoded or shown.
     */
    boolean destroyed = false;

    /**
     * Edge length of one thumbnail cell in pixels; each ListItem's initViews overwrites it from
     * the screen width, and onSizeChanged and getItemCount divide the view height by it.
     */
    private int thumbSize = UtilsIni.toThumbPixel(117);

    /**
     * Number of cache entries kept before getCachedBitmap evicts the oldest; starts at 30 and is
     * recomputed by onSizeChanged from the view height.
     */
    private int cacheSize = 30;
    /**
     * One entry per list row; loadFolder replaces it, and the adapter, the click handler and the
     * preloader all read it.
     */
    private ArrayList<ListItemInfo> listItems = new ArrayList<>();

    /**
     * True while the list is not idle; requestPreload does nothing while it is set.
     */
    private boolean scrolling = false;

    /**
     * Keeps the preloader going: requestPreload sets it, while any scroll state change and the
     * start of either loader clear it, and the preloader stops at its next check once it is false.
     */
    private boolean requestPending = false;

    /**
     * Thumbnails per row; loadItems fills each row with this many images and cache sizing
     * multiplies row counts by it. Each ListItem builds four ThumbItems, and bind shows at most
     * that many per row.
     */
    private final int columns = 4;

    private String weekDays[] = { "星期一", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
    private String[] dayNames = { "今天", "昨天"};

    /**
     * Bitmap cache in insertion order, shared by the UI thread and the loader threads; code that
     * scans, grows or shrinks it locks on the list itself.
     */
    ArrayList<CacheImage> cache = new ArrayList<>();

    /**
     * Created without a looper argument, so it posts to the thread that built the page; worker
     * threads use it to hand results back to that thread.
     */
    private Handler handler = new Handler();
    /**
     * Prevents a second thumbLoader thread; set by startThumbLoader and cleared by the loader when
     * it exits.
     */
    private boolean thumbLoaderRunning = false;

    /**
     * Rebinds the visible rows from listItems so thumbnails and selection marks reflect the
     * current data; does nothing before the adapter exists.
     */
    public void refreshList(){
        if(listItems!=null&&adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }


    public ImagePage(Context context)
    {
        super(context);
        init(context);
    }

    /**
     * Builds a tiled background and one full-size ListView without dividers, fading edge,
     * overscroll or visible selector, then ties the list's scroll state to the preload logic.
     */
    private void init(Context context)
    {
        this.context = context;

        BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.pics_bar_bg));
        // REPEAT on both axes tiles the bitmap across the page instead of stretching it.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.setBackgroundDrawable(drawable);

        adapter = new ImageAdapter();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        listView = new ListView(context);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        // A fully transparent selector means a pressed row shows no highlight; the transparent
        // cache color hint lets the tiled background show through while scrolling.
        ColorDrawable color = new ColorDrawable();
        color.setAlpha(0);
        listView.setSelector(color);
        listView.setCacheColorHint(Color.TRANSPARENT);
        addView(listView, params);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state change counts as scrolling and cancels a running preload; only
                // reaching SCROLL_STATE_IDLE clears the flag and asks for a new preload from the
                // rows now on screen.
                scrolling = true;
                requestPending = false;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    requestPreload();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }

    /**
     * Data for one list row: type 1 is a row of thumbnails, type 2 a header with title and
     * optional subtitle; loadItems builds only type 1 rows.
     */
    static class ListItemInfo
    {
        public int type = 1;
        public String title;
        public String subtitle;

        public ArrayList<ThumbInfo> thumbs = new ArrayList<>();
    }


    /**
     * Exposes listItems to the ListView; getItem returns null and getItemId returns 0, so rows are
     * identified by position alone.
     */
    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled ListItem when one is passed in, otherwise builds a new one, and
         * rebinds it to the row at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;

            if(convertView == null)
            {
                ret = new ImagePage.ListItem(getContext());
            }

            // 显示数据
            ImagePage.ListItem item = (ImagePage.ListItem)ret;
            ListItemInfo itemInfo = listItems.get(position);
            item.bind(itemInfo);
            // Runs after bind because bind makes the divider visible for header rows; hiding it
            // afterwards keeps the first row free of a separator line.
            if(position == 0)
            {
                item.hideDivider();
            }
            return ret;
        }
    }

    /**
     * One row view holding a divider, a date header and a strip of four ThumbItems; bind shows
     * either the header or the strip depending on the bound info's type, and the bound info is
     * kept for clicks and deliveries.
     */
    private class ListItem extends RelativeLayout
    {
        private String className = getClass().getName();

        private ImageView divider;


        private RelativeLayout dateLayout;
        private TextView titleView;
        private TextView subtitleView;

        private LinearLayout thumbRow;
        private ThumbItem[] thumbItems = new ThumbItem[4];

        private ListItemInfo info;

        public ListItem(Context context) {
            super(context);
            initViews(context);
        }

        public void initViews(Context context)
        {
            //初始化缩略图宽高
            int windowWidth = UtilsIni.getScreenWidth();
                // Writes the outer thumbSize: four equal cells across the screen with 8 pixels
                // reserved for gaps, e.g. a 1080-pixel-wide screen gives (1080 - 8) / 4 = 268.
                thumbSize = (windowWidth-8)/4;

            RelativeLayout.LayoutParams params;

            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = UtilsIni.toPixel(20);
            divider = new ImageView(context);
            divider.setImageResource(R.drawable.materialmgr_line);
            divider.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(divider, params);
            {
                divider.setVisibility(GONE);
                // The divider gets id 1 so dateLayout can be placed BELOW it in this row; the
                // title's id 1 lives inside dateLayout, where the subtitle's RIGHT_OF rule looks
                // it up.
                divider.setId(1);
            }

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(BELOW,1);
            params.topMargin = UtilsIni.toScaledPixel(20);
            params.leftMargin = UtilsIni.toScaledPixel(20);
            params.bottomMargin = UtilsIni.toScaledPixel(20);
            dateLayout = new RelativeLayout(context);
            addView(dateLayout, params);
            {
                dateLayout.setVisibility(GONE);
            }

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = UtilsIni.toPixel(10);
            titleView = new TextView(context);
            dateLayout.addView(titleView, params);
            {
                titleView.setTextSize(15);
                titleView.setTextColor(0xff646464);
                titleView.setId(1);
            }

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            // Refers to titleView, the view with id 1 inside dateLayout, so the subtitle sits just
            // to the right of the title on the same baseline area.
            params.addRule(RIGHT_OF, 1);
            params.leftMargin = UtilsIni.toPixel(5);
            params.bottomMargin = UtilsIni.toPixel(10);
            subtitleView = new TextView(context);
            dateLayout.addView(subtitleView, params);
            {
                subtitleView.setTextSize(9);
                subtitleView.setTextColor(0xFF828282);
            }

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.topMargin=UtilsIni.toPixel(1);
            params.bottomMargin=UtilsIni.toPixel(1);
            thumbRow = new LinearLayout(context);
            this.addView(thumbRow, params);

            for(int i = 0; i < thumbItems.length; i++)
            {
                // Each cell is a thumbSize square with weight 1; cells after the first get a
                // 2-pixel left margin as the gap between thumbnails.
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                params3.weight=1;
                if(i!=0){
                    params3.leftMargin=UtilsIni.toPixel(2);
                }
                ThumbItem item = new ImagePage.ThumbItem(context);
                thumbRow.addView(item, params3);
                // The cell and its zoom icon share one listener, which tells the two apart by
                // comparing the clicked view against each cell and each cell's zoomIcon.
                item.setOnClickListener(clickListener);
                item.zoomIcon.setOnClickListener(clickListener);
                thumbItems[i] = item;
            }
        }

        public void hideDivider() {
            this.divider.setVisibility(GONE);
        }

        public ListItemInfo getInfo() {
            return this.info;
        }

        /**
         * Stores info for later clicks and deliveries, then configures the row: type 1 shows up to
         * four thumbnails and marks unused cells INVISIBLE so the others keep their positions;
         * type 2 shows the header and divider and hides the strip.
         */
        public void bind(ListItemInfo info)
        {
            this.info = info;
            if(info.type == 1)
            {
                dateLayout.setVisibility(GONE);
                thumbRow.setVisibility(VISIBLE);
                divider.setVisibility(GONE);

                for (int i = 0; i < thumbItems.length; i++) {
                    ThumbItem item = thumbItems[i];

                    if (i < info.thumbs.size()) {
                        ThumbInfo thumbInfo = info.thumbs.get(i);
                        // A null result clears any image left from the row this view showed
                        // before; the thumbnail appears later through deliverBitmap, which finds
                        // this row by its bound info.
                        Bitmap bmp = getCachedBitmap(item, thumbInfo);
                        item.setBitmap(bmp);
                        item.showSelectedMark(thumbInfo.image.selected);

                        item.setVisibility(VISIBLE);
                    } else {
                        item.setVisibility(INVISIBLE);
                    }
                }
            }
            else if(info.type == 2)
            {
                dateLayout.setVisibility(VISIBLE);
                thumbRow.setVisibility(GONE);

                titleView.setText(info.title);
                divider.setVisibility(VISIBLE);
                if(info.subtitle != null) subtitleView.setText(info.subtitle);
            }
        }

        /**
         * Returns the cell at index 0 to 3, or null for any other index.
         */
        public ThumbItem getThumbItem(int index)
        {
            return index >= 0 && index < thumbItems.length ? thumbItems[index] : null;
        }

        /**
         * Handles taps on a cell, which toggle selection, and on its zoom icon, which opens
         * browsing. clickIndex records a recent cell tap and blocks zoom taps for 1.5 seconds
         * afterwards.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            private int clickIndex=-1;
            @Override
            public void onClick(View v) {
                if(info != null)
                {
                    for(int i = 0; i < thumbItems.length; i++)
                    {
                        ThumbItem item = thumbItems[i];

                        if(item == v)

                        {
                            clickIndex = i;
                            // 选中
                            ThumbInfo thumbInfo = info.thumbs.get(i);
                            boolean canSelect = true;
                            // The pre-choose listener blocks the tap by returning true; the flag
                            // is flipped only when it returns false or no listener is set.
                            if(preChooseListener!=null){
                                canSelect = !preChooseListener.onPreChoose(new ImageStore.ImageInfo[]{thumbInfo.image});
                            }
                            if(canSelect){
                                // The flag is flipped before onSelect so the listener sees the new
                                // state; if onSelect returns false the flip is undone and the mark
                                // stays as it was.
                                thumbInfo.image.selected = !thumbInfo.image.selected;
                                if(imageSelectListener!=null){
                                    canSelect = imageSelectListener.onSelect(new ImageStore.ImageInfo[]{thumbInfo.image});
                                }
                                if(canSelect){
                                    item.showSelectedMark(thumbInfo.image.selected);
                                }else{
                                    thumbInfo.image.selected = !thumbInfo.image.selected;
                                }
                            }
                            // Clears clickIndex 1500 ms after the tap, ending the window in which
                            // zoom taps are ignored.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickIndex=-1;
                                }
                            }, 1500);
                            break;
                        }
                        else if(v == item.zoomIcon)
                        {
                            if(clickIndex==-1) {
                                // 放大查看
                                ThumbInfo thumbInfo = info.thumbs.get(i);
                                // Flattens every row's thumbs into one list in display order and
                                // records where the tapped thumb falls, e.g. the third thumb of
                                // the second row gets index 4 + 2 = 6; if no match is found index
                                // stays 0.
                                ArrayList<ImageStore.ImageInfo> images = new ArrayList<>();
                                int index = 0;
                                for (ListItemInfo item2 : listItems) {
                                    for (ThumbInfo thumb : item2.thumbs) {
                                        if (thumb.equals(thumbInfo)) {
                                            index = images.size();
                                        }
                                        images.add(thumb.image);
                                    }
                                }
                                if (browseListener != null) {
                                    browseListener.onBrowse(images, images.get(index));
                                }
                            }
                            break;
                        }
                    }
                }
            }
        };
     }

    /**
     * One grid cell: a centre-cropped image, a full-size selection overlay that starts hidden, and
     * a zoom icon in the top-right corner.
     */
    private class ThumbItem extends RelativeLayout
    {
        private ImageView imageView;
        private ImageView selectedIcon;
        public ImageView zoomIcon;

        public ThumbItem(Context context) {
            super(context);

            initViews(context);
        }

        public void initViews(Context context)
        {
            RelativeLayout.LayoutParams params;

            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(CENTER_IN_PARENT);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, params);
            imageView.setId(1);

            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            selectedIcon = new ImageView(context);
            selectedIcon.setId(2);
            selectedIcon.setImageResource(R.drawable.pics_select);
            selectedIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            // Taps on the overlay therefore reach the cell's own click handler.
            selectedIcon.setClickable(false);
            selectedIcon.setVisibility(GONE);
            addView(selectedIcon, params);

            params = new LayoutParams(UtilsIni.toScaledPixel(76), UtilsIni.toScaledPixel(76));
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);

            zoomIcon = new ImageView(context);
            zoomIcon.setId(3);
            // The large left and bottom padding widens the zoom icon's tappable area toward the
            // cell centre while the drawable itself stays in the corner, 40 by 40 scaled pixels
            // inside a 76 by 76 box.
            zoomIcon.setPadding(UtilsIni.toScaledPixel(30), UtilsIni.toScaledPixel(6), UtilsIni.toScaledPixel(6), UtilsIni.toScaledPixel(30));
            zoomIcon.setImageResource(R.drawable.pics_zoomin);
            addView(zoomIcon, params);
        }


        public void setBitmap(Bitmap bmp)
        {
            imageView.setImageBitmap(bmp);
        }

        public void showSelectedMark(boolean selected)
        {
            // The mark is shown only when PhotoPickerPage.function is 0; for any other value it
            // stays hidden whatever the selection state.
            if(PhotoPickerPage.function==0){
                selectedIcon.setVisibility(selected ? VISIBLE : GONE);
            }else{
                selectedIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * Called after a tap flips an image's selected flag; returning false makes the click handler
     * undo the flip and leave the mark unchanged.
     */
    public interface OnImageSelectListener
    {
        boolean onSelect(ImageStore.ImageInfo[] images);
    }

    /**
     * Called before a tap changes selection; returning true blocks the change entirely.
     */
    public interface OnPreChooseImageListener
    {
        boolean onPreChoose(ImageStore.ImageInfo[] images);
    }

    /**
     * Receives every image in the list in display order, plus the tapped image taken from that
     * same list.
     */
    public interface OnBrowseImageListener
    {
        void onBrowse(ArrayList<ImageStore.ImageInfo> images, ImageStore.ImageInfo image);
    }

    public void setOnImageSelectListener(OnImageSelectListener l)
    {
        this.imageSelectListener = l;
    }

    public void setOnPreChooseImageListener(OnPreChooseImageListener l)
    {
        this.preChooseListener = l;
    }

    public void setOnBrowseImageListener(OnBrowseImageListener l)
    {
        this.browseListener = l;
    }

    /**
     * Shows a spinner, then loads and groups the folder on a new thread; back on the handler's
     * thread it dismisses the spinner, replaces listItems, resets allLoaded and refreshes the list
     * unless the page is destroyed.
     */
    public void loadFolder(final String folder)
    {
        // A dialog left from an earlier load is dismissed only while MainActivity exists and is
        // not finishing.
        if(progressDialog != null && MainActivity.instance!=null&&!MainActivity.instance.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this.getContext(), "", "正在加载图片列表...");

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final ArrayList<ListItemInfo> items = loadItems(folder);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog != null && MainActivity.instance!=null&&!MainActivity.instance.isFinishing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // The list is swapped on the handler's thread, right before the adapter is told.
                        if(listItems != null) listItems.clear();
                        listItems = items != null ? items : new ArrayList<ListItemInfo>();
                        // Cleared so that startPreloader will run again over the new rows.
                        allLoaded = false;

                        if(!destroyed) {
                            if (listItems != null&& !destroyed) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Runs on the worker thread: fetches the folder's images, sorts them newest first when there
     * are fewer than 5000, and packs them into rows of columns thumbs, e.g. 10 images give rows of
     * 4, 4 and 2.
     */
    private ArrayList<ListItemInfo> loadItems(String folder)
    {
        ArrayList<ListItemInfo> items = null;

        PLog.verbose("ImagePage","loadFileListProc- folder" + folder);

        List<ImageStore.ImageInfo> imgs = ImageStore.getFolderImages(this.getContext(), folder);

        // With no image list the method returns null, and loadFolder shows an empty list
        // instead.
        if(imgs == null)
        {
            PLog.verbose("ImagePage","loadFileListProc- imgs == null");
        }
        else
        {
            items = new ArrayList<>();

            // Lists of 5000 or more images keep the order ImageStore returned.
            if(imgs.size() < 5000) {
                // 排序
                Collections.sort(imgs, new Comparator() {
                    @Override
                    public int compare(Object o, Object o2) {
                        return compareByTime((ImageStore.ImageInfo) o, (ImageStore.ImageInfo) o2);
                    }

                    // Returns 1 when a is older, so larger lastModified values sort first; equal
                    // times compare as 0, and since Collections.sort is stable those images keep
                    // their relative order.
                    public int compareByTime(ImageStore.ImageInfo a, ImageStore.ImageInfo b) {
                        int cmp = 0;
                        if (a.lastModified < b.lastModified) {
                            cmp = 1;
                        } else if (a.lastModified > b.lastModified) {
                            cmp = -1;
                        }
                        return cmp;
                    }
                });
            }

            int pos = 0;
            int count = imgs.size();
            ListItemInfo item = new ListItemInfo();
            // pos advances once per image, so each image lands in exactly one row and only the
            // last row can be short; an empty image list yields no rows.
            while(pos < count)
            {
                item = new ListItemInfo();
                item.type = 1;
                items.add(item);
                for(int i = 0; i < this.columns; i++)
                {
                    if(pos < count) {
                        ThumbInfo thumb = new ThumbInfo();
                        thumb.image = imgs.get(pos);
                        item.thumbs.add(thumb);
                        pos++;
                    }
                }
            }
        }

        return items;
    }

    /**
     * Wraps one image for one list cell; cache lookups and deliveries compare ThumbInfo
     * references, so entries created for an earlier folder never match rows of a newly loaded one.
     */
    class ThumbInfo
    {
        public ImageStore.ImageInfo image;
    }

    /**
     * Cache entry for one thumbnail: a loader sets loaded when it takes the entry, before
     * decoding, and skips entries already marked; bitmap stays null until decoding finishes.
     */
    public class CacheImage
    {
        public ThumbInfo thumb;
        public Bitmap bitmap = null;
        public boolean loaded = false;
    }

    /**
     * Sizes the cache to the rows that fit plus five spare rows, e.g. a 1600-pixel-high view with
     * 268-pixel thumbs gives 1600 / 268 + 1 = 6 rows, so (6 + 5) * 4 = 44 entries.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(w > 0 && h > 0) {
            int row=h/thumbSize+1;
            int states=5;
            cacheSize = (row+states)*columns;
            PLog.verbose("number"," row= " + h/thumbSize +"  mCacheSize= " + cacheSize);
        }
    }

    private int cacheIndex = 0;
    /**
     * Looks the thumb up by reference; a hit returns its bitmap, which is still null while the
     * entry waits for a loader. A miss evicts the oldest entry when full, appends a new entry,
     * aims cacheIndex at the last screenful of entries and starts a loader, returning null.
     */
    private Bitmap getCachedBitmap(ThumbItem item, ThumbInfo thumb)
    {
        synchronized(cache)
        {
            int count = cache.size();
            for(int i = 0; i < count; i++)
            {
                CacheImage cache = this.cache.get(i);

                if(cache.thumb == thumb)
                {
                    return cache.bitmap;
                }
            }

            // 加入到缓存
            // 先移除一个项目
            if(cache.size() >= cacheSize)
            {
                CacheImage cache = this.cache.get(0);

                this.cache.remove(0);
            }

            // Points the thumbLoader near the tail of the list, e.g. 40 entries and 24 visible
            // cells give 16, so the loader's next pick is entry 17.
            cacheIndex = cache.size() - getItemCount();
            if(cacheIndex < 0) cacheIndex = 0;

            CacheImage cache = new CacheImage();
            cache.thumb = thumb;
            this.cache.add(cache);

            startThumbLoader();
            // thumbMissing reflects whether the last image thumbLoader took had no thumbBytes; in
            // that case images that already have data get their own loader.
            if(thumb.image.thumbBytes != null && thumbMissing)
            {
                // 优先加载已有缩略图数据的项目
                startSecondLoader();
            }
            return null;
        }
    }

    /**
     * Number of cells that fit the view height, e.g. height 1600 with thumbSize 268 gives 5 * 4 =
     * 20; before layout, or when the view is shorter than one thumbnail, it falls back to 15.
     */
    private int getItemCount()
    {
        int n = this.getHeight()/thumbSize;
        if(n > 0)
        {
            n = n * columns;
        }
        else
        {
            n = 15;
        }
        return n;
    }

    /**
     * Written by thumbLoader for each image it decodes and read by getCachedBitmap to decide on
     * starting secondLoader.
     */
    private boolean thumbMissing = false; // 缺少缩略图

    /**
     * Loops until every cache entry is loaded or the page is destroyed: under the cache lock it
     * checks for an unloaded entry, then advances cacheIndex round-robin and takes that entry;
     * picks already loaded only move the index. Decoding happens outside the lock. On exit it
     * clears its flag and asks for a preload.
     */
    private Runnable thumbLoader = new Runnable() {
        @Override
        public void run()
        {
            // Starting to decode cancels any running preload, which stops at its next check of
            // this flag.
            requestPending = false;
            while(true)
            {
                CacheImage cache = null;
                synchronized(ImagePage.this.cache)
                {
                    int count = ImagePage.this.cache.size();
                    boolean finished = true;
                    for(int i = 0; i < count; i++)
                    {
                        cache = ImagePage.this.cache.get(i);
                        if(!cache.loaded)
                        {
                            finished = false;
                            break;
                        }
                    }
                    if(finished)
                    {
                        thumbLoaderRunning = false;
                        break;
                    }

                    // 取下一个没有加载的项目
                    cacheIndex = (cacheIndex + 1) % ImagePage.this.cache.size();
                    cache = ImagePage.this.cache.get(cacheIndex);
                }
                if(!cache.loaded)
                {
                    cache.loaded = true;
                    final ThumbInfo thumbInfo = cache.thumb;
                    if(thumbInfo.image.thumbBytes == null) ImagePage.this.thumbMissing = true;
                    else ImagePage.this.thumbMissing = false;
                    // Decoding runs outside the lock, so getCachedBitmap on the UI thread is not
                    // held up by a slow thumbnail.
                    cache.bitmap = ImageStore.getThumbnail(getContext(), thumbInfo.image);
                    final Bitmap bitmap = cache.bitmap;


                    // The bitmap is handed to the handler's thread, where the ListView's children
                    // may be touched; the delivery is skipped once the page is destroyed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!destroyed) {
                                deliverBitmap(thumbInfo, bitmap);
                            }
                        }
                    });

                    try
                    {
                        // Short pause between decodes, giving other threads a chance to run.
                        Thread.sleep(1);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                if(destroyed)
                {
                    thumbLoaderRunning = false;
                    break;
                }
            }


            // With the cache drained, hands control to the preloader if the list is at rest.
            requestPreload();
        }
    };

    /**
     * Starts at most one thumbLoader thread at a time; getCachedBitmap calls it on every cache
     * miss.
     */
    private void startThumbLoader()
    {
        if(!thumbLoaderRunning)
        {
            Thread thread = new Thread(thumbLoader);
            thread.start();
            thumbLoaderRunning = true;
        }
    }

    // 投递bitmap到界面
    private void deliverBitmap(ThumbInfo thumbInfo, Bitmap bitmap)
    {
        // Runs on the handler's thread. Scans the ListView's current children for the row bound to
        // this ThumbInfo and sets the bitmap on its matching cell; if that row has scrolled away
        // nothing happens, and the bitmap comes from the cache when the row is bound again.
        int count = listView.getChildCount();
        for(int i = 0; i < count; i++)
        {
            // The adapter only ever creates ListItem rows, so every child can be cast.
            ListItem child = (ListItem)listView.getChildAt(i);
            ListItemInfo info = child.getInfo();
            if(info != null)
            {
                int index = -1;

                for(int j = 0; j < info.thumbs.size(); j++)
                {
                    if(info.thumbs.get(j) == thumbInfo)
                    {
                        index = j;
                        break;
                    }
                }

                if(index != -1)
                {
                    ThumbItem item = child.getThumbItem(index);
                    // 设置项目
                    if(item != null)
                    {
                        item.setBitmap(bitmap);
                    }

                    // Each ThumbInfo belongs to exactly one row, so the search ends at the first
                    // match.
                    break;
                }
            }
        }
    }

    /**
     * Prevents a second secondLoader thread; set by startSecondLoader and cleared when the loader
     * exits.
     */
    private boolean secondLoaderRunning =false;
    /**
     * Decodes only entries whose image already has thumbBytes, taking the first such unloaded
     * entry in cache order on each pass; it exits when none remain, the cache is empty or the page
     * is destroyed, then clears its flag and asks for a preload.
     */
    private Runnable secondLoader = new Runnable() {
        @Override
        public void run() {
            requestPending = false;
            while(true)
            {
                CacheImage cache = null;
                synchronized(ImagePage.this.cache)
                {
                    int count = ImagePage.this.cache.size();
                    boolean finished = true;
                    for(int i = 0; i < count; i++) {
                        cache = ImagePage.this.cache.get(i);

                        if (!cache.loaded && cache.thumb.image.thumbBytes != null)
                        {
                            finished = false;
                            break;
                        }
                    }
                    if(finished) break;
                }
                // Null only when the cache holds no entries at all.
                if(cache == null) break;
                // loaded is checked again because thumbLoader may have taken this entry after the
                // lock was released.
                if(!cache.loaded)
                {
                    cache.loaded = true;
                    final ThumbInfo thumbInfo = cache.thumb;
                    cache.bitmap = ImageStore.getThumbnail(getContext(), thumbInfo.image);
                    final Bitmap bitmap = cache.bitmap;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!destroyed) {
                                deliverBitmap(thumbInfo, bitmap);
                            }
                        }
                    });
                    try
                    {
                        Thread.sleep(1);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                if(destroyed) break;
            }

            secondLoaderRunning = false;

            requestPreload();
        }
    };

    /**
     * Starts at most one secondLoader thread at a time.
     */
    private void startSecondLoader()
    {
        if(!this.secondLoaderRunning)
        {
            Thread trad = new Thread(secondLoader);
            trad.start();
            this.secondLoaderRunning = true;
        }
    }

    /**
     * Starts a preload only when both loaders are idle, the page is alive and the list is at rest;
     * it is called from the idle-scroll handler and at the end of each loader.
     */
    private void requestPreload()
    {
        if(!thumbLoaderRunning && !secondLoaderRunning && !destroyed && !scrolling)
        {
            this.requestPending = true;
            // The preloader starts at the last visible row and moves down from there.
            this.firstVisible = listView.getLastVisiblePosition();
            startPreloader();
        }
    }

    private int firstVisible = 0;
    /**
     * Set once the preloader has visited every row; startPreloader then does nothing until
     * loadFolder resets it.
     */
    private boolean allLoaded = false;
    private boolean preloadRunning = false;
    /**
     * Walks rows from firstVisible, wrapping to the top, and calls ImageStore.prepareThumb for
     * each image without thumbBytes, e.g. with 10 rows and start 7 it visits rows 7, 8, 9, 0 to 6.
     * It stops early when destroyed or when requestPending is cleared, and with no rows it marks
     * allLoaded at once.
     */
    private Runnable preloader = new Runnable() {
        @Override
        public void run() {
            int index = firstVisible;
            int i = 0;
            while(true)
            {
                if(index >= 0 && index < listItems.size())
                {
                    ImagePage.ListItemInfo item = listItems.get(index);
                    for(int j = 0; j < item.thumbs.size(); j++)
                    {
                        ThumbInfo thumbInfo = item.thumbs.get(j);

                        if(thumbInfo.image.thumbBytes == null)
                        {
                            // 加载图片
                            ImageStore.prepareThumb(getContext(), thumbInfo.image);
                        }
                        if(destroyed) break;
                        if(!requestPending) break;
                    }
                }

                i++;
                // After visiting listItems.size() rows every row has been seen once, so the whole
                // folder counts as prepared.
                if(i >= listItems.size())
                {
                    // 说明已经全部加载了
                    allLoaded = true;
                    break;
                }
                index = (index + 1) % listItems.size();

                if(destroyed) break;
                if(!requestPending) break;

                try
                {
                    Thread.sleep(1);
                }
                catch (InterruptedException e)
                {
                }
            }
            // Cleared however the loop ended, so a later requestPreload can start a new pass.
            preloadRunning = false;
        }
    };

    /**
     * Starts at most one preloader thread, and none once every row has been visited.
     */
    private void startPreloader()
    {
        if(!preloadRunning && !allLoaded)
        {
            Thread thread = new Thread(preloader);
            thread.start();
            preloadRunning = true;
        }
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

    /**
     * APP切入后台
     */
    @Override
    public boolean onActivityPaused()
    {
        return false;
    }

    /**
     * Only raises destroyed; cached bitmaps are recycled by onClose.
     */
    @Override
    public boolean onActivityDestroyed()
    {
        destroyed = true;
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
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent)
    {
        return false;
    }

    /**
     * Raises destroyed before recycling, so loaders stop at their next check and deliveries posted
     * later skip deliverBitmap.
     */
    @Override
    public void onClose()
    {
        destroyed = true;
        recycleCache();
    }

    @Override
    public void onRestore() {

    }


    /**
     * Recycles every cached bitmap under the cache lock and drops the reference; the entries
     * themselves stay in the list with their loaded flags unchanged.
     */
    private void recycleCache()
    {
        synchronized(this.cache)
        {
            int count = this.cache.size();
            for(int i = 0; i < count; i++)
            {
                CacheImage cache = this.cache.get(i);
                if(cache != null)
                {
                    // The isRecycled check keeps a bitmap from being recycled twice.
                    if(cache.bitmap != null && !cache.bitmap.isRecycled()) {
                        cache.bitmap.recycle();
                        cache.bitmap=null;
                        PLog.verbose(" 选图   缩略图 i = "+i);
                        PLog.verbose("tag","");
                        PLog.verbose("i=%d",i);
                    }
                }
            }
        }
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }
}
