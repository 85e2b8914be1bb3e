/*
 * Shows the signed-in user's download history as a staggered grid of templates that still need
 * downloading, and lets the user download, open or delete them. The static open() helper checks
 * the login and passes the user id and token in a Bundle. initData reads them back and registers a
 * download receiver, initListeners creates the list and adapter, and getRelations fills them from
 * the server's RESUME_DOWNLOAD relations. Single-item and download-all taps start
 * DownloadUnzipService tasks; the receiver then marks each finished id and swaps in a fresh local
 * preview. onClose unregisters the receiver.
 */
package cn.garmevio.userCenterPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.adapter.DownloadHistoryAdapter;
import cn.garmevio.api.AppReqListener;
import cn.garmevio.api.req.relation.RelationInfo;
import cn.garmevio.api.req.relation.RelationInfos;
import cn.garmevio.api.req.relation.RelationReq;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.base.BaseBlurPage;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.listener.SimplePoloadListener;
import cn.garmevio.poloader.service.PoloadReceiver;
import cn.garmevio.services.DownloadUnzipService;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.ProgressWheel;
import cn.garmevio.widget.stagger.StaggeredGridView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 下载历史界面
 */
public class DownloadHistoryPage extends BaseBlurPage {

    /**
     * Adapter over previews; it also keeps its own sets of downloading and downloaded tracking
     * ids, which must be kept in step with downloadingIds.
     */
    private DownloadHistoryAdapter adapter;
    /**
     * Shared backing list of the adapter; it is created in initListeners, so any code reading it
     * must run after that.
     */
    private List<TemplatePreview> previews;
    private String userId;
    private String accessToken;

    @BindView(R.id.dl_history_page_gv) StaggeredGridView mGridView;
    @BindView(R.id.dl_history_page_tv_empty) TextView mEmptyTextView;
    @BindView(R.id.dl_history_page_rl_mask) RelativeLayout mMaskRelativeLayout;
    @BindView(R.id.dl_history_page_progress_wheel) ProgressWheel mProgressWheel;
    @BindView(R.id.dl_history_page_ib_back) ImageButton mBackBtn;
    @BindView(R.id.dl_history_page_tv_download_all) TextView mDownloadAllTextView;
    @BindView(R.id.dl_history_page_iv_error) TextView mErrorTextView;
    @BindView(R.id.dl_history_page_title_bar) RelativeLayout mTitleRelativeLayout;

    /**
     * Grid position whose long-press mask may be showing; -1 means none has been selected yet.
     */
    private int selectedPosition = -1;
    /**
     * Set once download-all starts and never cleared in this class, so from then on, taps on items
     * that still need downloading are ignored.
     */
    private boolean downloadingAll = false;
    /**
     * True until the relation list has loaded successfully; download-all is ignored while it is
     * true.
     */
    private boolean relationsLoaded = true;
    /**
     * Tracking ids of downloads started from a single item tap; an id is removed when its
     * completion broadcast arrives, and a tap on an id still in the list is ignored.
     */
    private List<String> downloadingIds = new ArrayList<>();
    private PoloadReceiver receiver;

    public DownloadHistoryPage(Context context, Bundle params) {
        super(context, params);
        this.context = context;
        // 0x18000000 is black at alpha 0x18 (24 of 255, about 9 percent), a faint tint over the
        // title bar.
        mTitleRelativeLayout.setBackgroundColor(0x18000000);
        ThirdStatistics.onPageStart(context, "历史下载");
    }

