package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.pageCloudAlbum.CAEvent;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Picks a folder. Opened from a photo (fromPage 20481) or a folder's photo (12289) it moves that
 * photo there; otherwise (4097) local photos are chosen for upload into it. "New folder" goes to
 * the create-folder page, whose result reloads the list.
 */
public abstract class CloudAlbumMoveLayout extends CloudAlbumBase {
    protected String uid;
    protected String accessToken;
    protected Map<String, Integer> resMap;
    protected CloudAlbumConfig1 resIds;
    protected Drawable owner;
    protected List<String> albumNames = new ArrayList<>();
    /** Ids of the photos to move (comma-separated), or null for an upload. */
    protected String background;
    /** The folder the photos come from. */
    protected String sourceFolderId;
    protected FolderInfo curFolder;
    protected int fromPage;
    private final List<FolderInfo> folders = new ArrayList<>();
    private FolderAdapter adapter;

    public CloudAlbumMoveLayout(Context context) {
        super(context);
    }

    public void initPage(Drawable bg, Map<String, Integer> ids, String photoIds, String folderId, int fromPage) {
        owner = bg;
        resMap = ids;
        resIds = keys();
        background = photoIds;
        sourceFolderId = folderId;
        this.fromPage = fromPage;
        setContent(ids, resIds.settingsLayout, bg);
        onClick(find(resIds.commonView1), new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        onClick(find(resIds.settingsView2), new OnClickListener() {
            @Override
            public void onClick(View v) {
                backToSourcePage();
            }
        });
        ListView list = find(resIds.settingsView1);
        adapter = new FolderAdapter(folders, resIds.settingsLayout2, resIds.settingsView3, resIds.settingsView4, resIds.settingsView5, resIds.commonDrawable1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFolderChosen(folders.get(position));
            }
        });
        playSlideAnim();
        loadFolders();
        getPageDate();
    }

    private void loadFolders() {
        AlbumDataDealt.loadFolderInfos(mContext, uid, accessToken, handler, true, new AlbumDataCallBack<FolderInfos>() {
            @Override
            public void onSuccess(FolderInfos infos) {
                folders.clear();
                for (FolderInfo folder : infos.mFolderInfos) {
                    // A photo is not moved into the folder it is in.
                    if (background == null || folder.mFolderId == null || !folder.mFolderId.equals(sourceFolderId)) {
                        folders.add(folder);
                    }
                }
                albumNames.clear();
                albumNames.addAll(folderNames(infos.mFolderInfos));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
            }

            public void onAuthFailed() {
                onTokenInvalid();
            }
        });
    }

    private void onFolderChosen(FolderInfo folder) {
        curFolder = folder;
        if (background == null || (fromPage != 20481 && fromPage != 12289)) {
            chooseImagesForFolder(folder);
            return;
        }
        AlbumDataDealt.removeAlbumItemsBatch(mContext, uid, accessToken, background, sourceFolderId, folder.mFolderId, handler, new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void onSuccess(BaseResponseInfo info) {
                if (fromPage == 20481) {
                    chooseFolder();
                } else {
                    choosePhotos();
                }
            }

            @Override
            public void onFailure() {
            }

            public void onAuthFailed() {
                onTokenInvalid();
            }
        });
    }

    /** A folder made on the create-folder page opened from here. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFolderCreated(CAEvent event) {
        if (event.getCode() == 16723970 || event.getCode() == 16728067) {
            loadFolders();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    protected abstract void onPullRefresh(CloudAlbumRefreshInterface callback, boolean forceUpdate);

    protected abstract void onBack();

    protected abstract void onTokenInvalid();

    protected abstract void playSlideAnim();

    protected abstract void backToSourcePage();

    protected abstract void chooseImagesForFolder(FolderInfo folder);

    protected abstract void getPageDate();

    protected abstract void choosePhotos();

    protected abstract void chooseFolder();
}
