/*
 * Builds and runs a scrollable profile page entirely in code: a tappable cover image, an avatar
 * row, grouped item rows and a logout button, under a top bar whose shade fades in as the content
 * scrolls. initViews lays out the views, then loadData shows locally known profile data and asks
 * UserInfoLoader for fresh data, and then the page registers for EventBus events, which onClose
 * must unregister. Cover and avatar changes flow from the photo picker through EditHeadIconImgPage
 * to uploadCallback and uploadImage, which uploads on a worker thread and posts results to
 * mainHandler. Field edits go through updateUserInfo, which saves to Configure on success and
 * grants integral rewards.
 */
package cn.garmevio.userCenterPage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.EventBusEvent.UserInfoChangeEvent;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.wapDuty.WapDutyRequest;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.httpService.TokenInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.myShare.BindCallback;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.pageDraftList.DraftListPage2;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageSetting.secondPageSetting.SettingAppPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.MyScrollView;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.PrefsHelper;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.versionUp.VersionUpIntroducePage;
import cn.garmevio.widget.LoadingDialogV1;
import cn.garmevio.widget.RoundedImageView;
import cn.garmevio.widget.UIAlertViewDialogV2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IPage so the hosting activity can route back presses and activity callbacks here; of
 * those methods only onClose does any work, releasing the bitmaps, loader listeners and EventBus
 * registration that initViews and loadData set up.
 */
public class UserInfoManagerPage extends FrameLayout implements IPage{
    /**
     * coverBitmap is the latest cover image, whether decoded from cache, delivered by the image
     * loader or decoded from the default resource, and is the input to setBackgroundBitmap;
     * backgroundBitmap is the blurred, tinted copy this page owns and shows as its own background,
     * recycled whenever it is replaced and in onClose.
     */
    private Bitmap coverBitmap, backgroundBitmap;
    private Context context;

    //背景视图
    private ImageViewX coverImage;

    //顶部操作栏
    private RelativeLayout topBar;
    private ImageView topBarShade;
    private ImageView backButton;
    private ImageButton settingButton;
    private TextView titleView;

    //主体内容
    private LinearLayout contentLayout;

    //头像布局
    private RelativeLayout avatarRow;
    private RoundedImageView avatarImage;
    //昵称
    private RelativeLayout nickNameContainer;
    private TextView nickNameLabel;
    private TextView nickNameView;
    private ImageView arrowIcon;

    /**
     * Normal and pressed fills for the state drawables of the avatar row, the logout button and
     * every non-header ItemView; both are white with partial alpha, and the pressed fill is the
     * more transparent of the two.
     */
    private final int itemNormalColor = 0xb2ffffff;
    private final int itemPressedColor = 0x7fffffff;

    private RelativeLayout nickNameRow;

    //性别
    private RelativeLayout sexRow;
    private TextView sexView;

    //生日
    private RelativeLayout birthdayRow;
    private TextView birthdayView;

    //地区
    private RelativeLayout areaRow;
    private TextView areaView;

    //积分项
    private ItemView integralItem;
    private TextView integralView;

    //素材库
    private ItemView materialItem;

    //草稿箱
    private ItemView draftItem;

    //云相册
    private ItemView cloudAlbumItem;

    //历史下载
    private ItemView downloadHistoryItem;

    //简拼教程
    private ItemView pinyinTutorialItem;

    /*退出登录*/
    private TextView logoutButton;

    //常量
    //主题栏高度
    private int topBarHeight = Utils.dpToPx(50);
    /**
     * Besides sizing the cover view, this height minus topBarHeight is the scroll distance over
     * which the top bar shade fades in, and it is the decode height used for the cover bitmap in
     * loadImageView and displayCover.
     */
    private int coverHeight = Utils.dpToPx(230);
    //头像布局高度
    private int avatarRowHeight = Utils.dpToPx(100);
    private int avatarSize = Utils.dpToPx(80);
    /**
     * Section headers and item rows are sized with scaleDesignPx rather than dpToPx, so their
     * heights follow that helper's scaling instead of density alone.
     */
    private int sectionHeight = Utils.scaleDesignPx(95);
    private int itemHeight = Utils.scaleDesignPx(90);
    private int contentMargin = Utils.dpToPx(20);
    private int arrowMargin = Utils.dpToPx(15);
    private int avatarRightMargin = Utils.dpToPx(13);

    /**
     * Click gate for the photo flow. openPhotoPicker sets it to false; while it is false the next
     * click on any view using clickListener is swallowed and only sets it back to true, and
     * uploadCallback also restores it after a delay.
     */
    private boolean canClick = true;
    private OnBackClickListener backClickListener;

    /**
     * At most one loading dialog is held at a time: every place that creates one calls
     * dismissLoading first, and every response path dismisses it again.
     */
    private LoadingDialogV1 loadingDialog;

    /**
     * Bound to the main looper so the worker thread in uploadImage and the asynchronous profile
     * update can hand results back to the UI thread; also used to re-enable clicks after a delay.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Values for pendingModifyType, telling the one-time reward switch in updateUserInfo's
     * response handler which field was edited.
     */
    private final int typeGender = 0;
    private final int typeBirthday = 1;
    private final int typeArea = 2;

    /**
     * Assigned by the gender, birthday and area callbacks right after they call updateUserInfo;
     * the response handler reads whatever value the field holds when the response arrives.
     */
    private int pendingModifyType;

    /**
     * Set to true when a gender, birthday or area change is submitted; no code in this class sets
     * it back to false, so once set it stays true for the rest of this page's life.
     */
    private boolean needIntegralReward;

    private UserInfo userInfo;

    /**
     * Area table used to turn an area code into a space-joined path for display and for change
     * detection; loaded in loadData and reloaded by the area picker callback if it is null.
     */
    protected AreaList.AreaInfo2[] areaList;

    private String token, tokenSecret;

    protected ImageLoader imageLoader;

    /**
     * Receives the picker's selection and hands the first chosen path to the crop editor, which
     * reports back through uploadCallback.
     */
    private PhotoPickerPage.OnChooseImageListener imageChooseListener = new PhotoPickerPage.OnChooseImageListener()
    {
        @Override
        public void onImagesChosen(String funcName, String[] arrPath, StyleBean style)
        {
            // With no selection the path stays null and is still passed on to the editor.
            String path = null;
            if(arrPath != null && arrPath.length > 0)
            {
                path = arrPath[0];
            }

            // The picker is closed before the screen is captured, so the capture that becomes the
            // editor's blurred backdrop is taken with the picker already removed.
            MainActivity.instance.closePopupPage();

            Bitmap bm = Utils.blurBitmap(ScreenCutUtils.captureScreen((Activity) getContext()));
            //编辑所选图片
            EditHeadIconImgPage page = new EditHeadIconImgPage(getContext(), path, bm, pendingImageType, uploadCallback);
            MainActivity.instance.showOverlayPageTagged(page, EditHeadIconImgPage.class.getSimpleName());
        }
    };

    /**
     * Holds -1 until the cover dialog or the avatar tap sets it to COVER_TYPE or HEAD_TYPE just
     * before openPhotoPicker.
     */
    private int pendingImageType = -1;

