/*
 * Drives the new-album screen by filling in the hooks of CloudAlbumCreateFolderLayout and the
 * IPage lifecycle. The constructor reads the user id and token and starts page statistics; onClose
 * ends them. When a folder is created, onFolderCreated branches on resultCode: it may open a
 * confirmation dialog whose confirm reloads the folder list and opens the new folder, close the
 * popup and post a CAEvent, or reload folder info. Back presses run a one-time slide-out animation
 * that ends in MainActivity.onBackPressed. The activity lifecycle and key hooks all return false.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.cloudAlbum1.CloudAlbumCreateFolderLayout;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.PrefsHelper;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudAlbumCreateFolderPage extends CloudAlbumCreateFolderLayout implements IPage {
    /**
     * One-shot guard for handleBack; cleared on the first back press and never set again.
     */
    private boolean backEnabled = true;
    /**
     * Set while scanning the reloaded folder list in the dialog's confirm callback; a null value
     * there means no folder matched.
     */
    private FolderInfo folderInfo;


    /**
     * Credentials are read once here and then reused by every folder reload this page makes.
     */
    public CloudAlbumCreateFolderPage(Context context) {
        super(context);
        userId = Configure.getPocoUid2();
        accessToken = Configure.getPocoAccessToken();
        // Opens the statistics page span that onClose ends under the same page name.
        ThirdStatistics.onPageStart(mContext, "新建相册");
    }

    @Override
    protected void goBack() {
        // Leaves at once, without the slide-out animation that handleBack plays.
        MainActivity.instance.onBackPressed();
    }

    @Override
    protected void onAccountExpired() {
        // Also reached from the onAuthFailed callback of the folder reload in showFolderDialog.
        ServiceUtils.showAccountExpiredDialog();
    }

    @Override
    protected void setRightTextBtnColor(boolean isReady) {
        // ARGB colours: fully opaque white when ready, otherwise white at alpha 0x33 (51 of 255,
        // about 20 percent).
        if (isReady) {
            rightTextBtn.setTextColor(0xffffffff);
        } else {
            rightTextBtn.setTextColor(0x33ffffff);
        }
    }

    /**
     * The names argument only feeds the dialog text through setContent. The confirm callback
     * builds its own list, which shadows this one.
     */
    protected void showFolderDialog(final String FolderName, String title, String leftBtnText, String rightBtnText, String tipsText, final List<String> names) {
        MyDialog folderDialog = new MyDialog(mContext, resIds.get(config.dialogStyle), resIds, config, new MyDialog.DialogCallBack() {
            @Override
            public void onCancel() {
                TongJi.trackEvent("新建相册/返回（相册创建页）");
                MainActivity.instance.closePopupPage();
                EventBus.getDefault().post(new CAEvent(16719873));
            }

            @Override
            public void onConfirm(String folderName) {
                // Collects every non-null folder name from the fresh load; this list, not the
                // parameter, is handed to the inner album page.
                final List<String> names = new ArrayList<>();
                // Matching below uses FolderName captured from the outer call, not the folderName
                // the dialog passes in. Because the loop keeps going after a match, the last
                // folder with that name wins.
                AlbumDataDealt.loadFolderInfos(mContext, userId, accessToken, requestParams, true, new AlbumDataCallBack<FolderInfos>() {
                    @Override
                    public void onSuccess(FolderInfos folderInfos) {
                        // An empty folder list falls through every branch, so no page opens and
                        // actionView stays as onFolderCreated left it.
                        if (folderInfos.mFolderInfos.size() > 0) {
                            for (int i = 0; i < folderInfos.mFolderInfos.size(); i++) {
                                if (names != null && folderInfos.mFolderInfos.get(i).mFolderName != null) {
                                    names.add(folderInfos.mFolderInfos.get(i).mFolderName);
                                }
                                if (folderInfos.mFolderInfos.get(i).mFolderName != null && folderInfos.mFolderInfos.get(i).mFolderName.equals(FolderName)) {
                                    folderInfo = folderInfos.mFolderInfos.get(i);
                                }
                            }
                            if (names != null && folderInfo != null && names.size() > 0) {
                                MainActivity.instance.closePopupPage();
                                MainActivity.instance.showCloudAlbumInner(parentPage, folderInfo, names, null);
                                EventBus.getDefault().post(new CAEvent(16719874));
                            } else {
                                ToastUtils.showToast(mContext, "数据出错");
                                actionView.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    @Override
                    public void onAuthFailed() {
                        onAccountExpired();
                    }

                    @Override
                    public void onFailure() {
                        // A failed load also restores actionView, so the user can act again.
                        actionView.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
        folderDialog.setContent(title, leftBtnText, rightBtnText, tipsText, names);
        folderDialog.show();
    }

    @Override
    protected void openClassifiedAlbum(String folderName, FolderInfo f_i, int type) {
        MainActivity.instance.showCloudAlbumClassified(parentPage, folderName, f_i, pageData, type);
    }

    @Override
    protected void onFolderCreated(String folderName) {
        TongJi.trackEvent("新建相册/创建（相册创建页)");
        // Each resultCode picks one follow-up: hide actionView and show the dialog, close the
        // popup and post an event, reload through getFolderInfos, or close and post an event
        // carrying pageData. Any other value only records the tracking event above.
        if (resultCode == 4096) {
            actionView.setVisibility(View.GONE);
            showFolderDialog(folderName, "回首页", "好",
                    "相册创建成功\n马上去上传照片吧", null, null);
        } else if (resultCode == 12289) {
            MainActivity.instance.closePopupPage();
            EventBus.getDefault().post(new CAEvent(16723970));
        } else if (resultCode == 4097) {
            getFolderInfos();
        } else if (resultCode == 20481) {
            MainActivity.instance.closePopupPage();
            EventBus.getDefault().post(new CAEvent(16728067, pageData));
        }

    }

    @Override
    protected void openFolder(FolderInfo info) {
        // The screen is captured before closePopupPage runs, so the image shows this page still
        // open; it is then passed to the inner page as a drawable.
        Bitmap bmp = ScreenCutUtils.captureScreen((Activity) mContext);
        BitmapDrawable drawable = new BitmapDrawable(bmp);
        MainActivity.instance.showCloudAlbumInner(parentPage, info, folderNames, drawable);
        MainActivity.instance.closePopupPage();
        EventBus.getDefault().post(new CAEvent(16719876));
    }

    @Override
    public void addCreateFolderIntegral() {
        // Integral is granted only for the user's first created folder
        PrefsHelper prefs = PrefsHelper.getInstance(mContext);
        // The flag key includes the user id and defaults to true, so each user id earns the award
        // once per preference store.
        boolean first = prefs.getPreferences().getBoolean("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, true);
        if (first) {
            UserIntegralManager.getInstance(mContext).incomeByAction(UserIntegralManager.IncomeActionId.NewCloudAlbumFolder);
            // The flag is cleared only after incomeByAction returns, so it is written after the
            // award call, never before.
            prefs.putBoolean2("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, false);
        }
    }

    @Override
    protected void startShowAnimation() {
        // The show animation is looked up through resIds under config.commonAnim5 and played on
        // this view.
        Animation animation = AnimationUtils.loadAnimation(mContext, resIds.get(config.commonAnim5));
        startAnimation(animation);
    }

    @Override
    public boolean handleBack() {
        // The first call returns true and starts the exit animation. Because backEnabled stays
        // false afterwards, any later call returns false instead of starting a second animation.
        boolean rst = false;
        if (backEnabled) {
            rst = true;
            backEnabled = false;
            playExitAnimation();
        }
        return rst;
    }

    private void playExitAnimation() {
        // Slides the page right by one screen width over 256 ms. setFillAfter keeps it off-screen
        // until onAnimationEnd triggers onBackPressed.
        TranslateAnimation tran = new TranslateAnimation(0, Utils.screenWidth, 0, 0);
        tran.setDuration(256);
        tran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.instance.onBackPressed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tran.setFillAfter(true);
        startAnimation(tran);
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Ends the statistics span started in the constructor, under the same page name.
        ThirdStatistics.onPageEnd(mContext, "新建相册");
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
    protected void bindRefreshInterface(CloudAlbumRefreshInterface page, boolean isCloudConfig) {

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
