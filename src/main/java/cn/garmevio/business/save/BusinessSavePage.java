/*
 * Shows the saved result of a business template and lets the user share, edit or re-open it.
 * setData receives the saved image path, a scale and the style. It sizes a preview box from the
 * screen, decodes a downsampled preview, then builds the views through initView and reports show
 * statistics. One shared click listener drives every button: back, home, full-screen browsing,
 * adding text, the beauty-camera flow and sharing. Sharing first writes a resized copy of the
 * image into a share folder and captures the screen, then opens an edit dialog or, for types 10001
 * and 10000, an overlay share page.
 */
package cn.garmevio.business.save;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.ImageBrowserPage.ImageBrowserPage;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.business.share.ShareEditDialog;
import cn.garmevio.business.share.ShareEditTextPage;
import cn.garmevio.business.share.ShareStatePage;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.page2Beauty.ToBeauty;
import cn.garmevio.page2Beauty.ToBeautyPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;

import java.io.File;
import java.util.HashMap;

//商业模板保存页
public class BusinessSavePage extends RelativeLayout implements IPage{
    /**
     * Downsampled copy of the saved image, fitted to the preview box and shown in previewImage. It
     * is decoded in setData and released by recycleBitmaps.
     */
    private Bitmap previewBitmap = null;
    /**
     * Screen capture taken on each share call and handed to the share dialog or share page through
     * its constructor or setScreen.
     */
    private Bitmap screenBitmap = null;
    /**
     * Business key used to look up share titles, links, texts and tracking strings in
     * BusinessResource.
     */
    private String busyKey;
    private String imgPath;
    /**
     * Scale passed in by the caller. It is multiplied by the raw image height for the long-image
     * test and passed on to the text page and the long-image browser.
     */
    private float scale;
    /**
     * Template style passed on to the text page. saveShareImage reads its templatePreview to pick
     * the share image size, so it must be non-null before any share.
     */
    private StyleBean style;
    /**
     * Set in setData when the scaled image height exceeds the screen height minus the scaled top
     * bar and ad bar heights. It decides which browser openImageBrowser opens.
     */
    private boolean isLongImage = false;
    private Context context = null;
    /**
     * The ad bar is built only when this holds a pic path naming an existing file; see setData.
     */
    private AdData adData = null;

    private RelativeLayout topBar;
    private ImageButton backButton;
    private ImageButton homeButton;
    private LinearLayout titleLayout;
    private ImageView saveIcon;
    private TextView savedLabel;

    private ImageView previewImage;
    private ImageButton editTextButton;
    private TextView editTextLabel;
    private ImageButton beautyButton;
    private TextView beautyLabel;
    private SaveAdvBar adBar;

    /**
     * Decided in setData before initView runs, because initView adds the ad bar only when this is
     * true.
     */
    private boolean showAdBar = false;


    /**
     * Computed in setData; initView reads them for layout sizes and margins. If initView ran
     * before setData they would all still be zero.
     */
    private int topBarHeight;
    private int bottomHeight;
    private int adBarHeight;

    /**
     * Preview box bounds in pixels, computed in setData. They are used both to choose the decode
     * sample size and as the ImageView size.
     */
    private int maxImgWidth;
    private int maxImgHeight;
    private ImageButton shareExtraButton = null;
    private ImageButton shareWeixinButton = null;
    private ImageButton shareWeiboButton = null;
    private ImageButton shareFriendsButton = null;
    private ImageButton shareQzoneButton = null;
    /**
     * 1 while the ad bar is visible, 0 when it is hidden or has not reported yet. Only adCallBack
     * writes it.
     */
    public int adBarState = 0;

