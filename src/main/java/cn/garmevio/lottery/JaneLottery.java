/*
 * Keeps a single lottery ad: the constructor loads the cached lottery.xml, and requestAds fetches
 * the ad XML from the server on a background thread. A valid reply with a new date replaces the
 * cache and downloads the image. isAdReady, getLotteryBitmap and getTargetUrl read the state, and
 * the first two start an image download when the image is missing. adLoaded, pendingInfo and
 * currentInfo are shared between the request thread and callers.
 */
package cn.garmevio.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Xml;

import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.utils.BitmapUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.SimpleOkHttpDownloadUtils;
import cn.garmevio.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JaneLottery {

    /**
     * Set by the constructor; the paths of lottery.xml and lottery.img are both built from it.
     */
    private static String cacheDir = null;
    private static JaneLottery instance = null;

    /**
     * These are volatile because requestAds writes them on its own thread while the public getters
     * read them on the caller's thread.
     */
    private volatile boolean adLoaded = false;   //是否已经从服务器取到过广告数据
    /**
     * pendingInfo is the latest parsed server reply; currentInfo is the ad saved in lottery.xml,
     * and it is the one whose URL getTargetUrl returns.
     */
    private volatile LotteryInfo pendingInfo = null;
    private volatile LotteryInfo currentInfo = null;

    private JaneLottery(){
        cacheDir = FileUtils.getStoragePath() + "/PocoJane/appdata/Lottery/";
        // Starts from the cached ad so that getTargetUrl works before any request; when no cache
        // file exists, parseInfo gets null and returns null.
        currentInfo = parseInfo(openCachedXml());
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static JaneLottery getInstance(){
        if(instance == null){
            synchronized (JaneLottery.class){
                if(instance == null){
                    instance = new JaneLottery();
                }
            }
        }
        return instance;
    }

    /**
     * 请求广告数据
     * @param context   上下文实例
     */
    public void requestAds(final Context context){
        // The outer check skips starting a thread once data has arrived. The check repeated under
        // the lock stops a thread started before the first reply from fetching again.
        if(!adLoaded){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (JaneLottery.this) {
                    if(adLoaded){
                        return;
                    }
                    final  String url = "http://ads.example/ad/get_ads3.php?ctype=android&pos=lottery&v=" + Utils.getAppVersion(context);
                    NetCore2.NetMsg netMsg = new NetCore2().httpGet(url);
                    if(netMsg != null && netMsg.data != null){
                        // adLoaded is set only when a reply body arrives, so a failed request
                        // leaves it false and the next requestAds call retries.
                        adLoaded = true;
                        pendingInfo = parseInfo(new ByteArrayInputStream(netMsg.data));
                        // There are four cases. A valid reply whose date differs from the cached
                        // one replaces the cache. A valid reply with the same date keeps the cache
                        // and only downloads a missing image. A valid reply with no valid cached
                        // ad replaces the cache. An invalid reply clears both in memory.
                        if(isValid(pendingInfo)){
                            if(isValid(currentInfo)){
                                if(!pendingInfo.date.equals(currentInfo.date)){
                                    applyPendingInfo();
                                }else{  //日期一致，判断一下图片是否存在，不存在就下下来
                                    String filePath = cacheDir + "lottery.img";
                                    if(!FileUtils.isFileExists(filePath)){
                                        SimpleOkHttpDownloadUtils.getInstance().download(pendingInfo.picUrl, cacheDir, "lottery.img", null);
                                    }
                                }
                            }else{
                                currentInfo = null;
                                applyPendingInfo();
                            }
                        }else{  //请求回来的数据无效，直接忽略
                            // Only memory is cleared: lottery.xml stays on disk, so the
                            // constructor will read it again on the next launch.
                            currentInfo = null;
                            pendingInfo = null;
                        }
                    }
                    }
                }
            }).start();
        }
    }

    /**
     * Deleting cacheDir first removes the old image, so it can't be shown with the new ad's XML;
     * saveInfoToXml recreates the directory, and the image download starts only after the XML is
     * written.
     */
    private void applyPendingInfo() {
        FileUtils.deleteDir(cacheDir);
        if(saveInfoToXml(pendingInfo)){
            currentInfo = pendingInfo;
            SimpleOkHttpDownloadUtils.getInstance().download(pendingInfo.picUrl, cacheDir, "lottery.img", null);
        }else{  //保存xml失败
            currentInfo = null;
        }
    }

    /**
     * Returns null when no cache file exists, and parseInfo treats null as no ad.
     */
    private InputStream openCachedXml(){
        InputStream stream = null;
        File file = new File(cacheDir + "lottery.xml");
        if(file.exists()){
            try {
                stream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return stream;
    }

    /**
     * Returns null for a null stream or a parse error, and closes the stream whenever one is
     * given.
     */
    private LotteryInfo parseInfo(InputStream stream){
        if(stream != null){
            XmlPullParser parser = Xml.newPullParser();
            LotteryInfo parseInfo = null;
            try{
                parser.setInput(stream, "utf-8");
                //触发第一个事件
                int eventType = parser.getEventType();
                while(eventType != XmlPullParser.END_DOCUMENT){
                    switch(eventType){
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            // Each date tag starts a new record, so tags before any date are
                            // ignored, and with several date tags only the data after the last one
                            // survives.
                            if(name.equals("date")){
                                parseInfo = new LotteryInfo();
                                parseInfo.date = parser.nextText();
                            }else if(name.equals("pos") && parseInfo != null){
                                parseInfo.id = parser.getAttributeValue(null,"id");
                            }else if(name.equals("url") && parseInfo != null){
                                String tmp = parser.nextText();
                                if(!TextUtils.isEmpty(tmp)) {
                                    tmp = URLDecoder.decode(tmp, "utf-8");
                                }
                                parseInfo.url = tmp;
                            }else if(name.equals("pic") && parseInfo != null){
                                String tmp = parser.nextText();
                                if(!TextUtils.isEmpty(tmp)) {
                                    tmp = URLDecoder.decode(tmp, "utf-8");
                                }
                                parseInfo.picUrl = tmp;
                            }
                            break;
                        case XmlPullParser.END_TAG:

                            break;
                    }
                    eventType = parser.next();
                }
            }catch(XmlPullParserException e){
                e.printStackTrace();
                // A parse error discards even the fields already read, so a truncated file counts
                // as no ad.
                parseInfo = null;
            }catch(IOException e){
                e.printStackTrace();
                parseInfo = null;
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return parseInfo;
        }
        return null;
    }

    /**
     * Writes the ad as lottery.xml in the form parseInfo reads and returns whether the write
     * succeeded. Invalid info is written as an empty adv element, which parses to null. URL
     * encoding turns characters such as & and < into % escapes, so URLs can't break the XML.
     */
    private boolean saveInfoToXml(LotteryInfo info){
        StringBuilder str = new StringBuilder();
        if(isValid(info)){
            try {
                str.append("\t<adv>\r\n")
                        .append("\t<date>").append(info.date).append("</date>\r\n")
                        .append("\t<pos id=\"lottery\">\r\n")
                        .append("\t<url>")
                        .append(URLEncoder.encode(info.url, "utf-8")).append("</url>\r\n")
                        .append("\t<pic>")
                        .append(URLEncoder.encode(info.picUrl, "utf-8")).append("</pic>\r\n")
                        .append("\t<ad_banner>")
                        .append("0").append("</ad_banner>\r\n")
                        .append("\t<ad_show/>")
                        .append("\t</pos>\r\n")
                        .append("\t</adv>");
            } catch (UnsupportedEncodingException e) {
                str = new StringBuilder();
                str.append("<adv/>");
                e.printStackTrace();
            }
        }else{
            str.append("<adv/>");
        }
        boolean b = false;
        String xml = str.toString();
        File d = new File(cacheDir);
        // The directory may be missing because applyPendingInfo deletes it before saving.
        if(!d.exists()){
            if(!d.mkdirs()){
                return b;
            }
        }
        String filePath = cacheDir + "lottery.xml";
        File file = new File(filePath);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        FileOutputStream fis = null;
        try {
            // FileOutputStream truncates any existing file, so old content never trails the new
            // XML.
            fis = new FileOutputStream(file);
            fis.write(xml.getBytes("utf-8"));
            fis.flush();
            fis.close();
            b = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            b = false;
        } catch (IOException e) {
            e.printStackTrace();
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // A partly written file is deleted so that the constructor doesn't load half an ad on
            // the next launch.
            FileUtils.deleteFile(filePath);
            b = false;
        }
        return b;
    }

    /**
     * Returns true only after a server reply in this process, a valid currentInfo and an image
     * file on disk. A missing image starts a background download and returns false, so a later
     * call can succeed.
     */
    public boolean isAdReady(){
        if(adLoaded && isValid(currentInfo)){
            if(FileUtils.isFileExists(cacheDir + "lottery.img")){
                return true;
            }else{
                downloadImage();
            }
        }
        return false;
    }

    public Bitmap getLotteryBitmap(){
        Bitmap bitmap = BitmapUtils.loadBitmap(cacheDir + "lottery.img");
        // A null bitmap starts a download and is still returned, so the caller gets the image on a
        // later call.
        if(bitmap == null){
            downloadImage();
        }
        return bitmap;
    }

    private void downloadImage(){
        // Prefers pendingInfo, the latest server reply, and falls back to currentInfo, the cached
        // ad.
        final LotteryInfo info = pendingInfo != null ? pendingInfo : currentInfo;
        if(!isValid(info)){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleOkHttpDownloadUtils.getInstance().download(info.picUrl, cacheDir, "lottery.img", null);
            }
        }).start();
    }

    public String getTargetUrl(){
        // Null when there is no valid ad, so callers must check before opening it.
        return isValid(currentInfo) ? currentInfo.url : null;
    }

    private boolean isValid(LotteryInfo info){
        return info != null && !TextUtils.isEmpty(info.date) && !TextUtils.isEmpty(info.picUrl)
                && (info.picUrl.startsWith("http://") || info.picUrl.startsWith("https://"))
                && !TextUtils.isEmpty(info.url)
                && (info.url.startsWith("http://") || info.url.startsWith("https://"));
    }
}
