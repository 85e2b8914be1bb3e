/*
 * Keeps an ad config and its image in files under the ToBeauty storage folder. updateAds downloads
 * the config on a background thread to a temp file and compares it with the stored one. When they
 * differ, it parses the new config, renames it over tobeauty.xml and fetches the image it names
 * into tobeauty.img. shouldShowButton reads the stored config synchronously and reports whether
 * that config names a non-empty picture URL.
 */
package cn.garmevio.page2Beauty;

import android.content.Context;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import java.io.File;

public class ToBeauty
{
    public static void updateAds(final Context context){
        //在后台进行更新广告配置
        boolean isNetworkConnected= NetWorkUtils.isConnected(context);
        // Without a connection, nothing starts and the stored files stay as they are.
        if(isNetworkConnected){
            final Thread thread =new Thread(new Runnable() {
                @Override
                public void run() {
                    //从服务端获取的广告配置xml先保存为temptobeauty.xml, 与本地配置不同时再重命名为tobeauty.xml

                    if(FileUtils.exists(FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/temptobeauty.xml")){
                        FileUtils.delete(FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/temptobeauty.xml");
                    }

                    String ver=Utils.getAppVersion(context);
                    // Test mode sends a fixed version instead of the app's own, and the random
                    // value makes each request URL different.
                    String url="http://img-wifi.example/api/ad/get_ads2.php?ctype=android&pos=pop_frame&version="+ (Configure.isTestMode()?"88.8.8":ver) +"&random="+Math.random();
                    PLog.verbose("ToBeauty","url --"+url);
                    boolean isDownloadDataSuccess =  DownloadUtils.downloadToDir(url,FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/","temptobeauty.xml");
                    if(isDownloadDataSuccess){

                        String xmlData = FileUtils.readText(FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/temptobeauty.xml");  //新的xml
                        if(xmlData!=null){
                            String oldXmlData = FileUtils.readText(FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/tobeauty.xml");  //旧的xml

                            // On the first run oldXmlData may be null, and equals(null) is false,
                            // so a first download is always applied.
                            if(!xmlData.equals(oldXmlData)) {
                                //如果下载失败,或者是下载的数据等于本地一样，就不做
                                //如果要下载,先删掉以前的展示图片
                                FileUtils.delete(FileUtils.getStorageRoot() + "PocoJane/appdata/ToBeauty/tobeauty.img");

                                XmlBean contentXml = ParseXml.parse(xmlData);
                                if (contentXml != null) {
                                    PLog.verbose("ToBeauty", "newXmlBean = " + contentXml.toString());

                                    PLog.verbose("ToBeauty","用新的xml取代"+FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/tobeauty.xml");

                                    // The config is replaced before the image is fetched, so it is
                                    // updated even if the image download fails. If parse throws,
                                    // this line is skipped and the old config stays.
                                    new File(FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/temptobeauty.xml")
                                            .renameTo (new File(FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/tobeauty.xml"));  //所以，无论是否下载图片都会跟新本地的配置文件

                                        //下载照片,保存在本地
                                        PLog.verbose("ToBeauty","更新展示图片"+FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/tobeauty.img");
                                        //先删掉以前的展示图片
                                        FileUtils.delete(FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/tobeauty.img");
                                        //如果图片地址为空,就不下载了。直接显示默认图片了
                                        if (contentXml.picUrl != null && !contentXml.picUrl.isEmpty()) {
                                            // An empty or missing URL leaves no image file, and
                                            // ToBeautyPage then shows its bundled cover.
                                            DownloadUtils.downloadToDir(contentXml.picUrl, FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/","tobeauty.img");
                                        }
                                    PLog.verbose("ToBeauty", "下载完成");
                                } else {
                                    PLog.verbose("ToBeauty", "newXmlBean = null");
                                    PLog.verbose("ToBeauty", "不用下载");
                                }
                            }


                        }
                    }

                }
            });
            // updateAds returns at once, and the download finishes later on this thread.
            thread.start();

        }


    }


    /**
     * Reads the stored config on the calling thread. If readText gives null, parse returns null
     * and the answer is false.
     */
    public static boolean shouldShowButton(){
        boolean isShow=true;
        XmlBean tempxml=ParseXml.parse(FileUtils.readText(FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/tobeauty.xml"));
        if(tempxml!=null && (tempxml.picUrl!=null && !tempxml.picUrl.isEmpty())){
            PLog.verbose("ToBeauty","需要显示按钮");

        }else{
            PLog.verbose("ToBeauty","不需要显示按钮");
            isShow=false;
        }

        return isShow;


    }

}
