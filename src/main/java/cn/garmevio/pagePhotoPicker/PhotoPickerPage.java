/*
 * Hosts a photo picker screen that swaps a folder list and an image grid inside one container,
 * lays a full-screen swipe preview over them, and hands chosen images either to an ImageList strip
 * or, in upload mode, to a cloud album listener after a storage quota check. The static mode and
 * function fields are shared by every instance and steer each listener: function 1 picks photos,
 * while function 0 collects selections into selectedImages for upload. Tab clicks, folder clicks
 * and back presses all go through switchPage, which closes the old page, builds a fresh FolderPage
 * or ImagePage and records its type in pageHistory so handleBack can step back. Nothing is shown
 * in the thumbnail area until refreshImagePage or a tab click runs, and setFunction relies on
 * views built in the constructor. Activity lifecycle calls are forwarded to whichever page is
 * current, and onClose releases bitmaps, caches and the strip.
 */
package cn.garmevio.pagePhotoPicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.config.Configure;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.VolumeInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.DebugUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import cn.garmevio.widget.RelativeLayoutX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as an IPage itself, so the hosting framework drives it with back and lifecycle calls that
 * it mostly passes on to the inner page.
 */
public class PhotoPickerPage extends RelativeLayout implements IPage {
    private String TAG = "PhotoPickerPage";
    private Context context;
    private RelativeLayout thumbsContainer;
    private List<ImageStore.ImageInfo> browseImages;
    private ViewPager previewPager;
    private RelativeLayout previewLayer;
    /**
     * Page to open in the preview; onBrowse sets it from the tapped image's position and the pager
     * updates it on every swipe, so reopening the preview without a new match returns to the last
     * page seen.
     */
    private int previewIndex;
    private MyViewPagerAdapter previewAdapter;
    private ImageList imageList;
    private ImageButton backButton;
    private LinearLayout tabLayout;
    private TextView photoTab;
    private TextView albumTab;
    private LinearLayout indicatorLayout;
    private ImageViewX photoIndicator;
    private ImageViewX albumIndicator;
    private TextView titleView;
    /**
     * The page built by the last switchPage; onClose sets it to null, after which every forwarded
     * lifecycle call returns false.
     */
    private IPage currentPage;
    private RelativeLayout pageContainer;
    private CountUploadLayout countUploadLayout;
    private RelativeLayout bottomContainer;
    /**
     * Created only by setFunction(0); it stays null in pick mode, which is why the upload-mode
     * listeners test it before adding or removing.
     */
    private List<ImageStore.ImageInfo> selectedImages;
    /**
     * Defaults to 0, so in upload mode every new selection is refused with the limit toast until
     * setChooseMaxNumber supplies a cap.
     */
    private int maxChooseNumber;  //选择图片的数量要求
    private TextView tipView;  // 顶部提示文案
    /**
     * Type codes stored in pageHistory and passed to switchPage; any other value makes switchPage
     * create no page.
     */
    private final int pageTypeFolder = 0x01;
    private final int pageTypeImage = 0x02;
    /**
     * Compared with the short side divided by the long side: a 1000x4000 image gives 0.25 and is
     * refused, while 1000x3000 gives about 0.333 and passes.
     */
    private float minRatio = 0.3125f;// 支持的最小宽高比
    private int currentPageType;

    /**
     * Holds each page type at most once, ordered by when it was last shown; the last entry is the
     * page on screen and the one before it is where back returns.
     */
    private ArrayList<Integer> pageHistory = new ArrayList<Integer>();

    /**
     * Static, so a value set through setMode on one instance carries over to later pickers; the
     * constructor resets function but not mode. Mode 0 delivers a single tapped image at once,
     * mode 4 validates and adds one image, and modes 1 and 2 run the aspect-ratio check.
     */
    public static int mode = 0;
    public static int function = 1;  // 0-上传相册, 1-选取照片
    /**
     * Reassigned in initViews, so after construction it holds the tiled thumbnail-area background,
     * which is the bitmap releaseBackground recycles.
     */
    BitmapDrawable bgDrawable = null;
    /**
     * Passed to the preview adapter on every showPreview; nothing in this class changes it from
     * true.
     */
    private boolean chooseEnabled = true;
    private OnChooseImageListener cloudAlbumListener = null;
    private CloudAlbumConfig1 cloudConfig;  //云相册配置参数
    private Map<String, Integer> albumStyleMap;  //当群相册有样式配置情况下的上传对话框颜色配置
    private RelativeLayout cloudAlbumMask;   // 小相册上传阻碍进行mask层，阻碍上传中点击事件的触发

    /**
     * The style map is looked up with cloudConfig.styleName to color the quota dialog; in the
     * invite path the dialog is skipped when either of them is null.
     */
    public void setAlbumConfig(Map<String, Integer> map, CloudAlbumConfig1 config) {
        this.albumStyleMap = map;
        this.cloudConfig = config;
    }

