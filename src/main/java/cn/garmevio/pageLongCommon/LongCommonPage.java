/*
 * A page that lists the theme-10 long-image templates in a staggered grid and slides up from below
 * the screen when built. Tapping an item that still needs its files starts a download; the id is
 * tracked in downloadingIds and the adapter, and the receiver registered in loadData swaps in the
 * stored preview when the download completes. Tapping any other item parses its style, closes the
 * popup page and passes the style to selectListener. A long press on a deletable item shows a
 * greyed mask with a delete button, which confirms in a dialog before removing the template. Back
 * slides the page down, and onClose unregisters the receiver.
 */
package cn.garmevio.pageLongCommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.adapter.DownloadHistoryAdapter;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.listener.SimplePoloadListener;
import cn.garmevio.poloader.service.PoloadReceiver;
import cn.garmevio.services.DownloadUnzipService;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.stagger.StaggeredGridView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LongCommonPage extends RelativeLayout implements IPage {

    @BindView(R.id.longcommon__gv)
    StaggeredGridView mGridView;
    @BindView(R.id.longcommon_back)
    ImageButton mBackBtn;
    /**
     * The mask currently showing a delete button, or null if none is shown; both the touch
     * listener and setSelectedPosition hide it.
     */
    private RelativeLayout deleteMask;
    /**
     * Style parsed on a tap. If it is set when the exit slide ends, it is handed to selectListener
     * from there as well.
     */
    private StyleBean selectedStyle;
    /**
     * List the adapter shows. Index 0 may hold a copy of the current template that loadData adds.
     */
    private List<TemplatePreview> previews;
    private DownloadHistoryAdapter adapter;
    private PoloadReceiver downloadReceiver;
    /**
     * Adapter position of the last tapped or long-pressed item; -1 means no item has been
     * selected.
     */
    private int selectedPosition = -1;
    /**
     * Tracking ids of downloads started from this page. They block a second start for the same
     * item and are removed when the receiver reports completion.
     */
    private List<String> downloadingIds = new ArrayList<>();

    private ThumbItem.Listener selectListener;

    public void setSelectListener(
            ThumbItem.Listener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * The template passed in; a long press on an item equal to it is ignored, so it cannot be
     * deleted.
     */
    private TemplatePreview preview;
    private int lastPosition =-1;
    private Context context;
    /**
     * Cleared when a style is chosen or when the exit slide ends; handleBack returns it.
     */
    private boolean visible = true;
    /**
     * True while the exit slide runs, so repeated back presses do not start it again.
     */
    private boolean exiting = false;

    /**
     * Views must be bound by ButterKnife before initListeners and loadData run, because both use
     * mGridView and mBackBtn.
     */
    public LongCommonPage(Context context,TemplatePreview preview) {
        super(context);
        this.context = context;
        addView(inflate(this.context, R.layout.page_long_common,null));
        ButterKnife.bind(this);
        this.preview = preview;
        // Paired with onPageEnd in onClose under the same page label.
        ThirdStatistics.onPageStart(this.context, "长图通用模板库");
        // Starts one screen height below its place and moves to 0 over 300 ms; fillAfter holds the
        // final position.
        TranslateAnimation animation = new TranslateAnimation(0, 0, Utils.getScreenHeight(), 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
        initListeners();
        loadData();
    }

    public void initListeners(){
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the activity's back handling, so the exit slide in handleBack
                // runs just as it does for the system back key.
                MainActivity.instance.onBackPressed();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Selecting first hides the delete mask of a previously selected item.
                setSelectedPosition(position);
                TemplatePreview itemPreview = previews.get(position);
                // Items flagged as needing download are fetched on tap instead of opened.
                if(itemPreview != null && itemPreview.getNeedDown()) {
                    // A second tap while the item is downloading does nothing.
                    if(!downloadingIds.contains(itemPreview.getFile_tracking_id())) {
                        // The first resource entry's info string is used as the URL, so it must
                        // exist and be non-null.
                        if(itemPreview.getRes_arr() != null && itemPreview.getRes_arr().size() > 0 && itemPreview.getRes_arr().get(0).getInfo() != null) {
                            showDownloadingIndicator(view);
                            String downloadurl = itemPreview.getRes_arr().get(0).getInfo();
                            // Save path is the theme's resource directory plus the tracking id.
                            // The item's theme must be a key in themeIndexMap, since its Integer
                            // value is unboxed to index resourceDirs.
                            String downloadFilePath = Constant.resourceDirs[ModelTheme.themeIndexMap.get(itemPreview.getTheme())] + itemPreview.getFile_tracking_id();
                            DownloadUnzipService.startTaskDownload(context, new Task(downloadurl).setSavePath(downloadFilePath));
                            // The id is recorded both here and in the adapter, so the grid redraws
                            // the item as downloading until the receiver marks it done.
                            downloadingIds.add(itemPreview.getFile_tracking_id());
                            adapter.addDownloading(itemPreview.getFile_tracking_id());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    // With no listener set, or a null item, a tap on a downloaded item does
                    // nothing.
                    if(selectListener != null && itemPreview != null) {
                        Log.i("LongCommonPage", "onItemClick: "+itemPreview.toString());
                        selectedStyle = ParseJsonUtils.parseStyleJson(context, itemPreview);
                        if(selectedStyle != null) {
                            Log.i("LongCommonPage", "onItemClick: "+selectedStyle.toString());

                            // Cleared before the popup closes, so a later handleBack skips the
                            // exit slide and returns false.
                            visible = false;
                            MainActivity.instance.closePopupPage();
                            selectListener.onPreviewClick(null, selectedStyle);
                        }
                    }

                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Position 0, where loadData may put the copy of the current template, never gets
                // a delete mask.
                if(position == 0) {
                    return true;
                }
                setSelectedPosition(position);
                if (preview.equals(previews.get(position))) {
                    return true;
                }
                TemplatePreview itemPreview = previews.get(position);
                // Templates that are not downloaded yet cannot be deleted.
                if(itemPreview != null && itemPreview.getNeedDown()) {
                    return true;
                }
                final RelativeLayout mask = (RelativeLayout) view.findViewById(R.id.dl_history_item_rl_mask);
                ImageViewX imageView = (ImageViewX) view.findViewById(R.id.dl_history_item_iv);
                // The drawing cache is copied with createBitmap before the cache is turned off,
                // because turning it off releases the cached bitmap.
                imageView.setDrawingCacheEnabled(true);
                Bitmap bmp = Bitmap.createBitmap(imageView.getDrawingCache());
                imageView.setDrawingCacheEnabled(false);
                Bitmap imgGray = filter.toGray(bmp, 0);
                BitmapDrawable d = new BitmapDrawable(imgGray);
                if(d != null) {
                    mask.setVisibility(View.VISIBLE);
                    // Remembered so a touch elsewhere or a new selection can hide this mask.
                    deleteMask = mask;
                    mask.setBackgroundDrawable(d);
                    final ImageButton delBtn = (ImageButton) view.findViewById(R.id.dl_history_item_ib_del);
                    delBtn.setVisibility(View.VISIBLE);
                    delBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A capture of the current screen is passed to the dialog along with
                            // its texts.
                            Bitmap bg = ScreenCutUtils.captureScreen((Activity) context);
                            CustomDialog dialog = new CustomDialog(context, bg, "是否删除当前模板?", "取消","确定", new CustomDialog.Listener() {
                                @Override
                                public void onRightClick() {
                                    mask.setVisibility(View.GONE);
                                    TemplatePreview preview = previews.get(position);
                                    // The list and grid change only if removeTemplate reports that
                                    // the template was deleted.
                                    boolean deleted = ModelManageUtils.removeTemplate(context, preview.getTheme(),  preview);
                                    if(deleted) {
                                        previews.remove(preview);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onLeftClick() {

                                }
                            });
                            // The dialog is shown as an overlay page on the main activity.
                            MainActivity.instance.showOverlayPage(dialog);
                        }
                    });
                }
                return true;
            }
        });
        mGridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false below lets the grid go on handling clicks and long presses; this
                // listener only hides masks.
                float touchX = motionEvent.getX();
                float touchY = motionEvent.getY();
                int position = mGridView.pointToPosition((int)touchX, (int)touchY);
                int currentPosition = position;
                // A touch on any item other than the selected one hides the delete mask.
                if((currentPosition != selectedPosition) && deleteMask != null) {
                    deleteMask.setVisibility(View.GONE);
                    deleteMask = null;
                }
                // pointToPosition gives -1 when the touch is not on an item; the selected item's
                // mask is then hidden if its view is on screen.
                if(position == -1 && selectedPosition >= 0) {
                    // The child index is the adapter position minus the first visible one:
                    // selected 7 with 4 first visible gives child 3. getChildAt returns null when
                    // that item is scrolled off.
                    View item = mGridView.getChildAt(selectedPosition - mGridView.getFirstVisiblePosition());
                    if(item != null) {
                        RelativeLayout rl = (RelativeLayout) item.findViewById(R.id.dl_history_item_rl_mask);
                        rl.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
    }

    public void loadData() {
        previews = new ArrayList<>();
        // Loads the theme-10 previews and sorts them with the order comparator before they are
        // shown.
        List<TemplatePreview> templatePreviewList = TemplatePreviewUtils.loadOrderedPreviewsByTheme(10);
        Collections.sort(templatePreviewList, new TemplatePreviewDatas.SortTemplatePreviewByOrder());
        previews.clear();
        previews.addAll(templatePreviewList);
        // 当前模板不在列表中时，将其副本加到首位
        if(previews.indexOf(preview) < 0) {
            TemplatePreview templatePreview = (TemplatePreview) preview.clone();
            templatePreview.setTheme(10);
            previews.add(0, templatePreview);
        }
        // The adapter is given the previews list itself, so later set and remove calls show up
        // after notifyDataSetChanged.
        adapter = new DownloadHistoryAdapter(previews, false);
        mGridView.setAdapter(adapter);

        downloadReceiver = PoloadReceiver.register(context, new SimplePoloadListener() {
            @Override
            public void onComplete(long taskId, String url, String path) {
                // The tracking id is the name of the path's parent folder: "/r/abc123/f.zip"
                // becomes "/r/abc123" and then "abc123".
                String trackingId = path.substring(0, path.lastIndexOf("/"));
                trackingId = trackingId.substring(trackingId.lastIndexOf("/") + 1, trackingId.length());
                downloadingIds.remove(trackingId);
                adapter.markDownloaded(trackingId);
                // Reloads the stored preview for that id and puts it in place of every list entry
                // with the same id.
                TemplatePreview preview = TemplatePreviewUtils.findPreviewByTrackingId(false, trackingId);

                for(int i = 0; i < previews.size(); i++) {
                    TemplatePreview temp = previews.get(i);
                    if(temp.getFile_tracking_id().equals(trackingId)) {
                        previews.set(i, preview);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * When the selection moves to a different item, hides the old item's masks. The child is
     * null-checked because the old item may be scrolled off.
     */
    private void setSelectedPosition(int position) {
        if(selectedPosition >= 0 && selectedPosition != position) {
            if(deleteMask != null) {
                deleteMask.setVisibility(View.GONE);
                deleteMask = null;
            }
            View item = mGridView.getChildAt(selectedPosition - mGridView.getFirstVisiblePosition());
            if(item != null) {
                RelativeLayout rl = (RelativeLayout) item.findViewById(R.id.dl_history_item_rl_mask);
                if (rl != null) {
                    rl.setVisibility(View.GONE);
                }
            }
        }
        selectedPosition = position;
    }

    /**
     * Swaps the item's download icon for the spinner and rotates it about its centre every 800 ms
     * with no end, until the adapter redraws the item.
     */
    private void showDownloadingIndicator(View view) {
        if(view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.dl_history_item_iv_dl_ind);
            imageView.setVisibility(View.GONE);
            ImageView indicator = (ImageView) view.findViewById(R.id.dl_history_item_iv_downloading);
            indicator.setVisibility(View.VISIBLE);
            RotateAnimation anim = new RotateAnimation(0.0f, 359.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(800);
            anim.setRepeatCount(Animation.INFINITE);
            indicator.startAnimation(anim);
        }
    }

    @Override
    public void onRestore() {}

    /**
     * Must follow loadData, which registered the receiver being removed here.
     */
    @Override
    public void onClose() {
        ThirdStatistics.onPageEnd(context, "长图通用模板库");
        context.unregisterReceiver(downloadReceiver);
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    /**
     * Starts the exit slide only when the page is showing and not already leaving. Returning
     * visible means back is consumed while the page shows, including during the slide.
     */
    @Override
    public boolean handleBack() {
        Log.i("LongCommonPage", "handleBack:11111 ");

        if(visible && !exiting) {
            Log.i("LongCommonPage", "handleBack: pageExitAnimation");

            // Slides from 0 down by the page's own height in 256 ms.
            translateView(LongCommonPage.this, 256, 0, 0, 0, getHeight());
        }
        Log.i("LongCommonPage", "handleBack: 2222");

        return visible;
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
    public boolean onActivityResult_2(int i, int i1, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Besides moving the view, the listener drives the page's exit. On start it sets exiting; on
     * end it clears the transform, marks the page not visible and presses back again. Since
     * handleBack now returns false, that press is not consumed. A style parsed on a tap is then
     * passed to selectListener.
     */
    public void translateView(final View view, long duration, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation ta = new TranslateAnimation(fromX, toX, fromY, toY);
        ta.setDuration(duration);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                exiting = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                visible = false;
                exiting = false;
                MainActivity.instance.onBackPressed();
                Log.i("LongCommonPage", "onAnimationEnd: 1111");
                if(selectedStyle != null) {
                    Log.i("LongCommonPage", "onAnimationEnd: "+selectedStyle.toString());

                    selectListener.onPreviewClick(null, selectedStyle);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ta.setFillAfter(true);
        view.startAnimation(ta);
    }

}