    /**
     * Single click handler for every interactive view on the page; it dispatches by comparing the
     * clicked view with the fields and does nothing for a view it does not match, such as topBar.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener()
    {
        @Override
        public void onNoDoubleClick(View v)
        {
            // This branch consumes the one click that follows openPhotoPicker, so that click only
            // reopens the gate and triggers nothing else.
            if(!canClick)
            {
                canClick = true;
            }
            else
            {
                if(v == backButton)   //返回按钮
                {
                    MainActivity.instance.onBackPressed();
                }
                else if(v == settingButton)    //设置按钮
                {
                    // The settings page receives a blurred capture of the current screen as its
                    // backdrop effect.
                    Bitmap bm = Utils.blurBitmap(ScreenCutUtils.captureScreen((Activity) getContext()));
                    SettingAppPage page = new SettingAppPage(getContext());
                    page.setEffect(bm);
                    MainActivity.instance.showOverlayPageTagged(page, SettingAppPage.class.getSimpleName());
                }
                else if(v == coverImage)    //封面
                {
                    // A cover tap first asks for confirmation; only the positive button records
                    // COVER_TYPE and opens the picker, and the negative button just closes the
                    // dialog.
                    UIAlertViewDialogV2.Builder builder = new UIAlertViewDialogV2.Builder(getContext());
                    builder.setPositiveButton("更换封面", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            pendingImageType = EditHeadIconImgPage.COVER_TYPE;
                            openPhotoPicker();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                else if(v == avatarRow)    //打开我的素材
                {
                    //素材
                    Bitmap bm = Utils.blurBitmap(ScreenCutUtils.captureScreen((Activity) getContext()));
                    // Taps on the row open the material page; the avatar image inside the row has
                    // its own listener, so a tap on the image itself goes to the avatar branch
                    // instead.
                    UserMaterialPage page = new UserMaterialPage(getContext(), bm);
                    MainActivity.instance.showOverlayPage(page);
                }
                else if(v == avatarImage)   //头像
                {
                    TongJi.trackEvent("首页/个人信息/头像");
                    // Records HEAD_TYPE before opening the picker so the editor and upload treat
                    // the result as the avatar.
                    pendingImageType = EditHeadIconImgPage.HEAD_TYPE;
                    openPhotoPicker();
                }
                else if(v == nickNameRow)  //昵称
                {
                    TongJi.trackEvent("首页/个人信息/昵称");
                    Bitmap bm1 = ScreenCutUtils.captureScreen((Activity) getContext());
                    UserNickNamePage page = new UserNickNamePage(getContext());
                    // The editor starts from the nickname currently shown; the callback rejects an
                    // empty result with a toast and otherwise lets updateUserInfo decide whether
                    // anything changed.
                    page.showEditor(bm1, nickNameView.getText().toString());
                    page.setCallBack(new UserNickNamePage.EditNickNameCallBack()
                    {
                        @Override
                        public void onNickNameChanged(String nickName)
                        {
                            if(nickName != null && nickName.length() > 0)
                            {
                                updateUserInfo(nickNameView, nickName);
                            }
                            else
                            {
                                ToastUtils.showToast(getContext(), "昵称不能为空");
                            }
                        }
                    });
                    MainActivity.instance.showOverlayPageTagged(page, UserNickNamePage.class.getSimpleName());
                }
                else if(v == materialItem)    //素材库
                {
                    TongJi.trackEvent("个人信息----素材库");
                    MainActivity.instance.addMaterialListPage(null, 0, 0, null, null, false);
                }
                else if(v == downloadHistoryItem)    //历史下载
                {
                    DownloadHistoryPage.open(context);
                }
                else if(v == draftItem)  //草稿箱
                {
                    TongJi.trackEvent("个人信息----草稿箱");
                    DraftListPage2 page = new DraftListPage2(context, 0, false, null, null);
                    MainActivity.instance.showOverlayPage(page);
                }
                else if(v == cloudAlbumItem)    //云相册
                {

                    // Cloud album opens directly only when a phone number is stored; otherwise the
                    // registration page is shown so the user can bind one first.
                    if(!TextUtils.isEmpty(Configure.getPocoPhone()))   //有手机号
                    {
                        TongJi.trackEvent("首页/个人信息/云相册");
                        //打开云相册
                        Bitmap bm = ScreenCutUtils.captureScreen((Activity) getContext());
                        Drawable drawable = Utils.bitmapToDrawable(bm);
                        // Slot 0 of the parameter array returned for key 20 holds a screenshot
                        // bitmap; the previous bitmap there is recycled before the new capture
                        // replaces it, so only the latest one is kept.
                        Object[] vs = MainActivity.instance.getPageParams(20);
                        if(vs != null)
                        {
                            if(vs[0] != null)
                            {
                                Bitmap b = (Bitmap) vs[0];
                                b.recycle();
                            }
                            vs[0] = null;
                            vs[0] = bm;
                        }
                        MainActivity.instance.showCloudAlbumMain(drawable);
                    }
                    else   //无手机号
                    {
                        openCloudAlbumLogin(cloudAlbumItem);
                    }
                }
                else if(v == integralItem)
                {
                    TongJi.trackEvent("首页/个人信息/我的积分入口");

                    IntegralPage page = new IntegralPage(getContext());
                    // The integral page URL is built from the token pair of the current
                    // UserInfoManager user rather than from this page's cached token fields.
                    String url = WapDutyRequest.buildWapDutyUrl(UserInfoManager.getUserInfo().token, UserInfoManager.getUserInfo().tokenSecret);
                    page.showPage(ScreenCutUtils.captureScreenBackground((Activity) getContext()), url);
                    MainActivity.instance.showOverlayPage(page);
                }
                else if(v == sexRow)  //性别
                {
                    TongJi.trackEvent("首页/个人信息/性别");
                    Bitmap bm = ScreenCutUtils.captureScreen((Activity) getContext());
                    // The sex picker starts from the value shown; its callback submits the choice
                    // even when unchanged, because updateUserInfo always sends gender.
                    ChooseSexPage page = new ChooseSexPage(getContext(), bm, sexView.getText().toString());
                    page.setGetSexCallbackListener(new ChooseSexPage.GetSexCallback()
                    {
                        @Override
                        public void onSexChosen(String sex, boolean isChange)
                        {
                            updateUserInfo(sexView, sex);
                            pendingModifyType = typeGender;
                        }
                    });
                    MainActivity.instance.showOverlayPage(page);
                }
                else if(v == birthdayRow)    //生日
                {
                    TongJi.trackEvent("首页/个人信息/生日");
                    PickerDatePage page = new PickerDatePage(getContext());
                    String birthday = birthdayView.getText().toString();
                    // When the birthday still shows the placeholder text, the picker starts at
                    // 1990-01-01; otherwise the shown text must be yyyy-MM-dd, so "1995-07-20"
                    // splits into 1995, 7 and 20 for setDate.
                    if(birthday.equals("未填写"))
                    {
                        birthday = "1990-01-01";
                    }

                    String[] birArr = birthday.split("-");

                    page.setDate(Integer.parseInt(birArr[0]), Integer.parseInt(birArr[1]), Integer.parseInt(birArr[2]));
                    MainActivity.instance.showOverlayPage(page);
                    // The chosen Date is formatted back to yyyy-MM-dd so updateUserInfo can
                    // compare it with the shown text and split it into year, month and day.
                    page.setOnTimeSelectListener(new PickerDatePage.OnTimeSelectListener()
                    {
                        @Override
                        public void onTimeSelected(Date date)
                        {
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                            String birDate = fmt.format(date);
                            updateUserInfo(birthdayView, birDate);
                            pendingModifyType = typeBirthday;
                        }
                    });
                }
                else if(v == areaRow)    //地区
                {
                    TongJi.trackEvent("首页/个人信息/地区");
                    Bitmap bm = ScreenCutUtils.captureScreen((Activity) getContext());
                    CitiesPicker picker = new CitiesPicker(getContext(), bm, new CitiesPicker.OnChooseCallback()
                    {
                        @Override
                        public void onChoose(long code)
                        {
                            // The area table must be present before updateUserInfo, which resolves
                            // the chosen code to a path through it.
                            if(areaList == null)
                            {
                                areaList = AreaList.loadAreas(getContext());
                            }
                            updateUserInfo(areaView, String.valueOf(code));
                            pendingModifyType = typeArea;
                        }
                    });
                    MainActivity.instance.showOverlayPage(picker);
                }
                else if(v == logoutButton)  //退出登录按钮
                {
                    // Logging out clears the stored account through Configure and then asks
                    // MainActivity to check the session, which moves the app away from this
                    // logged-in view.
                    new UIAlertViewDialog(getContext())
                            .setMessage("是否退出登录?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    }).setPositiveButton("退出", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            Configure.logout(getContext());
                            MainActivity.instance.checkAndRestoreSession();
                        }
                    }).build().showDialog();

                }
                else if(v == pinyinTutorialItem)
                {
                    TongJi.trackEvent("个人信息----玩转简拼");
                    // Opening the tutorial clears and saves the play flag, so initViews will not
                    // show the new-feature dot next time, and hides the dot right away.
                    String url = "http://wap.vendor.example/jane/app_course/index.php?version=" + Utils.getVersionName(context) + "&os_type=android";
                    Bitmap bm = ScreenCutUtils.captureScreen((Activity) getContext());
                    VersionUpIntroducePage page = new VersionUpIntroducePage(getContext(), url, bm);
                    Configure.setPlayJane(false);
                    Configure.saveConfig(context);
                    pinyinTutorialItem.newTipDot.setVisibility(INVISIBLE);
                    MainActivity.instance.showOverlayPage(page);
                }
            }
        }
    };

    /**
     * Callback from the crop editor: a finished image is uploaded only when the network is
     * available, otherwise the edited file is deleted and a toast is shown.
     */
    private OnBackClickListener uploadCallback = new OnBackClickListener()
    {
        @Override
        public void onBackResult(final boolean isUserHeadIcon, final String path)
        {
            // Reopens the click gate two seconds after a finished edit, covering the case where no
            // click arrives to reset it.
            if(mainHandler != null)
            {
                mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        canClick = true;
                    }
                }, 2000);
            }
            if(NetWorkUtils.isNetworkAvailable(getContext()))
            {
                uploadImage(isUserHeadIcon, path);
            }
            else
            {
                //删除图片
                FileUtils.deleteImage(path);
                ToastUtils.showToast(getContext(), "无网络连接");
            }
        }

        @Override
        public void onBackResultDetailed(boolean isUserHeadIcon, String localPath, String reallyPath)
        {
        }

        @Override
        public void onBackClick()
        {
            // A cancelled edit reopens the click gate after a short 200 ms delay instead of the
            // two seconds used after a finished edit.
            if(mainHandler != null)
            {
                mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        canClick = true;
                    }
                }, 200);
            }
        }
    };

    /**
     * Every constructor runs initViews, so each instance builds its views, starts a profile
     * refresh and registers with EventBus; onClose is the matching teardown.
     */
    public UserInfoManagerPage(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    public UserInfoManagerPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public UserInfoManagerPage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Builds the view tree in a fixed order: scroll view and content column first, then the top
     * bar added to this FrameLayout afterwards so it is drawn over the scrolling content; data
     * loading and EventBus registration come last, once every view they touch exists.
     */
    public void initViews()
    {
        TongJi.trackEvent("个人信息----我的资料");
        userInfo = UserInfoManager.getUserInfo();
        if(imageLoader == null)
        {
            imageLoader = ImageLoader.getInstance();
        }

        //初始化节点
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;

        //滚动视图
        MyScrollView scrollView = new MyScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        scrollView.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY)
            {
                // Fade progress is scroll offset over the cover height minus the top bar height;
                // with dp values 230 and 50, a scroll of 90 dp gives 90 / 180 = 0.5, and anything
                // past 180 dp is clamped to fully opaque.
                float alpha = y * 1.0f / (coverHeight - topBarHeight);
                Log.i("UserInfoManagerPage", "onScrollChanged: alpha = " + alpha);
                if(alpha > 1)
                {
                    alpha = 1;
                }
                if(topBarShade != null)
                {
                    // The shade starts GONE in initViews and is made visible on the first scroll
                    // event, after which only its alpha changes.
                    if(topBarShade.getVisibility() != VISIBLE)
                    {
                        topBarShade.setVisibility(VISIBLE);
                    }
                    topBarShade.setAlpha(alpha);
                }
            }
        });
        addView(scrollView, params);

        //内容视图
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout, params2);

        //背景封面
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, coverHeight);
        coverImage = new ImageViewX(getContext());
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setImageResource(R.drawable.portfolio_cover);
        coverImage.setOnClickListener(clickListener);
        contentLayout.addView(coverImage, coverParams);

        //头像区
        LinearLayout.LayoutParams avatarRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, avatarRowHeight);
        avatarRow = new RelativeLayout(getContext());
        // Pressed and normal fills come from the same colour pair as the item rows, so the avatar
        // row highlights like them.
        avatarRow.setBackgroundDrawable(Utils.createStateDrawable(getContext(), new ColorDrawable(itemNormalColor), new ColorDrawable(itemPressedColor)));
        avatarRow.setOnClickListener(clickListener);
        contentLayout.addView(avatarRow, avatarRowParams);

        //头像
        RelativeLayout.LayoutParams avatarImageParams = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
        avatarImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        avatarImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        avatarImageParams.leftMargin = contentMargin;
        avatarImageParams.rightMargin = avatarRightMargin;
        avatarImage = new RoundedImageView(getContext());
        // Id 1 is referenced by the nickname container's RIGHT_OF rule, which keeps the nickname
        // to the right of the avatar.
        avatarImage.setId(1);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarImage.setOval(true);
        avatarImage.setBorderWidth(3f);
        avatarImage.setBorderColor(Color.argb(153, 255, 255, 255));  //153/255 = 0.6
        avatarImage.setImageResource(R.drawable.login_user_default_pic);
        avatarRow.addView(avatarImage, avatarImageParams);

        //昵称
        RelativeLayout.LayoutParams nickNameContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, avatarRowHeight);
        nickNameContainer = new RelativeLayout(getContext());
        nickNameContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The container is as tall as the row and sits beside the avatar; the nickname text and
        // arrow inside it are each vertically centred.
        nickNameContainerParams.addRule(RelativeLayout.RIGHT_OF, 1);
        avatarRow.addView(nickNameContainer, nickNameContainerParams);

        RelativeLayout.LayoutParams nickNameLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nickNameLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nickNameLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nickNameView = new TextView(getContext());
        nickNameView.setGravity(Gravity.CENTER);
        nickNameView.setText("nickName");
        nickNameView.setTextColor(0xffb2b2b2);
        nickNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nickNameView.setSingleLine();
        nickNameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        nickNameContainer.addView(nickNameView, nickNameLabelParams);

        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.rightMargin = arrowMargin;
        arrowIcon = new ImageView(getContext());
        arrowIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrowIcon.setImageResource(R.drawable.portfolio_arrow);
        nickNameContainer.addView(arrowIcon, arrowParams);

        // The row gets a one-pixel bottom divider inset by contentMargin on the left.
        addDivider(avatarRow);

        //我的素材------------------------------------------------------
        LinearLayout.LayoutParams title1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, sectionHeight);
        // Type 0 builds a section header with only titleView; types 1 and other values build
        // pressable rows.
        ItemView title1 = new ItemView(getContext(), 0, false);
        title1.titleView.setText("我的素材");
        contentLayout.addView(title1, title1Params);

        //素材库
        LinearLayout.LayoutParams material1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        // Rows created with showDivider true draw a bottom divider; the last row of each group is
        // created with false so the group ends without one.
        materialItem = new ItemView(getContext(), 1, true);
        materialItem.setOnClickListener(clickListener);
        materialItem.labelView.setText("素材库");
        contentLayout.addView(materialItem, material1Params);

        //历史下载
        LinearLayout.LayoutParams downloadHistoryParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        downloadHistoryItem = new ItemView(getContext(), 1, true);
        downloadHistoryItem.setOnClickListener(clickListener);
        downloadHistoryItem.labelView.setText("历史下载");
        contentLayout.addView(downloadHistoryItem, downloadHistoryParams);

        //草稿箱
        LinearLayout.LayoutParams draftItemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        draftItem = new ItemView(getContext(), 1, false);  //设置这个，从而去掉底部的横线
        draftItem.setOnClickListener(clickListener);
        draftItem.labelView.setText("草稿箱");
        contentLayout.addView(draftItem, draftItemParams);

        //增值服务------------------------------------------------------
        LinearLayout.LayoutParams title6Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, sectionHeight);
        ItemView title6 = new ItemView(getContext(), 0, false);
        title6.titleView.setText("增值服务");
        contentLayout.addView(title6, title6Params);

        //我的云相册
        LinearLayout.LayoutParams albumParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        cloudAlbumItem = new ItemView(getContext(), 1, true);
        cloudAlbumItem.setOnClickListener(clickListener);
        cloudAlbumItem.labelView.setText("云相册");
        contentLayout.addView(cloudAlbumItem, albumParams);

        //积分--------------------------------------------------------
        LinearLayout.LayoutParams integralItemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        integralItem = new ItemView(getContext(), 1, false);
        integralItem.setOnClickListener(clickListener);
        integralItem.labelView.setText("积分");
        // integralView is the value text of a type 1 row, which is the only row type that creates
        // valueView, and it is the target of every integral update below.
        integralView = integralItem.valueView;
        contentLayout.addView(integralItem, integralItemParams);

        //简拼教程----------------------------------------------
        LinearLayout.LayoutParams pinyinTutorialTitleParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, sectionHeight);
        ItemView pinyinTutorialTitle = new ItemView(getContext(), 0, false);
        pinyinTutorialTitle.titleView.setText("简拼教程");
        contentLayout.addView(pinyinTutorialTitle, pinyinTutorialTitleParam);

        LinearLayout.LayoutParams pinyinTutorialParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        pinyinTutorialItem = new ItemView(getContext(), 1, false);
        pinyinTutorialItem.setOnClickListener(clickListener);
        pinyinTutorialItem.labelView.setText("玩转简拼");
        // The new-feature dot is shown only while the saved play flag is set; the tutorial click
        // clears that flag.
        if(Configure.isPlayJane()){
            pinyinTutorialItem.newTipDot.setVisibility(VISIBLE);
        }
        contentLayout.addView(pinyinTutorialItem, pinyinTutorialParam);

        //退出登录-------------------------------------------------
        LinearLayout.LayoutParams logoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        // The logout button is set apart from the last group by two thirds of a section height
        // above and a full section height below; with a section height of 90 px that is 60 px
        // above and 90 px below.
        logoutParams.topMargin = sectionHeight * 2 / 3;
        logoutParams.bottomMargin = sectionHeight;

        logoutButton = new TextView(getContext());
        logoutButton.setBackgroundDrawable(Utils.createStateDrawable(getContext(), new ColorDrawable(itemNormalColor), new ColorDrawable(itemPressedColor)));
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setText("退出登录");
        logoutButton.setTextColor(0xff57484b);
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        logoutButton.setOnClickListener(clickListener);
        contentLayout.addView(logoutButton, logoutParams);

        //顶部操作条--------------------------------------------------
        FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
        topBarParams.gravity = Gravity.LEFT | Gravity.TOP;

        topBar = new RelativeLayout(getContext());
        // The bar takes clickListener, but no branch matches it, so taps on the bar's empty area
        // trigger nothing.
        topBar.setOnClickListener(clickListener);
        addView(topBar, topBarParams);

        RelativeLayout.LayoutParams topBarShadeParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        topBarShade = new ImageView(getContext());
        topBarShade.setBackgroundColor(0xff716161);
        // The shade stays hidden until the scroll listener first reveals it, so the bar is
        // transparent over the cover at first.
        topBarShade.setVisibility(GONE);
        topBar.addView(topBarShade, topBarShadeParams);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);

        backButton = new ImageView(getContext());
        backButton.setImageDrawable(Utils.createStateDrawableRes(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
        backButton.setOnClickListener(clickListener);
        // The touch listener only dims the back icon while pressed; the click itself is still
        // handled by clickListener.
        backButton.setOnTouchListener(backTouchListener);
        topBar.addView(backButton, params1);

        RelativeLayout.LayoutParams settingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        settingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        settingButton = new ImageButton(getContext());
        settingButton.setButtonImage(R.drawable.setting_icon, R.drawable.setting_icon);
        settingButton.setOnClickListener(clickListener);
        topBar.addView(settingButton, settingParams);

        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTextColor(Color.WHITE);
        titleView.setText("个人信息");
        topBar.addView(titleView, titleViewParams);

        //加载数据
        loadData();

        //注册事件
        EventBus.getDefault().register(this);
        // Starts the statistics page timer that onClose ends with the same page name.
        ThirdStatistics.onPageStart(context, "个人信息首页");
    }

    /**
     * Adds a one-pixel line along the bottom of a RelativeLayout parent, inset on the left by
     * contentMargin to line up with the row content.
     */
    private void addDivider(ViewGroup parent)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = contentMargin;
        View divider = new View(getContext());
        parent.addView(divider, params);
        divider.setBackgroundColor(0xffc2cbc3);
    }

    /**
     * The listener set here receives onBackResultDetailed with the old and new image URL after
     * each successful avatar or cover upload.
     */
    public void setOnBackClickListener(OnBackClickListener listener)
    {
        this.backClickListener = listener;
    }

    /**
     * Returns false for every back press, so the page never consumes it itself.
     */
    @Override
    public boolean handleBack()
    {
        return false;
    }

    @Override
    public void onRestore()
    {

    }

    /**
     * Teardown pairing initViews and loadData: image views are emptied first so they no longer
     * draw bitmaps, then the owned background bitmap is recycled, loader listeners cleared and
     * EventBus unregistered.
     */
    @Override
    public void onClose()
    {
        //recycle
        if(coverImage != null)
        {
            coverImage.setImageDrawable(null);
        }
        if(avatarImage != null)
        {
            avatarImage.setImageDrawable(null);
        }
        setBackgroundDrawable(null);
        // The background drawable is detached before backgroundBitmap is recycled, so the view is
        // never left drawing a recycled bitmap.
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        // Clears the listeners set in getAllUserInfos and after a login, so later loader callbacks
        // no longer reach this page.
        if(UserInfoLoader.getInstance() != null)
        {
            // The casts select the overloads that take these listener types when passing null.
            UserInfoLoader.getInstance().setUserInfoListener((UserInfoLoader.UpdateUserInfoListener) null);
            UserInfoLoader.getInstance().setExtraUserInfoListener(null);
            UserInfoLoader.getInstance().setUpdateListener((UserInfoLoader.UpdateListener) null);
        }

        EventBus.getDefault().unregister(this);
        ThirdStatistics.onPageEnd(context, "个人信息首页");
    }

    /**
     * Each activity callback in this group returns false and does nothing.
     */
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
    public boolean onActivityPaused()
    {
        return false;
    }

    @Override
    public boolean onActivityStopped()
    {
        return false;
    }

    @Override
    public boolean onActivityDestroyed()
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

    /**
     * Shows what is known locally first, then starts a server refresh whose listeners update the
     * avatar, cover and nickname when data arrives.
     */
    public void loadData()
    {
        // The area table is loaded before anything else so later area lookups can resolve codes.
        areaList = AreaList.loadAreas(getContext());

        refreshUserInfo(userInfo);

        //从服务器获取最新用户信息
        getAllUserInfos();
    }

    /**
     * Submits one profile field change. The field is chosen by which TextView is passed; a change
     * is detected by comparing the new value with the view's current text, and only then is a
     * request sent. On success the value is saved to Configure, shown in the view and rewarded
     * with integral.
     */
    private void updateUserInfo(final TextView view, final String value)
    {
        // Without a network, nothing is sent and the view keeps its old text.
        if(!NetWorkUtils.isNetworkAvailable(getContext()))
        {
            Toast.makeText(getContext(), "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request object carries only the field being changed; all other fields stay at their
        // defaults.
        final UserInfo user = new UserInfo();
        boolean changed = false;
        if(view == nickNameView)
        {
            if(!value.equals(nickNameView.getText().toString()))
            {
                changed = true;
                user.nickName = value;
            }
        }
        else if(view == sexView)
        {
            //性别总会提交
            changed = true;
            // Gender is always submitted, but user.sex is filled only when the value differs from
            // the shown text, so an unchanged choice sends a request without it.
            if(!value.equals(sexView.getText().toString()))
            {
                user.sex = value;
            }
            needIntegralReward = true;
        }
        else if(view == birthdayView)
        {
            if(!value.equals(birthdayView.getText().toString()))
            {
                changed = true;
                // The value must be yyyy-MM-dd as produced by the date picker; "1995-07-20" sends
                // year "1995", month "07" and day "20" as strings.
                String[] birArr = value.split("-");
                user.birthdayYear = birArr[0];
                user.birthdayMonth = birArr[1];
                user.birthdayDay = birArr[2];
                needIntegralReward = true;
            }
        }
        else if(view == areaView)
        {
            // The shown area is a path, not a code, so the chosen code is turned into its path
            // through areaList before the comparison.
            String oldAreaName = AreaList.getAreaPath(areaList, Long.parseLong(value), " ");
            if(!oldAreaName.equals(areaView.getText().toString()))
            {
                changed = true;
                user.locationId = value;
                needIntegralReward = true;
            }
        }

        // When nothing changed, no dialog is shown and no request is made.
        if(changed)
        {
            // Any earlier dialog is dismissed before a new one is created, so only one is held in
            // loadingDialog.
            dismissLoading();
            loadingDialog = new LoadingDialogV1(getContext());
            loadingDialog.show();
            // The request runs asynchronously with mainHandler passed in, and its result arrives
            // in callback, which passes it to onResult.
            LoginBiz.updateUserInfoAsync(Configure.getPocoUid2(), Configure.getPocoAccessToken(), user, mainHandler, new RequestCallback()
            {
                @Override
                public void callback(Object data)
                {
                    onResult((BaseResponseInfo) data);
                }

                public void onResult(BaseResponseInfo info)
                {
                    dismissLoading();
                    if(info != null)
                    {
                        if(info.mCode == 0)
                        {
                            // Each field saves to its own Configure entry; gender and birthday
                            // also request an integral income right away and attach
                            // integralCallback.
                            if(view == nickNameView)
                            {
                                Configure.setPocoNick(value);
                            }
                            else if(view == sexView)
                            {
                                Configure.setPocoSex(value);
                                //赠送积分
                                UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyGender);
                                UserIntegralManager.getInstance(getContext()).setAddUserIntegralCallBack(integralCallback);
                            }
                            else if(view == birthdayView)
                            {
                                Configure.setPocoBirthday(value);
                                //赠送积分
                                UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyBirthday);
                                UserIntegralManager.getInstance(getContext()).setAddUserIntegralCallBack(integralCallback);
                            }
                            Configure.saveConfig(getContext());
                            // For area this first shows the raw code string, which the block below
                            // replaces with the resolved path.
                            view.setText(value);

                            if(view == areaView)
                            {
                                String locationName = AreaList.getAreaPath(areaList, Long.parseLong(value), " ");
                                Configure.setPocoLocation(value);
                                Configure.saveConfig(getContext());
                                //赠送积分
                                UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyArea);
                                UserIntegralManager.getInstance(getContext()).setAddUserIntegralCallBack(integralCallback);
                                view.setText(locationName);
                            }
                            PrefsHelper helper = PrefsHelper.getInstance(getContext());
                            // On top of the immediate income above, a one-time income is granted
                            // per field, guarded by a preference flag set on first use, so the
                            // guarded income is given once per flag.
                            if(needIntegralReward)
                            {
                                switch(pendingModifyType)
                                {
                                    case typeGender:
                                    {
                                        if(!helper.getBoolean("modify_gender"))
                                        {
                                            UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyGender);
                                            helper.putBoolean2("modify_gender", true);
                                        }
                                    }
                                    break;
                                    case typeBirthday:
                                    {
                                        if(!helper.getBoolean("modify_birthday"))
                                        {
                                            UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyBirthday);
                                            helper.putBoolean2("modify_birthday", true);
                                        }
                                    }
                                    break;
                                    case typeArea:
                                    {
                                        if(!helper.getBoolean("modify_area"))
                                        {
                                            UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyArea);
                                            helper.putBoolean2("modify_area", true);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        else
                        {
                            ToastUtils.showTip(getContext(), "更新用户信息失败");
                            // Token invalid or expired responses are also passed to
                            // ServiceUtils.handleResponseCode, with mainHandler and no callback.
                            if(info.mCode == BaseResponseInfo.CODE_TOKEN_INVALID || info.mCode == BaseResponseInfo.CODE_TOKEN_EXPIRED)
                            {
                                ServiceUtils.handleResponseCode(info.mCode, mainHandler, null);
                            }
                        }
                    }
                    else
                    {
                        ToastUtils.showTip(getContext(), "更新用户信息失败，网络异常");
                    }
                }
            });
        }
    }

    /**
     * Safe to call at any time; it dismisses and forgets the current dialog if one exists.
     */
    private void dismissLoading()
    {
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Uploads an edited avatar or cover file and then saves the returned URL to the profile. Both
     * network calls run in order on a new worker thread, and all UI work is posted back through
     * mainHandler. Every result path dismisses the loading dialog and deletes the local file.
     */
    private void uploadImage(final boolean isUserHeadIcon, final String filePath)
    {
        dismissLoading();
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.show();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The upload returns the remote URL; an empty result is treated as failure by the
                // branch at the bottom.
                final String url = LoginBiz.uploadAvatarThumbDefault(getContext(), Configure.getPocoUid2(), Configure.getPocoAccessToken(), filePath);
                if(!TextUtils.isEmpty(url))
                {
                    UserInfo user = new UserInfo();
                    // The same returned URL goes to avatarUrl for the avatar and to userSpace for
                    // the cover.
                    if(isUserHeadIcon)
                    {
                        user.avatarUrl = url;
                    }
                    else
                    {
                        user.userSpace = url;
                    }
                    // This second request runs synchronously on the worker thread, so its response
                    // is ready before it is posted to the main thread.
                    final BaseResponseInfo info = LoginBiz.updateUserInfoDefault(Configure.getPocoUid2(), Configure.getPocoAccessToken(), user);
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissLoading();
                            if(info != null)
                            {
                                if(info.mCode == 0)
                                {
                                    if(isUserHeadIcon)
                                    {
                                        String oldAvatar = Configure.getPocoHeadIcon();
                                        String newAvatar = url;

                                        //load to cache
                                        String cachePath = ImageLoaderConfig.cachePathFor(newAvatar);
                                        // Copying the edited file to the cache path for the new
                                        // URL lets loadImageView decode it locally later without
                                        // downloading it.
                                        FileUtils.copyFile(filePath, cachePath);

                                        Configure.setPocoHeadIcon(newAvatar);
                                        Configure.saveConfig(getContext());

                                        //显示数据
                                        displayAvatar(oldAvatar, newAvatar, false, true);
                                        // The listener learns the old and new URL after the new
                                        // avatar has been saved and shown.
                                        if(backClickListener != null)
                                        {
                                            backClickListener.onBackResultDetailed(true, oldAvatar, newAvatar);
                                        }

                                        ToastUtils.showTip(getContext(), "上传用户头像成功");
                                        FileUtils.deleteFile(filePath);
                                    }
                                    else
                                    {
                                        String oldAvatar = Configure.getPocoCoverIcon();
                                        String newAvatar = url;

                                        String cachePath = ImageLoaderConfig.cachePathFor(newAvatar);
                                        FileUtils.copyFile(filePath, cachePath);

                                        Configure.setPocoCoverIcon(newAvatar);
                                        Configure.saveConfig(getContext());

                                        // userInfo is refreshed from UserInfoManager after the
                                        // cover change is saved.
                                        userInfo = UserInfoManager.getUserInfo();
                                        displayCover(oldAvatar, newAvatar, false, true);
                                        if(backClickListener != null)
                                        {
                                            backClickListener.onBackResultDetailed(false, oldAvatar, newAvatar);
                                        }

                                        ToastUtils.showTip(getContext(), "上传封面成功");
                                        FileUtils.deleteFile(filePath);
                                    }
                                }
                                else
                                {
                                    // The server notice is shown when present, otherwise a fixed
                                    // failure text.
                                    String hint = !TextUtils.isEmpty(info.mNotice) ? info.mNotice : "上传失败";
                                    ToastUtils.showTip(getContext(), hint);
                                    FileUtils.deleteFile(filePath);

                                    if(info.mCode == BaseResponseInfo.CODE_TOKEN_INVALID || info.mCode == BaseResponseInfo.CODE_TOKEN_EXPIRED)
                                    {
                                        ServiceUtils.handleResponseCode(info.mCode, mainHandler, null);
                                    }
                                }
                            }
                            else
                            {
                                if(isUserHeadIcon)
                                {
                                    FileUtils.deleteFile(filePath);
                                    ToastUtils.showTip(getContext(), "上传头像失败，网络异常");
                                }
                                else
                                {
                                    FileUtils.deleteFile(filePath);
                                    ToastUtils.showTip(getContext(), "上传封面失败，网络异常");
                                }
                            }
                        }
                    });
                }
                else
                {
                    // An empty URL means the upload failed, so the profile update is skipped and
                    // only the failure toast and file cleanup run on the main thread.
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissLoading();
                            FileUtils.deleteFile(filePath);
                            if(isUserHeadIcon)
                            {
                                ToastUtils.showTip(getContext(), "上传用户头像失败");
                            }
                            else
                            {
                                ToastUtils.showTip(getContext(), "上传封面失败");
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Registers two listeners on the shared loader and then starts a refresh for the stored uid
     * and token; onClose clears both listeners, so results that arrive after closing no longer
     * reach this page.
     */
    private void getAllUserInfos()
    {
        if(UserInfoLoader.getInstance() != null)
        {
            // The primary listener refreshes the avatar and nickname with the old and new avatar
            // URL supplied by the loader.
            UserInfoLoader.getInstance().setUserInfoListener(new UserInfoLoader.UpdateUserInfoListener()
            {
                @Override
                public void onUserInfoUpdated(String oldAvatarUrl, String newAvatarUrl)
                {
                    userInfo = UserInfoManager.getUserInfo();
                    //display avatar
                    loadAvatar(oldAvatarUrl, newAvatarUrl, false);
                    //display nickname
                    setNickName(userInfo);
                }
            });
            // The extra listener refreshes the cover and nickname; its two URL arguments are
            // passed to loadCover as the old and new cover.
            UserInfoLoader.getInstance().setExtraUserInfoListener(new UserInfoLoader.UpdateUserInfoListener()
            {
                @Override
                public void onUserInfoUpdated(String oldAvatarUrl, String newAvatarUrl)
                {
                    userInfo = UserInfoManager.getUserInfo();
                    //display cover
                    loadCover(oldAvatarUrl, newAvatarUrl, false);
                    //display nickname
                    setNickName(userInfo);
                }
            });
            String uid = Configure.getPocoUid2();
            String accessToken = Configure.getPocoAccessToken();
            UserInfoLoader.getInstance().updateUserInfo(uid, accessToken);
        }
    }

    /**
     * Shows avatar, cover and nickname from the given user, which may be null; each image is
     * decoded from the local cache first and only falls back to the image loader, with placeholder
     * while loading, when that fails.
     */
    private void refreshUserInfo(UserInfo user)
    {
        String avatarUrl = null, coverUrl = null;

        if(user != null)
        {
            avatarUrl = user.avatarUrl;
            coverUrl = user.userSpace;
        }

        //avatar
        if(!loadImageView(avatarImage, avatarUrl))
        {
            loadAvatar(avatarUrl, avatarUrl, true);
        }

        //cover
        if(!loadImageView(coverImage, coverUrl))
        {
            loadCover(coverUrl, coverUrl, true);
        }

        // Cached token fields are replaced only by a non-empty token, so an empty value never
        // overwrites an earlier one.
        if(user != null && user.token != null && user.token.length() > 0)
        {
            token = user.token;
            tokenSecret = user.tokenSecret;
        }
        //nick name
        setNickName(user);
    }

    /**
     * Returns true only when the URL maps to a cache path and that file decodes to a usable
     * bitmap; the decode size is chosen by which view is passed, screen width by coverHeight for
     * the cover and avatarSize squared for the avatar.
     */
    private boolean loadImageView(ImageView imageView, String avatarUrl)
    {
        boolean result = false;
        if(imageView != null && !TextUtils.isEmpty(avatarUrl))
        {
            String cachePath = ImageLoaderConfig.cachePathFor(avatarUrl);
            if(!TextUtils.isEmpty(cachePath))
            {
                if(imageView != null)
                {
                    int outWidth = 0, outHeight = 0;
                    if(imageView == coverImage)
                    {
                        outWidth = Utils.getScreenWidth();
                        outHeight = coverHeight;
                    }
                    else if(imageView == avatarImage)
                    {
                        outWidth = avatarSize;
                        outHeight = avatarSize;
                    }
                    Bitmap bitmap = null;
                    // Views other than the cover and avatar keep a zero size, so nothing is
                    // decoded and the method returns false.
                    if(outWidth > 0 && outHeight > 0)
                    {
                        bitmap = BitmapFactoryUtils.loadBitmapFitCanvas(getContext(), cachePath, outWidth, outHeight);
                    }

                    if(bitmap != null && !bitmap.isRecycled())
                    {
                        imageView.setImageBitmap(bitmap);
                        result = true;
                        if(imageView == coverImage)
                        {
                            // A cover decoded from cache also becomes the source of the blurred
                            // page background.
                            coverBitmap = bitmap;
                            setBackgroundBitmap(coverBitmap);
                        }
                    }
                }
            }
        }
        return result;
    }

    private void setNickName(UserInfo user)
    {
        // A null user or null nickname shows an empty string rather than leaving the old text.
        String nick = user != null && user.nickName != null ? user.nickName : "";
        nickNameView.setText(nick);
    }

    /**
     * Shows an avatar without removing any old cache entry; shouldFinalStep controls whether the
     * default picture is shown while loading.
     */
    private void loadAvatar(String oldUrl, String newUrl, boolean shouldFinalStep)
    {
        displayAvatar(oldUrl, newUrl, shouldFinalStep, false);
    }

    /**
     * Loads newUrl into avatarImage through the image loader, showing the default picture on
     * failure or empty URL. When shouldRemoveOldCache is set and the old URL differs, the old
     * URL's disk cache entry is removed first.
     */
    private void displayAvatar(String oldUrl, String newUrl, boolean shouldFinalStep, boolean shouldRemoveOldCache)
    {
        if(!TextUtils.isEmpty(oldUrl))
        {
            // Backslashes are stripped from both URLs, so an escaped form such as a\/b becomes a/b
            // before use and comparison.
            oldUrl = oldUrl.replace("\\", "");
        }
        if(!TextUtils.isEmpty(newUrl))
        {
            newUrl = newUrl.replace("\\", "");
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The default picture is shown during loading only when shouldFinalStep is true; otherwise
        // the current image stays until the new one arrives.
        if(shouldFinalStep)
        {
            builder.showImageOnLoading(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        }
        builder.showImageOnFail(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        builder.showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        // Decoded with RGB_565 and EXIF orientation applied, cached in memory and on disk.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = builder.build();

        if(imageLoader != null)
        {
            imageLoader.resume();
            // The comparison ignores case, so URLs differing only in letter case keep their cache
            // entry.
            if(shouldRemoveOldCache
                    && !TextUtils.isEmpty(oldUrl)
                    && !oldUrl.equalsIgnoreCase(newUrl))
            {
                imageLoader.getDiskCache().remove(oldUrl);
            }
            imageLoader.displayImage(newUrl, avatarImage, options, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                    super.onLoadingCancelled(imageUri, view);
                }
            });
        }
    }

    private void loadCover(String oldUrl, String newUrl, boolean shouldFinalStep)
    {
        displayCover(oldUrl, newUrl, shouldFinalStep, false);
    }

    /**
     * Same loading rules as displayAvatar, applied to coverImage with the default cover. Its
     * listener also rebuilds the blurred page background at each stage: from the default cover on
     * start, failure or cancel, and from the loaded image on completion.
     */
    private void displayCover(String oldUrl, String newUrl, boolean shouldFinalStep, boolean shouldRemoveOldCache)
    {
        if(!TextUtils.isEmpty(oldUrl))
        {
            oldUrl = oldUrl.replace("\\", "");
        }
        if(!TextUtils.isEmpty(newUrl))
        {
            newUrl = newUrl.replace("\\", "");
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if(shouldFinalStep)
        {
            builder.showImageOnLoading(getContext().getResources().getDrawable(R.drawable.portfolio_cover));
        }
        builder.showImageOnFail(getContext().getResources().getDrawable(R.drawable.portfolio_cover));
        builder.showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.portfolio_cover));
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = builder.build();

        if(imageLoader != null)
        {
            imageLoader.resume();
            if(shouldRemoveOldCache
                    && !TextUtils.isEmpty(oldUrl)
                    && !oldUrl.equalsIgnoreCase(newUrl))
            {
                imageLoader.getDiskCache().remove(oldUrl);
            }
            imageLoader.displayImage(newUrl, coverImage, options, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    // The default cover is decoded at screen width by coverHeight so the
                    // background has a source while the real cover loads.
                    coverBitmap = BitmapFactoryUtils.loadBitmapFitCanvas(
                            getContext(),
                            Integer.valueOf(R.drawable.portfolio_cover),
                            Utils.getScreenWidth(),
                            coverHeight);
                    setBackgroundBitmap(coverBitmap);
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    coverBitmap = BitmapFactoryUtils.loadBitmapFitCanvas(
                            getContext(),
                            Integer.valueOf(R.drawable.portfolio_cover),
                            Utils.getScreenWidth(),
                            coverHeight);
                    setBackgroundBitmap(coverBitmap);
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // The loaded image itself becomes the source for the background.
                    coverBitmap = loadedImage;
                    setBackgroundBitmap(coverBitmap);
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                    coverBitmap = BitmapFactoryUtils.loadBitmapFitCanvas(
                            getContext(),
                            Integer.valueOf(R.drawable.portfolio_cover),
                            Utils.getScreenWidth(),
                            coverHeight);
                    setBackgroundBitmap(coverBitmap);
                    super.onLoadingCancelled(imageUri, view);
                }
            });
        }
    }

    /**
     * Replaces the page background with a blurred, tinted copy of the given bitmap. The copy is
     * first scaled to screen width by screen height minus topBarHeight, then blurred and overlaid
     * with a translucent colour. When no copy can be produced, a fixed resource is used instead.
     */
    private void setBackgroundBitmap(Bitmap bitmap)
    {
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
        {
            // The old background is detached before recycling, so the view never draws a recycled
            // bitmap.
            setBackgroundDrawable(null);
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if(bitmap != null && !bitmap.isRecycled())
        {
            //scale
            Bitmap scaledBitmap = BitmapFactoryUtils.scaleToFitCenter(
                    bitmap,
                    Utils.getScreenWidth(),
                    Utils.getScreenHeight() - topBarHeight,
                    Bitmap.Config.ARGB_8888);
            if(scaledBitmap != null && !scaledBitmap.isRecycled())
            {
                //blur
                Bitmap blurredBitmap = Utils.blurBitmap(scaledBitmap);
                // The scaled bitmap is recycled only when the blur returned a different object, so
                // a blur that returns its input does not recycle the result.
                if(blurredBitmap != null && !blurredBitmap.isRecycled() && !blurredBitmap.equals(scaledBitmap))
                {
                    scaledBitmap.recycle();
                }

                if(blurredBitmap != null && !blurredBitmap.isRecycled())
                {
                    //draw tint mask
                    Canvas canvas = new Canvas(blurredBitmap);
                    int color = 0xcde8d4d8;
                    // The tint is drawn straight onto the blurred bitmap, which then becomes the
                    // owned backgroundBitmap.
                    canvas.drawColor(color);
                    //assign to background
                    backgroundBitmap = blurredBitmap;
                }
            }
        }
        // If the source was null or any step failed, backgroundBitmap is null after the recycle
        // above and the fixed resource is set instead.
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
        {
            setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }
        else
        {
            setBackgroundResource(R.drawable.puzzle_bg);
        }
    }

    /**
     * Closes the click gate and opens the picker with imageChooseListener attached; callers set
     * pendingImageType first so the editor knows which image it is editing.
     */
    public void openPhotoPicker()
    {
        canClick = false;

        PhotoPickerPage page = new PhotoPickerPage(getContext());
        page.setOnChooseListener(imageChooseListener);
        page.setMode(0);
        page.refreshImagePage();
        MainActivity.instance.showOverlayPageTagged(page, PhotoPickerPage.class.getSimpleName());
    }

    /**
     * Opens the registration page over a blurred screenshot and passes it the current token pair,
     * so a phone number can be bound to this account.
     */
    private void openCloudAlbumLogin(View v)
    {
        Bitmap bitmap = Utils.blurBitmap(ScreenCutUtils.captureScreen((Activity) getContext()));
        RegisterLoginPage registerLoginPage = new RegisterLoginPage(getContext(), bitmap);
        registerLoginPage.setTipTv("使用云相册需注册美人通行证");
        registerLoginPage.setWithHead(true);

        TokenInfo info = new TokenInfo();
        // Reads the token from userInfo without a null check, so userInfo must be set here.
        info.token = userInfo.token;
        info.tokenSecret = userInfo.tokenSecret;
        registerLoginPage.setTokenInfo(info);
        MainActivity.instance.showOverlayPage(registerLoginPage);
        // After a bind, the profile is reloaded and a one-off integral income for relating a phone
        // number is requested.
        registerLoginPage.setBindCallback(new BindCallback()
        {
            @Override
            public void onBindSuccess()
            {
                //更新UserInfo
                userInfo = UserInfoManager.getUserInfo();
                setNickName(userInfo);
                //积分奖励
                UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.RelateMobilePhone);
                UserIntegralManager.getInstance(getContext()).setAddUserIntegralCallBack(integralCallback);
            }

            @Override
            public void onLoginSuccess()
            {
                // After a login, a fresh profile fetch is started, and only the nickname is
                // refreshed when it completes; onClose clears this listener.
                UserInfoLoader.getInstance().setUpdateListener(new UserInfoLoader.UpdateListener()
                {
                    @Override
                    public void onUpdated()
                    {
                        userInfo = UserInfoManager.getUserInfo();
                        setNickName(userInfo);
                    }
                });
                UserInfoLoader.getInstance().updateUserInfo(Configure.getPocoUid2(), Configure.getPocoAccessToken());
            }
        });
    }

    /**
     * Sticky: because registration happens at the end of initViews, the last posted IntegralEvent
     * is delivered at once, by which time integralView already exists.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onIntegralChange(IntegralEvent e){
        Log.d("UserInfoManagerPage", "onIntegralChange: the value = " + e.integral + ", isAdd = " + e.success);
        int integral = 0;
        // A successful event adds to the stored value and a failed one replaces it: with "120"
        // stored and an integral of 10, success stores "130" and failure stores "10".
        if(e.success && !TextUtils.isEmpty(Configure.getPocoIntegral())){
            integral = Integer.parseInt(Configure.getPocoIntegral());
        }

        Configure.setPocoIntegral(String.valueOf(integral + e.integral));
        Configure.saveConfig(getContext());
        integralView.setText(Configure.getPocoIntegral());
    }

    /**
     * Sticky, so the last change posted before this page opened is applied right after
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onInfoChange(UserInfoChangeEvent e){
        userInfo = UserInfoManager.getUserInfo();
        switch(e){
            case CHANGE_HEAD_ICON:
                // A head icon change reloads the avatar from the profile's URL, passing it as both
                // old and new so no cache entry is removed.
                loadAvatar(userInfo.avatarUrl, userInfo.avatarUrl, false);
                break;
            case CHANGE_NICK_NAME:
                nickNameView.setText(userInfo.nickName);
                break;
            default:
                break;
        }
    }

    /**
     * Row view in three layouts chosen by type: 0 is a section header with only titleView; 1 is a
     * pressable row with label, arrow, new-feature dot and value text; any other type is a
     * pressable row with label and check icon. Members not created for a type stay null.
     */
    class ItemView extends RelativeLayout
    {
        private Context context;

        public RelativeLayout contentContainer;
        public ImageView checkIcon, arrowView, newTipDot;
        public TextView titleView, labelView, valueView;

        /**
         * Header text is inset by leftPadding; row content and the divider are inset by
         * contentMarginLeft.
         */
        private int leftPadding = Utils.dpToPx(15);
        private int contentMarginLeft = Utils.scaleDesignPx(53);
        private int itemMargin = Utils.dpToPx(23);

        public boolean enabled = true;
        /**
         * 是否显示分割线
         * True:显示
         */
        public boolean showDivider = false;

        public ItemView(Context context, int type, boolean showDivider)
        {
            super(context);
            this.context = context;
            // showDivider must be set before setupItem runs, since setupItem reads it to decide on
            // the divider.
            this.showDivider = showDivider;
            setupItem(context, type);
        }

        private void setupItem(Context context, int type)
        {
            if(type == 0)
            {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params1.leftMargin = leftPadding;
                params1.bottomMargin = Utils.dpToPx(10);

                titleView = new TextView(context);
                titleView.setTextColor(Color.argb(153, 87, 72, 75));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                addView(titleView, params1);
            }
            else
            {
                // Pressable rows share the page's state drawable colours.
                setBackgroundDrawable(Utils.createStateDrawable(context, new ColorDrawable(itemNormalColor), new ColorDrawable(itemPressedColor)));
                RelativeLayout.LayoutParams contentContainerParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                contentContainerParams.leftMargin = contentMarginLeft;
                contentContainer = new RelativeLayout(context);
                addView(contentContainer, contentContainerParams);

                //左侧文字
                RelativeLayout.LayoutParams labelParams1 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                labelParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                labelParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                labelView = new TextView(context);
                labelView.setTextColor(0xff57484b);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                contentContainer.addView(labelView, labelParams1);

                if(type == 1)
                {
                    RelativeLayout.LayoutParams arrowViewParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    arrowViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    arrowViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    arrowViewParams.rightMargin = Utils.scaleDesignPx(30);
                    arrowView = new ImageView(context);
                    // Id 8 lets the dot and value text be placed LEFT_OF the arrow.
                    arrowView.setId(8);
                    arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    arrowView.setImageResource(R.drawable.portfolio_arrow);
                    contentContainer.addView(arrowView, arrowViewParams);

                    RelativeLayout.LayoutParams finalParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    finalParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    // The dot and the value text use the same position rules left of the arrow, so
                    // they occupy the same spot.
                    finalParams.addRule(RelativeLayout.LEFT_OF, 8);
                    finalParams.rightMargin = Utils.dpToPx(11);
                    newTipDot = new ImageView(context);
                    newTipDot.setImageResource(R.drawable.version_new_funtion_tip_dot);
                    newTipDot.setVisibility(GONE);
                    contentContainer.addView(newTipDot, finalParams);

                    //右侧文字
                    RelativeLayout.LayoutParams finalParams1 = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    finalParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                    finalParams1.addRule(RelativeLayout.LEFT_OF, 8);
                    finalParams1.rightMargin = Utils.dpToPx(11);
                    valueView = new TextView(context);
                    valueView.setTextColor(0xffb2b2b2);
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    contentContainer.addView(valueView, finalParams1);
                }
                else
                {
                    // Rows of other types get a check icon at the right instead of an arrow and
                    // value text.
                    RelativeLayout.LayoutParams checkIconParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    checkIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    checkIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    checkIconParams.rightMargin = Utils.scaleDesignPx(10);
                    checkIcon = new ImageView(context);
                    checkIcon.setImageResource(R.drawable.check_on);
                    contentContainer.addView(checkIcon, checkIconParams);
                }

                // The divider is added only to pressable rows; headers never get one.
                if(this.showDivider)
                {
                    LayoutParams dividerParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            1);
                    dividerParams.leftMargin = contentMarginLeft;
                    dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    View divider = new View(getContext());
                    addView(divider, dividerParams);
                    divider.setBackgroundColor(0xffc2cbc3);
                }
            }
        }
    }

    /**
     * Dims the back icon to half opacity on press and restores it on release.
     */
    private OnTouchListener backTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if(v == backButton)
                {
                    backButton.setAlpha(0.5f);
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                if(v == backButton)
                {
                    backButton.setAlpha(1.0f);
                }
            }
            // Returning false leaves the event unconsumed, so the click still reaches
            // clickListener.
            return false;
        }
    };
    /**
     * Adds the granted increment to the stored integral and shows it: with "120" stored and an
     * increment of 5 it stores "125"; with nothing stored it stores "5".
     */
    private UserIntegralManager.AddUserIntegralCallBack integralCallback = new UserIntegralManager.AddUserIntegralCallBack()
    {
        @Override
        public void onIntegralAdded(int increment)
        {
            Configure.setPocoIntegral(String.valueOf(!TextUtils.isEmpty(Configure.getPocoIntegral())
                    ? Integer.parseInt(Configure.getPocoIntegral()) + increment
                    : 0 + increment));
            Configure.saveConfig(getContext());
            integralView.setText(Configure.getPocoIntegral());
        }
    };

}
