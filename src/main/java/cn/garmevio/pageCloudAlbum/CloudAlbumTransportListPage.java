package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.jane.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The transfer list: every upload and download of the queue with its state, kept up to date
 * while shown. "Start all" lets waiting uploads go over mobile data too; the bottom bar leads to
 * the settings.
 */
public class CloudAlbumTransportListPage extends CloudAlbumSimplePage {
    private Map<String, Integer> ids;
    private CloudAlbumConfig1 names;
    private List<TransPortInfo> tasks = new ArrayList<>();
    private TaskAdapter adapter;

    private final TransPortManager.TransInfoCallBack transInfoCallBack = new TransPortManager.TransInfoCallBack() {
        @Override
        public void onTransInfo(int curState, String tipStr) {
            refresh();
        }
    };

    public CloudAlbumTransportListPage(Context context) {
        super(context);
    }

    public void initPage(final Drawable bg, boolean useBottomBar, Map<String, Integer> ids, final List<String> folderNames) {
        this.ids = ids;
        this.names = keys();
        setContent(ids, names.photoPickLayout, bg);
        onClick(find(names.commonView1), new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onBackPressed();
            }
        });
        onClick(find(names.commonView3), new OnClickListener() {
            @Override
            public void onClick(View v) {
                TransPortManager.getInstance(getContext()).startUpload();
            }
        });
        View bottomBar = find(names.photoPickView3);
        bottomBar.setVisibility(useBottomBar ? VISIBLE : GONE);
        onClick(bottomBar, new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.showCloudAlbumSetting(bg, folderNames);
            }
        });
        ListView list = find(names.photoPickView1);
        list.setEmptyView(find(names.photoPickView2));
        adapter = new TaskAdapter();
        list.setAdapter(adapter);
        TransPortManager.getInstance(getContext()).addTransInfoCallBack(transInfoCallBack);
        refresh();
    }

    private void refresh() {
        tasks = TransPortManager.getInstance(getContext()).getTasks();
        adapter.notifyDataSetChanged();
    }

    private static String stateText(int state) {
        switch (state) {
            case 32770:
                return "等待上传";
            case 32771:
                return "正在上传";
            case 32772:
                return "已上传";
            case 36866:
                return "等待下载";
            case 36867:
                return "正在下载";
            case 36868:
                return "已下载";
            default:
                return "失败";
        }
    }

    @Override
    public void onClose() {
        TransPortManager.getInstance(getContext()).removeTransInfoCallBack(transInfoCallBack);
    }

    private class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public TransPortInfo getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(ids.get(names.photoPickLayout2), parent, false);
            TransPortInfo task = tasks.get(position);
            String path = task.getFilePath() != null ? task.getFilePath() : task.getLocalPath();
            String name = task.getFilePath() != null ? new File(task.getFilePath()).getName() + " → " + task.getFolderName()
                    : task.getUrl();
            ((TextView) item.findViewById(ids.get(names.photoPickView11))).setText(name);
            ((TextView) item.findViewById(ids.get(names.photoPickView12))).setText(stateText(task.getState()));
            ImageView thumb = (ImageView) item.findViewById(ids.get(names.photoPickView10));
            thumb.setImageResource(ids.get(names.photoPickDrawable1));
            if (path != null) {
                imageLoader.displayImage("file://" + path, thumb, buildImageOptions(Bitmap.Config.RGB_565));
            }
            return item;
        }
    }
}
