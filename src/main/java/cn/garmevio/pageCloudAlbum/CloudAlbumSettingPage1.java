/*
 * Fills in the hooks of CloudAlbumSettingLayout for the cloud album settings page: the avatar and
 * nickname, cached storage usage, the transfer list and the Wi-Fi-only upload switch. The switch
 * mirrors Configure.config.wifiTransportOnly, saved with Configure.saveConfig; turning it off
 * opens a confirmation dialog whose buttons settle the final value and may start uploading through
 * TransPortManager. Page statistics start in the constructor and end in onClose. A back press
 * plays a slide-out animation once before returning through MainActivity.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.CloudAlbumSettingLayout;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class CloudAlbumSettingPage1 extends CloudAlbumSettingLayout implements IPage {
    private RoundedImageView avatarView;
    private boolean backEnabled = true;

    public CloudAlbumSettingPage1(Context context) {
        super(context);
        ThirdStatistics.onPageStart(getContext(), "云相册设置");
        // The user id and access token are read once, at construction.
        userId = Configure.getPocoUid2();
        accessToken = Configure.getPocoAccessToken();
    }

    @Override
    protected void onPullRefresh(CloudAlbumRefreshInterface view, boolean toTop) {
    }

    @Override
    protected void initWifiSwitch() {
        //初始化wifi switch
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {//选中不提示,关闭则提示
                TongJi.trackEvent("WIFI传输开关/WIFI传输");
                // Turning the switch on sets the flag and saves it.
                if (isChecked) {
                    // Turning the switch on needs no confirmation; the flag is set and saved at
                    // once.
                    Configure.config.wifiTransportOnly = true;
                    Configure.saveConfig(context);
                } else {
                    // Turning the switch off does not change the flag here; it is set only when
                    // the dialog is answered, and the tip view stays hidden until then.
                    showDialog("取消", "继续", "当前为蜂窝数据,\n继续上传将会消耗手机流量,\n是否继续", null, null);
                    Configure.saveConfig(context);
                    tipView.setVisibility(View.GONE);
                }
            }
        });
        // The listener is attached before the initial state is set, so if setChecked changes the
        // switch's state it runs the listener, which logs the event and, for the off state, opens
        // the dialog.
        if (Configure.config.wifiTransportOnly) {
            wifiSwitch.setChecked(true);
        } else {
            wifiSwitch.setChecked(false);
        }
    }

    @Override
    protected void initUserInfo() {
        avatarView = (RoundedImageView) contentView.findViewById(resIds.get(resNames.avatarId));
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setOval(true);
        avatarView.setBorderWidth(0f);
        avatarView.setBorderColor(Color.argb(153, 255, 255, 255));
        // The default picture stays until the image loader replaces it with the user's head icon,
        // decoded as RGB_565.
        avatarView.setImageResource(R.drawable.login_user_default_pic);
        DisplayImageOptions option = buildImageOptions(Bitmap.Config.RGB_565);
        imageLoader.displayImage(Configure.getPocoHeadIcon(), avatarView, option);
        nickNameView.setText(Configure.getPocoNick());
    }

    @Override
    protected void playEnterAnimation() {
        startAnimation(AnimationUtils.loadAnimation(context, resIds.get(resNames.enterAnim)));
    }

    @Override
    protected void saveVolumeUsage(int formatUsedVolume, int formatMaxVolume) {
        // The update flag is cleared before writing, so it stays cleared even if saving fails
        // below.
        CloudAlbumOperationCallback.needUpdateVolume = false;
        try {
            // Both figures are stored as strings in the private "UserVolume" preferences, written
            // synchronously by commit; any error is only printed.
            SharedPreferences sharedPreferences = context.getSharedPreferences("UserVolume", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("formatUsedVolume", formatUsedVolume + "");//已经使用的容量
            editor.putString("formatMaxVolume", formatMaxVolume + "");//最大容量
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void goBack() {
        MainActivity.instance.onBackPressed();
    }

    @Override
    protected void cancelUpload() {
        ServiceUtils.showAccountExpiredDialog();
    }

    @Override
    protected void openUploadPicker() {
        // Opens the transfer list with this page's background, the flag true and the layout's
        // transportData.
        MainActivity.instance.showCloudAlbumTransport(backgroundDrawable, true, transportData);
    }

    @Override
    public boolean handleBack() {
        // One-shot: the first back press starts the exit animation and consumes the event; later
        // calls return false and do not animate again.
        if (backEnabled) {
            backEnabled = false;
            exitWithAnimation();
            return true;
        }
        return false;
    }

    private void exitWithAnimation() {
        // Slides the page one screen width to the right over 256 ms; fill-after keeps it off
        // screen until MainActivity navigates away at the end.
        TranslateAnimation tm = new TranslateAnimation(0, Utils.screenWidth, 0, 0);
        tm.setDuration(256);
        tm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.instance.onBackPressed();
            }
        });
        tm.setFillAfter(true);
        startAnimation(tm);
    }

    @Override
    public void onRestore() {
    }

    public void showDialog(String str1, String str2, String content1, String content2, List<String> lists) {
        MyDialog myDialog = new MyDialog(context, resIds.get(resNames.dialogTheme), resIds, resNames, new MyDialog.DialogCallBack() {
            // Cancel keeps Wi-Fi-only transport: the switch goes back on, which runs the switch
            // listener again and saves the flag a second time.
            @Override
            public void onCancel() {
                tipView.setVisibility(View.VISIBLE);
                TongJi.trackEvent("传输列表/取消（蜂窝网络上传）");
                wifiSwitch.setChecked(true);
                Configure.config.wifiTransportOnly = true;
                Configure.saveConfig(context);
            }

            // Confirm allows mobile data; the switch is already off, so setChecked(false) leaves
            // its state unchanged and the listener does not run again.
            @Override
            public void onConfirm(String str) {
                //先设置文件的上传不受限制
                TongJi.trackEvent("传输列表/确认（蜂窝网络上传）");
                tipView.setVisibility(View.VISIBLE);
                wifiSwitch.setChecked(false);
                Configure.config.wifiTransportOnly = false;
                Configure.saveConfig(context);
                //如果当前有网络则开启上传
                if (NetWorkUtils.isNetworkAvailable(context)) {
                    TransPortManager.getInstance(context).startUpload();
                }
            }
        });
        myDialog.setTexts(str1, str2, content1, content2, lists);
        myDialog.show();
    }

    @Override
    public void onClose() {
        // Ends the page statistics begun in the constructor under the same page name.
        ThirdStatistics.onPageEnd(getContext(), "云相册设置");
    }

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
    public boolean onActivityKeyDown(int keyCode, KeyEvent msg) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent msg) {
        return false;
    }
}