    /**
     * 跳转到下载历史界面
     */
    public static void open(final Context context) {
        TongJi.trackEvent("个人信息----历史下载");
        if (Configure.refreshPocoLogin()) {
            UserInfo userInfo = UserInfoManager.getUserInfo();
            String userId = userInfo.userId;
            String accessToken = userInfo.accessToken;
            Bundle bundle = new Bundle();
            bundle.putString(MEDIA_KEY_USER_ID, userId);
            bundle.putString(MEDIA_KEY_ACCESS_TOKEN, accessToken);
            DownloadHistoryPage downloadHistoryPage = new DownloadHistoryPage(context, bundle);
            MainActivity.instance.showOverlayPageTagged(downloadHistoryPage, DownloadHistoryPage.class.getSimpleName());
        } else {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bundle keys that carry the user id and access token from open() to initData.
     */
    private static final String MEDIA_KEY_USER_ID = "cn.garmevio.userCenterPage.DownloadHistoryPage.user_id";
    private static final String MEDIA_KEY_ACCESS_TOKEN = "cn.garmevio.userCenterPage.DownloadHistoryPage.access_token";

    @Override
    protected int getLayoutId() {
        return R.layout.page_download_history;
    }

    /**
     * 初始化数据
     *
     * @param params 启动此界面所带得参数
     */
    @Override
    protected void initData(final Bundle params) {
        if (params != null) {
            userId = params.getString(MEDIA_KEY_USER_ID);
            accessToken = params.getString(MEDIA_KEY_ACCESS_TOKEN);

            receiver = PoloadReceiver.register(context, new SimplePoloadListener() {

                @Override
                public void onComplete(long id, String tag, String filePath) {
                    String relativePath = filePath.substring(0, filePath.lastIndexOf("/"));
                    String id1 = relativePath.substring(relativePath.lastIndexOf("/") + 1, relativePath.length());
                    downloadingIds.remove(id1);
                    adapter.markDownloaded(id1);
                    // Fetches the stored preview again so the list shows its state after the
                    // download; every list entry with the same tracking id is replaced with it.
                    TemplatePreview preview = TemplatePreviewUtils.findPreviewByTrackingId(false, id1);
                    for (int i = 0; i < previews.size(); i++) {
                        if (previews.get(i).getFile_tracking_id().equals(id1)) {
                            previews.set(i, preview);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Hides the loading spinner and the error text if either is still showing when
                    // a download finishes.
                    if (mProgressWheel.getVisibility() == View.VISIBLE) {
                        hideLoading();
                    }
                    if(mErrorTextView.getVisibility()==View.VISIBLE){
                        mErrorTextView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        mBackBtn.setOnClickListener(this);
        mDownloadAllTextView.setOnClickListener(this);
        mErrorTextView.setOnClickListener(this);

        // The empty view is hidden at first so the "no items" text does not flash before the first
        // fetch finishes.
        mGridView.setEmptyView(mEmptyTextView);
        mEmptyTextView.setVisibility(View.INVISIBLE);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);

                TemplatePreview preview = previews.get(position);
                if (preview != null && preview.getNeedDown()) {
                    // Ignores the tap if this id is already downloading or download-all has
                    // started, so the same task is not started twice.
                    if (downloadingIds.contains(preview.getFile_tracking_id()) || downloadingAll) {
                        return;
                    }
                    // Downloads only when the first resource entry has a URL. The target folder is
                    // the resource directory for the preview's theme index plus the tracking id,
                    // which is the folder name onComplete later reads back.
                    if (preview.getRes_arr() != null && preview.getRes_arr().size() > 0 && preview.getRes_arr().get(0).getInfo() != null) {
                        showDownloadingIndicator(view);
                        String url = preview.getRes_arr().get(0).getInfo();
                        String path = Constant.resourceDirs[ModelTheme.themeIndexMap.get(preview.getTheme())] + preview.getFile_tracking_id();
                        DownloadUnzipService.startTaskDownload(context, new Task(url).setSavePath(path));
                        downloadingIds.add(preview.getFile_tracking_id());
                        adapter.addDownloading(preview.getFile_tracking_id());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A tap on an item that no longer needs downloading closes the menu, user
                    // center and overlays, then opens the photo picker with that template.
                    MainActivity.instance.hideSlideMenu();
                    MainActivity.instance.closeUserCenter();
                    MainActivity.instance.clearOverlayPages();
                    MainActivity.instance.showPhotoPicker(preview, false, null, null, false);
                }
            }
        });

        // 模板预览的遮罩层
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                selectItem(position);
                final RelativeLayout mask = (RelativeLayout) view.findViewById(R.id.dl_history_item_rl_mask);
                ImageViewX iv = (ImageViewX) view.findViewById(R.id.dl_history_item_iv);
                iv.setDrawingCacheEnabled(true);
                Bitmap drawingCache = Bitmap.createBitmap(iv.getDrawingCache());
                iv.setDrawingCacheEnabled(false);
                Bitmap blur = filter.blur(drawingCache, 0);
                BitmapDrawable drawable = new BitmapDrawable(blur);
                if (drawable != null) {
                    mask.setVisibility(View.VISIBLE);
                    mask.setBackgroundDrawable(drawable);
                    final ImageButton imageButton = (ImageButton) view.findViewById(R.id.dl_history_item_ib_del);
                    imageButton.setVisibility(View.VISIBLE);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A screenshot of the activity is passed to the confirmation dialog as
                            // its background.
                            Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) context);
                            CustomDialog dialog = new CustomDialog(context, bitmap, "是否删除当前模板?", "取消", "确定", new CustomDialog.Listener() {
                                @Override
                                public void onLeftClick() {

                                }

                                @Override
                                public void onRightClick() {
                                    mask.setVisibility(View.GONE);
                                    TemplatePreview preview = previews.get(position);
                                    if (ModelManageUtils.removeTemplate(context, preview.getTheme(), preview)) {
                                        previews.remove(preview);
                                        adapter.notifyDataSetChanged();
                                        resumeDownload(preview.getFile_tracking_id());
                                    }
                                }
                            });
                            MainActivity.instance.showOverlayPage(dialog);
                        }
                    });

                }
                return true;
            }
        });

        // 点击空白区域隐藏选中item
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                int position = mGridView.pointToPosition((int) x, (int) y);
                if (position == AdapterView.INVALID_POSITION) {
                    if (selectedPosition >= 0) {
                        // Grid children cover only the visible rows, so the position is made
                        // relative to the first visible one, e.g. selection 7 with first visible 5
                        // gives child 2.
                        View view = mGridView.getChildAt(selectedPosition - mGridView.getFirstVisiblePosition());
                        if (view != null) {
                            RelativeLayout mask = (RelativeLayout) view.findViewById(R.id.dl_history_item_rl_mask);
                            mask.setVisibility(View.GONE);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Swaps the item's download icon for a spinner that turns a full circle every 800 ms and
     * repeats forever. A null view, such as an off-screen item, is skipped.
     */
    private void showDownloadingIndicator(View view) {
        if (view != null) {
            ImageView dlInd = (ImageView) view.findViewById(R.id.dl_history_item_iv_dl_ind);
            dlInd.setVisibility(View.GONE);
            ImageView downloadingInd = (ImageView) view.findViewById(R.id.dl_history_item_iv_downloading);
            downloadingInd.setVisibility(View.VISIBLE);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(-1);
            downloadingInd.startAnimation(rotateAnimation);
        }
    }

    /**
     * Deletes this template's RESUME_DOWNLOAD relation on the server for the current user, with no
     * listener, so the result is not observed.
     */
    private void resumeDownload(String tracking_id) {
        RelationReq.deleteRelation(userId, accessToken, RelationReq.RelationType.RESUME_DOWNLOAD, tracking_id, null);
    }

    /**
     * Hides the mask of the previous selection when it differs from the new position and is on
     * screen, then stores the new position.
     */
    private void selectItem(int position) {
        if (selectedPosition >= 0 && selectedPosition != position) {
            View view = mGridView.getChildAt(selectedPosition - mGridView.getFirstVisiblePosition());
            if (view != null) {
                RelativeLayout mask = (RelativeLayout) view.findViewById(R.id.dl_history_item_rl_mask);
                if (mask != null) {
                    mask.setVisibility(View.GONE);
                }
            }
        }
        selectedPosition = position;
    }

    @Override
    public void initListeners() {
        previews = new ArrayList<>();
        adapter = new DownloadHistoryAdapter(previews);
        mGridView.setAdapter(adapter);

        getRelations();
    }

    /**
     * Loads the user's RESUME_DOWNLOAD relations. onSuccess adds to previews without clearing it;
     * each failure path hides the spinner and shows the tappable error text.
     */
    private void getRelations() {
        RelationReq.getRelationsPage(userId, accessToken, RelationReq.RelationType.RESUME_DOWNLOAD, 1, 499,
                new AppReqListener<RelationInfos>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(RelationInfos relationInfos) {
                        mErrorTextView.setVisibility(View.GONE);
                        relationsLoaded = false;
                        if (relationInfos != null && relationInfos.getRelations() != null) {
                            // Keeps only relations whose template is found in local storage and
                            // still needs downloading; all other relations are dropped silently.
                            for (RelationInfo ri : relationInfos.getRelations()) {
                                TemplatePreview preview = TemplatePreviewUtils.findPreviewByTrackingId(false, ri.getObjectId());
                                if (preview != null && preview.getNeedDown()) {
                                    previews.add(preview);
                                }
                            }
                        }
                        hideLoading();
                        adapter.notifyDataSetChanged();
                        // With nothing to download, the download-all button is made unclickable
                        // and drawn in its normal, greyed-out state.
                        if(previews.size()==0){
                            mDownloadAllTextView.setClickable(false);
                            mDownloadAllTextView.setBackgroundResource(R.drawable.dl_history_page_bg_dl_all_normal);
                            Drawable drawable = getResources().getDrawable(R.drawable.dl_history_page_ic_dl_all_pressed);
                            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            mDownloadAllTextView.setCompoundDrawables(drawable,null,null,null);
                            mDownloadAllTextView.setTextColor(Color.GRAY);
                        }
                    }

                    @Override
                    public void onError(int msg, String desc) {
                        hideLoading();
                        mErrorTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNoNetwork() {
                        // Waits 800 ms before showing the error, so the spinner stays visible
                        // briefly instead of flickering.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                hideLoading();
                                mErrorTextView.setVisibility(View.VISIBLE);
                            }
                        }, 800);

                    }

                    @Override
                    public void onForceLogout() {
                        hideLoading();
                        mErrorTextView.setVisibility(View.VISIBLE);
                        super.onForceLogout();
                    }

                    @Override
                    public void onNetworkFailure(Call call, Throwable t) {
                        hideLoading();
                        mErrorTextView.setVisibility(View.VISIBLE);
                        super.onNetworkFailure(call, t);
                    }
                });
    }

    private void hideLoading() {
        mProgressWheel.stopSpinning();
        mProgressWheel.setVisibility(View.GONE);
        mMaskRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dl_history_page_ib_back:
                TongJi.trackEvent("个人信息----历史下载----返回");
                MainActivity.instance.onBackPressed();
                break;
            case R.id.dl_history_page_tv_download_all:
                // Download-all does nothing until relations have loaded and at least one preview
                // exists.
                if (relationsLoaded || previews.size() <= 0) {
                    return;
                }
                // On a non-WiFi connection, asks for confirmation first. Cancel restores the text
                // colour to 0xccFFFFFF (white at about 80 percent alpha), and continue runs
                // downloadAll.
                if (!Utils.isWifiConnected(context)) {
                    CustomDialog customDialog = new CustomDialog(getContext(), getBlurBgBitmap(),
                            "您处于非WIFI环境下,\n下载全部模板将消耗较多流量哦!\n是否继续下载?", "取消", "继续",
                            new CustomDialog.Listener() {
                                @Override
                                public void onLeftClick() {
                                    mDownloadAllTextView.setTextColor(0xccFFFFFF);
                                }

                                @Override
                                public void onRightClick() {
                                    downloadAll();
                                }
                            });
                    MainActivity.instance.showOverlayPage(customDialog);
                    return;
                }
                downloadAll();
                break;
            case R.id.dl_history_page_iv_error:
                // Retry shows the mask and spinner again and repeats the relation fetch.
                mErrorTextView.setVisibility(View.GONE);
                mMaskRelativeLayout.setVisibility(View.VISIBLE);
                mProgressWheel.setVisibility(View.VISIBLE);
                mProgressWheel.spin();
                getRelations();
                break;
        }
    }

    /**
     * Runs once per page, guarded by downloadingAll, and removes the button's click listener. It
     * gathers one task for each preview that needs downloading and has a URL, skipping ids already
     * started by single taps, and hands the whole batch to the service in one call.
     */
    private void downloadAll() {
        TongJi.trackEvent("个人信息----历史下载----下载全部");
        if (!downloadingAll) {
            downloadingAll = true;
            mDownloadAllTextView.setTextColor(0xffffffff);
            mDownloadAllTextView.setOnClickListener(null);
            List<Task> tasks = new ArrayList<>();
            for (int i = 0; i < previews.size(); i++) {
                TemplatePreview preview = previews.get(i);
                if (preview == null) {
                    continue;
                }
                if (preview.getNeedDown() && preview.getRes_arr() != null && preview.getRes_arr().size() > 0
                        && preview.getRes_arr().get(0).getInfo() != null) {
                    String url = preview.getRes_arr().get(0).getInfo();
                    String path = Constant.resourceDirs[ModelTheme.themeIndexMap.get(preview.getTheme())] + preview.getFile_tracking_id();
                    if (!downloadingIds.contains(preview.getFile_tracking_id())) {
                        tasks.add(new Task(url).setSavePath(path));
                        adapter.addDownloading(preview.getFile_tracking_id());
                        adapter.notifyDataSetChanged();
                    }
                    // Shows the spinner for every eligible visible item, including ones already
                    // downloading; off-screen items give a null child, which
                    // showDownloadingIndicator ignores.
                    View view = mGridView.getChildAt(i - mGridView.getFirstVisiblePosition());
                    showDownloadingIndicator(view);
                }
            }
            DownloadUnzipService.startTasksDownload(context, tasks);
        }
    }

    @Override
    public void onClose() {
        // Unregisters the download receiver and ends the page statistics session when the page
        // closes.
        super.onClose();
        context.unregisterReceiver(receiver);
        ThirdStatistics.onPageEnd(context, "历史下载");
    }
}
