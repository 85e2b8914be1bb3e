/*
 * Fills in the hooks of CloudAlbumPagerLayout for the photo detail page, using fields that layout
 * defines (currentPhoto, backgroundDrawable, resIds/resNames, imageLoader, handler). It covers
 * navigation, delete confirmation, moving a photo, saving photos to the device and styling the top
 * and bottom bars. Saving turns each PhotoInfo into a TransPortInfo task for TransPortManager. A
 * change reported through markDataChanged is kept until onClose, which then posts one CAEvent on
 * the default EventBus. A back press first plays a slide-out animation and only then goes back
 * through MainActivity.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumPagerLayout;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 云相册的图片详情页
 *
 */
public class CloudAlbumPagerPage extends CloudAlbumPagerLayout implements IPage {
    /**
     * 是否有数据改变
     */
    private boolean dataChanged = false;
    /**
     * 是否响应返回事件
     */
    private boolean backEnabled = true;

    /**
     * The user id and access token are read once, here, so a login change made while the page is
     * open is not seen by it.
     */
    public CloudAlbumPagerPage(Context context) {
        super(context);
        userId = Configure.getPocoUid2();
        accessToken = Configure.getPocoAccessToken();
    }

    @Override
    protected void onPullRefresh(CloudAlbumRefreshInterface view, boolean toTop) {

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
    protected void startPicking(String oldSetID) {
        // Hands the current photo, its present set id and this page's background drawable to the
        // move screen, with the request constant 20481.
        MainActivity.instance.showCloudAlbumMove(backgroundDrawable, currentPhoto, oldSetID, 20481);
    }

    @Override
    protected void confirmDeletePhoto() {
        // Only the button labels and the content text are set; the confirm callback ignores its
        // string argument, so any confirmation deletes the photo currently shown.
        showDialog("取消", "删除图片", "确定要删除该图片吗?", null, null);
    }

    private void showDialog(String str1, String str2, String content1, String content2, List<String> lists) {
        // Cancelling shows the menu layout again; confirming calls deleteCurrentPhoto for the
        // photo on screen.
        MyDialog myDialog = new MyDialog(context, resIds.get(resNames.dialogTheme), resIds, resNames, new MyDialog.DialogCallBack() {
            @Override
            public void onCancel() {
                menuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onConfirm(String str) {
                deleteCurrentPhoto();
            }
        });
        myDialog.setTexts(str1, str2, content1, content2, null);
        myDialog.show();
    }

    @Override
    protected void updateButtonStyle() {
        titleView.setTextColor(0xFFFFFFFF);
        leftButton.setBackgroundResource(resIds.get(resNames.leftButtonBg));
        rightButton.setBackgroundResource(resIds.get(resNames.rightButtonBg));
    }

    @Override
    protected void setPanelVisible(boolean visible) {
        if (visible) {
            topBar.setVisibility(GONE);
            topBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resIds.get(resNames.topBarHideAnim)));

            bottomBar.setVisibility(GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resIds.get(resNames.bottomBarHideAnim)));
        } else {
            topBar.setVisibility(VISIBLE);
            topBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resIds.get(resNames.topBarShowAnim)));

            bottomBar.setVisibility(VISIBLE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resIds.get(resNames.bottomBarShowAnim)));
        }
    }

    @Override
    protected void playEnterAnimation() {
        startAnimation(AnimationUtils.loadAnimation(context, resIds.get(resNames.enterAnim)));
    }

    @Override
    protected void saveToLocal(List<PhotoInfo> list) {
        // A null list does nothing at all: no statistics event, no tasks and no tip dialog.
        if (list != null) {
            TongJi.trackEvent("照片详情/保存到本地");
            sendDownloadTasks(list);
            final Dialog dialog = new Dialog(context, resIds.get(resNames.dialogTheme));
            dialog.setContentView(resIds.get(resNames.tipDialogLayout));

            TextView textView = (TextView) dialog.findViewById(resIds.get(resNames.tipDialogText));
            textView.setText("开始下载");

            dialog.show();
            // The tip cannot be dismissed by the user, so it stays up for the whole delay below.
            dialog.setCancelable(false);

            // The tip is dismissed 3000 ms later through the page's handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 3000);
        }
    }

    @Override
    protected void markDataChanged() {
        dataChanged = true;
    }

    @Override
    protected void updateBackground() {
        if (backgroundDrawable != null) {// 缩放背景并截取一段,用作上下面板的背景
            Bitmap bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
            Matrix matrix = new Matrix();
            // The scale fits the bitmap's width to the screen width on both axes, keeping its
            // aspect ratio; a 540x960 bitmap on a 1080-wide screen scales by 2.0 to 1080x1920.
            matrix.postScale((float) Utils.getScreenWidth() / bitmap.getWidth(), (float) Utils.getScreenWidth() / bitmap.getWidth());
            Bitmap bitmapSetSize = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Only the top strip, 45 dp high, of the scaled image is kept as the bar background.
            Bitmap bitmapOk = Bitmap.createBitmap(bitmapSetSize, 0, 0, bitmapSetSize.getWidth(), Utils.dpToPx(45));
            // Bitmap.createBitmap can return its source unchanged, so the scaled copy is recycled
            // only when it is neither the original bitmap nor the cropped strip still in use.
            if (bitmapSetSize != bitmap && bitmapSetSize != bitmapOk) {
                bitmapSetSize.recycle();
            }
            if (bitmapOk != null) {
                // The same strip is used for both bars, so the bottom bar shows the top of the
                // image too.
                topBar.setBackgroundDrawable(new BitmapDrawable(bitmapOk));
                bottomBar.setBackgroundDrawable(new BitmapDrawable(bitmapOk));
            }
        }
    }

    /**
     * 添加下载任务
     */
    private void sendDownloadTasks(List<PhotoInfo> photoInfoList) {
        List<TransPortInfo> lists = new ArrayList<>();
        // A null list gives an empty task list, which is still handed to addTasks.
        for (int i = 0; photoInfoList != null && i < photoInfoList.size(); i++) {
            TransPortInfo info = new TransPortInfo();
            info.setUrl(photoInfoList.get(i).downloadUrl);
            // The local path comes from the image loader's disk cache file for the image URL with
            // the "_s260" suffix.
            info.setLocalPath(imageLoader.getDiskCache().get(photoInfoList.get(i).imageUrl + "_s260").getPath());
            long size = 0;
            // A fileSize that is not a number, or is null, leaves the size at 0 rather than
            // failing the whole batch.
            try {
                size = Long.parseLong(photoInfoList.get(i).fileSize);
            } catch (NumberFormatException e) {
            }
            info.setFileSize(size);
            lists.add(info);
        }
        // All tasks are queued in one call, with the task constant 36866.
        TransPortManager.getInstance(context).addTasks(lists, 36866);
    }

    @Override
    public boolean handleBack() {
        // backEnabled makes this one-shot: the first back press starts the exit animation and
        // consumes the event, while later calls return false so the back press is not consumed
        // here and the animation is not started again.
        if (backEnabled) {
            backEnabled = false;
            exitWithAnimation();
            return true;
        }
        return false;
    }

    private void exitWithAnimation() {
        // Slides the page from its position to one screen width to the right over 256 ms.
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
                // Navigation happens only once the slide has finished.
                MainActivity.instance.onBackPressed();
            }
        });
        // Fill-after keeps the page off screen when the animation ends instead of snapping it back
        // before it is removed.
        tm.setFillAfter(true);
        startAnimation(tm);
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // 如果有数据更新,则需要发送EventBus通知
        if (dataChanged) {
            // Posted only when markDataChanged was called at least once; the flag is never reset,
            // so each close after a change posts again.
            EventBus.getDefault().post(new CAEvent(16728065));
        }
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
