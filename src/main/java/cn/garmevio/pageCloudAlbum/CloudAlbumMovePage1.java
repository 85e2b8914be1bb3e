/*
 * Lets the user pick local photos and queue them for upload into a cloud folder.
 * chooseImagesForFolder shows a PhotoPickerPage as an overlay. Its listener maps the chosen paths
 * to ImageStore entries, wraps each in a TransPortInfo and queues them on TransPortManager with
 * state 32770. It then opens the folder page over a screenshot and posts event 16719875. Back is
 * handled once by sliding the view off-screen before passing the press to the activity; the other
 * navigation methods close the popup and post their own CAEvent codes.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.garmevio.cloudAlbum1.CloudAlbumMoveLayout;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 将本地照片移动到云相册，照片选择页面
 */
public class CloudAlbumMovePage1 extends CloudAlbumMoveLayout implements IPage {

    /**
     * A new picker is built on each chooseImagesForFolder call and replaces the one held here.
     */
    private PhotoPickerPage photoPicker;

    /**
     * Only the first back press starts the exit animation. Nothing sets this back to true, so
     * later presses return false.
     */
    private boolean backEnabled = true;

    public CloudAlbumMovePage1(Context context) {
        super(context);
        uid = Configure.getPocoUid2();
        accessToken = Configure.getPocoAccessToken();
    }

    @Override
    protected void onPullRefresh(CloudAlbumRefreshInterface callback, boolean forceUpdate) {

    }

    @Override
    protected void onBack() {
        MainActivity.instance.onBackPressed();
    }

    @Override
    protected void onTokenInvalid() {
        ServiceUtils.showAccountExpiredDialog();
    }

    @Override
    protected void playSlideAnim() {
        Animation ani = AnimationUtils.loadAnimation(mContext, resMap.get(resIds.slideAnim));
        startAnimation(ani);
    }

    @Override
    protected void backToSourcePage() {
        // Reopens the source page by fromPage: 4097 and 12289 open without a background, and 20481
        // opens with the stored background. Any other value does nothing.
        if(fromPage == 4097)
            MainActivity.instance.openPageById(owner, albumNames, null, null, 4097);
        else if(fromPage == 12289)
            MainActivity.instance.openPageById(owner, albumNames, null, null, 12289);
        else if(fromPage == 20481)
            MainActivity.instance.openPageById(owner, albumNames, null, background, 20481);
    }

    /**
     * 弹出选择照片页面
     */
    @Override
    protected void chooseImagesForFolder(final FolderInfo folder) {
        photoPicker = new PhotoPickerPage(mContext);
        photoPicker.setAlbumConfig(resMap, resIds);
        photoPicker.setOnChooseCloudAlbumListener(new PhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String curScriptId, String[] imgPath, StyleBean bean) {
                // A null path array means nothing was chosen, so the listener returns without
                // queuing or navigating.
                if(imgPath != null){
                    //得到imgPath在ImageStore中的对应的对象
                    ArrayList<ImageStore.ImageInfo> imageInfos = ImageStore.loadImages(mContext);
                    ArrayList<ImageStore.ImageInfo> choosenImgs = new ArrayList<>();
                    if(imgPath != null && imageInfos != null)
                    {
                        // Each chosen path is matched against the full ImageStore list by exact
                        // path; the first match supplies the size, and a path with no match is
                        // dropped. For example, three paths with one missing from the store give
                        // two tasks.
                        for(int i=0;imgPath!=null && i<imgPath.length;i++)
                        {
                            for(int j=0;j<imageInfos.size();j++)
                            {
                                if(imageInfos.get(j).path.equals(imgPath[i]))
                                {
                                    choosenImgs.add(imageInfos.get(j));
                                    break;
                                }
                            }
                        }
                    }
                    //封装进TransPortInfo，并加入上传队列
                    List<TransPortInfo> transPortInfos = new ArrayList<>();
                    // File path and source path both hold the picked image's path; the folder name
                    // and id come from the target folder.
                    for(int i=0;i<choosenImgs.size();i++)
                    {
                        TransPortInfo transPortInfo = new TransPortInfo();
                        transPortInfo.setFolderName(folder.mFolderName);
                        transPortInfo.setFolderId(folder.mFolderId);
                        transPortInfo.setFilePath(choosenImgs.get(i).path);
                        transPortInfo.setFileSize(choosenImgs.get(i).fileSize);
                        transPortInfo.setSourcePath(choosenImgs.get(i).path);
                        transPortInfos.add(transPortInfo);
                    }
                    // All tasks go into one addTasks call with state 32770, the same state the
                    // home page later resumes as uploads.
                    TransPortManager.getInstance(mContext).addTasks(transPortInfos, 32770);

                    //截取当前界面作为背景，打开相册页
                    Bitmap screenFrame = ScreenCutUtils.captureScreen((Activity) mContext);
                    // The screenshot becomes the folder page background. The picker popup is
                    // closed after the folder page opens, and 16719875 is posted last.
                    Drawable drawable = new BitmapDrawable(screenFrame);
                    applyBackground(drawable);
                    MainActivity.instance.closePopupPage();//关闭照片选择界面
                    EventBus.getDefault().post(new CAEvent(16719875));
                }
            }
        });
        photoPicker.setFunction(0);
        // The title quotes the folder name; for example, folder Trip gives 将照片添加到"Trip".
        String string = "将照片添加到\"" + folder.mFolderName + "\"";
        photoPicker.setTitleTip(string);
        // At most 20 photos can be picked per call. Function 0 and the title are set before
        // refreshImagePage.
        photoPicker.setChooseMaxNumber(20);
        photoPicker.refreshImagePage();
        MainActivity.instance.showOverlayPage(photoPicker);
    }

    @Override
    protected void getPageDate() {

    }

    @Override
    protected void choosePhotos() {
        // Closes the popup first and then posts 16723969 for subscribers to act on.
        MainActivity.instance.closePopupPage();
        EventBus.getDefault().post(new CAEvent(16723969));
    }

    @Override
    protected void chooseFolder() {
        // Closes the popup first and then posts 16728066 for subscribers to act on.
        MainActivity.instance.closePopupPage();
        EventBus.getDefault().post(new CAEvent(16728066));
    }

    private void applyBackground(Drawable drawable)
    {
        // Opens the folder page for curFolder and albumNames from the layout, not for the folder
        // passed to chooseImagesForFolder.
        MainActivity.instance.openFolderPage(owner, curFolder, albumNames, drawable);
    }

    @Override
    public boolean handleBack() {
        boolean ret = false;
        if(backEnabled){
            backEnabled = false;
            animateOutAndClose();
            ret = true;
        }
        return ret;
    }

    private void animateOutAndClose(){
        // Slides from the current position one screen width to the right over 256 ms. setFillAfter
        // keeps the view off-screen until onAnimationEnd calls onBackPressed.
        TranslateAnimation ani = new TranslateAnimation(0, Utils.screenWidth, 0, 0);
        ani.setDuration(256);
        ani.setAnimationListener(new Animation.AnimationListener() {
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
        ani.setFillAfter(true);
        startAnimation(ani);
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {

    }

    /**
     * All activity hooks return false, so this page handles none of these events.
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
