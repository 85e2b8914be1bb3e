/*
 * Drives sign-in for a page: a phone-number-and-password login, and third-party logins through
 * WeChat, Sina Weibo and QQ that first obtain platform tokens and then exchange them through
 * TPLoginBiz for account credentials. Every path shows a LoadingDialogV1 held in the single
 * loadingDialog field, replacing any earlier one, and dismisses it when its callback arrives. A
 * successful login writes the user id, tokens, expiry and login type into Configure and saves it,
 * resets UserInfoLoader's update time, notifies the login listener (and, for phone logins, the
 * bind callback) and closes the page. When MissionHelper.isLoginPending is set, the page posts
 * MissionHallLoginEvent.SUCCSS before it closes. WeChat takes two steps: startWeixinAuth sends the
 * request, and bindWeixin must later be called on the same instance with the returned code.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import cn.garmevio.EventBusEvent.MissionHallLoginEvent;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.TPLoginBiz;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.login2.entity.TPLoginInfo;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialogV1;

import org.greenrobot.eventbus.EventBus;

/**
 * 登陆逻辑
 */
public class LoginStyle {
    private final String tag="LoginStyle";
    Context context;
    IPage page;
    /**
     * Platform clients are created on first use and then kept, so the bind callbacks below read
     * errorCode and access info from the same instance that ran the bind.
     */
    private SinaBlog sinaBlog;
    private QzoneBlog2 qzoneBlog;
    private WeiXinBlog weixinBlog;
    private BindCallback bindCallback;
    private boolean isLoading=false;
    private OnShareLoginListener loginListener;
    /**
     * At most one loading dialog is tracked; each flow dismisses and nulls the previous one before
     * it creates its own, so a new flow does not leave an earlier spinner unreferenced on screen.
     */
    protected LoadingDialogV1 loadingDialog=null;
    /**
     * Bound to the main looper: the WeChat background thread posts its results here, so dialogs
     * and toasts are touched on the UI thread. The same handler is handed to LoginBiz.login and
     * TPLoginBiz.tpLogin.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public LoginStyle(Context context, IPage page) {
        this.context=context;
        this.page = page;
    }

    /**
     * 设置登陆监听
     */
    public void setOnLoginListener(OnShareLoginListener loginListener){
        this.loginListener = loginListener;
    }
    public void setBindCallback(BindCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    /**
     * Replaces any spinner, then asks LoginBiz to log in with area code, phone number and
     * password; the reply is handled in the callback below. Each error dialog gets its own mutable
     * ARGB_8888 copy of bkg rather than bkg itself, or no background when bkg is null.
     */
    public void loginByPhone(final String phoneNum,String phonePwd,final String area,final String areaName, final Bitmap bkg){
        if(loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog=null;
        }
        loadingDialog=new LoadingDialogV1(context);
        loadingDialog.show();

        LoginBiz.login(area, phoneNum, phonePwd, handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                handleLoginInfo((LoginInfo) o);
            }

            public void handleLoginInfo(LoginInfo info) {
                // Dismissed first, so the spinner goes away whatever the outcome, including a null
                // reply.
                dismissLoadingDialog();
                if (info != null) {
                    // Code 0 is the only case that stores credentials. 10003, 10004 and 10005 each
                    // show a modal CustomDialog with their own message, and any other code toasts
                    // the server's mNotice text.
                    switch (info.mCode) {
                        case 0:
                            // If any of the three token fields is empty, the success case does
                            // nothing visible: the spinner is already gone, nothing is saved and
                            // the page stays open.
                            if (!TextUtils.isEmpty(info.accessToken) && !TextUtils.isEmpty(info.expireTime)
                                    && !TextUtils.isEmpty(info.refreshToken)) {

                                // 获取美颜Id
                                if (info != null && !TextUtils.isEmpty(info.userId) && !TextUtils.isEmpty(info.accessToken)) {
                                    // The beauty id lookup runs asynchronously with its own
                                    // callback and is not awaited. The credentials below are saved
                                    // and the page closed straight away, and the lookup result is
                                    // stored later, only when its reply has mCode 0.
                                    LoginBiz.getBeautyIdToPocoIdAsync(info.userId, info.accessToken, null, new RequestCallback() {
                                        @Override
                                        public void callback(Object o) {
                                            handleBeautyIdInfo((BeautyIdToPocoIdInfo) o);
                                        }

                                        public void handleBeautyIdInfo(BeautyIdToPocoIdInfo info) {
                                            if (info != null && info.mCode == 0) {
                                                Configure.saveBeautyIdInfo(info, context);
                                            }
                                        }
                                    });
                                }

                                // The server's credentials and the area code, area name and phone
                                // number the user typed are set together, then written once by
                                // saveConfig. The login type is recorded as PHONE.
                                Configure.setPocoUid(info.userId);
                                Configure.setPocoAccessToken(info.accessToken);
                                Configure.setPocoExpireTime(info.expireTime);
                                Configure.setPocoRefreshToken(info.refreshToken);
                                Configure.setAreaCode(area);
                                Configure.setAreaName(areaName);
                                Configure.setPhoneNum(phoneNum);
                                Configure.setLoginType(Configure.PocoType.PHONE.getValue());
                                Configure.saveConfig(context);
                                //重置用户信息的更新时间
                                if(UserInfoLoader.getInstance()!=null)
                                    UserInfoLoader.getInstance().setLastUpdateTime(0);
                                TongJi.trackEvent("首页/登录/手机号登录");
                                // The login listener is told first, then the bind callback; either
                                // may be null.
                                if(loginListener!=null){
                                    loginListener.onLoginSuccess();
                                }
                                if(bindCallback!=null){
                                    bindCallback.onBindSuccess();
                                }
                                // With a pending mission-hall login, the success event is posted
                                // and the page closes 500 ms later on the main looper. Otherwise
                                // the page closes at once.
                                if (MissionHelper.isLoginPending){
                                    EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainActivity.instance.closePage(page);
                                        }
                                    },500);
                                } else {
                                    MainActivity.instance.closePage(page);
                                }
                            }

                            break;
                        case 10003: {
                            CustomDialog customDialog = new CustomDialog(context, bkg != null ? bkg.copy(Bitmap.Config.ARGB_8888, true) : null, "账号不存在！请重新输入。", null, "确定", null);
                            MainActivity.instance.showOverlayPage(customDialog);
                        }
                        break;
                        case 10004: {
                            CustomDialog customDialog = new CustomDialog(context, bkg != null ? bkg.copy(Bitmap.Config.ARGB_8888, true) : null, "您的账号已被限制，无法登陆", null, "确定", null);
                            MainActivity.instance.showOverlayPage(customDialog);
                        }
                        break;
                        case 10005: {
                            CustomDialog customDialog = new CustomDialog(context, bkg != null ? bkg.copy(Bitmap.Config.ARGB_8888, true) : null, "您输入的密码不正确！\r\n请重新输入。", null, "确定", null);
                            MainActivity.instance.showOverlayPage(customDialog);
                        }
                        break;
                        default:
                            // Server-supplied text is shown for unrecognised codes, so new server
                            // errors still reach the user.
                            ToastUtils.showLong(context, info.mNotice);
                            break;
                    }
                } else {
                    // A null reply is treated as a network failure.
                    ToastUtils.showLong(context, "登录失败，网络异常");
                }
            }
        });
    }

    /**
     * 弹窗
     */
    public void showWeixinAuthDialog() {
        // Asks the user before switching to WeChat. The positive button dismisses the dialog and
        // starts auth only when the network is connected; otherwise it shows a short toast.
        new UIAlertViewDialog(context).setMessage("“简拼”要打开“微信”，是否允许？").setPositiveButton("打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if(NetWorkUtils.isNetworkConnected(context)){
                    startWeixinAuth();
                }else{
                    ToastUtils.showShort(context, "无网络连接");
                }
            }
        }).setNegativeButton("取消", null).create().show();
    }

    /**
     * 弹窗
     */
    public void showSinaAuthDialog() {
        // Same confirmation as for WeChat, but the positive button starts bindSina.
        new UIAlertViewDialog(context).setMessage("“简拼”要打开“新浪”，是否允许？").setPositiveButton("打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if(NetWorkUtils.isNetworkConnected(context)){
                    bindSina();
                }else{
                    ToastUtils.showShort(context, "无网络连接");
                }
            }
        }).setNegativeButton("取消", null).create().show();
    }

    /**
     * 微信绑定
     */
    public void startWeixinAuth() {
        if (weixinBlog == null) {
            weixinBlog = new WeiXinBlog(context);
        }
        // Does nothing when checkWeixinAvailable reports false. A sent request finishes later
        // through bindWeixin with the auth code.
        if (weixinBlog.checkWeixinAvailable()) {
            weixinBlog.sendAuthRequest();
        }
    }

    /**
     * Second half of the WeChat flow, called with the code from WeChat's auth response. It does
     * nothing when startWeixinAuth never ran on this instance, because weixinBlog is then still
     * null.
     */
    public void bindWeixin(final String code) {
        if (weixinBlog != null) {
            dismissLoadingDialog();
            //微信授权返回成功后
            loadingDialog = new LoadingDialogV1(context);
            loadingDialog.setMessage("绑定微信中...");
            loadingDialog.show();

            // The token and user-info fetches run on a plain thread, and each outcome is posted
            // back through handler for the UI work.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    weixinBlog.setAuthCode(code);
                    // Both fetches must succeed. A failure at either step dismisses the spinner,
                    // calls initApi on the client and shows the same failure toast.
                    if (weixinBlog.fetchAccessToken()) {
                        if (weixinBlog.fetchUserInfo()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The spinner is left up here; loginThirdParty replaces it.
                                    // The WeChat unionId is forwarded so it can be sent as an
                                    // extra pair.
                                    loginThirdParty("weixin_open", weixinBlog.getOpenId(), weixinBlog.getAccessToken(),
                                            weixinBlog.getRefreshToken(), weixinBlog.getExpiresIn(),
                                            weixinBlog.getUnionId());
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    weixinBlog.initApi();
                                    ToastUtils.showLong(context, "微信绑定失败");
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                weixinBlog.initApi();
                                ToastUtils.showLong(context, "微信绑定失败");
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * 微博绑定新浪
     */
    public void bindSina() {

        if (sinaBlog == null) {
            sinaBlog = new SinaBlog(context);
        }
        // showProgress is turned off before binding, and this class shows its own LoadingDialogV1
        // during the bind.
        sinaBlog.showProgress = false;
        dismissLoadingDialog();
        loadingDialog=new LoadingDialogV1(context);
        loadingDialog.setMessage("绑定微博中...");
        loadingDialog.show();

        sinaBlog.bind(new SinaBlog.BindSinaCallback() {

            @Override
            public void onBindSucceeded(final String token, String expires_in, String userid, String screen_name, String avatar_hd) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Sina gives no separate refresh token, so the access token fills both token
                // slots, and no unionId is passed.
                loginThirdParty("sina", userid, token, token, expires_in, null);
            }

            @Override
            public void onBindFailed() {
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                    loadingDialog=null;
                }
                // Only two errorCode values produce a message: 16386 gives a short toast and 20496
                // gives a dialog. Any other code just closes the spinner with no message.
                if(sinaBlog.errorCode==16386){
                    ToastUtils.showShort(context, "绑定微博错误");
                }else if(sinaBlog.errorCode==20496){
                    new UIAlertViewDialog(context).setMessage("您未安装微博客户端或版本太低").setNegativeButton("确定", null).create().show();
                }
            }

        });
    }

    /**
     * 绑定QQ空间
     */
    public void bindQzone() {

        if(qzoneBlog==null){
            qzoneBlog=new QzoneBlog2(context);
        }
        dismissLoadingDialog();
        loadingDialog=new LoadingDialogV1(context);
        qzoneBlog.showProgress=false;

        loadingDialog.setMessage("绑定QQ中...");
        loadingDialog.show();

        qzoneBlog.bind(new QzoneBlog2.BindQzoneCallback() {
            @Override
            public void onBindSucceeded(String accessToken, String expires, String openId,String avatarUrl) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Refresh token and unionId come from the client's stored access info and are null
                // when there is none. The type sent onward is "qq".
                String refreshToken = qzoneBlog.getAccessInfo() != null?qzoneBlog.getAccessInfo().refreshToken:null;
                String unionId = qzoneBlog.getAccessInfo() != null?qzoneBlog.getAccessInfo().unionId:null;
                loginThirdParty("qq",openId,accessToken,refreshToken,expires,unionId);
            }

            @Override
            public void onBindFailed() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // 20496 gets a dialog that must be dismissed; every other code gets the generic
                // short toast.
                switch (qzoneBlog.errorCode){
                    case 20496:
                        new UIAlertViewDialog(context).setMessage("您未安装QQ客户端或版本太低").setNegativeButton("确定", null).create().show();
                        break;
                    default:
                        ToastUtils.showShort(context, "绑定QQ失败");
                        break;
                }
            }
        });
    }

    /**
     * 登陆-第三方平台 绑定
     */
    private void loginThirdParty( final String thirdPartyType,
                                  String openId, String accessToken, String refreshToken, String expiresIn,String unionId) {
        // Replaces any spinner with one labelled for Sina or WeChat; other types, such as "qq",
        // leave the label text empty.
        dismissLoadingDialog();
        String info = "";
        if (thirdPartyType.equalsIgnoreCase("sina")) {
            info = "绑定微博中...";
        } else if (thirdPartyType.equalsIgnoreCase("weixin_open")) {
            info = "绑定微信中...";
        }
        loadingDialog = new LoadingDialogV1(context);
        loadingDialog.setMessage(info);
        loadingDialog.show();

        // When unionId is non-empty it is sent as the last argument, as a ("unionid", unionId)
        // pair; otherwise null is sent. Sina calls always pass null here, so no pair is ever sent
        // for them.
        TPLoginBiz.tpLogin(openId, accessToken, refreshToken, expiresIn, thirdPartyType, handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                handleTpLoginInfo((TPLoginInfo) o);
            }

            public void handleTpLoginInfo(TPLoginInfo info) {
                dismissLoadingDialog();
                // A null reply, or one missing userId or accessToken, goes to the network-failure
                // branch. Otherwise the beauty id lookup starts before mCode is checked, so it
                // also runs for a reply that fails the check below.
                if (info != null && !TextUtils.isEmpty(info.userId) && !TextUtils.isEmpty(info.accessToken) ) {
                    // 获取美颜Id
                    LoginBiz.getBeautyIdToPocoIdAsync(info.userId, info.accessToken, null, new RequestCallback() {
                        @Override
                        public void callback(Object o) {
                            handleBeautyIdInfo((BeautyIdToPocoIdInfo) o);
                        }
                        public void handleBeautyIdInfo(BeautyIdToPocoIdInfo info) {
                            if (info != null && info.mCode == 0) {
                                Configure.saveBeautyIdInfo(info, context);
                            }
                        }
                    });

                    // Saving needs mCode 0 and all four of userId, accessToken, expireTime and
                    // refreshToken. The phone number and area code come from the reply, not from
                    // user input.
                    if (info.mCode == 0 && !TextUtils.isEmpty(info.userId) && !TextUtils.isEmpty(info.accessToken)
                            && !TextUtils.isEmpty(info.expireTime) && !TextUtils.isEmpty(info.refreshToken)) {
                        Configure.setPocoUid(info.userId);
                        Configure.setPocoAccessToken(info.accessToken);
                        Configure.setPocoExpireTime(info.expireTime);
                        Configure.setPocoRefreshToken(info.refreshToken);
                        Configure.setPhoneNum(info.phoneNum);
                        Configure.setAreaCode(info.areaCode);

                        // Maps the type string to a PocoType case-insensitively. A type that
                        // matches none of these leaves the stored login type as it was.
                        if(thirdPartyType.equalsIgnoreCase("sina")){
                            Configure.setLoginType(Configure.PocoType.SINA.getValue());
                        }else if(thirdPartyType.equalsIgnoreCase("qzone")){
                            Configure.setLoginType(Configure.PocoType.QQZONE.getValue());
                        }else if(thirdPartyType.equalsIgnoreCase("qq")){
                            Configure.setLoginType(Configure.PocoType.QQ.getValue());
                        }else if(thirdPartyType.equalsIgnoreCase("weixin_open")){
                            Configure.setLoginType(Configure.PocoType.WEIXIN.getValue());
                        }
                        Configure.saveConfig(context);
                        //重置用户信息的更新时间
                        if(UserInfoLoader.getInstance()!=null){
                            UserInfoLoader.getInstance().setLastUpdateTime(0l);
                        }
                        // Only Sina and WeChat earn the third-party login income, a success toast
                        // and an analytics event. A "qq" login gets none of these but still
                        // notifies the listener and closes the page.
                        if (thirdPartyType.equalsIgnoreCase("sina"))
                        {
                            UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.ThirdPartLogin);
                            ToastUtils.showLong(context, "绑定微博登录成功");
                            TongJi.trackEvent("首页/登录/微博登录");
                        }
                        else if (thirdPartyType.equalsIgnoreCase("weixin_open")){
                            UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.ThirdPartLogin);
                            ToastUtils.showLong(context, "微信绑定成功");
                            TongJi.trackEvent("首页/登录/微信登录");
                        }
                        if(loginListener!=null){
                            loginListener.onLoginSuccess();
                        }
                        // Same closing rule as the phone path: with a pending mission-hall login,
                        // SUCCSS is posted and the page closes after 500 ms.
                        if (MissionHelper.isLoginPending){
                            EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.instance.closePage(page);
                                }
                            },500);
                        } else {
                            MainActivity.instance.closePage(page);
                        }

                    } else {
                        // A reply that fails the check toasts a per-platform title (empty for
                        // other types) and posts MissionHallLoginEvent.FAIL. The null or network
                        // branch below posts no FAIL event.
                        final String title;
                        if (thirdPartyType.equalsIgnoreCase("sina")) {
                            title = "绑定微博登录失败";
                        } else if (thirdPartyType.equalsIgnoreCase("weixin_open")) {
                            title = "微信绑定失败";
                        } else {
                            title = "";
                        }

                        ToastUtils.showLong(context, title);
                        EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
                    }

                } else {

                    // The title stays empty for types other than Sina and WeChat, so a QQ network
                    // failure shows an empty toast.
                    String title="";
                    if (thirdPartyType.equalsIgnoreCase("sina")) {
                        title = "绑定微博登录失败,网络异常";
                    } else if (thirdPartyType.equalsIgnoreCase("weixin_open")) {
                        title ="微信绑定失败,网络异常";
                    }
                    ToastUtils.showLong(context,title);

                }
            }
        },TextUtils.isEmpty(unionId) ?null :new Pair<String, String>("unionid",unionId));
    }



    /**
     * Does nothing when no dialog is tracked. Nulling the field lets every flow above check
     * whether a spinner is still up.
     */
    public void dismissLoadingDialog(){
        if(loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    };

    /**
     * Returns null until bindSina has run once on this instance.
     */
    public SinaBlog getSinaBlog() {
        return sinaBlog;
    }
}