    /**
     * Only stores the context. No view exists until setData is called with an existing image file.
     */
    public BusinessSavePage(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the whole view tree from values that setData must fill first: the bar heights, the
     * preview bounds, previewBitmap and showAdBar.
     */
    public void initView() {
        TongJi.trackEvent("保存界面");
        //startby
        if (MainActivity.instance.packageSource != null && !MainActivity.instance.packageSource.isEmpty()) {
            TongJi.trackEvent(MainActivity.instance.packageSource + "/保存");
            PLog.verbose("startby", MainActivity.instance.packageSource + "/保存");
        }
        // Switches the whole page to a software layer before any child is added.
        Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
        int margin;
        this.setBackgroundResource(R.drawable.puzzle_bg);
        {
            topBar = new RelativeLayout(this.getContext());
            // The top bar bitmap tiles horizontally, so it stretches to any screen width without
            // being scaled.
            BitmapDrawable drawable = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.main_topbar_bg_fill));
            drawable.setTileModeX(Shader.TileMode.REPEAT);
            this.topBar.setBackgroundDrawable(drawable);
            // The top bar takes its height from topBarHeight, which setData computed with
            // ShareData.
            LayoutParams iparams = new LayoutParams(LayoutParams.MATCH_PARENT, this.topBarHeight);
            iparams.addRule(ALIGN_PARENT_TOP);
            this.topBar.setId(1);
            this.topBar.setLayoutParams(iparams);
            this.addView(this.topBar);
        }
        {
            backButton = new ImageButton(this.getContext());
            backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
            RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iparams.addRule(ALIGN_PARENT_LEFT);
            iparams.leftMargin = ShareData.scaleSize(10);
            iparams.topMargin = ShareData.scaleSize(3);
            this.backButton.setLayoutParams(iparams);
            this.topBar.addView(this.backButton);
            this.backButton.setOnClickListener(clickListener);
        }
        {
            // Icon and label sit side by side in a horizontal row centered in the top bar.
            titleLayout = new LinearLayout(this.getContext());
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleLayout.setLayoutParams(iparams);
            topBar.addView(titleLayout);
        }
        {
            saveIcon = new ImageView(getContext());
            saveIcon.setImageResource(R.drawable.shareview_save_over);
            LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iparams.gravity = Gravity.CENTER;
            iparams.rightMargin = Utils.scaleSize(15);
            saveIcon.setLayoutParams(iparams);
            titleLayout.addView(saveIcon);
        }
        {
            savedLabel = new TextView(getContext());
            savedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            savedLabel.setTextColor(Color.WHITE);
            savedLabel.setText("已保存");
            LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            savedLabel.setLayoutParams(iparams);
            titleLayout.addView(savedLabel);
        }
        {
            homeButton = new ImageButton(this.getContext());
            homeButton.setButtonImage(R.drawable.shareview_home_normal, R.drawable.shareview_home_highlight);
            RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iparams.addRule(ALIGN_PARENT_RIGHT);
            iparams.rightMargin = ShareData.scaleSize(15);
            iparams.topMargin = ShareData.scaleSize(3);
            this.homeButton.setLayoutParams(iparams);
            this.topBar.addView(this.homeButton);
            this.homeButton.setOnClickListener(clickListener);
        }
        {
            // The same 40 scaled units serve as the top and bottom margin of the hint row and the
            // bottom margin of the share button row.
            margin = Utils.scaleSize(40);

            {
                {
                    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // The preview area fills the space between the top bar and the bottom block,
                    // with 20 scaled units of padding at each end. The ad bar height is part of
                    // the bottom reservation.
                    layout.topMargin = this.topBarHeight + Utils.scaleSize(20);
                    layout.bottomMargin = this.bottomHeight + this.adBarHeight + Utils.scaleSize(20);
                    RelativeLayout previewLayout = new RelativeLayout(this.getContext());
                    this.addView(previewLayout, layout);
                    //预览图
                    {
                        RelativeLayout.LayoutParams iparams;
                        // Fixed box of maxImgWidth by maxImgHeight with FIT_CENTER. The
                        // already-scaled bitmap is centered, with empty space on its shorter side.
                        iparams = new RelativeLayout.LayoutParams(this.maxImgWidth, this.maxImgHeight);
                        previewImage = new ImageView(this.getContext());
                        iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        previewImage.setImageBitmap(previewBitmap);
                        previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // Tapping the preview opens a full-screen browser through clickListener.
                        previewImage.setOnClickListener(clickListener);
                        previewLayout.addView(previewImage, iparams);
                    }
                }

                //分享按钮
                {
                    // Bottom column anchored to the parent bottom. From top to bottom it holds the
                    // text/beauty row, the hint row with divider, the share buttons and, when
                    // enabled, the ad bar.
                    RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout layout = new LinearLayout(this.getContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setId(3);
                    lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layout.setId(15);
                    this.addView(layout, lparams);

                    {
                        LinearLayout.LayoutParams iparams;
                        iparams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout linearLayout = new LinearLayout(this.getContext());
                        iparams.leftMargin = Utils.scaleSize(40);
                        iparams.rightMargin = Utils.scaleSize(40);
                        iparams.bottomMargin = margin;
                        iparams.topMargin = margin;
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                        layout.addView(linearLayout, iparams);

                        // Gap put on both sides of each share button, so neighbouring buttons end
                        // up 2 × space apart.
                        int space = Utils.scaleSize(14);

                        //添加文字、美颜
                        {
                            LinearLayout row = new LinearLayout(this.getContext());
                            row.setGravity(Gravity.CENTER_VERTICAL);
                            // Inserted at index 0 so this row sits above the hint row, which was
                            // already added to the column.
                            layout.addView(row, 0, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                            editTextButton = new ImageButton(context);
                            editTextButton.setButtonImage(R.drawable.puzzle_edit_add_text_normal, R.drawable.puzzle_edit_add_text_pressed);
                            editTextButton.setOnClickListener(clickListener);
                            row.addView(editTextButton);
                            beautyButton = new ImageButton(context);
                            beautyButton.setButtonImage(R.drawable.tobeauty_btn_nor, R.drawable.tobeauty_btn_hover);
                            beautyButton.setOnClickListener(clickListener);
                            row.addView(beautyButton);
                            beautyLabel = new TextView(context);
                            beautyLabel.setText("美颜");
                            beautyLabel.setTextColor(0xffd1c6c9);
                            beautyLabel.setOnClickListener(clickListener);
                            row.addView(beautyLabel);
                            // The beauty button and its label are hidden together when ToBeauty
                            // says the button should not appear.
                            if (!ToBeauty.shouldShowButton()) {
                                beautyButton.setVisibility(View.GONE);
                                beautyLabel.setVisibility(View.GONE);
                            }
                        }

                        //提示文字
                        {
                            iparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            TextView textView = new TextView(this.getContext());
                            textView.setText("从这里分享，画质更好哦：");
                            textView.setTextColor(0xffd1c6c9);
                            textView.setTextSize(12);
                            linearLayout.addView(textView, iparams);
                        }
                        //分割线
                        {
                            // The divider image is stretched with FIT_XY across the remaining
                            // width of the hint row, to the right of the text.
                            iparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            ImageView imageView = new ImageView(this.getContext());
                            imageView.setImageResource(R.drawable.setting_line);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            linearLayout.addView(imageView, iparams);
                        }
                        //分享按钮
                        {
                            iparams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // The local is reused for the button row; the hint row added above
                            // stays inside layout.
                            linearLayout = new LinearLayout(this.getContext());
                            iparams.leftMargin = Utils.scaleSize(20);
                            iparams.rightMargin = Utils.scaleSize(20);
                            iparams.bottomMargin = margin;
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                            layout.addView(linearLayout, iparams);
                            {
                                iparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                iparams.leftMargin = space;
                                iparams.rightMargin = space;
                                // Equal weight with WRAP_CONTENT width gives the four buttons
                                // equal shares of the leftover row width.
                                iparams.weight = 1f;
                                shareFriendsButton = new ImageButton(context);
                                shareFriendsButton.setOnClickListener(clickListener);
                                // Returning false from the long-click listener leaves the press
                                // unconsumed, so Android still delivers the normal click on
                                // release.
                                shareFriendsButton.setOnLongClickListener(longClickListener);
                                shareFriendsButton.setButtonImage(R.drawable.friends, R.drawable.friendshover);
                                linearLayout.addView(shareFriendsButton, iparams);
                            }
                            {
                                iparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                iparams.leftMargin = space;
                                iparams.rightMargin = space;
                                iparams.weight = 1f;
                                shareWeixinButton = new ImageButton(context);
                                shareWeixinButton.setOnClickListener(clickListener);
                                shareWeixinButton.setOnLongClickListener(longClickListener);
                                shareWeixinButton.setButtonImage(R.drawable.weixin,
                                        R.drawable.weixinhover);
                                linearLayout.addView(shareWeixinButton, iparams);
                            }
                            {
                                iparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                iparams.leftMargin = space;
                                iparams.rightMargin = space;
                                iparams.weight = 1f;
                                shareWeiboButton = new ImageButton(context);
                                shareWeiboButton.setOnClickListener(clickListener);
                                shareWeiboButton.setOnLongClickListener(longClickListener);
                                shareWeiboButton.setButtonImage(R.drawable.weibo,
                                        R.drawable.weibohover);
                                linearLayout.addView(shareWeiboButton, iparams);
                            }
                            {
                                iparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                iparams.weight = 1f;
                                iparams.leftMargin = space;
                                iparams.rightMargin = space;
                                shareQzoneButton = new ImageButton(context);
                                shareQzoneButton.setOnClickListener(clickListener);
                                shareQzoneButton.setOnLongClickListener(longClickListener);
                                shareQzoneButton.setButtonImage(R.drawable.qzone,
                                        R.drawable.qzonehover);
                                linearLayout.addView(shareQzoneButton, iparams);
                            }
                        }
                    }

                    // The ad bar goes last in the column. It is wired to adCallBack before
                    // setupViews so its load result can reach the callback.
                    if (showAdBar) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        adBar = new SaveAdvBar(this.getContext());
                        adBar.setId(555);
                        adBar.setOnCallBackListener(adCallBack);
                        adBar.setupViews();
                        layout.addView(adBar, params);
                    }
                }
            }
        }
    }


