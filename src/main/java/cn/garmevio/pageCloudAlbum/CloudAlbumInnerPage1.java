package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.storage2.entity.PhotoInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One cloud folder's photos in a grid, loaded a page at a time as the grid scrolls. A tap opens
 * the photo, a long press moves it to another folder; the bar uploads photos into a folder and
 * opens the settings. The grid reloads when photos were changed elsewhere.
 */
public class CloudAlbumInnerPage1 extends CloudAlbumSimplePage {
    private static final int PAGE_SIZE = 60;

    private final String uid = Configure.getPocoUid2();
    private final String accessToken = Configure.getPocoAccessToken();
    private Drawable owner;
    private FolderInfo folder;
    private List<String> folderNames;
    private Map<String, Integer> ids;
    private CloudAlbumConfig1 names;
    private final List<PhotoInfo> photos = new ArrayList<>();
    private int loadedPage;
    private boolean loading, noMore, reloadPending;
    private PhotoAdapter adapter;

    private final TransPortManager.TransInfoCallBack transInfoCallBack = new TransPortManager.TransInfoCallBack() {
        @Override
        public void onTransInfo(int curState, String tipStr) {
            if (curState == 32772) {
                reload();
            }
        }
    };

    public CloudAlbumInnerPage1(Context context) {
        super(context);
    }

    public void initPage(Drawable bg, FolderInfo folder, List<String> names, Map<String, Integer> ids, Drawable folderBg) {
        this.owner = bg;
        this.folder = folder;
        this.folderNames = names;
        this.ids = ids;
        this.names = keys();
        setContent(ids, this.names.albumPageLayout, folderBg != null ? folderBg : bg);
        ((TextView) find(this.names.commonView2)).setText(folder != null ? folder.mFolderName : "");
        onClick(find(this.names.commonView1), new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onBackPressed();
            }
        });
        onClick(find(this.names.commonView3), new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.showCloudAlbumSetting(owner, folderNames);
            }
        });
        onClick(find(this.names.albumPageView2), new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.showCloudAlbumMove(owner, null, null, 4097);
            }
        });
        GridView grid = find(this.names.albumPageView1);
        grid.setEmptyView(find(this.names.albumPageView3));
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, List<PhotoInfo>> datas = new HashMap<>();
                datas.put(folder.mFolderId, new ArrayList<>(photos));
                MainActivity.instance.showCloudAlbumPager(owner, folder.mFolderId, photos.get(position), datas);
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.instance.showCloudAlbumMove(owner, photos.get(position).photoId, folder.mFolderId, 12289);
                return true;
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage(loadedPage + 1);
                }
            }
        });
        EventBus.getDefault().register(this);
        TransPortManager.getInstance(getContext()).addTransInfoCallBack(transInfoCallBack);
        loadPage(1);
    }

    private void reload() {
        if (loading) {
            reloadPending = true;
            return;
        }
        noMore = false;
        loadPage(1);
    }

    private void loadPage(final int page) {
        if (loading || folder == null || (page > 1 && noMore)) {
            return;
        }
        loading = true;
        AlbumDataDealt.loadPhotoInfos(getContext(), uid, accessToken, folder.mFolderId, page, PAGE_SIZE, handler, page == 1, new AlbumDataCallBack<PhotoInfos>() {
            @Override
            public void onSuccess(PhotoInfos infos) {
                loading = false;
                if (page == 1) {
                    photos.clear();
                }
                photos.addAll(infos.mPhotoInfos);
                loadedPage = page;
                noMore = infos.mPhotoInfos.size() < PAGE_SIZE;
                adapter.notifyDataSetChanged();
                if (reloadPending) {
                    reloadPending = false;
                    reload();
                }
            }

            @Override
            public void onFailure() {
                loading = false;
                noMore = true;
                if (reloadPending) {
                    reloadPending = false;
                    reload();
                }
            }

            public void onAuthFailed() {
                loading = false;
                reloadPending = false;
                ServiceUtils.showAccountExpiredDialog();
            }
        });
    }

    /** Photos were deleted or moved on the photo page, or moved from here. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotosChanged(CAEvent event) {
        if (event.getCode() == 16728065 || event.getCode() == 16723969) {
            reload();
        }
    }

    @Override
    public void onClose() {
        EventBus.getDefault().unregister(this);
        TransPortManager.getInstance(getContext()).removeTransInfoCallBack(transInfoCallBack);
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public PhotoInfo getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(ids.get(names.albumPageLayout2), parent, false);
            ImageView image = (ImageView) item.findViewById(ids.get(names.albumPageView22));
            image.setImageResource(ids.get(names.albumPageDrawable1));
            // The grid shows the 260 px thumbnail, which the pager page later takes from the disk cache.
            imageLoader.displayImage(photos.get(position).imageUrl + "_s260", image, buildImageOptions(Bitmap.Config.RGB_565));
            return item;
        }
    }
}
