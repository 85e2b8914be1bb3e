package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.VolumeInfo;

import java.util.List;
import java.util.Map;

/**
 * The cloud album's settings: the account, the space used, the Wi-Fi-only transfer switch and the
 * way to the transfer list.
 */
public abstract class CloudAlbumSettingLayout extends CloudAlbumBase {
    protected String userId;
    protected String accessToken;
    protected Map<String, Integer> resIds;
    protected CloudAlbumConfig1 resNames;
    protected Drawable backgroundDrawable;
    protected TextView nickNameView;
    protected CompoundButton wifiSwitch;
    /** Shown while transfers may use mobile data. */
    protected View tipView;
    /** The folder names, handed on to the transfer list. */
    protected List<String> transportData;
    private TextView volumeText;
    private ProgressBar volumeBar;

    public CloudAlbumSettingLayout(Context context) {
        super(context);
    }

    public void initPage(Drawable bg, Map<String, Integer> ids, List<String> names) {
        backgroundDrawable = bg;
        resIds = ids;
        resNames = keys();
        transportData = names;
        setContent(ids, resNames.uploadLayout, bg);
        nickNameView = find(resNames.uploadView2);
        volumeText = find(resNames.uploadView3);
        volumeBar = find(resNames.uploadView4);
        wifiSwitch = find(resNames.uploadView5);
        tipView = find(resNames.uploadView6);
        tipView.setVisibility(Configure.config.wifiTransportOnly ? GONE : VISIBLE);
        onClick(find(resNames.commonView1), new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        onClick(find(resNames.uploadView7), new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUploadPicker();
            }
        });
        initUserInfo();
        initWifiSwitch();
        playEnterAnimation();
        loadVolume();
    }

    private void showVolume(int used, int max) {
        volumeText.setText("已用 " + used + "MB / " + max + "MB");
        volumeBar.setMax(Math.max(max, 1));
        volumeBar.setProgress(used);
    }

    /** The space used, from the server when it may have changed, else as saved last time. */
    private void loadVolume() {
        SharedPreferences saved = context.getSharedPreferences("UserVolume", Context.MODE_PRIVATE);
        if (!CloudAlbumOperationCallback.needUpdateVolume && saved.contains("formatMaxVolume")) {
            showVolume(Integer.parseInt(saved.getString("formatUsedVolume", "0")), Integer.parseInt(saved.getString("formatMaxVolume", "0")));
            return;
        }
        AlbumDataDealt.getVolumeInfo(context, userId, accessToken, "MB", handler, new AlbumDataCallBack<VolumeInfo>() {
            @Override
            public void onSuccess(VolumeInfo info) {
                int used = Integer.parseInt(info.usedVolume);
                int max = Integer.parseInt(info.maxVolume);
                showVolume(used, max);
                saveVolumeUsage(used, max);
            }

            @Override
            public void onFailure() {
            }

            public void onAuthFailed() {
                cancelUpload();
            }
        });
    }

    protected abstract void onPullRefresh(CloudAlbumRefreshInterface view, boolean toTop);

    protected abstract void initWifiSwitch();

    protected abstract void initUserInfo();

    protected abstract void playEnterAnimation();

    protected abstract void saveVolumeUsage(int formatUsedVolume, int formatMaxVolume);

    protected abstract void goBack();

    protected abstract void cancelUpload();

    protected abstract void openUploadPicker();
}
