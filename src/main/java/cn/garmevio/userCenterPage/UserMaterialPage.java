/*
 * Shows a user's profile (avatar, nickname, id, gender, birthday, area) and lets each editable row
 * be changed through an overlay page and saved to the server. The constructor reads cached user
 * info, inflates the rows, binds the cached values, then asks UserInfoLoader to refresh them from
 * the server, whose listener rebinds the rows. Text edits flow from an overlay callback into
 * updateUserInfo, which sends a partial UserInfo asynchronously and, on success, writes Configure
 * and the row text. Avatar edits flow from the photo picker to EditHeadIconImgPage, back through
 * backClickListener, and into uploadHeadOrCover, which works on a worker thread and posts results
 * to the main-looper handler. EventBus registration in the constructor is undone in onClose,
 * together with the loader listeners.
 */
package cn.garmevio.userCenterPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.EventBusEvent.UserInfoChangeEvent;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.PrefsHelper;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.LoadingDialogV1;
import cn.garmevio.widget.PageAnimationFrameLayout;
import cn.garmevio.widget.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A full-screen page hosted by MainActivity's overlay system; it keeps the state shared between
 * the click handler and the async result handlers in the fields below (clickEnabled, modifyType,
 * infoChanged, loadingDialog).
 */
public class UserMaterialPage extends PageAnimationFrameLayout implements IPage
{
    private String logTag = "UserMaterialPage";

    /**
     * 页面内容父容器
     */
    private LinearLayout contentView = null;


    private ImageView backView;

    private RelativeLayout headRow;
    private RoundedImageView headImage;

    /**
     * Each row view is the tap target, and the paired TextView holds the shown value, which
     * updateUserInfo also reads to decide whether a new value differs from the current one.
     */
    private RelativeLayout nickNameRow;
    private TextView nickNameText;

    /**
     * The id row gets no click listener, so the id is display-only.
     */
    private RelativeLayout idRow;
    private TextView idText;

    private RelativeLayout sexRow;
    private TextView sexText;

    private RelativeLayout birthdayRow;
    private TextView birthdayText;

    private RelativeLayout cityRow;
    private TextView cityText;

    /**
     * Set only by bindUserInfo when the bound info carries a non-empty id.
     */
    private String userId;

    // flag - 点击事件启用状态
    private boolean clickEnabled = true;

    /**
     * Bound to the main looper so the async update callback, the worker-thread upload results and
     * the delayed click re-enabling all run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one loading dialog is held; every place that shows one calls dismissLoading first,
     * and every result path dismisses it.
     */
    private LoadingDialogV1 loadingDialog;

    /**
     * Filled from the ImageLoader singleton in initData; displayImage skips loading when it is
     * null.
     */
    protected ImageLoader imageLoader;

    /**
     * Kept so onClose can recycle it.
     */
    private Bitmap backgroundBitmap;
    private Context context;

    /**
     * Cached profile from UserInfoManager; reloaded when the loader reports fresh data and after a
     * cover upload.
     */
    private cn.garmevio.login2.entity.UserInfo userInfo;

    //0 性别
    //1 生日
    //2 地区
    private final int modeGender = 0;
    /**
     * These constants are the values the click callbacks store in modifyType (0 gender, 1
     * birthday, 2 area) and that the result switch in updateUserInfo branches on.
     */
    private final int modeBirthday = 1;
    private final int modeArea = 2;


    /**
     * Starts as 0, so it reads as gender until a callback assigns it; the sex, birthday and area
     * callbacks assign it right after calling updateUserInfo, so the result handler sees the new
     * value only if the response is delivered after that assignment.
     */
    private int modifyType = 0;
    /**
     * Set to true by any gender submission and by a changed birthday or area; nothing here sets it
     * back to false, so once set it stays true for the life of the page.
     */
    private boolean infoChanged = false;


