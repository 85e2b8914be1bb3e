package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The page for a new folder: a name field, a "done" button that creates the folder, and a button
 * that picks a category for it first. resultCode tells the page subclass where it was opened from.
 */
public abstract class CloudAlbumCreateFolderLayout extends CloudAlbumBase {
    protected String userId;
    protected String accessToken;
    protected Map<String, Integer> resIds;
    protected CloudAlbumConfig1 config;
    protected Handler requestParams = handler;
    protected Drawable parentPage;
    protected List<String> folderNames = new ArrayList<>();
    /** The photo id handed on (to be moved into the new folder). */
    protected String pageData;
    protected int resultCode;
    protected View actionView;
    protected TextView rightTextBtn;
    private EditText nameEdit;
    private String createdName;

    public CloudAlbumCreateFolderLayout(Context context) {
        super(context);
    }

    public void initPage(Drawable bg, Map<String, Integer> ids, List<String> names, FolderInfo folder, String startFileId, int startIndex) {
        resIds = ids;
        config = keys();
        parentPage = bg;
        if (names != null) {
            folderNames = names;
        }
        pageData = startFileId;
        resultCode = startIndex;
        setContent(ids, config.createFolderLayout, bg);
        actionView = find(config.createFolderView1);
        nameEdit = find(config.createFolderView2);
        rightTextBtn = find(config.commonView3);
        setRightTextBtnColor(false);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setRightTextBtnColor(s.toString().trim().length() > 0);
            }
        });
        onClick(find(config.commonView1), new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        onClick(rightTextBtn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = checkedName();
                if (name != null) {
                    createFolder(name);
                }
            }
        });
        onClick(find(config.createFolderView3), new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = checkedName();
                if (name != null) {
                    openClassifiedAlbum(name, null, resultCode);
                }
            }
        });
        startShowAnimation();
    }

    /** The typed name, or null (with a toast) when it is empty or taken. */
    private String checkedName() {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            return null;
        }
        if (folderNames.contains(name)) {
            ToastUtils.showToast(mContext, "相册名已存在");
            return null;
        }
        return name;
    }

    private void createFolder(final String name) {
        AlbumDataDealt.loadBaseInfoFourStrings(mContext, userId, accessToken, name, null, null, requestParams, new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void onSuccess(BaseResponseInfo info) {
                createdName = name;
                addCreateFolderIntegral();
                onFolderCreated(name);
            }

            @Override
            public void onFailure() {
            }

            public void onAuthFailed() {
                onAccountExpired();
            }
        });
    }

    /** Reloads the folder list and opens the folder just created. */
    protected void getFolderInfos() {
        AlbumDataDealt.loadFolderInfos(mContext, userId, accessToken, requestParams, true, new AlbumDataCallBack<FolderInfos>() {
            @Override
            public void onSuccess(FolderInfos infos) {
                folderNames = folderNames(infos.mFolderInfos);
                for (FolderInfo folder : infos.mFolderInfos) {
                    if (folder.mFolderName != null && folder.mFolderName.equals(createdName)) {
                        openFolder(folder);
                        return;
                    }
                }
            }

            @Override
            public void onFailure() {
            }

            public void onAuthFailed() {
                onAccountExpired();
            }
        });
    }

    protected abstract void goBack();

    protected abstract void onAccountExpired();

    protected abstract void setRightTextBtnColor(boolean isReady);

    protected abstract void openClassifiedAlbum(String folderName, FolderInfo f_i, int type);

    protected abstract void onFolderCreated(String folderName);

    protected abstract void openFolder(FolderInfo info);

    public abstract void addCreateFolderIntegral();

    protected abstract void startShowAnimation();

    protected abstract void bindRefreshInterface(CloudAlbumRefreshInterface page, boolean isCloudConfig);
}
