package cn.garmevio.appSets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.gif.GifView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.savepage.SaveScaleImgView;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class BottomAdvBar extends RelativeLayout {
    /**
     * Set to false whenever setup finds no usable cached image.
     */
    public static boolean adShown = false;//广告是否已经显示

    private static String adKey = "rmb";
    private Context context;

    private final int refreshInterval = 60000;

    private String imagePath = null;//广告图地址
    private String linkUrl = null;//图片链接
    private String trackingUrl = null;
    private String impressionUrl = null;
    private long lastLoadTime = 0;
    private long lastCheckTime = 0;

    private GifView gifView = null;
    private SaveScaleImgView imageView = null;//宽图广告栏

    private Handler handler = new Handler();
    public AppSetsPage.AdViewCallBack callBack=null;

    public BottomAdvBar(Context context) {
        super(context);
        this.context = context;
    }

    public BottomAdvBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BottomAdvBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setOnCallBackListener(AppSetsPage.AdViewCallBack listener){
        callBack = listener;
    }

    // 尺寸确定后把宽高交给GIF控件
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes with a zero side are skipped; gifView is created in setup, so setup must run
        // before the bar is laid out.
        if (w > 0 && h> 0){
            //图片控件初始化高度
            gifView.setViewSize(w, h);
            gifView.requestLayout();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Both child views start hidden, and showCachedAd reveals one of them.
     */
    public void setup(){
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gifView = new GifView(getContext());
        gifView.setVisibility(View.GONE);
        gifView.setScaleType(2);
        addView(gifView,lp);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageView = new SaveScaleImgView(getContext());
        imageView.setVisibility(View.GONE);
        addView(imageView,lp);

        setOnClickListener(clickListener);

        getCacheInfo();

        // A path is used only when it is non-empty, does not contain the text "null" and points at
        // an existing file; every other case reports the ad as invisible.
        if (imagePath != null && imagePath.length() > 0 && imagePath.indexOf("null") == -1){
            File file = new File(imagePath);
            if (file.exists()){
                showCachedAd();
            }else{
                adShown  = false;
                if (callBack != null){
                    callBack.setAdVisible(false);
                }
            }
        }else{
            adShown  = false;
            if (callBack != null){
                callBack.setAdVisible(false);
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(trackingUrl != null) {
                if (trackingUrl.startsWith("http://")) {
                    if (NetWorkUtils.isNetworkAvailable(getContext())){
                        TongJi.addHttpCount(trackingUrl);
                    }
                } else {
                    TongJi.trackSimpleEvent(trackingUrl);
                }
            }
            if(linkUrl != null&&linkUrl.indexOf("http://")!=-1) {
                if (Utils.hasBrowser(getContext())) {
                    Uri uri = Uri.parse(linkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    Activity app = (Activity) getContext();
                    if (app != null) {
                        app.startActivity(intent);
                    }
                } else {
                    Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
                }
            }else if(linkUrl != null) {
                // Any other link is URL-decoded and parsed as a command.
                dispatchAdUrl(URLDecoder.decode(linkUrl));
            }
        }
    };

    //处理控制命令
    private void dispatchAdUrl(String urlString) {
        if (urlString != null) {
            ArrayList<String> args = new ArrayList<String>();
            String command = "";
            int schemeIndex = urlString.indexOf("://");
            if (schemeIndex != -1) {
                command = urlString.substring(0, schemeIndex);
            }
            int queryIndex = urlString.indexOf("?");
            if (queryIndex != -1) {
                String query = urlString.substring(queryIndex + 1);
                if (query != null) {
                    String[] words = query.split("&");
                    for (int i = 0; i < words.length; i++) {
                        args.add(words[i]);
                    }
                }
            }

            ((MainActivity)context).executeCommand(command, args);
        }
    }

    private void showCachedAd(){
        if (imagePath != null){
            try {
                // Only the .gif and .GIF endings pick the GIF view; clearing the other view's
                // bitmap releases it.
                if (imagePath.endsWith(".gif") || imagePath.endsWith(".GIF")) {
                    gifView.setGifImage(imagePath);
                    gifView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    imageView.setImageBitmap(null);
                } else {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                    imageView.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);
                }
                // Reached only if displaying did not throw; an exception skips both the callback
                // and the impression.
                if (callBack != null){
                    callBack.setAdVisible(true);
                }
                if(NetWorkUtils.isNetworkAvailable(getContext()) && impressionUrl != null && impressionUrl.startsWith("http://")){
                    TongJi.addHttpCount(impressionUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //获取缓存信息
    private void getCacheInfo() {
        // Path and link are reset so setup sees no ad when the file or map entry is missing.
        imagePath = null;
        linkUrl = null;

        File dir = Environment.getExternalStorageDirectory();
        if (dir != null) {
            String xmlPath = dir.getAbsolutePath() + File.separator + "PocoJane/appdata/Adv/mainad.xml";
            File xmlFile = new File(xmlPath);
            // The XML file is only checked for existence; the ad values come from the in-memory
            // map.
            if (xmlFile != null && xmlFile.exists()) {
                HashMap<String, AdData> adDataMap = MainAdBusyResource.getInstance().getAdMap();
                if (adDataMap!=null&&adDataMap.size()>0&&adDataMap.containsKey(adKey)){
                    AdData adData = adDataMap.get(adKey);
                    if (adData != null){
                        imagePath = adData.getPic();
                        linkUrl = adData.getUrl();
                        trackingUrl = adData.getAdBanner();
                        impressionUrl = adData.getAdShow();
                    }
                }
            }
        }
    }
}