    /**
     * The order matters: initData must load userInfo before runSlideOut binds it, and initViews
     * must create the TextViews before bindUserInfo writes into them. Registering with EventBus at
     * the end means a sticky IntegralEvent already posted is delivered to onIntegralChange at this
     * point.
     */
    public UserMaterialPage(Context context, Bitmap bm)
    {
        super(context);
        this.context = context;
        backgroundBitmap = bm;

        initData();

        initViews();

        runSlideOut();

        EventBus.getDefault().register(this);

        ThirdStatistics.onPageStart(context, "个人资料");
    }

    /**
     * Loads the cached profile and the shared image loader; neither is a network call.
     */
    private void initData(){

        userInfo = UserInfoManager.getUserInfo();

        if(imageLoader == null){
            imageLoader = ImageLoader.getInstance();
        }
    }

    private void initViews(){

        // Both branches set the same drawable built by Utils.makePageBackground(context).
        if(backgroundBitmap != null){
            setBackgroundDrawable(new BitmapDrawable(Utils.makePageBackground(context)));
        }else{
            setBackgroundDrawable(new BitmapDrawable(Utils.makePageBackground(context)));
        }

        // Inflating with a null parent means the root element's layout_* attributes are not
        // applied, so addView gives the content the frame's default layout params.
        contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.info_my_infomation_data,null);
        addView(contentView);

        //标题
        backView = (ImageView) contentView.findViewById(R.id.info_data_back_iv);
        // One shared listener serves every row; it tells the rows apart by comparing the clicked
        // view's identity.
        backView.setOnClickListener(clickListener);


        //头像
        headRow = (RelativeLayout)contentView.findViewById(R.id.info_data_head_rl);
        headRow.setOnClickListener(clickListener);

        headImage = (RoundedImageView) contentView.findViewById(R.id.info_data_head_rv);
        headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headImage.setOval(true);
        headImage.setBorderWidth(3f);
        // Alpha 153 out of 255 gives a white ring at 60% opacity, 3 pixels wide, around the oval
        // avatar.
        headImage.setBorderColor(Color.argb(153, 255, 255, 255));
        // The default picture shows until bindUserInfo or the loader replaces it.
        headImage.setImageResource(R.drawable.login_user_default_pic);


        //昵称
        nickNameRow = (RelativeLayout)contentView.findViewById(R.id.info_nick_name_rl);
        nickNameRow.setOnClickListener(clickListener);

        nickNameText = (TextView) contentView.findViewById(R.id.info_data_nick_name_tv);


        //id
        idRow = (RelativeLayout)contentView.findViewById(R.id.info_data_id_rl);
        idText = (TextView) contentView.findViewById(R.id.info_data_id_tv);


        //性别
        sexRow = (RelativeLayout)contentView.findViewById(R.id.info_data_sex_rl);
        sexRow.setOnClickListener(clickListener);

        sexText = (TextView) contentView.findViewById(R.id.info_data_sex_tv);



        //生日
        birthdayRow = (RelativeLayout)contentView.findViewById(R.id.info_data_birthday_rl);
        birthdayRow.setOnClickListener(clickListener);

        birthdayText = (TextView) contentView.findViewById(R.id.info_data_birthday_tv);


        //地区
        cityRow = (RelativeLayout)contentView.findViewById(R.id.info_data_city_rl);
        cityRow.setOnClickListener(clickListener);

