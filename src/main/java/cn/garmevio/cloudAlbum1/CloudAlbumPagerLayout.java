package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.pageCloudAlbum.CAEvent;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.PhotoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One folder's photos, one at a time: swipe between them, tap to hide or show the bars, and save
 * to the phone, move to another folder or delete the photo shown.
 */
public abstract class CloudAlbumPagerLayout extends CloudAlbumBase {
    protected String userId;
    protected String accessToken;
    protected Map<String, Integer> resIds;
    protected CloudAlbumConfig1 resNames;
    protected Drawable backgroundDrawable;
    protected View topBar, bottomBar, menuLayout;
    protected TextView titleView;
    protected View leftButton, rightButton;
    /** Id of the photo shown. */
    protected String currentPhoto;
    private String folderId;
    private final List<PhotoInfo> photos = new ArrayList<>();
    private ViewPager pager;
    private boolean panelShown = true;

    public CloudAlbumPagerLayout(Context context) {
        super(context);
    }

    /** datas holds the photos of each folder under its id; photo is shown first. */
    public void initPage(Drawable bg, String id, PhotoInfo photo, Map<String, List<PhotoInfo>> datas, Map<String, Integer> ids) {
        backgroundDrawable = bg;
        folderId = id;
        resIds = ids;
        resNames = keys();
        List<PhotoInfo> list = datas != null ? datas.get(id) : null;
        photos.addAll(list != null ? list : Collections.singletonList(photo));
        setContent(ids, resNames.folderLayout, null);
        topBar = find(resNames.folderView2);
        bottomBar = find(resNames.folderView3);
        menuLayout = find(resNames.folderView4);
        leftButton = find(resNames.commonView1);
        titleView = find(resNames.commonView2);
        rightButton = find(resNames.commonView3);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (v == leftButton) {
                    goBack();
                } else if (v == rightButton || id == resIds.get(resNames.commonView8)) {
                    saveToLocal(Collections.singletonList(photos.get(pager.getCurrentItem())));
                } else if (id == resIds.get(resNames.commonView9)) {
                    startPicking(folderId);
                } else if (id == resIds.get(resNames.commonView10)) {
                    menuLayout.setVisibility(GONE);
                    confirmDeletePhoto();
                }
            }
        };
        onClick(leftButton, click);
        onClick(rightButton, click);
        onClick(find(resNames.commonView8), click);
        onClick(find(resNames.commonView9), click);
        onClick(find(resNames.commonView10), click);
        pager = find(resNames.folderView1);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        int start = Math.max(0, photos.indexOf(photo));
        pager.setCurrentItem(start, false);
        showPosition(start);
        updateButtonStyle();
        updateBackground();
        playEnterAnimation();
    }

    private void showPosition(int position) {
        if (position < photos.size()) {
            currentPhoto = photos.get(position).photoId;
            titleView.setText((position + 1) + "/" + photos.size());
        }
    }

    /** Deletes the photo shown (CloudPhotos/DelPhoto) and drops it from the pager. */
    protected void deleteCurrentPhoto() {
        final String deletedId = currentPhoto;
        AlbumDataDealt.removeAlbumItems(context, userId, accessToken, deletedId, handler, new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void onSuccess(BaseResponseInfo info) {
                CloudAlbumOperationCallback.needUpdateVolume = true;
                removePhoto(deletedId);
            }

            @Override
            public void onFailure() {
                menuLayout.setVisibility(VISIBLE);
            }

            public void onAuthFailed() {
                cancelUpload();
            }
        });
    }

    private void removeCurrent() {
        removePhoto(currentPhoto);
    }

    private void removePhoto(String photoId) {
        int index = -1;
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).photoId != null && photos.get(i).photoId.equals(photoId)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            menuLayout.setVisibility(VISIBLE);
            return;
        }
        markDataChanged();
        int shown = pager.getCurrentItem();
        photos.remove(index);
        if (photos.isEmpty()) {
            goBack();
            return;
        }
        pager.getAdapter().notifyDataSetChanged();
        int position = Math.min(index < shown ? shown - 1 : shown, photos.size() - 1);
        pager.setCurrentItem(position, false);
        showPosition(position);
        menuLayout.setVisibility(VISIBLE);
    }

    /** The photo shown was moved to another folder. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoMoved(CAEvent event) {
        if (event.getCode() == 16728066) {
            removeCurrent();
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

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView view = new PhotoView(context);
            view.setImageResource(resIds.get(resNames.folderDrawable));
            imageLoader.displayImage(photos.get(position).imageUrl, view, buildImageOptions(Bitmap.Config.RGB_565));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPanelVisible(panelShown);
                    panelShown = !panelShown;
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    protected abstract void onPullRefresh(CloudAlbumRefreshInterface view, boolean toTop);

    protected abstract void goBack();

    protected abstract void cancelUpload();

    protected abstract void startPicking(String oldSetID);

    protected abstract void confirmDeletePhoto();

    protected abstract void updateButtonStyle();

    /** true hides the bars, false shows them. */
    protected abstract void setPanelVisible(boolean visible);

    protected abstract void playEnterAnimation();

    protected abstract void saveToLocal(List<PhotoInfo> list);

    protected abstract void markDataChanged();

    protected abstract void updateBackground();
}
