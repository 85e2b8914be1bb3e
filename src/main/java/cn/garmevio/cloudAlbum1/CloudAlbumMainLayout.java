package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud album's home: the user's folders, a transfer tip bar, and buttons to create a folder,
 * upload photos, rename and open the transfer list. The page subclass says where each leads.
 */
public abstract class CloudAlbumMainLayout extends CloudAlbumBase {
    protected String uid;
    protected String accessToken;
    protected Map<String, Integer> resMap;
    protected CloudAlbumConfig1 resIds;
    /** The background the page was opened over; handed on to the pages it opens. */
    protected Drawable owner;
    protected List<String> albumNames = new ArrayList<>();
    protected List<FolderInfo> folderInfos = new ArrayList<>();
    protected View mainPanel, editPanel, renamePanel, createPanel;
    protected View renameButton, createButton;
    protected View transTipLayout;
    protected TextView transTipText;
    private FolderAdapter adapter;
    private View emptyView;

    public CloudAlbumMainLayout(Context context) {
        super(context);
    }

    public void initPage(Drawable bg, Map<String, Integer> ids) {
        owner = bg;
        resMap = ids;
        resIds = keys();
        setContent(ids, resIds.albumLayout, bg);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == renameButton || v == createButton) {
                    onEditClick(v);
                } else if (v == transTipLayout) {
                    hideTransTip();
                } else if (v.getId() == resMap.get(resIds.commonView1)) {
                    onBack();
                } else if (v.getId() == resMap.get(resIds.albumView1)) {
                    toAlbumListPage();
                } else if (v.getId() == resMap.get(resIds.albumView6)) {
                    toSubPage();
                } else if (v == emptyView) {
                    toCreateFolderPage();
                }
            }
        };
        onClick(find(resIds.commonView1), click);
        onClick(find(resIds.albumView1), click);
        onClick(find(resIds.albumView6), click);
        mainPanel = find(resIds.albumView2);
        createPanel = find(resIds.albumView4);
        createButton = find(resIds.albumView5);
        editPanel = find(resIds.albumView7);
        renameButton = renamePanel = find(resIds.albumView8);
        transTipLayout = find(resIds.commonView5);
        transTipText = find(resIds.commonView6);
        onClick(createButton, click);
        onClick(renameButton, click);
        onClick(transTipLayout, click);
        emptyView = find(resIds.albumView12);
        onClick(emptyView, click);
        transTipLayout.setVisibility(GONE);
        editPanel.setVisibility(GONE);

        ListView list = find(resIds.albumView3);
        adapter = new FolderAdapter(folderInfos, resIds.albumLayout2, resIds.albumView9, resIds.albumView10, resIds.albumView11, resIds.albumDrawable);
        list.setAdapter(adapter);
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toFolderPage(folderInfos.get(position), albumNames);
            }
        });
        // A long press opens the full page for a new folder.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onOpenClick(view);
                return true;
            }
        });
        refreshData(true);
        getPageData();
    }

    /** Reloads the folder list; show puts up the loading dialog. */
    protected void refreshData(boolean show) {
        AlbumDataDealt.loadFolderInfos(mContext, uid, accessToken, handler, show, new AlbumDataCallBack<FolderInfos>() {
            @Override
            public void onSuccess(FolderInfos infos) {
                folderInfos.clear();
                folderInfos.addAll(infos.mFolderInfos);
                albumNames.clear();
                albumNames.addAll(folderNames(folderInfos));
                // Renaming works on the second folder, so it is offered from two folders on.
                editPanel.setVisibility(folderInfos.size() > 1 ? VISIBLE : GONE);
                renamePanel.setVisibility(VISIBLE);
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

    protected abstract void onPullRefresh(CloudAlbumRefreshInterface callback, boolean forceUpdate);

    protected abstract void onBack();

    protected abstract void onTokenInvalid();

    protected abstract void onEditClick(View upView);

    protected abstract void onOpenClick(View view);

    protected abstract void hideTransTip();

    protected abstract void toAlbumListPage();

    protected abstract void toCreateFolderPage();

    protected abstract void toFolderPhotosPage();

    protected abstract void toFolderPage(FolderInfo curFolderInfo, List<String> folderNames);

    protected abstract void getPageData();

    protected abstract void toSubPage();
}
