/*
 * Shows an advertisement banner from a locally cached image file and opens the ad's link in a
 * browser when tapped. initView runs from the attribute constructors. It adds a GifView and a
 * SaveScaleImgView, both hidden, and reads the ad record through getCacheInfo under the key
 * "share". It then shows the file in whichever child matches the file extension. Showing the ad
 * reports visibility through the optional callback and counts an impression at the ad's statistics
 * URL when a network is connected. A click sends the tracking code to TongJi before starting the
 * browser intent.
 */
package cn.garmevio.savepage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.gif.GifView;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.NetWorkUtils;

import java.io.File;

public class SaveAdvBar extends RelativeLayout{

    public static interface AdViewCallBack
    {
        /**
         * Tells the listener whether the banner currently has an ad to show.
         */
        void onVisibilityChanged(boolean isVisible);
    }

    final private int refreshIntervalMs = 60 * 1000; // 刷新广告条的时间间隔
    /**
     * Static, so every banner instance shares it; each run of initView leaves it true.
     */
    public static boolean adShown = false;

    private AdData adData;
    private String localPath = null; // 广告图文件
    private String linkUrl = null; // 打开链接
    private String statUrl; // 统计地址

    private long lastShowTime = 0; // 显示广告的时间

    private String trackCode = null;

    private GifView gifView = null;
    private SaveScaleImgView imageView = null;

    private Handler handler = new Handler();
    public AdViewCallBack callback = null;

    public SaveAdvBar(Context context) {
        super(context);
    }

    public void setOnCallBackListener(AdViewCallBack callBack) {
        callback = callBack;
    }


    public SaveAdvBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SaveAdvBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A zero size is not passed on to the GifView.
        if (w > 0 && h > 0) {
            gifView.setDisplaySize(w, h);
            gifView.requestLayout();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void initView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        gifView = new GifView(getContext());
        addView(gifView, params);
        gifView.setVisibility(GONE);
        gifView.setScaleType(2);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageView = new SaveScaleImgView(getContext());
        addView(imageView, params);
        imageView.setVisibility(GONE);

        // Clicks anywhere on the banner go to clickListener.
        setOnClickListener(clickListener);

        // Must run before the checks below, which read the localPath that getCacheInfo fills in.
        getCacheInfo();

        // show content
        if (localPath != null && localPath.length() > 0 && localPath.indexOf("null") == -1) {
            if (new File(localPath).exists()) {
                showLocalAd();
            } else {
                // With no file, the banner stays hidden and the callback, if set, is told it is
                // not visible.
                adShown = false;
                if (callback != null) {
                    callback.onVisibilityChanged(false);
                }
            }
        } else {
            imageView.setVisibility(GONE);
            if (callback != null) {
                callback.onVisibilityChanged(false);
            }
        }

        if (!adShown) {
            adShown = true;
            lastShowTime = 0;
        }

    }

    private void track(String _trackCode) {
        // Empty codes are ignored. A code containing "http" is counted as an HTTP hit, and any
        // other code as a named event.
        if (_trackCode != null && _trackCode.length() > 0 && !_trackCode.equals("")) {
            if (_trackCode.contains("http")) {
                TongJi.addHttpCount(_trackCode);
            } else {
                TongJi.trackSimpleEvent(_trackCode);
            }
        }
    }

    private void showLocalAd() {
        if (localPath != null) {
            try {
                // 文件存在
                if (localPath.endsWith(".gif") || localPath.endsWith(".GIF")) {
                    // 显示GIF图
                    PLog.verbose("更新广告条显示1", new Object[0]);
                    gifView.setGifImage(localPath);
                    gifView.setVisibility(VISIBLE);
                    imageView.setVisibility(GONE);
                    // The image view's bitmap is dropped, so only the GIF child holds image data.
                    imageView.setImageBitmap(null);
                } else {
                    // 不是GIF图
                    PLog.verbose("更新广告条显示2", new Object[0]);
                    // Decoded at full size; SaveScaleImgView scales it to the banner width when
                    // drawing.
                    imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
                    imageView.setVisibility(VISIBLE);
                    gifView.setVisibility(GONE);
                }

                if (callback != null) {
                    callback.onVisibilityChanged(true);
                }
                if (NetWorkUtils.isNetworkConnected(getContext())) {
                    if (statUrl != null && statUrl.startsWith("http://")) {
                        TongJi.addHttpCount(statUrl);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void getCacheInfo() {
        // Cleared first, so a missing ad record leaves no image or link from an earlier call.
        localPath = null;
        linkUrl = null;

            adData = MainAdBusyResource.getInstance().getAd("share");
            if(adData != null) {
                // The picture path is kept only when its file exists, but the link and both codes
                // are taken either way.
                if(new File(adData.pic).exists()) {
                    localPath = adData.pic;
                }
                linkUrl = adData.url;
                trackCode = adData.adBanner;
                statUrl = adData.adShow;
            }
    }


    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 统计
            if (trackCode != null) {
                track(trackCode);
            }
            if (linkUrl != null && (linkUrl.indexOf("http://") != -1 || linkUrl.indexOf("https://") != -1)) {
                // 打开连接到浏览器
                Uri uri = Uri.parse(PhoneTools.formatUrl(linkUrl));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // 获取上下文
                Activity atv;
                // The cast requires the banner to have been created with an Activity context.
                atv = (Activity) getContext();
                if (null != atv) {
                    try {
                        atv.startActivity(intent);
                    } catch (ActivityNotFoundException exc) {
                        // 浏览器不存在,弹出提示;
                        Toast.makeText(getContext(), "未安装浏览器,打开错误!", 200).show();
                    }
                }
            } else if (linkUrl != null) {
            }
        }
    };


}
