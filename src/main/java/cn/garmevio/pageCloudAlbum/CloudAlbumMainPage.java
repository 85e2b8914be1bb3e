/*
 * Home page of the cloud album, which shows upload and download progress and handles renaming and
 * creating folders. The constructor reads the uid and access token, registers with EventBus and
 * adds a transfer callback to the shared TransPortManager before calling start(). Transfer updates
 * drive an animated tip bar, and states 32772 or 36868 hide the bar and schedule a list refresh.
 * Rename and create go through MyDialog, whose callbacks either restore hidden panels or call
 * AlbumDataDealt. A successful create opens a second dialog that reloads the folder list and opens
 * the folder with the entered name. onClose unregisters from EventBus and removes the callback
 * that the constructor added.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.CloudAlbumMainLayout;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.cloudAlbum1.TransPortHelper;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageTimeline.UserSettingPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.PrefsHelper;
import cn.garmevio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云相册首页/主页面
 */
public class CloudAlbumMainPage extends CloudAlbumMainLayout implements IPage
{
    //进入相册页时置为true，关闭首页时据此决定是否重置用户设置页的背景标志
    public static boolean keepUserSettings = false;

    /**
     * Folder found by name after a successful create. It is reset to null before each lookup and
     * passed to openFolderPage only when a match was found.
     */
    private FolderInfo selectedFolder;