        cityText = (TextView) contentView.findViewById(R.id.info_data_city_tv);
    }

    /**
     * 加载地区表并显示用户信息
     */
    public void runSlideOut()
    {
        //加载地区id表
        areaInfos = AreaList.loadAreas(getContext());


        // The area table has to be loaded before binding, because showUserFields turns locationId
        // into a readable path through areaInfos.
        bindUserInfo(userInfo);

        // Cached values are shown first; the server refresh then overwrites them through the
        // loader listener.
        getAllUserInfos();
    }


    /**
     * With null info the avatar falls back to the default picture (empty URI), the id text is
     * cleared and the other rows keep whatever they already show.
     */
    private void bindUserInfo(cn.garmevio.login2.entity.UserInfo info)
    {
        String head = null;
        String space = null;


        if (info != null) {
            head = info.avatarUrl;
            space = info.userSpace;
        }


        // First tries decoding the locally cached file sized to the view; it returns false
        // whenever the view has no size yet, which is the case during construction before layout,
        // and then the image loader fetches the URL with the loading placeholder.
        if (! loadHeadBitmap(headImage, head)) {
            loadHeadImage(head,head,true);
        }

        // An id is shown only when it is non-null and non-empty; otherwise the id field is
        // blanked.
        if (info != null && info.userId != null && info.userId.length()>0) {
            userId = info.userId;
            idText.setText(userId);
        }else{
            idText.setText("");
        }

        if (info != null) {
            showUserFields(info);
        }
    }

    /**
     * Sticky and delivered on the main thread, so an event posted before this page existed is
     * still applied once at registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onIntegralChange(IntegralEvent event) {
        Log.d(logTag, "onIntegralChange: the value = " + event.integral
                + ", isAdd = " + event.success);

        // 更新本地用户积分
        int integral = 0;
        // The stored value is the base only when the event succeeded; otherwise the base is 0.
        // Example: stored "120", success true, integral 5 gives "125"; with success false the
        // stored value becomes "5". A non-numeric stored string makes parseInt throw.
        if (event.success && !TextUtils.isEmpty(Configure.getPocoIntegral())) {
            integral = Integer.parseInt(Configure.getPocoIntegral());
        }
        Configure.setPocoIntegral(String.valueOf(integral + event.integral));
        Configure.saveConfig(getContext());
    }


    // 修改单项用户资料并提交到服务器
    private void updateUserInfo(TextView targetView, String value) {

        boolean needUpdate = false;

        // Without a connection nothing is sent and the row keeps its old text.
        if (!NetWorkUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            String nickName = "";
            String sex = "";
            String birthdayYear = "";
            String birthdayMonth = "";
            String birthdayDay = "";

            final cn.garmevio.login2.entity.UserInfo info = new cn.garmevio.login2.entity.UserInfo();

            // A nickname equal to the current text is not sent.
            if (targetView == nickNameText) {
                if (!value.equals(nickNameText.getText().toString())) {
                    needUpdate = true;
                    nickName = value;
                    info.nickName = nickName;
                }
            }else if(targetView == sexText){
                String old_sex = sexText.getText().toString();
                // Gender is always sent, even when unchanged; when it equals the shown text,
                // info.sex stays unset in the request.
                needUpdate = true;
                if (!value.equals(old_sex)) {
                    sex = value;
                    info.sex = sex;

                }
                infoChanged = true;


            } else if (targetView == birthdayText) {
                String old_birthday = birthdayText.getText().toString();
                if (!value.equals(old_birthday)) {
                    needUpdate = true;

                    // The value must have three dash-separated parts. Example: "1995-07-03" gives
                    // year "1995", month "07", day "03"; fewer parts throw
                    // ArrayIndexOutOfBoundsException.
                    String[] bs = value.split("-");
                    birthdayYear = bs[0];
                    birthdayMonth = bs[1];
                    birthdayDay = bs[2];

                    info.birthdayYear = birthdayYear;
                    info.birthdayMonth = birthdayMonth;
                    info.birthdayDay = birthdayDay;

                    infoChanged = true;
                }

            } else if (targetView == cityText) {
                // The new area id is turned into its path, joined by spaces, and compared with the
                // shown text, since the row shows paths rather than ids; a non-numeric value makes
                // parseLong throw.
                String old_area = AreaList.getAreaPath(areaInfos, Long.parseLong(value), " ");
                if (! old_area.equals(cityText.getText().toString())) {
                    needUpdate = true;

                    info.locationId = value;
                    infoChanged = true;

                }
            }

            // The dialog appears only when a request is actually sent and is dismissed first thing
            // in the result handler.
            if (needUpdate) {
                dismissLoading();
                loadingDialog = new LoadingDialogV1(getContext());
                loadingDialog.show();

                // The handler argument is the main-looper handler, and the result arrives as an
                // Object that is cast to BaseResponseInfo.
                LoginBiz.updateUserInfoAsync(Configure.getPocoUid2(), Configure.getPocoAccessToken(), info
                        , handler, new RequestCallback() {
                            @Override
                            public void callback(Object o) {
                                handleUpdateResult((BaseResponseInfo) o);
                            }

                            public void handleUpdateResult(BaseResponseInfo responseInfo) {
                                dismissLoading();

                                // A null response is treated as a network failure; mCode 0 is
                                // success and any other code is a server-side failure.
                                if (responseInfo != null) {
                                    if (responseInfo.mCode == 0) {
                                        // On a nickname change the new nick is saved, subscribers
                                        // are told through UserInfoChangeEvent, and the stored
                                        // square account and browser cookies are cleared.
                                        if (targetView == nickNameText) {
                                            Configure.setPocoNick(value);

                                            EventBus.getDefault().post(UserInfoChangeEvent.CHANGE_NICK_NAME);

                                            Configure.clearSquareAccount();
                                            BrowserPage.removeCookies(context);
                                        }else if(targetView == sexText){
                                            // Each successful gender or birthday save calls
                                            // incomeByAction here, apart from the once-only calls
                                            // in the switch below.
                                            Configure.setPocoSex(value);
                                            UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyGender);
                                        }else if (targetView == birthdayText) {

                                            Configure.setPocoBirthday(value);
                                            UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyBirthday);
                                        }

                                        Configure.saveConfig(getContext());
                                        // For the city row this first writes the raw id, which the
                                        // block below then replaces with the readable area path.
                                        targetView.setText(value);

                                        if (targetView == cityText) {
                                            // Example: id "440100" is written as the path returned
                                            // by getAreaPath with a space separator, while
                                            // Configure keeps the raw id.
                                            String areaPath = AreaList.getAreaPath(areaInfos, Long.parseLong(value), " ");
                                            Configure.setPocoLocation(value);
                                            Configure.saveConfig(getContext());

                                            UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyArea);
                                            targetView.setText(areaPath);
                                        }


                                        // The "modify_gender", "modify_birthday" and "modify_area"
                                        // flags persist through PrefsHelper, so each of these
                                        // incomeByAction calls is made at most once while its flag
                                        // stays set; which one is chosen depends on modifyType.
                                        PrefsHelper donotreset = PrefsHelper.getInstance(getContext());
                                        if(infoChanged){
                                            switch (modifyType){
                                                case modeGender:
                                                    if(!donotreset.getBoolean("modify_gender")){
                                                        UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyGender);
                                                        donotreset.putBoolean2("modify_gender", true);
                                                    }

                                                    break;
                                                case modeBirthday:
                                                    if(!donotreset.getBoolean("modify_birthday")){
                                                        UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyBirthday);
                                                        donotreset.putBoolean2("modify_birthday", true);
                                                    }
                                                    break;
                                                case modeArea:
                                                    if(!donotreset.getBoolean("modify_area")){
                                                        UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.ModifyArea);
                                                        donotreset.putBoolean2("modify_area", true);
                                                    }
                                                    break;
                                                default:break;

                                            }
                                        }
                                    } else {
                                        // Expired or invalid tokens are also passed to
                                        // ServiceUtils.handleResponseCode; other failure codes
                                        // only show the tip.
                                        ToastUtils.showTip(getContext(), "更新用户信息失败");


                                        if(responseInfo.mCode == BaseResponseInfo.CODE_TOKEN_EXPIRED
                                                || responseInfo.mCode == BaseResponseInfo.CODE_TOKEN_INVALID)
                                            ServiceUtils.handleResponseCode(responseInfo.mCode, handler, null);
                                    }
                                } else {
                                    ToastUtils.showTip(getContext(), "更新用户信息失败，网络异常");
                                }
                            }
                        });
            }
        }
    }

    /**
     * On a new thread, first uploads the file at path to get a URL, then synchronously updates
     * either avatarUrl (isHead) or userSpace with it; every UI change is posted back through the
     * main-looper handler. The temporary file at path is deleted on success, on a null response
     * and on a failed upload.
     */
    private void uploadHeadOrCover(final boolean isHead, final String path) {
        dismissLoading();
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = LoginBiz.uploadAvatarThumbDefault(getContext(), Configure.getPocoUid2(), Configure.getPocoAccessToken(), path);
                // An empty URL means the upload failed; the else branch below reports that without
                // calling the profile update.
                if (!TextUtils.isEmpty(url)) {
                    final cn.garmevio.login2.entity.UserInfo info = new cn.garmevio.login2.entity.UserInfo();
                    if (isHead) {
                        info.avatarUrl = url;
                    } else {
                        info.userSpace = url;
                    }
                    final BaseResponseInfo responseInfo = LoginBiz.updateUserInfoDefault(Configure.getPocoUid2(), Configure.getPocoAccessToken(), info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (responseInfo != null) {
                                if (responseInfo.mCode == 0) {
                                    if (isHead) {
                                        String oldUrl = Configure.getPocoHeadIcon();
                                        // The picked file is copied to the path cachePathFor gives
                                        // for the new URL, the same lookup loadHeadBitmap uses, so
                                        // the new avatar can be found locally later.
                                        String cachPath1 = ImageLoaderConfig.cachePathFor(url);
                                        FileUtils.copyFile(path,cachPath1);

                                        Configure.setPocoHeadIcon(url);
                                        Configure.saveConfig(getContext());

                                        // clearOldCache is true here, so the old URL's disk-cache
                                        // entry is removed when it differs from the new URL before
                                        // the new one is displayed.
                                        displayImage(oldUrl, url, false, true);
                                        ToastUtils.showTip(getContext(), "上传用户头像成功");
                                        FileUtils.deleteFile(path);

                                        EventBus.getDefault().post(UserInfoChangeEvent.CHANGE_HEAD_ICON);

                                    } else {
                                        Configure.getPocoCoverIcon();
                                        String cachePath1 = ImageLoaderConfig.cachePathFor(url);
                                        FileUtils.copyFile(path,cachePath1);

                                        Configure.setPocoCoverIcon(url);
                                        Configure.saveConfig(getContext());
                                        // The cover URL is not shown on this page; the cached
                                        // profile is reloaded and the square account and cookies
                                        // are cleared so other pages pick up the change.
                                        userInfo = UserInfoManager.getUserInfo();

                                        ToastUtils.showTip(getContext(), "上传封面成功");
                                        FileUtils.deleteFile(path);

                                        Configure.clearSquareAccount();
                                        BrowserPage.removeCookies(context);
                                    }
                                } else {
                                    // The server's notice is shown when present; otherwise a
                                    // generic failure tip.
                                    ToastUtils.showTip(getContext(), TextUtils.isEmpty(responseInfo.mNotice) ? "上传失败" : responseInfo.mNotice);

                                    if( responseInfo.mCode == BaseResponseInfo.CODE_TOKEN_EXPIRED
                                            || responseInfo.mCode == BaseResponseInfo.CODE_TOKEN_INVALID)
                                        ServiceUtils.handleResponseCode(responseInfo.mCode, handler, null);
                                }
                            } else {
                                if (isHead) {
                                    FileUtils.deleteFile(path);
                                    ToastUtils.showTip(getContext(),"上传头像失败，网络异常");
                                } else {
                                    FileUtils.deleteFile(path);
                                    ToastUtils.showTip(getContext(),  "上传封面失败，网络异常");
                                }
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();

                            FileUtils.deleteFile(path);
                            if (isHead) {
                                ToastUtils.showTip(getContext(), "上传用户头像失败");
                            } else {
                                ToastUtils.showTip(getContext(), "上传封面失败");
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Safe to call repeatedly: the null check and the reset to null make a second call do nothing.
     */
    private void dismissLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Filled in runSlideOut; the area picker callback reloads it if it is null, because
     * updateUserInfo and showUserFields both read it.
     */
    protected AreaList.AreaInfo2[] areaInfos;

    /**
     * 获取我的资料信息
     */
    private void getAllUserInfos(){
        // Does nothing when no loader instance exists. The listener is installed before the
        // request so the reply is not missed; it reloads the cached profile, redraws the avatar
        // from the old and new URLs and rebinds the text rows. onClose detaches it again.
        if (UserInfoLoader.getInstance() != null)
        {
            UserInfoLoader.getInstance().setUserInfoListener(new UserInfoLoader.UpdateUserInfoListener() {
                @Override
                public void onUserInfoUpdated(String oldHead, String newHead) {

                    userInfo = UserInfoManager.getUserInfo();

                    loadHeadImage(oldHead,newHead,false);

                    showUserFields(userInfo);
                }
            });

            String uid = Configure.getPocoUid2();
            String token = Configure.getPocoAccessToken();

            UserInfoLoader.getInstance().updateUserInfo(uid,token);
        }
    }


    /**
     * Returns true only when a bitmap was decoded from the cached file for the URL and set on the
     * view. Only headImage gets a size; any other view keeps w and h at 0, so nothing is decoded
     * and false is returned.
     */
    private boolean loadHeadBitmap(ImageView iv, String path)
    {
        boolean result = false;
        if (iv != null && !TextUtils.isEmpty(path)) {
            path = ImageLoaderConfig.cachePathFor(path);
            if (!TextUtils.isEmpty(path)) {
                int w = 0;
                int h = 0;

                if (iv == headImage) {
                    w = headImage.getWidth();
                    h = headImage.getHeight();
                }

                Bitmap bitmap = null;

                if (w > 0 && h > 0) {
                    bitmap = BitmapFactoryUtils.loadBitmapFitCanvas(getContext(), path, w, h);
                }

                if (bitmap != null && !bitmap.isRecycled()) {
                    iv.setImageBitmap(bitmap);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Empty gender, birthday or location shows the placeholder "未填写", which the birthday click
     * handler checks for. A non-empty locationId must be numeric, because it is turned into a
     * space-separated area path with parseLong.
     */
    private void showUserFields(cn.garmevio.login2.entity.UserInfo info){
        nickNameText.setText(info.nickName != null ? info.nickName : "");
        String sex = (TextUtils.isEmpty(info.sex)) ? "未填写" : info.sex;
        sexText.setText(sex);

         String birthday = (TextUtils.isEmpty(info.birthday)) ? "未填写" : info.birthday;
        birthdayText.setText(birthday);

        String location = (TextUtils.isEmpty(info.locationId)) ? "未填写" : AreaList.getAreaPath(areaInfos, Long.parseLong(info.locationId), " ");
        cityText.setText(location);
    }

    /**
     * Plain redraw without touching the disk cache; used for the initial bind and for loader
     * refreshes.
     */
    private void loadHeadImage(String oldUrl, String newUrl, boolean showLoadingImage){
        displayImage(oldUrl, newUrl, showLoadingImage, false);
    }

    private void displayImage(String oldUrl, String newUrl, boolean showLoadingImage, boolean clearOldCache) {

        if(!TextUtils.isEmpty(oldUrl)){
            oldUrl = oldUrl.replace("\\","");
        }

        if(!TextUtils.isEmpty(newUrl)){
            newUrl = newUrl.replace("\\","");
        }

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The loading placeholder is used only when asked for; without it the current avatar stays
        // visible while the new one loads. Failed and empty URIs always fall back to the default
        // picture.
        if (showLoadingImage) {
            builder.showImageOnLoading(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        }
        builder.showImageOnFail(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        builder.showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; considerExifParams applies
        // the photo's EXIF orientation.
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        DisplayImageOptions options = builder.build();
        if (imageLoader != null)
        {
            // Resumes the loader in case it was paused elsewhere; a paused loader holds back
            // displayImage tasks.
            imageLoader.resume();

           if(clearOldCache){
               // The old entry is removed only when it is non-empty and differs from the new URL,
               // ignoring case.
               if(!TextUtils.isEmpty(oldUrl) && !oldUrl.equalsIgnoreCase(newUrl)){
                   imageLoader.getDiskCache().remove(oldUrl);
               }
           }

            // The listener overrides only delegate to the superclass, so no extra work is done on
            // any load outcome.
            imageLoader.displayImage(newUrl, headImage, options ,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                }
            });

        }
    }


    /**
     * Stays -1 until the head row sets HEAD_TYPE; it is passed to EditHeadIconImgPage to select
     * the edit mode.
     */
    private int editHeadMode = -1;

    /**
     * Disables page clicks before showing the picker; backClickListener re-enables them after a
     * delay, or the next click on this page does. The tag is the picker's simple class name.
     */
    public void openPhotoPicker(){
        clickEnabled = false;

        PhotoPickerPage page = new PhotoPickerPage(getContext());
        page.setOnChooseListener(chooseImageListener);
        int mode = 0;
        page.setMode(mode);
        page.refreshImagePage();

        MainActivity.instance.showOverlayPageTagged(page,PhotoPickerPage.class.getSimpleName());
    }

    private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener() {

        @Override
        public void onImagesChosen(String tag, String[] images, StyleBean style) {
            // Only the first chosen image is used; with none, path stays null and is still passed
            // to the editor.
            String path = null;
            if(images != null && images.length > 0)
            {
                path = images[0];
            }

            // Returns to the home stack first, then captures the screen to build the editor's
            // background bitmap.
            MainActivity.instance.backToHome();

            Bitmap bitmap = Utils.toBackgroundBitmap(ScreenCutUtils.captureScreen((Activity)getContext()));

            EditHeadIconImgPage coverPage = new EditHeadIconImgPage(getContext(),path,bitmap,editHeadMode,backClickListener);

            MainActivity.instance.showOverlayPageTagged(coverPage,EditHeadIconImgPage.class.getSimpleName());

        }
    };


    /**
     * The delays keep a tap that closes an overlay from also landing on this page: 200 ms after a
     * plain back, 2000 ms after a result.
     */
    private OnBackClickListener backClickListener = new OnBackClickListener() {
        @Override
        public void onBackClick() {
            // 延迟
            if(handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnabled = true;
                    }
                }, 200);
            }
        }

        @Override
        public void onBackResult(boolean isHead, String path) {
            if(handler != null) {
                handler.postDelayed(new Runnable(){

                    public void run() {
                        clickEnabled = true;
                    }
                }, 2000);
            }

            // With no network the edited file is removed and nothing is uploaded.
            if(NetWorkUtils.isNetworkConnected(getContext())){
                uploadHeadOrCover(isHead,path);
            }else{
                FileUtils.removeFile(path);
                ToastUtils.showToast(getContext(),"无网络连接");
            }
        }

        @Override
        public void onBackResultDetailed(boolean isHead, String path, String path3) {

        }
    };


    // 页面点击事件
    private OnClickListener clickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View view) {

            // While disabled, the first click is dropped and only flips the flag back on, so the
            // next click works normally.
            if(!clickEnabled) {
                clickEnabled = true;
                return;
            }

            if (view == backView) {
                MainActivity.instance.onBackPressed();
            } else if (view == headRow) {
                TongJi.trackEvent("首页/个人信息/头像");
                editHeadMode = EditHeadIconImgPage.HEAD_TYPE;
                openPhotoPicker();
            } else if (view == nickNameRow) {

                TongJi.trackEvent("首页/个人信息/昵称");
                // The screen capture becomes the nickname editor's background.
                Bitmap bitmap = ScreenCutUtils.captureScreen((Activity)getContext());
                UserNickNamePage nickNamePage = new UserNickNamePage(getContext());
                nickNamePage.showEditor(bitmap,nickNameText.getText().toString());
                nickNamePage.setCallBack(new UserNickNamePage.EditNickNameCallBack() {
                    @Override
                    public void onNickNameChanged(String oldNickNme) {
                        // An empty or null nickname is rejected here with a toast and never sent.
                        if(oldNickNme == null || oldNickNme.length() == 0){
                            ToastUtils.showToast(getContext(),"昵称不能为空");
                        }else{
                            updateUserInfo(nickNameText,oldNickNme);
                        }
                    }
                });
                MainActivity.instance.showOverlayPageTagged(nickNamePage,UserNickNamePage.class.getSimpleName());

            } else if (view == sexRow) {
                TongJi.trackEvent("首页/个人信息/性别");
                Bitmap bitmap = ScreenCutUtils.captureScreen((Activity)getContext());

                // The current text, possibly the "未填写" placeholder, is passed as the preselected
                // gender.
                ChooseSexPage chooseSexPage = new ChooseSexPage(getContext(),bitmap,sexText.getText().toString());
                chooseSexPage.setGetSexCallbackListener(new ChooseSexPage.GetSexCallback() {
                    @Override
                    public void onSexChosen(String content, boolean isChanged) {

                        updateUserInfo(sexText,content);
                        modifyType = 0;
                    }
                });

                MainActivity.instance.showOverlayPage(chooseSexPage);

            } else if (view == birthdayRow) {
                TongJi.trackEvent("首页/个人信息/生日");
                PickerDatePage pickerDatePage = new PickerDatePage(getContext());
                String birthday = birthdayText.getText().toString();
                // The placeholder is replaced by 1990-01-01 as the picker's start date; any other
                // text must be "yyyy-MM-dd" with numeric parts, or parseInt or the array access
                // throws.
                birthday = birthday.equals("未填写") ? "1990-01-01" : birthday;
                String[] bs = birthday.split("-");
                pickerDatePage.setDate(Integer.parseInt(bs[0]), Integer.parseInt(bs[1]), Integer.parseInt(bs[2]));
                MainActivity.instance.showOverlayPage(pickerDatePage);
                pickerDatePage.setOnTimeSelectListener(new PickerDatePage.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelected(Date date) {
                        // Formats with the default locale into the "yyyy-MM-dd" form that
                        // updateUserInfo splits.
                        updateUserInfo(birthdayText, new SimpleDateFormat("yyyy-MM-dd").format(date));
                        modifyType = 1;
                    }
                });
            } else if (view == cityRow) {
                TongJi.trackEvent("首页/个人信息/地区");
                Bitmap bitmap = ScreenCutUtils.captureScreen((Activity)getContext());
                CitiesPicker citiesPicker = new CitiesPicker(getContext(), bitmap, new CitiesPicker.OnChooseCallback() {
                    @Override
                    public void onChoose(long selectedIds) {
                        // The table is reloaded when null, since updateUserInfo converts the
                        // chosen id to a path.
                        if (null == areaInfos) {
                            areaInfos = AreaList.loadAreas(getContext());
                        }

                        updateUserInfo(cityText, String.valueOf(selectedIds));

                        modifyType = 2;
                    }
                });
                MainActivity.instance.showOverlayPage(citiesPicker);

            }
        }
    };

    /**
     * Back handling is delegated to startExit, and its result is returned to the caller.
     */
    @Override
    public boolean handleBack()
    {
        return startExit();
    }

    /**
     * Undoes what the constructor and getAllUserInfos set up: recycles the background bitmap,
     * detaches both loader listeners, unregisters from EventBus and ends the statistics page.
     */
    @Override
    public void onClose() {
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (UserInfoLoader.getInstance() != null)
        {
            UserInfoLoader.getInstance().setUserInfoListener((UserInfoLoader.UpdateUserInfoListener) null);
            UserInfoLoader.getInstance().setExtraUserInfoListener(null);
        }

        EventBus.getDefault().unregister(this);

        ThirdStatistics.onPageEnd(context, "个人资料");
    }

    @Override
    public void onRestore() {

    }

    /**
     * Each activity hook below does nothing and returns false.
     */
    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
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


}
