/*
 * Shows a cached ad picture as a banner, using a GifView for .gif paths and a SaveScaleImgView for
 * others, and opens the ad link in a browser when tapped. setupViews builds both views, reads the
 * cache fields, shows the ad if its file exists and reports success or failure through callBack.
 * Taps report a stat key before opening the link. The static shown flag is shared by every
 * instance.
 */
package cn.garmevio.business.save;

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
import cn.garmevio.gif.GifView;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.NetWorkUtils;

import java.io.File;

public class SaveAdvBar extends RelativeLayout
{
    private long startTime;
    private final int displayDuration = 60 * 1000;

    /**
     * Static, so it is shared by every banner; setupViews sets it on the first run and resets
     * startTime at that point only.
     */
    public static boolean shown = false;

    private String cachePath = null;
    private String clickUrl = null;

    private String statKey = null;
    private String statUrl;

    private GifView gifView = null;
    private SaveScaleImgView scaleImgView = null;

    public AdViewCallBack callBack = null;

    private AdData adData;

    private Handler handler = new Handler();


    /**
     * This constructor does not call setupViews, so no child views or click listener exist.
     */
    public SaveAdvBar(Context context)
    {
        super(context);
    }

    public SaveAdvBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupViews();
    }

    public SaveAdvBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupViews();
    }

    public void setOnCallBackListener(AdViewCallBack listener)
    {
        callBack = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Zero sizes are skipped; the GIF view needs a real display size, and this relies on
        // setupViews having created gifView.
        if (w > 0 && h > 0)
        {
            gifView.setDisplaySize(w, h);
            gifView.requestLayout();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setupViews()
    {
        RelativeLayout.LayoutParams lp;

        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gifView = new GifView(getContext());
        addView(gifView, lp);
        gifView.setVisibility(GONE);
        gifView.setScaleType(2);

        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scaleImgView = new SaveScaleImgView(getContext());
        addView(scaleImgView, lp);
        scaleImgView.setVisibility(GONE);

        // The whole bar is the tap target, not just the visible image.
        setOnClickListener(clickListener);

        getCacheInfo();
        // A null or empty path, or one containing the text "null" anywhere, counts as no cached
        // ad.
        if (cachePath != null && cachePath.length() > 0 && cachePath.indexOf("null") == -1)
        {
            File file = new File(cachePath);
            if (file.exists())
                showCachedAd();
            else
            {
                shown = false;
                if (callBack != null)
                    callBack.onAdLoaded(false);
            }
        }
        else
        {
            scaleImgView.setVisibility(GONE);
            if (callBack != null)
            {
                callBack.onAdLoaded(false);
            }
        }

        if (!shown)
        {
            shown = true;
            startTime = 0;
        }
    }

    private void reportStat(String stat)
    {
        // Null or empty keys are ignored; a key containing "http" is counted as a URL hit,
        // anything else as a named event.
        if (stat == null || stat.length() == 0 || stat.equals(""))
        {
            return;
        }
        if (stat.contains("http"))
        {
            TongJi.addHttpCount(stat);
        }
        else
        {
            TongJi.trackSimpleEvent(stat);
        }
    }

    private void showCachedAd()
    {
        if (cachePath != null)
        {
            try
            {
                // Only lowercase ".gif" or uppercase ".GIF" selects the GIF view; other cases fall
                // through to the still image view.
                if (cachePath.endsWith(".gif") || cachePath.endsWith(".GIF"))
                {
                    PLog.verbose("更新广告条显示1");
                    gifView.setGifImage(cachePath);

                    gifView.setVisibility(VISIBLE);
                    scaleImgView.setVisibility(GONE);
                    // Clears the still image so its bitmap is not kept while the GIF is shown.
                    scaleImgView.setImageBitmap(null);

                }
                else
                {
                    PLog.verbose("更新广告条显示2");
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded, which
                    // leaves the image view empty but still visible.
                    scaleImgView.setImageBitmap(BitmapFactory.decodeFile(cachePath));
                    scaleImgView.setVisibility(VISIBLE);
                    gifView.setVisibility(GONE);
                }
                callBack.onAdLoaded(true);

                if (NetWorkUtils.isNetworkConnected(getContext()) && statUrl != null && statUrl.startsWith("http://"))
                {
                    TongJi.addHttpCount(statUrl);
                }
            }
            catch (Exception e)
            {}
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (statKey != null)
            {
                // The stat is reported before the link check, so a tap is counted even when no
                // link opens.
                reportStat(statKey);
            }
            if (clickUrl != null && (clickUrl.indexOf("http://") != -1 || clickUrl.indexOf("https://") != -1))
            {
                Uri uri = Uri.parse(clickUrl);

                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                Activity act = (Activity)getContext();

                if (act != null)
                {
                    try
                    {
                        act.startActivity(it);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // Shown when no installed app can handle the view intent.
                        Toast.makeText(getContext(), "未安装浏览器,打开错误!", 200).show();
                    }
                }
            }
        }
    };

    private void getCacheInfo()
    {
        // Resets cachePath, clickUrl and adData; fields are copied from adData only when it is
        // non-null, and cachePath only if its picture file exists.
        cachePath = null;
        clickUrl = null;
        adData = null;

        if (adData != null)
        {
            File file = new File(adData.pic);
            if (file.exists())
            {
                cachePath = adData.pic;
            }
            clickUrl = adData.url;
            statKey = adData.adBanner;
            statUrl = adData.adShow;

        }
    }

    /**
     * Tells the owner whether an ad image was shown: true after showCachedAd displays it, false
     * when there is no cached file.
     */
    public interface AdViewCallBack
    {
        public void onAdLoaded(boolean loaded);
    }
}