    private TransPortManager transPortManager;
    /**
     * Held in a field so onClose can pass the same instance to removeTransInfoCallBack that the
     * constructor passed to addTransInfoCallBack.
     */
    private TransPortManager.TransInfoCallBack transInfoCallBack = new TransPortManager.TransInfoCallBack() {
        @Override
        public void onTransInfo(int curState, String tipStr) {
            // Updates with a null or empty tip are ignored completely, including their state, so
            // the bar only reacts when there is text to show.
            if(tipStr != null && !TextUtils.isEmpty(tipStr))
            {
                transTipText.setText(tipStr);
                // The show animation runs only on the change from GONE to VISIBLE, so repeated
                // progress updates change the text without replaying it.
                if(transTipLayout.getVisibility() == View.GONE)
                {
                    transTipLayout.setVisibility(VISIBLE);
                    transTipLayout.startAnimation(AnimationUtils.loadAnimation(mContext, resMap.get(resIds.tipShowAnim)));
                }
                // State -1 gets the 0xffFF6666 background; every other state, including the two
                // final states below, gets 0xff24c3a3.
                if(curState == -1)
                    transTipText.setBackgroundColor(0xffFF6666);
                else
                    transTipText.setBackgroundColor(0xff24c3a3);
                //上传/下载全部完成后，隐藏提示并延时刷新列表
                if(curState == 32772 || curState == 36868)
                {
                    // The memory cache is cleared so the refreshed list does not reuse bitmaps
                    // held from before the transfers.
                    imageLoader.clearMemoryCache();
                    hideTransTip();

                    // The refresh runs on handler after 3000 ms and passes false, unlike the
                    // refreshData(true) used after the user's own edits.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshData(false);
                        }
                    }, 3000);
                }
            }
        }
    };

    /**
     * Credentials are read first because every later AlbumDataDealt and CASqlHelper call passes
     * uid and accessToken. Each new home page adds its callback and calls start() on the shared
     * manager.
     */
    public CloudAlbumMainPage(Context context) {
        super(context);
        uid = Configure.getPocoUid2();
        accessToken = Configure.getPocoAccessToken();
        ThirdStatistics.onPageStart(mContext, "云相册首页");

        EventBus.getDefault().register(this);
        transPortManager = TransPortManager.getInstance(mContext);
        transPortManager.addTransInfoCallBack(transInfoCallBack);
        transPortManager.start();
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
    protected void onEditClick(View upView) {
        // Opens the rename dialog, with the fixed edit text and albumNames passed through to
        // MyDialog.setContent.
        showOptionDialog(upView, "取消", "继续", "重命名", "被掩盖的浪漫时光", albumNames);
    }

    @Override
    protected void onOpenClick(View view) {
        toFolderPhotosPage();
    }

    /**
     * Builds a MyDialog whose callbacks branch on the view that opened it. For renameButton and
     * createButton, cancel restores their panels. For any other anchor, cancel calls
     * refreshData(true) and confirm does nothing.
     */
    private void showOptionDialog(final View anchor, String leftStr, String rightStr, String middleStr, String editText, List<String> strsToShow){
        MyDialog myDialog=new MyDialog(mContext,
                resMap.get(resIds.dialogStyle).intValue(), resMap, resIds, new MyDialog.DialogCallBack() {
            @Override
            public void onCancel() {
                if(anchor == renameButton)
                {
                    mainPanel.setVisibility(VISIBLE);
                    editPanel.setVisibility(VISIBLE);
                    renamePanel.setVisibility(VISIBLE);
                }
                else if(anchor == createButton)
                {
                    createPanel.setVisibility(VISIBLE);
                    mainPanel.setVisibility(VISIBLE);
                }
                else
                    refreshData(true);
            }

            @Override
            public void onConfirm(String editTextStr) {
                if(anchor == renameButton)
                {
                    mainPanel.setVisibility(VISIBLE);
                    editPanel.setVisibility(VISIBLE);
                    // If the entered name equals the current name of folderInfos.get(1), no
                    // request is sent and the rename panel is shown again. For example, confirming
                    // the unchanged name keeps the panel open.
                    if(editTextStr.equals(folderInfos.get(1).mFolderName))
                        renamePanel.setVisibility(VISIBLE);
                    else
                        renameFolder(editTextStr);
                }
                else if(anchor == createButton)
                {
                    createFolder(editTextStr);
                }
            }
        });

        myDialog.setContent(leftStr, rightStr, middleStr, editText, strsToShow);
        myDialog.show();
    }

    /**
     * Renames the folder at index 1 of folderInfos. Its mCatId is parsed with Integer.valueOf, so
     * a non-numeric category id throws NumberFormatException before any request is made.
     */
    private void renameFolder(final String newName){
        AlbumDataDealt.updateFolder(mContext, uid, accessToken, folderInfos.get(1).mFolderId, Integer.valueOf(folderInfos.get(1).mCatId), newName, null, null, handler,
                new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void onSuccess(BaseResponseInfo info) {
                //关闭修改相册界面;刷新数据
                renamePanel.setVisibility(GONE);
                refreshData(true);
            }

            @Override
            public void onAuthFailed() {
                onTokenInvalid();
            }

            @Override
            public void onFailure() {
                //重新打开修改界面
                mainPanel.setVisibility(VISIBLE);
                editPanel.setVisibility(VISIBLE);
                // On failure, the rename panel is shown again only when newName matches the
                // folder's current name.
                if(newName.equals(folderInfos.get(1).mFolderName))
                    renamePanel.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Follow-up dialog after a folder is created. Cancel returns to the create and main panels and
     * refreshes the list. Confirm reloads the full folder list and looks for the folder whose name
     * equals the dialog's edit text.
     */
    private void showMoveToFolderDialog(String leftStr, String rightStr,
                                        String titleTxt, String contentTxt, List<String> strs){
        MyDialog myDialog=new MyDialog(mContext,
                resMap.get(resIds.dialogStyle).intValue(), resMap, resIds, new MyDialog.DialogCallBack() {
            @Override
            public void onCancel() {
                createPanel.setVisibility(VISIBLE);
                mainPanel.setVisibility(VISIBLE);
                if(transTipLayout.getVisibility() == VISIBLE)
                    transTipLayout.setVisibility(GONE);
                refreshData(true);
            }

            @Override
            public void onConfirm(String editTextStr) {
                // Collects every non-null folder name in list order; this list goes to the folder
                // page together with the matched folder.
                final List<String> folderNames = new ArrayList<>();
                AlbumDataDealt.loadFolderInfos(mContext, uid, accessToken, handler, true, new AlbumDataCallBack<FolderInfos>() {
                    @Override
                    public void onSuccess(FolderInfos info) {
                        // When the reloaded list is empty, nothing happens: no page opens, no
                        // toast is shown and no panel is restored.
                        if(info.mFolderInfos.size() > 0){
                            selectedFolder = null;
                            for(int i=0;i<info.mFolderInfos.size();i++){
                                if(folderNames != null && info.mFolderInfos.get(i).mFolderName != null)
                                    folderNames.add(info.mFolderInfos.get(i).mFolderName);
                                if(info.mFolderInfos.get(i).mFolderName != null && info.mFolderInfos.get(i).mFolderName.equals(editTextStr))
                                {
                                    // selectedFolder is cleared before each lookup. When several
                                    // folders share the name, the last one in the list wins.
                                    selectedFolder = info.mFolderInfos.get(i);
                                }
                            }
                            // folderNames is always a fresh list and never null, so this check
                            // needs a matched folder and at least one name. Without a match, the
                            // error toast is shown and the create view is restored.
                            if(folderNames!= null && selectedFolder!= null && folderNames.size() > 0)
                                MainActivity.instance.openFolderPage(owner, selectedFolder, folderNames, null);
                            else {
                                ToastUtils.showToast(mContext, "数据出错");
                                createPanel.setVisibility(VISIBLE);
                                mainPanel.setVisibility(VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAuthFailed() {
                        onTokenInvalid();
                    }

                    @Override
                    public void onFailure() {
                        createPanel.setVisibility(VISIBLE);
                        mainPanel.setVisibility(VISIBLE);
                        if(transTipLayout.getVisibility() == VISIBLE)
                            transTipLayout.setVisibility(View.GONE);
                    }
                });
            }
        });

        myDialog.setContent(leftStr, rightStr, titleTxt, contentTxt, strs);
        myDialog.show();
    }

    /**
     * 创建相册
     */
    private void createFolder(final String newName){
        // newName is the only non-null string sent. On success, the follow-up dialog is shown
        // first and the first-folder reward is checked after it.
        AlbumDataDealt.loadBaseInfoFourStrings(mContext, uid, accessToken, newName, null, null, handler, new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void onSuccess(final BaseResponseInfo info) {
                showMoveToFolderDialog("回首页", "好", "相册创建成功\n马上去上传照片吧", null, null);
                rewardNewFolderCreation();

            }

            @Override
            public void onAuthFailed() {
                onTokenInvalid();
            }

            @Override
            public void onFailure() {
                ToastUtils.showToast(mContext, "相册创建失败");
                createPanel.setVisibility(VISIBLE);
                mainPanel.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * EventBus delivers this on the main thread. Only code 16719873 is handled, with a forced
     * refresh; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuccessCallback(CAEvent caEvent)
    {
        switch (caEvent.getCode())
        {
            case 16719873:
                refreshData(true);
                break;
        }
    }

    /**
     * 新建相册且为第一部新建相册
     * 奖励积分
     */
    public void rewardNewFolderCreation(){
        //新建相册/创建（相册创建页)
        TongJi.trackEvent("新建相册/创建（相册创建页)");
        // The flag is stored per user, with mUserId appended to the key, and defaults to true.
        // Each user's first successful create earns points once; later creates read false and skip
        // the reward.
        PrefsHelper ph = PrefsHelper.getInstance(mContext);
        SharedPreferences sharedPreferences=ph.getPreferences();
        boolean isFirst = sharedPreferences.getBoolean("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, true);
        //如果是第一次新建相册则奖励积分，并且重置标志位
        if (isFirst) {
            UserIntegralManager.getInstance(mContext).incomeByAction(UserIntegralManager.IncomeActionId.NewCloudAlbumFolder);
            ph.putBoolean2("first_new_cloud_album_folder_"+UserInfoManager.getUserInfo().mUserId, false);
        }
    }

    @Override
    protected void hideTransTip() {
        // tipHidden is set even when the bar is already gone, so the shared flag records every
        // hide request.
        CloudAlbumOperationCallback.tipHidden = true;
        if(transTipLayout.getVisibility() == VISIBLE)
        {
            // The hide animation is started before the view is set to GONE.
            transTipLayout.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    resMap.get(resIds.tipHideAnim)));
            transTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void toAlbumListPage() {
        MainActivity.instance.showCloudAlbumTransport(owner, true, albumNames);
    }

    @Override
    protected void toCreateFolderPage() {
        MainActivity.instance.openCreateFolderPage(owner, albumNames);
    }

    @Override
    protected void toFolderPhotosPage() {
        // Opens target page 4096 with the album names and no background drawable.
        MainActivity.instance.openPageById(owner, albumNames, null, null, 4096);
    }

    /**
     * 截取当前界面作为背景，进入指定相册
     */
    @Override
    protected void toFolderPage(FolderInfo curFolderInfo, List<String> folderNames) {
        keepUserSettings = true;
        // Draws this whole view into an RGB_565 bitmap sized to contentView and passes it as the
        // folder page background. keepUserSettings is set first so that onClose leaves
        // UserSettingPage.keepBackground unchanged.
        Bitmap bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        draw(c);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        MainActivity.instance.openFolderPage(owner, curFolderInfo, folderNames, drawable);
    }

    @Override
    protected void getPageData() {
        // On this page, loading page data consists only of resuming stored transfers.
        resumePendingTransfers();
    }

    /**
     * 恢复之前等待中的上传/下载任务，在进入首页时做恢复操作
     */
    private void resumePendingTransfers()
    {
        // needResume is cleared before the query, so the resume runs once until something sets the
        // flag again, even when no records come back.
        if(TransPortHelper.needResume)
        {
            TransPortHelper.needResume = false;
            List<TransPortInfo> transPortInfos = CASqlHelper.getInstance(mContext).queryTransPortInfos(uid);
            if(transPortInfos != null && transPortInfos.size() > 0)
            {
                List<TransPortInfo> needUpload = new ArrayList<>();
                List<TransPortInfo> needDownload = new ArrayList<>();
                // Splits stored records by state: 32770 goes to the upload list, 36866 to the
                // download list, and other states are skipped. For example, records in states
                // 32770, 36866 and 32772 give one upload and one download task.
                for(int i=0;i<transPortInfos.size();i++)
                {
                    TransPortInfo transPortInfo = transPortInfos.get(i);
                    if(transPortInfo.getState() == 32770)
                        needUpload.add(transPortInfo);
                    else if(transPortInfo.getState() == 36866)
                        needDownload.add(transPortInfo);
                }
                // addTasks is called only for lists that are not empty, once per state.
                if(needUpload.size() > 0)
                    transPortManager.addTasks(needUpload, 32770);
                if(needDownload.size() > 0)
                    transPortManager.addTasks(needDownload, 36866);
            }
        }
    }

    @Override
    protected void toSubPage() {
        // Opens the move page with 4097 as its last argument and no folder or background.
        MainActivity.instance.showCloudAlbumMove(owner, null, null, 4097);
    }

    @Override
    public boolean handleBack() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Pauses image loading and frees its memory cache, then empties folderInfos and detaches
        // the transfer callback. keepBackground is reset unless this page has opened a folder
        // page.
        if(imageLoader !=null){
            imageLoader.pause();
            imageLoader.clearMemoryCache();
            System.gc();
        }
        if(folderInfos != null)
            folderInfos.clear();
        if(transPortManager != null)
            transPortManager.removeTransInfoCallBack(transInfoCallBack);
        if(keepUserSettings == false)
            UserSettingPage.keepBackground = false;
        ThirdStatistics.onPageEnd(mContext,"云相册首页");
        EventBus.getDefault().unregister(this);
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
