/*
 * Builds a scrollable settings screen with a close button and four setting groups (account, photo,
 * cache, version), and routes taps through one shared NoDoubleClickListener that compares the
 * clicked view by reference. Groups are stacked by giving each one an id and placing the next
 * group BELOW it. A container wires the screen into navigation through setViewSwitch, setPreView
 * and setOtherView, and closing animates the switcher out and uses those references. Cache actions
 * open a confirmation dialog that leads to CacheSettingStatePage, update checks go through the
 * auto-update SDK or UpdateApk, and feedback opens a browser URL built by openFeedback and
 * buildQueryString.
 */
package cn.garmevio.pageSetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.updateVersion.UpdateApk;
import cn.garmevio.userCenterPage.ModifyPasswordPage;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.widget.CustomDialog;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetViewOne extends RelativeLayout implements ViewRecordInterface {
    public ImageButton closeButton;
    //修改密码
    private SettingGroupItemView changePasswordItem;
    //手机号码
    private SettingGroupItemView phoneItem;
    //自动美化
    private SettingGroupItemView autoBeautifyItem;
    //清除缓存
    private SettingGroupItemView clearCacheItem;
    //重置
    private SettingGroupItemView resetItem;
    //检查更新
    private SettingGroupItemView checkUpdateItem;
    //给个好评
    private SettingGroupItemView rateItem;
    //问题反馈
    private SettingGroupItemView feedbackItem;

    private android.content.Context context;
    private Handler handler;
    /**
     * Navigation references set from outside after construction; any of them may be null, and the
     * close handler checks viewSwitcher and otherView before use.
     */
    private View nextView;
    private View preView;
    private View otherView;
    private CustomViewSwitcher viewSwitcher;

    /**
     * Static, so one progress dialog slot is shared by every instance; each download callback
     * dismisses and clears it before a new one is created or when the download ends.
     */
    private static ProgressDialog progressDialog = null;

    public SetViewOne(Context context) {
        super(context);
        this.context = context;
        this.handler = new Handler();
        // initView runs inside the constructor, so the navigation setters can only be called after
        // all views and listeners already exist.
        initView();
    }

    public View getNextView() {
        return nextView;
    }

    @Override
    public View getPreView() {
        return preView;
    }

    public void setViewSwitch(CustomViewSwitcher customViewSwitcher) {
        this.viewSwitcher = customViewSwitcher;
    }

    public void setNextView(View lastView) {
        nextView = lastView;
    }

    public void setPreView(View lastView) {
        preView = lastView;
    }

    public void setOtherView(View otherView) {

        this.otherView = otherView;
    }

    public void initView() {
        //关闭按钮
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        closeButton = new ImageButton(context);
        closeButton.setOnClickListener(clickListener);
        closeButton.setButtonImage(R.drawable.cancel,R.drawable.cancel_hover);
        addView(closeButton,params);

        //所有设置项外层
        params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // The top margin, scaled by getRealPixel, starts the scroll area below the close button
        // anchored at the top.
        params.topMargin = Utils.getRealPixel(174);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(scrollView,params);

        //所有设置分组
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout itemLay = new RelativeLayout(context);
        scrollView.addView(itemLay, itemParams);

        //账户
        RelativeLayout.LayoutParams accountParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        SettingGroupView accountView = new SettingGroupView(context);
        // Ids 10, 12, 13 and 14 chain the groups: each following group's BELOW rule names the
        // previous id, so changing an id means changing the rule that refers to it.
        accountView.setId(10);
        accountView.setGroupName("账户");
        changePasswordItem = accountView.addItem("修改密码");
        phoneItem = accountView.addItem("手机号码");
        // Shows the stored phone number, or an empty string when none is stored; this row is
        // display only, so its arrow is hidden.
        phoneItem.phoneText.setText(!TextUtils.isEmpty(Configure.getPocoPhone())?Configure.getPocoPhone():"");
        phoneItem.phoneText.setVisibility(VISIBLE);
        phoneItem.arrowIcon.setVisibility(INVISIBLE);
        itemLay.addView(accountView, accountParams);
        // The account group is shown only when refreshPocoLogin is true and a build type is
        // stored, and then either the type equals the PHONE value or both phone and area are
        // non-empty; e.g. a non-PHONE type with an empty area hides it.
        if (Configure.refreshPocoLogin()) {
            String buildType = Configure.getPocoBuildType();
            if (!TextUtils.isEmpty(buildType)) {
                if (buildType.equals(Configure.PocoType.PHONE.getValue())) {
                    accountView.setVisibility(VISIBLE);
                } else {
                    if(!TextUtils.isEmpty(Configure.getPocoPhone())&&!TextUtils.isEmpty(Configure.getPocoArea())){
                        accountView.setVisibility(VISIBLE);
                    }else{
                        accountView.setVisibility(GONE);
                    }
                }
            } else {
                accountView.setVisibility(GONE);
            }
        } else {
            accountView.setVisibility(GONE);
        }

        //照片
        LayoutParams photoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        photoParams.addRule(RelativeLayout.BELOW, 10);
        photoParams.topMargin = Utils.getRealPixel(60);
        SettingGroupView photoView = new SettingGroupView(context);
        photoView.setId(12);
        photoView.setGroupName("照片");
        autoBeautifyItem = photoView.addItem("自动美化");
        itemLay.addView(photoView, photoParams);
        autoBeautifyItem.arrowIcon.setVisibility(GONE);
        autoBeautifyItem.checkBox.setVisibility(View.VISIBLE);
        // The box starts from the stored flag, before the listener is attached, so this initial
        // setChecked does not save anything.
        autoBeautifyItem.checkBox.setChecked(Configure.isAutoBeauty());
        autoBeautifyItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A heap limit below 128 MB, e.g. 96 MB, shows a warning dialog instead of
                    // enabling the flag at once.
                    if (Runtime.getRuntime().maxMemory() / (1024 * 1024) < 128) {
                        AlertDialog alert = new AlertDialog(context);
                        alert.setTitleText("温馨提示");
                        alert.messageText.setText("亲的手机型号配置太低，设置自动美化可能会崩溃哦！是否设置？");
                        alert.messageText.setGravity(Gravity.CENTER_HORIZONTAL);
                        alert.addButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unchecking the box fires this listener again with false, which
                                // stores false and saves.
                                autoBeautifyItem.checkBox.setChecked(false);
                            }
                        });
                        alert.addButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Configure.setAutoBeauty(true);
                                Configure.saveConfig(context);
                            }
                        });
                        // show() returns at once, so saveConfig below runs before either button is
                        // pressed; the confirm button saves the config again once answered.
                        alert.show();
                    } else {
                        Configure.setAutoBeauty(true);
                    }
                } else {
                    Configure.setAutoBeauty(false);
                }
                // Runs for every change; in the low-memory branch the stored flag is still
                // unchanged at this point.
                Configure.saveConfig(context);
            }
        });

        //缓存设置
        LayoutParams cacheParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cacheParams.addRule(RelativeLayout.BELOW, 12);
        cacheParams.topMargin = Utils.getRealPixel(60);
        SettingGroupView cacheView = new SettingGroupView(context);
        cacheView.setId(13);
        cacheView.setGroupName("缓存设置");
        clearCacheItem = cacheView.addItem("清除缓存");
        resetItem = cacheView.addItem("重置");
        itemLay.addView(cacheView,cacheParams);

        //版本
        LayoutParams aboutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        aboutParams.addRule(RelativeLayout.BELOW, 13);
        aboutParams.topMargin = Utils.getRealPixel(60);
        SettingGroupView aboutView = new SettingGroupView(context);
        aboutView.setId(14);
        aboutView.setGroupName("版本");
        checkUpdateItem = aboutView.addItem("检查更新");
        rateItem = aboutView.addItem("给个好评");
        feedbackItem = aboutView.addItem("问题反馈");
        SettingGroupItemView versionItem = aboutView.addItem(" ",false,false);
        versionItem.arrowIcon.setVisibility(GONE);
        itemLay.addView(aboutView, aboutParams);

        //所有操作监听器
        clearCacheItem.setOnClickListener(clickListener);
        resetItem.setOnClickListener(clickListener);
        checkUpdateItem.setOnClickListener(clickListener);
        rateItem.setOnClickListener(clickListener);
        feedbackItem.setOnClickListener(clickListener);
        // closeButton got this listener earlier; phoneItem, autoBeautifyItem and versionItem do
        // not get it, so taps on those rows do nothing here.
        changePasswordItem.setOnClickListener(clickListener);
    }

    //所有设置分组监听器
    public View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == closeButton) {
                if (viewSwitcher != null) {
                    // otherView is made visible when the animation starts. At the end a
                    // SettingPage predecessor is told to hide settings and the switcher is hidden,
                    // and when there is no otherView the whole popup page is closed.
                    SlibTransAnimation.animateOut(viewSwitcher, 300, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (otherView != null) {
                                otherView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (preView instanceof SettingPage) {
                                ((SettingPage) preView).setShowSetting(false);
                                viewSwitcher.setVisibility(View.GONE);
                            }
                            if (otherView == null) {
                                MainActivity.instance.closePopupPage();
                            }
                        }
                    });
                }
            } else if (v == changePasswordItem) {
                TongJi.trackEvent("首页/个人信息/修改密码");
                // The current screen is captured and turned into a background bitmap for the
                // password page.
                Bitmap bgBitmap = Utils.createBackgroundBitmap(ScreenCutUtils.captureScreen((Activity)getContext()));
                ModifyPasswordPage modifyPasswordPage = new ModifyPasswordPage(getContext(),bgBitmap);
                MainActivity.instance.showOverlayPage(modifyPasswordPage);
            } else if (v == clearCacheItem) {
                // 清除缓存
                final Bitmap bankBitmap = ScreenCutUtils.captureScreen((Activity) context);
                CustomDialog dialog = new CustomDialog(context,
                        bankBitmap != null ? bankBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
                        "注意！此功能会将所有\n已下载过的素材清除",
                        "取消",
                        "确定清除",
                        new CustomDialog.Listener() {
                            @Override
                            public void onRightClick() {
                                // false selects the clear-cache path, and the page starts that
                                // work as soon as it is built.
                                CacheSettingStatePage cacheStatePage = new CacheSettingStatePage(context,bankBitmap,false);
                                MainActivity.instance.showOverlayPage(cacheStatePage);
                            }

                            @Override
                            public void onLeftClick() {
                                // Cancel recycles the original screenshot, since on this path no
                                // state page will use it.
                                if(bankBitmap != null && !bankBitmap.isRecycled()){
                                    bankBitmap.recycle();
                                }
                            }
                        });
                MainActivity.instance.showOverlayPage(dialog);

            } else if (v == resetItem) {
                //重置
                final Bitmap bankBitmap = ScreenCutUtils.captureScreen((Activity) context);
                CustomDialog dialog = new CustomDialog(context,
                        bankBitmap != null ? bankBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
                        "注意！此功能会将所有\n已下载过的素材清除\n并将素材恢复到初始状态。",
                        "取消",
                        "重置",
                        new CustomDialog.Listener() {
                            @Override
                            public void onRightClick() {
                                CacheSettingStatePage cacheStatePage = new CacheSettingStatePage(context,bankBitmap,true);
                                MainActivity.instance.showOverlayPage(cacheStatePage);
                            }

                            @Override
                            public void onLeftClick() {
                                if(bankBitmap != null && !bankBitmap.isRecycled()){
                                    bankBitmap.recycle();
                                }
                            }
                        });
                MainActivity.instance.showOverlayPage(dialog);

            } else if (v == checkUpdateItem) {
                // 检测更新
                if (Constant.selectedIndex==4) {
                    BDAutoUpdateSDK.cpUpdateCheck(context, new CPCheckUpdateCallback(){
                        @Override
                        public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall){
                            // An install path that is already present is installed directly.
                            // Otherwise non-null update info leads to a download, and null info
                            // leads to the already-up-to-date message.
                            if(appUpdateInfoForInstall != null && !TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())){
                                BDAutoUpdateSDK.cpUpdateInstall(context,appUpdateInfoForInstall.getInstallPath());
                            }else{
                                if(appUpdateInfo != null){
                                    BDAutoUpdateSDK.cpUpdateDownload(MainActivity.instance,appUpdateInfo,new CPUpdateDownloadCallback() {
                                        @Override
                                        public void onStart() {
                                            // Dismisses any dialog left from an earlier download
                                            // before showing a new one, so only one stays on
                                            // screen.
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                            progressDialog = new ProgressDialog(context);
                                            progressDialog.setMessage("正在检查更新...");
                                            progressDialog.show();
                                        }

                                        @Override
                                        public void onPercent(int percent, long rcvLen, long fileSize) {
                                        }

                                        @Override
                                        public void onDownloadComplete(String apkPath) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                            // The dialog is closed first, then installation of the
                                            // downloaded file starts.
                                            BDAutoUpdateSDK.cpUpdateInstall(context, apkPath);
                                        }

                                        @Override
                                        public void onFail(Throwable error, String content) {
                                            // Failure and stop only close the dialog; nothing else
                                            // is shown to the user.
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                        }

                                        @Override
                                        public void onStop() {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                        }
                                    });
                                }else{
                                    AlertDialog mDialog = new AlertDialog(context);
                                    mDialog.setMessageText("太好了，已经是最新版本");
                                    mDialog.addButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    mDialog.show();
                                }
                            }
                        }
                    });
                } else {
                    PLog.verbose("检测更新");
                    UpdateApk.getInstance(context).update(true);
                }
            } else if (v == rateItem) {
                // 给个好评
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Points at the app's own package id. Any exception from startActivity, such as no
                // handler for the URI, is caught and shown as a toast.
                intent.setData(Uri.parse("market://details?id=" + "cn.garmevio.jane"));
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "未安装浏览器,打开错误!", Toast.LENGTH_LONG).show();
                }
            } else if (v == feedbackItem) {
                // 问题反馈

                TongJi.trackEvent("关于/问题反馈");
                // The browser check comes first because openFeedback starts its ACTION_VIEW intent
                // without catching exceptions.
                if (Utils.hasBrowser(context)) {
                    openFeedback();
                } else {
                    Toast.makeText(context, "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Builds the feedback URL from app name, trimmed app version, OS release and max heap, appends
     * phone_type last, opens the URL in a browser and returns it.
     */
    private String openFeedback() {

        // Max heap in whole megabytes, e.g. 268435456 bytes gives "256MB".
        String memoryInfo = Runtime.getRuntime().maxMemory() / 1024L / 1024L + "MB";
        Bundle param = new Bundle();
        param.putString("appname", "demo_app_android");
        // 版本号
        String version = Utils.getAppVersion(context);
        // trim is called directly on the result, so getAppVersion must return non-null here.
        param.putString("client_ver", version.trim());
        // 系统版本
        String swver = Build.VERSION.RELEASE;
        param.putString("os_ver", swver);

        // 内存信息
        param.putString("memory", memoryInfo);
        // 手机型号
        String phoneType = Build.MODEL;

        new PhoneTools();
        // When device info is available, phone_type becomes Build.MODEL, a comma and space, and
        // that info, URL-encoded as UTF-8. When the info is empty or encoding fails, it stays
        // Build.MODEL.
        String brandMsg = PhoneTools.formatDeviceInfo(PhoneTools.collectDeviceInfo());
        if (!TextUtils.isEmpty(brandMsg)) {
            try {
                phoneType = URLEncoder.encode(Build.MODEL + ", " + brandMsg, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The query string is built before phone_type is put into the bundle, so it holds only the
        // first four keys.
        String url = "http://m.feedback.example/app/feedback/index.php?" + buildQueryString(param);

        String phoneTypeKey = "phone_type";
        param.putString(phoneTypeKey, phoneType);
        StringBuffer buffer = new StringBuffer(url);
        // phone_type is appended by hand, so it is always the last parameter.
        buffer.append("&").append(phoneTypeKey + "=" + param.getString(phoneTypeKey));
        String urlStr = buffer.toString();

        Uri uri = Uri.parse(urlStr);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);

        context.startActivity(intent);

        return urlStr;
    }

    /**
     * Joins every key as key=value with & between pairs, e.g. a=1 and b=2 give a=1&b=2, and a null
     * or empty bundle gives an empty string. Values are written exactly as stored, in whatever
     * order the Bundle's key set returns them.
     */
    private String buildQueryString(Bundle param) {
        String queryStr = "";
        if (param != null) {
            StringBuilder stringBuilder = new StringBuilder();
            boolean isStart = true;
            for (String key : param.keySet()) {
                if (isStart) {
                    isStart = false;
                } else {
                    stringBuilder.append("&");
                }
                stringBuilder.append(key + "=" + param.getString(key));
            }
            queryStr = stringBuilder.toString();
        }
        return queryStr;
    }
}
