package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.storage2.entity.FolderInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the cloud album's page layouts share: the page's resource map and names, its content view
 * inflated from the map, a main-thread handler and the image loader.
 */
public abstract class CloudAlbumBase extends FrameLayout {
    protected Context mContext;
    protected Context context;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected View contentView;
    private Map<String, Integer> idMap;
    private final CloudAlbumConfig1 keys = new CloudAlbumConfig1();

    public CloudAlbumBase(Context context) {
        super(context);
        this.mContext = context;
        this.context = context;
    }

    /** Keeps the map and shows the layout named layoutKey over the background bg. */
    protected void setContent(Map<String, Integer> ids, String layoutKey, Drawable bg) {
        idMap = ids;
        if (bg != null) {
            setBackgroundDrawable(bg);
        }
        removeAllViews();
        contentView = LayoutInflater.from(mContext).inflate(ids.get(layoutKey), this, false);
        addView(contentView);
    }

    protected CloudAlbumConfig1 keys() {
        return keys;
    }

    protected int id(String key) {
        return idMap.get(key);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(String key) {
        return (T) contentView.findViewById(idMap.get(key));
    }

    protected void onClick(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    protected DisplayImageOptions buildImageOptions(Bitmap.Config config) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(config).build();
    }

    protected static List<String> folderNames(List<FolderInfo> folders) {
        List<String> names = new ArrayList<>();
        for (int i = 0; folders != null && i < folders.size(); i++) {
            if (folders.get(i).mFolderName != null) {
                names.add(folders.get(i).mFolderName);
            }
        }
        return names;
    }

    /** Rows of folders: cover, name and photo count, from the given item layout and view names. */
    protected class FolderAdapter extends BaseAdapter {
        private final List<FolderInfo> folders;
        private final String layoutKey, coverKey, nameKey, countKey, coverDrawableKey;

        public FolderAdapter(List<FolderInfo> folders, String layoutKey, String coverKey, String nameKey, String countKey, String coverDrawableKey) {
            this.folders = folders;
            this.layoutKey = layoutKey;
            this.coverKey = coverKey;
            this.nameKey = nameKey;
            this.countKey = countKey;
            this.coverDrawableKey = coverDrawableKey;
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public FolderInfo getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(id(layoutKey), parent, false);
            FolderInfo folder = folders.get(position);
            ((TextView) item.findViewById(id(nameKey))).setText(folder.mFolderName);
            ((TextView) item.findViewById(id(countKey))).setText(folder.mPhotoCount + "张");
            ImageView cover = (ImageView) item.findViewById(id(coverKey));
            cover.setImageResource(id(coverDrawableKey));
            if (folder.mCoverUrl != null && folder.mCoverUrl.length() > 0) {
                imageLoader.displayImage(folder.mCoverUrl, cover, buildImageOptions(Bitmap.Config.RGB_565));
            }
            return item;
        }
    }
}