    /**
     * Must run after the constructor because it reaches into imageList and countUploadLayout.
     * Upload mode (0) starts a fresh selectedImages list, hides the pick strip, shows the counter
     * bar and wires its upload button; any other value restores the strip and hides the counter.
     */
    public void setFunction(int f) {  // 0-上传相册, 1-选取照片
        function = f;
        if (function == 0) {
            selectedImages = new ArrayList<ImageStore.ImageInfo>();
            imageList.setVisibility(GONE);
            countUploadLayout.setVisibility(VISIBLE);
            countUploadLayout.uploadArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing selected the tap only shows a toast; otherwise where the quota
                    // numbers come from depends on whether the picker was opened from an invite.
                    if (selectedImages != null && selectedImages.size() > 0) {
                        // 需要区分当前是群邀请加入点进本地相册选择上传还是点进云相册选择上传   true-邀请模块   false 正常上传相册
                        if (CloudAlbumOperationCallback.fromInvite) {  // 邀请时需要先去服务器获取总容量再作比较，普通上传则直接用本地记录作比较

                            // Cleared before the request is sent, so the next upload tap from this
                            // page takes the local-record path.
                            CloudAlbumOperationCallback.fromInvite = false;
                            String uid = Configure.getPocoUid2();
                            String token = Configure.getPocoAccessToken();
                            // Usage is requested in megabytes through the unit argument; the
                            // Handler is created on the UI thread that delivers the click.
                            AlbumDataDealt.getVolumeInfo(context, uid, token, "MB", new Handler(), new AlbumDataCallBack<VolumeInfo>() {
                                @Override
                                public void onFailure() {
                                    ServiceUtils.onRequestFailed();
                                }

                                @Override
                                public void onSuccess(VolumeInfo volumeInfo) {
                                    // Used and max volume arrive as strings of whole megabytes;
                                    // the selection's paths and summed file sizes are gathered in
                                    // one pass.
                                    int m = Integer.valueOf(volumeInfo.usedVolume);
                                    int o = Integer.valueOf(volumeInfo.maxVolume);
                                    String[] upLoadFps = new String[selectedImages.size()];
                                    long s = 0;
                                    for (int i = 0; i < upLoadFps.length; i++) {
                                        upLoadFps[i] = selectedImages.get(i).path;
                                        s = s + selectedImages.get(i).fileSize;
                                    }

                                    // Megabytes are scaled to bytes in long arithmetic before
                                    // comparing with the summed sizes: with 990 MB used, 1000 MB
                                    // max and 20 MB selected, 1,038,090,240 + 20,971,520 =
                                    // 1,059,061,760 exceeds 1,048,576,000, so the full-space
                                    // dialog appears. The 1024L keeps 3000 MB (3,145,728,000
                                    // bytes) from overflowing an int. A zero total skips the check
                                    // and uploads.
                                    if (s > 0 && m * 1024L * 1024 + s > o * 1024L * 1024) {
                                        if (albumStyleMap != null && cloudConfig != null) {
                                            // Raised before the dialog so taps on the picker
                                            // behind it are blocked; the dialog's dismiss callback
                                            // lowers it again.
                                            cloudAlbumMask.setVisibility(VISIBLE);
                                            MyDialog myDialog = new MyDialog(context, albumStyleMap.get(cloudConfig.styleName), albumStyleMap, cloudConfig, new MyDialog.DialogCallBack() {
                                                @Override
                                                public void onConfirm() {
                                                }

                                                @Override
                                                public void onDismiss(String s) {
                                                    cloudAlbumMask.setVisibility(GONE);
                                                }
                                            });
                                            // onConfirm is empty, so neither dialog button changes
                                            // the selection; it is left as it was for the user to
                                            // adjust.
                                            myDialog.setTexts(null, "继续", "所剩空间容量不足,无法上传新照片", null, null);
                                            myDialog.show();
                                        }

                                    } else {
                                        if (cloudAlbumListener != null) {
                                            // Hands on only the paths, with an empty title and a
                                            // null style, unlike the pick-mode callbacks of the
                                            // ImageList.
                                            cloudAlbumListener.onImagesChosen("", upLoadFps, null);
                                        }
                                        cloudAlbumMask.setVisibility(GONE);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    cloudAlbumMask.setVisibility(GONE);
                                }
                            });

                        } else {
                            // Stays true while the saved quota record can be read; any exception
                            // in the block below flips it and falls through to a server request.
                            boolean fromLoc = true;
                            try {
                                SharedPreferences mSharedPreferences = context.getSharedPreferences("UserVolume", Context.MODE_PRIVATE);  // 判断当前容量是否超出上限
                                // The stored values are strings of megabytes; a missing key yields
                                // the empty default, Integer.valueOf then throws
                                // NumberFormatException, and the catch switches to the network
                                // path.
                                int m = Integer.valueOf(mSharedPreferences.getString("formatUsedVolume", ""));
                                int o = Integer.valueOf(mSharedPreferences.getString("formatMaxVolume", ""));

                                String[] upLoadFps = new String[selectedImages.size()];
                                long s = 0;
                                for (int i = 0; i < upLoadFps.length; i++) {
                                    upLoadFps[i] = selectedImages.get(i).path;
                                    s = s + selectedImages.get(i).fileSize;
                                }

                                if (s > 0 && m * 1024L * 1024 + s > o * 1024L * 1024) {
                                    cloudAlbumMask.setVisibility(VISIBLE);
                                    MyDialog myDialog = new MyDialog(context, albumStyleMap.get(cloudConfig.styleName), albumStyleMap, cloudConfig, new MyDialog.DialogCallBack() {
                                        @Override
                                        public void onConfirm() {
                                        }

                                        @Override
                                        public void onDismiss(String s) {
                                            cloudAlbumMask.setVisibility(GONE);
                                        }
                                    });
                                    myDialog.setTexts(null, "继续", "所剩空间容量不足,无法上传新照片", null, null);
                                    myDialog.show();
                                } else {
                                    if (cloudAlbumListener != null) {
                                        cloudAlbumListener.onImagesChosen("", upLoadFps, null);
                                    }
                                    cloudAlbumMask.setVisibility(GONE);
                                }
                            } catch (Exception e) {  // 本地记录不可用时从网络中重新获取
                                fromLoc = false;
                            }

                            // Same quota check as the invite branch, run against fresh server
                            // numbers because the stored record could not be used.
                            if (!fromLoc) {
                                String uid = Configure.getPocoUid2();
                                String token = Configure.getPocoAccessToken();
                                AlbumDataDealt.getVolumeInfo(context, uid, token, "MB", new Handler(), new AlbumDataCallBack<VolumeInfo>() {
                                    @Override
                                    public void onFailure() {
                                        ServiceUtils.onRequestFailed();
                                    }

                                    @Override
                                    public void onSuccess(VolumeInfo volumeInfo) {
                                        int m = Integer.valueOf(volumeInfo.usedVolume);
                                        int o = Integer.valueOf(volumeInfo.maxVolume);
                                        String[] upLoadFps = new String[selectedImages.size()];
                                        long s = 0;
                                        for (int i = 0; i < upLoadFps.length; i++) {
                                            upLoadFps[i] = selectedImages.get(i).path;
                                            s = s + selectedImages.get(i).fileSize;
                                        }


                                        if (s > 0 && m * 1024L * 1024 + s > o * 1024L * 1024) {
                                            cloudAlbumMask.setVisibility(VISIBLE);
                                            MyDialog myDialog = new MyDialog(context, albumStyleMap.get(cloudConfig.styleName), albumStyleMap, cloudConfig, new MyDialog.DialogCallBack() {
                                                @Override
                                                public void onConfirm() {
                                                }

                                                @Override
                                                public void onDismiss(String s) {
                                                    cloudAlbumMask.setVisibility(GONE);
                                                }
                                            });
                                            myDialog.setTexts(null, "继续", "所剩空间容量不足,无法上传新照片", null, null);
                                            myDialog.show();
                                        } else {
                                            if (cloudAlbumListener != null) {
                                                cloudAlbumListener.onImagesChosen("", upLoadFps, null);
                                            }
                                            cloudAlbumMask.setVisibility(GONE);
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        cloudAlbumMask.setVisibility(GONE);
                                    }
                                });
                            }

                        }
                    } else {
                        // Upload with an empty selection is refused here rather than passing an
                        // empty array to the listener.
                        ToastUtils.showToast(context, "您还未选中图片");
                    }
                }
            });
        } else {
            imageList.setVisibility(VISIBLE);
            countUploadLayout.setVisibility(GONE);
        }
    }

    /**
     * Replaces the default tip text and shows the bar beneath the top bar; nothing in this class
     * hides it again.
     */
    public void setTitleTip(String contentTip) {  // 设置顶部提示文案
        tipView.setVisibility(VISIBLE);
        tipView.setText(contentTip);
    }

    /**
     * Resets the shared function field to pick mode for each new page; mode keeps whatever value
     * an earlier instance left.
     */
    public PhotoPickerPage(Context context) {
        super(context);
        function = 1;
        initViews(context);
    }

    /**
     * Builds the view tree in code: a top bar (id 6) with back button, photo and album tabs, their
     * underline and a folder title; a tip container (id 4612) below it; a bottom container (id 7)
     * with the pick strip and the upload counter; and between them the thumbnail area holding
     * pages and the preview overlay. The ids exist so the RelativeLayout rules below can place
     * views relative to each other.
     */
    private void initViews(Context context) {
        this.context = context;
        // Free memory in megabytes is sent in a debug broadcast here and again in onClose, so the
        // two readings can be compared.
        String str = Utils.getMemorySize(context) / 1024 / 1024 + " M ";
        DebugUtils.sendDebugBroadcast(this.context, Configure.isDebugMode(), "打开相册页时 " + str);

        //统计点
        TongJi.trackEvent("选图界面");
        ThirdStatistics.onPageStart(context, "相簿选图页");

        setBackgroundResource(R.drawable.puzzle_bg);

        RelativeLayout.LayoutParams params = null;
        params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(90));
        RelativeLayoutX layoutX = new RelativeLayoutX(context);
        this.addView(layoutX, params);
        // The top bar's background tiles horizontally only; the same field is reused for the
        // thumbnail background further down.
        bgDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.main_topbar_bg_fill));
        bgDrawable.setTileModeX(Shader.TileMode.REPEAT);
        layoutX.setBackgroundDrawable(bgDrawable);
        layoutX.setId(6);

        // 顶部公共部分
        RelativeLayout.LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        params2.leftMargin = Utils.scaleSize(5);
        backButton = new ImageButton(context);
        backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        layoutX.addView(backButton, params2);
        backButton.setOnClickListener(clickListener);
        // Hidden on the main tabs; setBackBtnVisibility may override this for some device models.
        this.setBackBtnVisibility(View.GONE);

        {
            RelativeLayout.LayoutParams t_params = new LayoutParams(ShareData.scaleSize(150) * 2, ShareData.scaleSize(74));
            t_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            tabLayout = new LinearLayout(context);
            tabLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutX.addView(tabLayout, t_params);

            {
                photoTab = new TextView(context);
                // Zero width with weight 1 splits the tab row evenly between the two tabs.
                LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                photoTab.setText("照片");
                photoTab.setGravity(Gravity.CENTER);
                // The photo tab starts highlighted and the album tab white, matching the image
                // page a refresh or tab click shows; clickListener swaps the two colors.
                photoTab.setTextColor(0xfff5808e);
                photoTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tabLayout.addView(photoTab, tp);
                photoTab.setOnClickListener(clickListener);
            }

            {
                albumTab = new TextView(context);
                LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                albumTab.setText("相册");
                albumTab.setGravity(Gravity.CENTER);
                albumTab.setTextColor(0xffffffff);
                albumTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tabLayout.addView(albumTab, tp);
                albumTab.setOnClickListener(clickListener);
            }
        }

        {
            RelativeLayout.LayoutParams t_params = new LayoutParams(ShareData.scaleSize(250), LayoutParams.WRAP_CONTENT);
            t_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(0xffffffff);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            // The title takes the tab row's place while a folder is open, showing the folder name
            // instead of this default.
            titleView.setText("选择相册");

            layoutX.addView(titleView, t_params);
            titleView.setVisibility(View.GONE);
        }

        {
            indicatorLayout = new LinearLayout(context);
            // Same width as the tab row and pinned to the bar's bottom edge, so each half of the
            // strip sits under its tab.
            RelativeLayout.LayoutParams t_params = new LayoutParams(ShareData.scaleSize(150) * 2, ShareData.scaleSize(2));
            t_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            t_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            layoutX.addView(indicatorLayout, t_params);

            {
                photoIndicator = new ImageViewX(context);
                LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(Utils.scaleSize(120), LayoutParams.MATCH_PARENT, 1);

                photoIndicator.setImageResource(R.drawable.pics_photo_album_seled);
                indicatorLayout.addView(photoIndicator, tp);
            }

            {
                albumIndicator = new ImageViewX(context);
                LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(Utils.scaleSize(120), LayoutParams.MATCH_PARENT, 1);

                albumIndicator.setImageResource(R.drawable.pics_photo_album_seled);
                indicatorLayout.addView(albumIndicator, tp);

                // INVISIBLE rather than GONE keeps this slot, so the photo indicator keeps half
                // the width and stays under the photo tab.
                albumIndicator.setVisibility(View.INVISIBLE);
            }
        }

        RelativeLayout.LayoutParams params_top = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Placed below the top bar through its id; the thumbnail area is in turn placed below this
        // container through id 4612.
        params_top.addRule(RelativeLayout.BELOW, 6);
        RelativeLayout topContainer = new RelativeLayout(context);
        topContainer.setId(4612);
        addView(topContainer, params_top);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(64));
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipView = new TextView(context);
        tipView.setText("将照片添加到 闺蜜二人组");
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setBackgroundColor(0x4C000000);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipView.setGravity(Gravity.CENTER);
        // Stays hidden until setTitleTip is called.
        tipView.setVisibility(View.GONE);
        tipView.setSingleLine();
        topContainer.addView(tipView, tipParams);

        imageList = new ImageList(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContainer = new RelativeLayout(context);
        this.addView(bottomContainer, params);
        bottomContainer.setId(7);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomContainer.addView(imageList, params);

        // In mode 0 a tapped image is delivered at once, so the selection strip is not shown.
        if (mode == 0) {
            this.imageList.setVisibility(View.GONE);
        }
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        countUploadLayout = new CountUploadLayout(context);
        // Shown only by setFunction(0).
        countUploadLayout.setVisibility(GONE);
        bottomContainer.addView(countUploadLayout, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, 4612);
        params.addRule(RelativeLayout.ABOVE, 7);
        thumbsContainer = new RelativeLayout(this.context);
        // Inserted at index 0 so it is drawn beneath the bars, and stretched between the tip
        // container and the bottom container.
        this.addView(thumbsContainer, 0, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // FolderPage and ImagePage instances are swapped in and out of this container by
        // switchPage.
        pageContainer = new RelativeLayout(context);
        thumbsContainer.addView(pageContainer, params);

        bgDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.pics_thumbs_bg));
        bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        pageContainer.setBackgroundDrawable(bgDrawable);

        // Must run after thumbsContainer exists; the preview layer is added after pageContainer,
        // so when visible it draws over the pages.
        this.initPreviewPager();

        // 当上传至相册时有空间不足的对话框出现，创建一个遮罩层避免操作
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cloudAlbumMask = new RelativeLayout(context);
        cloudAlbumMask.setBackgroundResource(R.drawable.cloudalbum_inner_dialog_bg);
        cloudAlbumMask.setVisibility(GONE);
        // Added last, so when visible it covers every other child and takes their touches while
        // the quota dialog is open.
        this.addView(cloudAlbumMask, params);
    }

    private void initPreviewPager() {
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        previewLayer = new RelativeLayout(context);
        previewLayer.setBackgroundColor(0xff000000);
        previewLayer.setVisibility(View.GONE);
        thumbsContainer.addView(previewLayer, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        previewPager = new ViewPager(context);
        // Tracks the swiped page so a later showPreview reopens at the same position.
        previewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                previewIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        previewLayer.addView(previewPager, params);
    }

    /**
     * Every back-button visibility change in this class goes through here, so the device-model
     * override applies to all of them.
     */
    private void setBackBtnVisibility(int type) {
        int t = type;
        // 型号以m开头的机型始终显示返回按钮
        if (Build.MODEL.toLowerCase().startsWith("m")) {
            t = View.VISIBLE;
        }
        backButton.setVisibility(t);
    }

    /**
     * Rebinds the preview pager to browseImages and opens it at previewIndex. Its choose listener
     * follows the same function and mode rules as the grid listeners, so a choice made in the
     * preview lands in the same strip or upload list.
     */
    private void showPreview() {
        this.previewPager.removeAllViews();
        if (this.browseImages == null || this.browseImages.size() < 0) {
            return;
        }
        // Created once and reused across previews; setData replaces its list and listener each
        // time.
        if (this.previewAdapter == null) {
            this.previewAdapter = new MyViewPagerAdapter(this.context);
        }
        this.previewAdapter.setData(this.browseImages, new FrameViewPage.Listener() {
            @Override
            public boolean onImageChoose(ImageStore.ImageInfo pp) {
                // Pick mode: with a non-zero mode the image joins the strip when it is visible;
                // with mode 0 it is delivered on its own right away.
                if (function == 1) {
                    if (mode != 0) {
                        if (imageList != null && imageList.getVisibility() != GONE) {
                            imageList.addImage(pp);
                        }
                    } else if (imageList != null) {
                        imageList.notifyChosen(new String[]{pp.path});
                        return true;
                    }
                } else if (function == 0) { //上传到群相册
                    // pp.selected is read as the new state: true adds it while the list is under
                    // maxChooseNumber, false removes it. With a cap of 9, the tenth selection
                    // shows the limit toast and false reports the refusal to the adapter.
                    if (selectedImages != null) {
                        if (pp.selected) {
                            int i = selectedImages.size();
                            if (i >= maxChooseNumber) {
                                ToastUtils.showToast(getContext(), "最多只能上传" + maxChooseNumber + "张");
                                return false;
                            } else {
                                selectedImages.add(pp);
                            }
                        } else {
                            selectedImages.remove(pp);
                        }

                        // The counter bar is updated after every change so it matches the list
                        // size.
                        if (countUploadLayout != null) {
                            countUploadLayout.setCountText(selectedImages != null ? selectedImages.size() : 0);
                        }
                    }
                }
                return true;
            }
        }, chooseEnabled);
        // The adapter is set before setCurrentItem so the index refers to the new data.
        this.previewPager.setAdapter(this.previewAdapter);
        this.previewAdapter.notifyDataSetChanged();
        this.previewPager.setCurrentItem(previewIndex);
        this.previewLayer.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the image page with a null folder, the same call the photo tab makes; the thumbnail
     * area stays empty until this or a tab click runs.
     */
    public void refreshImagePage() {
        this.showImagePage((String) null);
    }

    /**
     * Pick-mode choices are reported by the ImageList, so the listener is stored there; upload
     * mode uses setOnChooseCloudAlbumListener instead.
     */
    public void setOnChooseListener(OnChooseImageListener l) {
        if (this.imageList != null) {
            this.imageList.setOnChooseListener(l);
        }
    }

    public void setOnChooseCloudAlbumListener(OnChooseImageListener l) {
        cloudAlbumListener = l;
    }

    public void setStyleBean(StyleBean style) {
        if (this.imageList != null) {
            this.imageList.setStyleBean(style);
        }
    }

    /**
     * Kept here as the upload-mode cap and also passed to the strip for pick mode.
     */
    public void setChooseMaxNumber(int num) {
        this.maxChooseNumber = num;
        if (this.imageList != null) {
            this.imageList.setChooseMaxNumber(num);
        }
    }

    public void setChooseMinNumber(int num) {
        if (this.imageList != null) {
            this.imageList.setChooseMinNumber(num);
        }
    }

    /**
     * Writes the shared static field, so it affects every listener and later instances; only mode
     * 0 hides the strip.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            if (this.imageList != null)
                this.imageList.setVisibility(View.GONE);
        } else {
            if (this.imageList != null)
                this.imageList.setVisibility(View.VISIBLE);
        }
        switch (mode) {
            default:
                break;
        }
    }

    public void setBusinessVideo(boolean b) {
        this.imageList.setBusinessVideo(b);
    }

    /**
     * Returns null only when the strip was never built.
     */
    public ImageStore.ImageInfo[] getSelImgs() {
        if (this.imageList != null) {
            return this.imageList.getSelImgs();
        }
        return null;
    }

    /**
     * Preloads images into the strip; each is marked selected except in mode 4, where images are
     * added unmarked.
     */
    public void setSelImgs(ImageStore.ImageInfo[] imgInfos) {
        if (imgInfos != null) {
            for (int i = 0; i < imgInfos.length; i++) {
                imgInfos[i].selected = !(mode == 4);
                imageList.addImage(imgInfos[i]);
            }
        }
    }

    /**
     * Every call builds a new ImagePage and then attaches listeners: the pre-choose check is
     * attached only in pick mode, while the select and browse callbacks are attached in both
     * modes.
     */
    private void showImagePage(String folder) {
        IPage page = this.switchPage(this.pageTypeImage);
        if (page != null) {
            ((ImagePage) page).loadFolder(folder);
            if (function == 1) {
                ((ImagePage) page).setOnPreChooseImageListener(preChooseListener);
            } else if (function == 0) {
                ((ImagePage) page).setOnPreChooseImageListener(null);
            }
            ((ImagePage) page).setOnImageSelectListener(imageSelectListener);
            ((ImagePage) page).setOnBrowseImageListener(browseListener);
        }
    }

    /**
     * The cast relies on switchPage returning the FolderPage it just created for pageTypeFolder.
     */
    private void showFolderPage() {
        FolderPage page = (FolderPage) this.switchPage(this.pageTypeFolder);
        page.loadFolders();
        page.setOnItemClickListener(folderItemListener);
    }

    /**
     * The old page is removed and closed before the new one is built, so at most one page is live,
     * and the type is recorded even if no page is created. Example: photo tab gives history
     * [image], album tab gives [image, folder], and a folder tap then gives [folder, image].
     */
    private IPage switchPage(int type) {
        this.currentPageType = type;
        this.pageContainer.removeAllViews();
        if (this.currentPage != null) {
            this.currentPage.onClose();
            this.currentPage = null;
        }
        this.pushPageHistory(currentPageType);
        RelativeLayout vi = null;
        switch (type) {
            case pageTypeFolder:
                vi = new FolderPage(this.getContext());
                break;
            case pageTypeImage:
                vi = new ImagePage(this.getContext());
                break;
        }

        if (vi != null) {
            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.pageContainer.addView(vi, params);
            this.currentPage = (IPage) vi;
        }

        return this.currentPage;
    }

    /**
     * Removes the earlier entry for the type before appending, keeping each type once: [image,
     * folder] plus image becomes [folder, image]. The Integer is unboxed for the comparison.
     */
    private void pushPageHistory(int pageType) {
        for (int i = 0; i < pageHistory.size(); i++) {
            if (pageHistory.get(i) == pageType) {
                pageHistory.remove(i);
                break;
            }
        }
        this.pageHistory.add(pageType);
    }

    /**
     * Drops the current entry and returns the one now on top without removing it, because
     * switchPage will push it again. With [folder, image] it returns folder and leaves [folder];
     * with one or no entries it returns -1 and changes nothing.
     */
    private int popPageHistory() {
        int result = -1;
        if (pageHistory.size() > 1) {
            result = pageHistory.get(pageHistory.size() - 2);
            pageHistory.remove(pageHistory.size() - 1);
        }
        return result;
    }

    /**
     * The back button hands the press to the hosting activity, so the context must be an Activity;
     * each tab resets the top bar and builds a fresh page.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                ((Activity) getContext()).onBackPressed();
            } else if (v == albumTab) {
                // Switching tabs closes any open preview and restores the tab header that a folder
                // tap hid.
                previewLayer.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                indicatorLayout.setVisibility(View.VISIBLE);
                albumTab.setTextColor(0xfff5808e);
                photoTab.setTextColor(0xffffffff);
                photoIndicator.setVisibility(View.INVISIBLE);
                albumIndicator.setVisibility(View.VISIBLE);
                setBackBtnVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                showFolderPage();
            } else if (v == photoTab) {
                previewLayer.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                indicatorLayout.setVisibility(View.VISIBLE);
                albumTab.setTextColor(0xffffffff);
                photoTab.setTextColor(0xfff5808e);
                photoIndicator.setVisibility(View.VISIBLE);
                albumIndicator.setVisibility(View.INVISIBLE);
                setBackBtnVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                showImagePage((String) null);
            }
        }
    };

    /**
     * Runs before the image page handles a tap; it returns true when it has dealt with the tap
     * itself, by delivering, adding or refusing with a toast, and false otherwise.
     */
    private ImagePage.OnPreChooseImageListener preChooseListener = new ImagePage.OnPreChooseImageListener() {
        @Override
        public boolean onPreChoose(ImageStore.ImageInfo[] infos) {
            PLog.verbose(TAG, "mOnPreChooseImageListener---> onPreChoose mMode -- " + mode);
            if (infos != null) {
                // Mode 4 checks only the first image and adds it to the strip; the result is true
                // whether or not the image was valid.
                if (mode == 4) {
                    if (infos.length > 0) {
                        //图片验证
                        ImageStore.ImageInfo info = infos[0];
                        if (!isValidImagePath(info.path) || (info.thumbPath == null && info.thumbBytes == null)) {
                            Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            return true;
                        }

                        if (imageList != null) {
                            imageList.addImage(infos[0]);
                        }
                    }
                    return true;
                } else if (mode == 2 || mode == 0 || mode == 1) {
                    for (int i = 0; i < infos.length; i++) {
                        //图片验证
                        ImageStore.ImageInfo info = infos[i];
                        // Already selected images are skipped, so deselecting is not blocked by
                        // these checks.
                        if (!info.selected && info.path != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(info.path, options);
                            if (isValidImagePath(info.path) && options.outWidth > 0 && options.outHeight > 0) {
                                // Folding the ratio to at most 1 treats portrait and landscape
                                // alike: 4000x1000 gives 4, folded to 0.25, which is below
                                // minRatio.
                                float ratio = (float) options.outWidth / options.outHeight;
                                if (ratio > 1) {
                                    ratio = 1 / ratio;
                                }
                                if (ratio < minRatio) {
                                    Toast toast = Toast.makeText(getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
                                    toast.show();
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    return true;
                                }
                            } else if (!isValidImagePath(info.path) || (info.thumbPath == null && info.thumbBytes == null)) {
                                Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                return true;
                            }
                        }
                    }
                }

                // Mode 0 delivers the first image at once instead of leaving it to be selected in
                // the grid.
                if (mode == 0) {
                    if (imageList != null) {
                        imageList.notifyChosen(new String[]{infos[0].path});
                    }
                    return true;
                }
            }
            // Reached for null input and for modes other than 0 and 4 once their checks pass,
            // leaving the tap to the image page.
            return false;
        }
    };

    /**
     * Keeps the strip or the upload list in step with the grid's selection; in pick mode the strip
     * syncs with the whole array, in upload mode only the first entry is considered.
     */
    private ImagePage.OnImageSelectListener imageSelectListener = new ImagePage.OnImageSelectListener() {

        @Override
        public boolean onSelect(ImageStore.ImageInfo[] infos) {
            PLog.verbose(TAG, "mImageChooseListener---> onSelected");
            if (infos != null && infos.length > 0) {
                if (function == 1) {
                    if (mode != 0 && imageList != null && imageList.getVisibility() != View.GONE) {
                        imageList.syncSelection(infos);
                    }
                } else if (function == 0) {

                    if (selectedImages != null) {
                        ImageStore.ImageInfo pp = infos[0];
                        if (pp != null) {
                            if (pp.selected) {
                                int i = selectedImages.size();
                                // Same cap rule as the preview listener; false reports the refused
                                // selection back to the page.
                                if (i >= maxChooseNumber) {
                                    ToastUtils.showToast(getContext(), "最多只能上传" + maxChooseNumber + "张");
                                    return false;
                                } else {
                                    selectedImages.add(pp);
                                }
                            } else {
                                selectedImages.remove(pp);
                            }
                            if (countUploadLayout != null) {
                                countUploadLayout.setCountText(selectedImages != null ? selectedImages.size() : 0);
                            }
                        }
                    }
                }
            }

            // Null or empty input is accepted without changes.
            return true;
        }
    };

    /**
     * If either argument is null, the previous browse list and index are kept and the preview
     * reopens on them.
     */
    public ImagePage.OnBrowseImageListener browseListener = new ImagePage.OnBrowseImageListener() {

        @Override
        public void onBrowse(ArrayList<ImageStore.ImageInfo> infos, ImageStore.ImageInfo selected) {
            if (infos != null && selected != null) {
                PhotoPickerPage.this.browseImages = infos;
                for (int i = 0; i < infos.size(); i++) {
                    // Matched with equals; if the selected image is not in the list, previewIndex
                    // keeps its old value.
                    if (infos.get(i).equals(selected)) {
                        previewIndex = i;
                        break;
                    }
                }
            }
            PhotoPickerPage.this.showPreview();
        }
    };

    /**
     * Opening a folder hides the tabs and shows the back button and folder name; tabLayout being
     * GONE is later what tells handleBack it is inside a folder.
     */
    private FolderPage.OnItemClickListener folderItemListener = new FolderPage.OnItemClickListener() {
        @Override
        public void onItemClick(ImageStore.FolderInfo folderInfo) {
            if (folderInfo != null) {
                setBackBtnVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                indicatorLayout.setVisibility(View.GONE);
                if (folderInfo.name != null) {
                    titleView.setText(folderInfo.name);
                }
                titleView.setVisibility(View.VISIBLE);
                showImagePage(folderInfo.name);
            }
        }
    };

    /**
     * Rejects blank paths, directories, missing files and zero-length files, then decodes bounds
     * only; outWidth and outHeight are -1 when the file cannot be decoded.
     */
    private boolean isValidImagePath(String path) {
        if (path == null || path.trim().equals("")) {
            return false;
        }

        File file = new File(path);
        boolean isDic = file.isDirectory();
        if (isDic || !file.exists() || file.length() == 0) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return !options.mCancel && options.outWidth != -1 && options.outHeight != -1;
    }

    /**
     * Upload mode calls it with an empty title, the selected paths and a null style.
     */
    public interface OnChooseImageListener {
        void onImagesChosen(String titleText, String[] images, StyleBean style);
    }

    /******************************************************************************/
    /*                             IPage interface                                */
    /******************************************************************************/
    @Override
    public boolean handleBack() {
        // Back unwinds one layer at a time: an open preview closes first, then the current page
        // gets its own chance, and only if it declines while a folder is open does the history
        // bring back the previous page.
        boolean result = true;
        PLog.verbose("back", " handleBack()");
        if (previewLayer != null && previewLayer.getVisibility() == View.VISIBLE) {
            previewLayer.setVisibility(View.GONE);
            if (previewPager != null) {
                // Detaching the adapter drops the preview pages; the image list is then refreshed
                // so choices made in the preview show in the grid.
                previewPager.setAdapter(null);
                previewPager.destroyDrawingCache();
            }
            if (this.currentPage != null && this.currentPage instanceof ImagePage) {
                ((ImagePage) this.currentPage).refreshList();
            }

        } else {
            if (this.currentPage != null) {
                result = this.currentPage.handleBack();
                // tabLayout is GONE only inside a folder, so the history step applies there; on
                // the main tabs an unhandled back returns the page's false to the caller.
                if (!result && this.tabLayout.getVisibility() == View.GONE) {

                    int lastType = popPageHistory();
                    if (lastType == pageTypeFolder) {
                        this.tabLayout.setVisibility(View.VISIBLE);
                        indicatorLayout.setVisibility(View.VISIBLE);
                        setBackBtnVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);
                        // A fresh FolderPage is built and restored; its contents come from
                        // onRestore rather than loadFolders.
                        FolderPage page = (FolderPage) this.switchPage(pageTypeFolder);
                        page.setOnItemClickListener(folderItemListener);
                        page.onRestore();

                        result = true;

                    } else if (lastType == pageTypeImage) {
                        // A restored image page gets all three listeners, the pre-choose check
                        // included, whatever the function.
                        ImagePage page = (ImagePage) this.switchPage(pageTypeImage);
                        page.onRestore();
                        page.setOnImageSelectListener(imageSelectListener);
                        page.setOnPreChooseImageListener(preChooseListener);
                        page.setOnBrowseImageListener(browseListener);

                        result = true;
                    }
                }

            } else {
                // Without a page there is nothing to go back through, so the press is not
                // consumed.
                result = false;
            }

            //清空数据
            if (mode != 0) {
                // In any non-zero mode, every back that does not close a preview resets the shared
                // text, draft and label state and deletes the temporary draft, whether or not the
                // press was consumed.
                TextTempInfo.memoryTexts.clear();
                TextTempInfo.shapes.clear();
                TextTempInfo.textInfos.clear();
                TextTempInfo.signatureInfo = null;
                TextTempInfo.selectedIndex = -1;
                TextTempInfo.editIndex = -1;
                TextTempInfo.styleIndex = -1;
                TextTempInfo.selectedFont = null;
                TextTempInfo.isEditing = false;
                TextTempInfo.isEnabled = true;
                TextTempInfo.lastPath = null;

                DraftBoxData.isSaving = false;
                DraftBoxData.currentDraftId = null;

                DrawLabelHelper.getInstance().clearLabels();

                String templet = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
                File draft = new File(templet);
                // Deleted only when it exists and is not empty.
                if (draft.exists() && draft.length() > 0) {
                    FileUtils.deleteFile(templet);
                }
            }
        }
        return result;
    }

    @Override
    public boolean onActivityStopped() {
        // Lifecycle calls are forwarded to the current page; with no page they report false.
        return this.currentPage != null ? this.currentPage.onActivityStopped() : false;
    }

    @Override
    public boolean onActivityStarted() {
        return this.currentPage != null ? this.currentPage.onActivityStarted() : false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return this.currentPage != null ? this.currentPage.onActivityResult_2(requestCode, resultCode, data) : false;
    }

    @Override
    public boolean onActivityResumed() {
        return this.currentPage != null ? this.currentPage.onActivityResumed() : false;
    }

    @Override
    public boolean onActivityPaused() {
        return this.currentPage != null ? this.currentPage.onActivityPaused() : false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        // Key events are not consumed here.
        return false;
    }

    @Override
    public void onClose() {
        // Tears down in order: the current page, any open preview, the strip's images and the
        // background bitmap, then the shared thumbnail and folder caches, followed by a memory
        // reading and the leak watch.
        if (this.currentPage != null) {
            this.currentPage.onClose();
        }

        if (previewLayer != null && previewLayer.getVisibility() == View.VISIBLE) {
            previewLayer.setVisibility(View.GONE);
            if (previewPager != null) {
                previewPager.setAdapter(null);
                previewPager.destroyDrawingCache();
            }
        }

        imageList.clearImageList2();   // 强制清空图片

        // Runs after the page's own onClose, while pageContainer still exists to have its
        // background cleared.
        releaseBackground();
        if (this.currentPage != null) {
            this.currentPage.onClose();
            this.currentPage = null;
        }

        FolderPage.clearCache();
        ImageStore.clearThumbs(true);
        System.gc();
        String str = Utils.getMemorySize(context) / 1024 / 1024 + " M ";
        DebugUtils.sendDebugBroadcast(this.context, Configure.isDebugMode(), "关闭相册页时 " + str);

        ThirdStatistics.onPageEnd(context, "相簿选图页");

        // Registers this closed page with the leak watcher so a lingering reference to it can be
        // reported.
        LeakWatcher.getRefWatcher(this.getContext()).watch(this);
    }

    /**
     * The page's own background and the thumbnail area's background are cleared before the bitmap
     * is recycled, so neither draws it any longer.
     */
    public void releaseBackground() {
        setBackgroundDrawable(null);
        pageContainer.setBackgroundDrawable(null);

        // Only the bitmap still held by bgDrawable is recycled; nulling the field makes a second
        // call do nothing.
        if (bgDrawable != null) {
            Bitmap bmp = bgDrawable.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }

            bgDrawable = null;
        }
    }

    @Override
    public void onRestore() {
        // Restore is passed straight to the current page.
        if (this.currentPage != null) {
            this.currentPage.onRestore();
        }
    }

    @Override
    public boolean onActivityDestroyed() {
        PLog.verbose("recycleBmb", "onActivityDestroyed()");
        // The shared thumbnail and folder caches are cleared before the page receives its own
        // destroy callback.
        ImageStore.clearThumbs(true);
        FolderPage.clearCache();
        return this.currentPage != null ? this.currentPage.onActivityDestroyed() : false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