    /**
     * Receives the ad load result. On success it shows the bar, reports the ad's show tracking
     * string if present and sets adBarState to 1. On failure it hides the bar and sets 0. Nothing
     * happens if the bar was never created.
     */
    public SaveAdvBar.AdViewCallBack adCallBack = new SaveAdvBar.AdViewCallBack() {
        @Override
        public void onAdLoaded(boolean bShow) {
            if (adBar != null) {
                if (bShow) {
                    PLog.verbose("devuser", "显示广告条");
                    if (adData != null && adData.adShow != null && adData.adShow.length() > 0) {
                        reportTrack(adData.adShow);
                    }
                    adBar.setVisibility(VISIBLE);
                    adBarState = 1;
                } else {
                    PLog.verbose("devuser", "影藏广告条");
                    adBar.setVisibility(View.GONE);
                    adBarState = 0;
                }
            }
        }
    };

    /**
     * Created on the thread that builds the page; it re-enables clicked views after the debounce
     * delay.
     */
    private Handler handler = new Handler();

    /**
     * One listener serves every tappable view. The first chain handles the four share buttons; the
     * second handles back, home, preview, text and beauty. Each view matches at most one branch.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            //防止重复点击
            v.setClickable(false);
            // The view stays unclickable for 1500 ms. A second tap inside that window is ignored,
            // so a double tap on a share button opens only one share screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != v) {
                        v.setClickable(true);
                    }
                }
            }, 1500);
            PLog.verbose("SSCC", "onClick=>");
            if (v == shareFriendsButton) {
                PLog.verbose("SSCC", "v == mShareFriends ");
                share(10001);
            } else if (v == shareWeixinButton) {
                PLog.verbose("SSCC", "v == mShareWeixin ");
                share(10000);
            } else if (v == shareWeiboButton) {
                PLog.verbose("SSCC", "v == mShareSina ");
                share(1005);
            } else if (v == shareQzoneButton) {
                PLog.verbose("SSCC", "v == mShareQzone ");
                share(10004);
            } else if (v == shareExtraButton) {
            }

            // Both bitmaps are recycled before going back, since this page is leaving the screen.
            if (v == backButton) {
                recycleBitmaps();
                MainActivity.instance.onBackPressed();
            } else if (v == homeButton) {
                new AlertDialog(getContext()).setMessage("真的回到首页吗？").addButton("取消", null).addButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // On confirm this clears the draft saving state and all static
                        // TextTempInfo state so the next edit starts fresh. It then recycles the
                        // bitmaps and returns home. Cancel passes null and only closes the dialog.
                        DraftBoxData.isSaving = false;
                        DraftBoxData.currentDraftId = null;
                        TextTempInfo.memoryTexts.clear();
                        TextTempInfo.lastPath = null;
                        TextTempInfo.selectedIndex = -1;
                        TextTempInfo.editIndex = -1;
                        TextTempInfo.styleIndex = -1;
                        TextTempInfo.selectedFont = null;
                        TextTempInfo.isEditing = false;
                        TextTempInfo.isEnabled = true;
                        dialog.dismiss();
                        recycleBitmaps();
                        MainActivity.instance.backToHome();
                    }
                }).show();
            } else if (v == previewImage) {
                // Opens the full saved file, not the downsampled preview.
                openImageBrowser(imgPath);
            } else if (v == editTextButton || v == editTextLabel) {
                TongJi.trackEvent("保存界面/底部添加文字按钮");
                recycleBitmaps();
                // Hands the original path, scale and style to the text page after freeing this
                // page's bitmaps.
                MainActivity.instance.showTextAddPage(imgPath, scale, style);

            } else if (v == beautyLabel || v == beautyButton) {
                // Without a saved path neither the beauty button nor its label does anything.
                if (null != imgPath && !imgPath.isEmpty()) {
                    int result = Utils.checkBeautyCameraState(context);
                    boolean needdow = false;
                    // 1115、1116：美颜相机需要更新或下载
                    if (result == 1115 || result == 1116) {
                        PLog.verbose("2beauty", "result == Utils.UPDATE || result == Utils.DOWNLOAD");
                        needdow = true;
                        // Forcing the tip flag on and saving it makes the intermediate page
                        // appear. The user is then offered the download or update instead of a
                        // direct launch.
                        Configure.setToBeautyShowTip(true);
                        Configure.saveConfig(context);
                    }
                    // Launches directly when the tip is off or the button should not show.
                    // Otherwise an overlay page is shown over a capture of the current screen.
                    if (!Configure.isToBeautyShowTip()
                            || !ToBeauty.shouldShowButton()) {
                        PLog.verbose("2beauty", "Configure.getToBeautyShowTip()  == false");
                        Utils.openBeautyCamera((Activity) context, imgPath, false);
                    } else {
                        PLog.verbose("2beauty", "Configure.getToBeautyShowTip()  == true");
                        Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) context);
                        // If the screen capture returns null, no overlay is shown.
                        if (null != bitmap) {
                            ToBeautyPage page = new ToBeautyPage(context, bitmap, needdow, new ToBeautyPage.Listener() {
                                @Override
                                public void onToBeautyClicked(boolean needDown) {
                                    // Closes the overlay first. It then opens the download page in
                                    // a browser through ACTION_VIEW when needDown is true, or
                                    // launches the beauty camera on the saved image.
                                    MainActivity.instance.onBackPressed();
                                    if (needDown) {
                                        PLog.verbose("2beauty", "needDown= " + needDown);
                                        Uri uri = Uri.parse("http://m.vendor.example/app/beauty-camera.php");
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        getContext().startActivity(it);
                                    } else {
                                        PLog.verbose("2beauty", "needDown= " + needDown);
                                        Utils.openBeautyCamera((Activity) context, imgPath, false);
                                    }
                                }
                            });
                            if (null != page) {
                                MainActivity.instance.showOverlayPage(page);
                            }

                        }
                    }
                }
            }
        }
    };

    private View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            AlertDialog dialog = new AlertDialog(getContext());
            dialog.addButton("否", (DialogInterface.OnClickListener) null);
            return false;
        }
    };

    /**
     * Entry point. It stores the inputs, sizes the layout and decodes the preview. Only when
     * imgPath names an existing file does it build the views and report show statistics; otherwise
     * the page stays empty. imgPath must be non-null, because the File constructor rejects null.
     */
    public void setData(String busyKey, String imgPath, final float scale,
                        StyleBean style) {
        this.busyKey = busyKey;
        if (busyKey != null) {
            // The default share title comes from the business resource. The edit page can later
            // replace it through operatorListener.onTextEdited.
            shareTitle = BusinessResource.getInstance(getContext()).getShareTitle(busyKey);
        }
        PLog.verbose("XXXXX", "busyKey=>" + this.busyKey);
        this.imgPath = imgPath;
        this.scale = scale;
        this.style = style;
        {
            // ShareData must be initialised before its scaleSize and screenHeight are read here
            // and in the long-image test below.
            ShareData.init((Activity) this.getContext());
            topBarHeight = ShareData.scaleSize(74);
            // The bottom reservation is 276 scaled units plus the intrinsic height of the add-text
            // button image, which sits in that block.
            bottomHeight = Utils.scaleSize(276) + getResources().getDrawable(R.drawable.puzzle_edit_add_text_normal).getIntrinsicHeight();

            adData = null;

            // The ad bar takes space only when adData has a non-empty pic path that exists on
            // disk. Otherwise its height is 0 and no bar is built.
            if (this.adData == null || this.adData.pic == null ||
                    this.adData.pic.length() <= 0 ||
                    this.adData.pic.equals("") || !new File(this.adData.pic).exists()) {
                adBarHeight = 0;
                showAdBar = false;
            } else {
                adBarHeight = ShareData.scaleSize(83);
                showAdBar = true;
            }
            PLog.verbose("zero", "madData=>" + adData);
            PLog.verbose("zero", "showBar=>" + showAdBar);

            // Preview box: 85% of the screen width, for example 1080 * 0.85 = 918 px. The height
            // is the screen height minus the top bar, the share block, the ad bar and 40 scaled units.
            this.maxImgWidth = (int) (Utils.getScreenWidth() * 0.85);
            this.maxImgHeight = Utils.getScreenHeight() - this.topBarHeight - this.bottomHeight - this.adBarHeight - Utils.scaleSize(40);
        }

        PLog.verbose("SavePic", "imgPath:" + imgPath);

        if (new File(imgPath).exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the image size into opts and allocates no pixels.
            opts.inJustDecodeBounds = true;
            int outside;
            if (maxImgWidth > maxImgHeight) {
                outside = maxImgWidth;
            } else {
                outside = maxImgHeight;
            }
            // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving the preview's
            // memory.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(imgPath, opts);
            PLog.verbose("SavePic", "scal:" + scale);
            int w = opts.outWidth;
            int h = opts.outHeight;
            int outside2;
            if (w > h) {
                outside2 = w;
            } else {
                outside2 = h;
            }
            // The sample size is the integer ratio of the image's longer side to the box's longer
            // side. A 918×1200 box and a 3000×2000 image give 3000 / 1200 = 2, so the decode
            // yields 1500×1000. A ratio of 0 or 1 decodes at full size, since BitmapFactory treats
            // values below 1 as 1.
            opts.inSampleSize = outside2 / outside;
            opts.inJustDecodeBounds = false;
            this.previewBitmap = BitmapFactory.decodeFile(imgPath, opts);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                int width = previewBitmap.getWidth();
                int height = previewBitmap.getHeight();
                float scal;
                // Takes the smaller of the two fit ratios so the whole image fits the box.
                // Continuing the example, min(918/1500 = 0.612, 1200/1000 = 1.2) = 0.612 gives
                // about 918×612.
                if ((float) maxImgWidth / width < (float) maxImgHeight / height) {
                    scal = (float) maxImgWidth / width;
                } else {
                    scal = (float) maxImgHeight / height;
                }
                Matrix matrix = new Matrix();
                matrix.setScale(scal, scal);
                // The sampled bitmap is recycled once its scaled copy replaces it, so only one
                // preview bitmap stays in memory.
                Bitmap temp = previewBitmap;
                previewBitmap = BitmapFactoryUtils.createScaledBitmap(previewBitmap, scal, matrix, Bitmap.Config.RGB_565);
                if (temp != null && !temp.isRecycled()) {
                    temp.recycle();
                }
            }
            //判断是否是长图。
            if ((int) (scale * h) > ShareData.screenHeight - ShareData.scaleSize(74) - ShareData.scaleSize(83)) {
                // h is the raw height from the bounds pass. With scale 0.5 and h 4000, the scaled
                // height 2000 is compared with the screen height less scaled 74 and 83.
                isLongImage = true;
            } else {
                isLongImage = false;
            }
            // Views are built only here, once every size and the preview bitmap are ready.
            this.initView();
            reportShowStats();
        }
    }

    /**
     * Sends two show counters for the business key. Each goes through reportTrack, so a missing
     * string is skipped.
     */
    private void reportShowStats() {
        //统计条显示量（tj统计）
        String tjShow = BusinessResource.getInstance(getContext()).getTjShow(busyKey);
        PLog.verbose("LLLLL", "保存页统计TjShow" + tjShow);
        reportTrack(tjShow);
        //统计条显示
        String trackShow = BusinessResource.getInstance(getContext()).getTrackShow(busyKey);
        PLog.verbose("LLLLL", "保存页统计TrackShow" + trackShow);
        reportTrack(trackShow);
    }

    /**
     * 上报统计
     *
     * @param trackClick
     */
    private void reportTrack(String trackClick) {
        // Null or empty strings are ignored. A value containing "http" is counted as a URL hit
        // through addHttpCount; any other value is sent as a plain event name.
        if (trackClick != null && trackClick.length() > 0 && !trackClick.equals("")) {
            if (trackClick.contains("http")) {
                TongJi.addHttpCount(trackClick);
            } else {
                TongJi.trackSimpleEvent(trackClick);
            }
        }
    }

    /**
     * Passed through unchanged to ShareEditDialog and ShareStatePage.
     */
    private int shareMode = -1;
    private String shareTitle = null;
    private String shareUrl = null;
    private ShareEditDialog shareDialog = null;
    private String logTag = this.getClass().getName();
    /**
     * Selects the endpoint in share: 0 or more picks the update endpoint, a negative value the add
     * endpoint. It is also passed to the share screens.
     */
    private int savedId = -1;

    /**
     * Per share type override for the share link. share uses an entry only when it is non-empty
     * and otherwise falls back to the resource link.
     */
    private HashMap<Integer, String> shareTexts = new HashMap<>();


    /**
     * Callbacks from the share edit page. Send and cancel both dismiss the current dialog. Edited
     * text replaces shareTitle for later dialogs unless it is empty.
     */
    private ShareEditTextPage.OperatorListener operatorListener = new ShareEditTextPage.OperatorListener() {
        @Override
        public void onSend() {
            if (null != shareDialog) {
                shareDialog.dismiss();
            }
        }

        @Override
        public void onCancel() {
            if (null != shareDialog) {
                shareDialog.dismiss();
            }
        }

        @Override
        public void onTextEdited(String text) {
            if (!TextUtils.isEmpty(text)) {
                shareTitle = text;
            }
        }
    };


    /**
     * Writes a copy of the image at path into the ShareImg folder under the same file name, scaled
     * down to the template's target box. The value 9999999 acts as an unbounded side, so no
     * scaling happens for it. When style has a templatePreview, its res_arr must hold at least one
     * entry.
     */
    private void saveShareImage(String path) {
        int width2 = 1080;
        int height2 = 1080;
        TemplatePreview tp = null;
        String proportion = null;
        int theme = 0;
        if (style.templatePreview != null) {
            tp = style.templatePreview;
            theme = tp.getTheme();
            proportion = tp.res_arr.get(0).getProportion();
        }
        if (new File(path).exists()) {
            if (tp != null && proportion != null) {
                // Themes 0 and 1 map square, vertical and vertical3_4 to boxes 1080 wide. Theme 3
                // limits only the width, to 768. Theme 5 maps Horizontal and vertical. Any other
                // case is unbounded.
                switch (theme) {
                    case 0:
                    case 1:
                        if ("square".equals(proportion)) {
                            width2 = 1080;
                            height2 = 1080;
                        } else if ("vertical".equals(proportion)) {
                            width2 = 1080;
                            height2 = 1920;
                        } else if ("vertical3_4".equals(proportion)) {
                            width2 = 1080;
                            height2 = 1440;
                        } else {
                            width2 = 9999999;
                            height2 = 9999999;
                        }
                        break;
                    case 3:
                        width2 = 768;
                        height2 = 9999999;
                        break;
                    case 5:
                        if ("Horizontal".equals(proportion)) {
                            width2 = 1080;
                            height2 = 725;
                        } else if ("vertical".equals(proportion)) {
                            width2 = 1080;
                            height2 = 1609;
                        } else {
                            width2 = 9999999;
                            height2 = 9999999;
                        }
                        break;
                    default:
                        width2 = 9999999;
                        height2 = 9999999;
                }
            } else {
                width2 = 9999999;
                height2 = 9999999;
            }
            PLog.verbose(logTag, "width-- " + width2);
            PLog.verbose(logTag, "height-- " + height2);

            Bitmap bitmap = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // Full decode. BitmapFactory also fills outWidth and outHeight here, and the size test
            // below uses them.
            bitmap = BitmapFactory.decodeFile(path, opts);

            if (3 == theme) {
                // For theme 3 the height limit becomes the image's own height, so only the width
                // decides. A 1536-wide image gives scal = min(768/1536, 1) = 0.5.
                height2 = opts.outHeight;
            }
            // Scales only when the image is wider than the box and at least as tall, using the
            // smaller ratio to keep the aspect. A 2160×2160 image in a 1080×1080 box gives 0.5. An
            // unbounded box never scales.
            if (opts.outWidth > width2 && opts.outHeight >= height2)
            {
                PLog.verbose(logTag, "opts.outWidth -- " + opts.outWidth);
                PLog.verbose(logTag, "opts.outHeight-- " + opts.outHeight);
                PLog.verbose(logTag, "进行缩放");
                if (bitmap != null && !bitmap.isRecycled()) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    float scalw = width2 / (float) w;
                    float scalh = height2 / (float) h;
                    float scal = 999999999;
                    if (scalw < scalh) {
                        scal = scalw;
                    } else {
                        scal = scalh;
                    }
                    PLog.verbose(logTag, "scal-- " + scal);

                    matrix.setScale(scal, scal);
                    Bitmap temp1 = bitmap;
                    // The share copy keeps ARGB_8888 for full color, unlike the RGB_565 preview.
                    bitmap = BitmapFactoryUtils.createScaledBitmap(bitmap, scal, matrix, Bitmap.Config.ARGB_8888);
                    if (temp1 != null && !bitmap.isRecycled()) {
                        temp1.recycle();
                    }
                }
            }
            // The target directory is created first so the save below has a folder to write into.
            FileUtils.makeDirs(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareImg/");
            if (path != null) {
                PLog.verbose(logTag, "相册imgPath --> " + path);
            }
            // The file name is the part after the last slash, so a/b/c.jpg is saved as
            // ShareImg/c.jpg.
            String temp = path.substring(path.lastIndexOf("/") + 1, path.length());
            String imgPath = FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareImg/" + temp;
            if (imgPath != null) {
                PLog.verbose(logTag, "保存图片的路径imgPath --> " + imgPath);
            }


            // Quality 100 on Wi-Fi, 80 otherwise.
            if (NetWorkUtils.isWifi(getContext())) {
                PLog.verbose(logTag, "使用wifi -- ");
                ImageUtils2Java.saveImage(bitmap, 100, imgPath);
            } else {
                PLog.verbose(logTag, "使用   数据网络-- ");
                ImageUtils2Java.saveImage(bitmap, 80, imgPath);
            }

        }
    }

    /**
     * Picks the post endpoint, resolves the share link and result text, writes the share copy and
     * captures the screen, then opens the share UI. In the calls below, imgPath is the field, the
     * original saved file, not the copy in ShareImg.
     */
    private void share(final int shareType) {

        String postUrl = "http://www1.vendor.example/topic/interface/jane_post_business_add.php";
        if (this.savedId >= 0) {
            postUrl = "http://www1.vendor.example/topic/interface/jane_post_business_update.php";
        }
        PLog.verbose("SSCC", "postUrl=>" + postUrl);
        if (postUrl != null && URLUtil.isNetworkUrl(postUrl)) {
            // A saved per-type link takes priority over the business resource link.
            String savedText = shareTexts.get(shareType);
            if (!TextUtils.isEmpty(savedText)) {
                shareUrl = savedText;
            } else {
                shareUrl = BusinessResource.getInstance(getContext()).getShareUrl(busyKey);
            }
            String shareResult = BusinessResource.getInstance(getContext()).getShareResult(busyKey);
            PLog.verbose("SSCC", "mShareURL=>" + shareUrl);
            PLog.verbose("SSCC", "mShareResult=>" + shareResult);
            // The copy is written synchronously on this thread before the capture and before any
            // share UI opens.
            saveShareImage(this.imgPath);
            this.screenBitmap = ScreenCutUtils.captureScreen((Activity) this.context);


            // 10001：朋友圈，10000：微信好友
            if (10001 != shareType && 10000 != shareType) {
                // Any earlier dialog is dismissed and dropped, so only one share dialog is open at
                // a time.
                if (shareDialog != null) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
                this.shareDialog = new ShareEditDialog(context, this.busyKey, cn.pocoapp.R.style.dialog,
                        screenBitmap, shareMode, shareType, savedId, shareResult, imgPath, null, postUrl,
                        shareTitle, shareUrl, false, operatorListener);
                Window window = shareDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The dialog fills the window.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                // The dialog gets the screen capture, the link, the title and operatorListener, so
                // send or cancel closes it through the callbacks above.
                shareDialog.show();
            } else {
                //微信分享
                ShareStatePage shareState = new ShareStatePage(context);
                if (null != shareState) {
                    if (10001 == shareType) {
                        // Moments use the friends text from the resource. A friend share instead
                        // packs the title and description into one tagged string.
                        String friends = BusinessResource.getInstance(getContext()).getFriendsText(busyKey);
                        PLog.verbose("aawx", "friends=>" + friends);
                        shareState.startShare(this.busyKey,
                                shareMode, shareType, savedId, shareResult, imgPath, null, postUrl,
                                friends, shareUrl, false, operatorListener);
                        // The screen capture is handed to the share page before it is shown as an
                        // overlay.
                        shareState.setScreen(screenBitmap);
                        MainActivity.instance.showOverlayPage(shareState);
                    } else if (10000 == shareType) {
                        String weixin_desc = BusinessResource.getInstance(getContext()).getWeixinDesc(busyKey);
                        String weixin_title = BusinessResource.getInstance(getContext()).getWeixinTitle(busyKey);
                        // A title A and description B give
                        // "<title>A</title><description>B</description>".
                        String shareText = "<title>" + weixin_title + "</title>" + "<description>" + weixin_desc + "</description>";
                        PLog.verbose("aawx", "weixin_title=>" + weixin_title);
                        PLog.verbose("aawx", "weixin_desc=>" + weixin_desc);
                        PLog.verbose("aawx", "shareText=>" + shareText);
                        shareState.startShare(this.busyKey,
                                shareMode, shareType, savedId, shareResult, imgPath, null, postUrl,
                                shareText, shareUrl, false, operatorListener);
                        shareState.setScreen(screenBitmap);
                        MainActivity.instance.showOverlayPage(shareState);
                    }

                }

            }
        } else {
            Toast.makeText(getContext(), "分享链接错误，无法分享", 250).show();
        }
    }

    /**
     * Long images open in JoinImgBroeswePage, which also receives scale; all others open in
     * ImageBrowserPage.
     */
    private void openImageBrowser(String imagePath) {
        if (this.isLongImage) {
            JoinImgBroeswePage imgBroeswePage = new JoinImgBroeswePage(getContext(), imagePath, this.scale);
            MainActivity.instance.showOverlayPage(imgBroeswePage);
        } else {
            ImageBrowserPage imagePage = new ImageBrowserPage(this.getContext());
            imagePage.setImage(imagePath);
            MainActivity.instance.showOverlayPage(imagePage);
        }
    }

    /**
     * Each bitmap is recycled and cleared only when it exists and is not yet recycled, so repeated
     * calls do nothing more.
     */
    private void recycleBitmaps() {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
    }

    /**
     * None of the IPage lifecycle hooks acts here; each one that returns a boolean returns false.
     */
    @Override
    public void onClose() {

    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }
}
