/*
 * Keeps the ordered list of home page cover items. Eight built-in asset covers come first, then a
 * sort list cached on external storage, then a sort list fetched over HTTP on a background thread,
 * each replacing them slot by slot. Both sort sources pass through parseSortJson, which downloads
 * http covers into homeResDir, saves only remote JSON, resolves each id to a template preview's
 * cover path and posts a HomeResEvent so the UI refreshes. Slot replacement holds the lock on
 * resList, because the fetch thread writes the same list that getResList hands out.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.util.Log;

import cn.garmevio.EventBusEvent.HomeResEvent;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************
 * 主页资源管理器
 */
public class HomeResManager extends ResManagerBase<HomeRes> {

    private static final String TAG = HomeResManager.class.getName();

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static HomeResManager instance;

    // The app's data folder is PocoJane/appdata, where the home page's GalleryItem looks for
    // these covers and sortData.json.
    private String homeResDir = FileUtils.getSdcardPath() + "PocoJane/appdata/HomePageRes/";
    /**
     * Read by loadCachedSort and written by saveSortJson, so the last good remote order is reused
     * on the next start.
     */
    private String sortFilePath = homeResDir + "sortData.json";

    private HomeResManager(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: only the context passed on the first call is kept, and later calls
     * ignore their argument.
     */
    public static HomeResManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HomeResManager.class) {
                if (instance == null) {
                    instance = new HomeResManager(context);
                }
            }
        }
        return instance;
    }

    /****************************************************************************************
     ********************************资源管理方法********************************
     ****************************************************************************************/

    @Override
    public final void loadDefaults() {
        // The number of defaults fixes how many slots a sort list can fill, because parseSortJson
        // replaces only indices below resList.size(); a sort list of 12 entries changes only these
        // 8 slots.
        resList.add(0, new HomeRes("17176", "Resource/PuzzleWall/17176/PuzzleWall17176_coverThumb.jpg"));
        resList.add(1, new HomeRes("16622", "Resource/PuzzleNote/16622/PuzzleNote16622_coverThumb.jpg"));
        resList.add(2, new HomeRes("15983", "Resource/PuzzleNote/15983/PuzzleNote15983_coverThumb.jpg"));
        resList.add(3, new HomeRes("15819", "Resource/PuzzleWall/15819/PuzzleWall15819_coverThumb.jpg"));
        resList.add(4, new HomeRes("15797", "Resource/Cover/15797/CoverTemplate15797_coverThumb.jpg"));
        resList.add(5, new HomeRes("17355", "Resource/Cover/17355/CoverTemplate17355_coverThumb.jpg"));
        resList.add(6, new HomeRes("16641", "Resource/VisitingCard/16641/VisitingCard16641_coverThumb.jpg"));
        resList.add(7, new HomeRes("17338", "Resource/PhotoSplice/17338/PhotoSplice17338_coverThumb.png"));

    }

    /**
     * 本地资源管理
     */
    @Override
    public final void loadLocalRes() {

    }

    /**
     * 加载缓存排序数据
     */
    @Override
    public final void loadCachedSort() {
        // With no cache the text may be null or blank, which parseSortJson ignores, so the
        // defaults stay in place.
        String sortJsonText = FileUtils.readFile(sortFilePath);
        // False, so cached text is not written back to the file it came from.
        parseSortJson(sortJsonText, false);
    }

    /**
     * 网络请求排序数据
     */
    @Override
    public final void fetchRemoteSort() {
        // The two placeholders take the version name and the current time in milliseconds, so
        // every request URL differs.
        final String RESULT_API = "http://img-wifi.example/mtmpfile/API/app/" +
                "home_order/android.php?version=%s&random=%s";
        // Download, parsing, cover downloads and the event post all run on this new thread, not on
        // the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    // Debug builds send a fixed version string instead of the installed app's
                    // version name.
                    String version = Configure.isDebugMode() ? "88.8.8" : Utils.getAppVersionName(context);
                    String urlStr = String.format(RESULT_API, version, new Date().getTime());
                    url = new URL(urlStr);
                    Log.i(TAG, "url:" + urlStr);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // The url is null only when building it failed; then nothing is requested and the
                // list keeps its current items.
                if (url != null) {
                    InputStream is = null;
                    String resultStr = null;
                    try {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(20 * 1000);
                        conn.setReadTimeout(20 * 1000);
                        conn.setDoInput(true);
                        conn.connect();
                        int responseCode = conn.getResponseCode();
                        // Any code other than 200 is dropped without a log, leaving the default or
                        // cached order.
                        if (responseCode == 200) {
                            is = conn.getInputStream();
                            resultStr = FileUtils.readStream(is);
                            // True, so a usable remote response replaces the cached sort file.
                            parseSortJson(resultStr, true);
                        }
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 保存排序数据
     *
     * @param sortJson 排序数据
     */
    public final void saveSortJson(String sortJson) {
        if (sortJson != null) {
            FileUtils.writeFile(sortJson, sortFilePath);
        }
    }


    /****************************************************************************************
     ********************************内部方法********************************
     ****************************************************************************************/

    /**
     * 解析数据
     * <p/>
     * 解析数据;
     * 下载资源;
     * 保存数据;
     * 刷新界面;
     *
     * @param sortJson 排序数据
     * @param save     是否保存到本地
     */
    private void parseSortJson(String sortJson, final boolean save) {
        // Null or blank text is a no-op: no downloads, no save and no event.
        if (sortJson != null && !sortJson.trim().equals("")) {
            List<HomeRes> parseList = null;
            try {
                JSONObject jObj = new JSONObject(sortJson);
                // Without a "sort" key parseList stays null and everything below is skipped.
                if (jObj.has("sort")) {
                    parseList = new ArrayList<>();
                    JSONArray array = jObj.getJSONArray("sort");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObj = array.getJSONObject(i);
                        String resId = null;
                        String coverThumbUrl = null;
                        if (itemObj.has("id")) {
                            resId = itemObj.getString("id").trim();
                        }
                        if (itemObj.has("coverThumbURL")) {
                            coverThumbUrl = itemObj.getString("coverThumbURL").trim();
                        }
                        // Entries with a missing or empty id are dropped, so later entries move
                        // up. For example, [{"id":"a"},{},{"id":"b"}] yields two items at
                        // positions 0 and 1.
                        if (resId != null && !resId.isEmpty()) {
                            HomeRes res = new HomeRes();
                            res.setResId(resId);
                            res.setResUrl(coverThumbUrl);
                            res.setResType(1);
                            parseList.add(res);
                        }
                    }
                }
            } catch (JSONException e) {
                // If an item fails to parse partway through, the entries already added stay in
                // parseList and are still used below.
                e.printStackTrace();
            }


            if (parseList != null && !parseList.isEmpty()) {
                //下载封面
                downloadCovers(parseList);
                // Only remote data is saved, and only after it parsed to a non-empty list.
                // Unusable responses never overwrite the cache. It is saved before the templates
                // are looked up, so the catalogue's arrival (ParseJsonUtils) finds it.
                if (save) {
                    //保存新的JSON
                    saveSortJson(sortJson);
                }
                synchronized (resList) {
                    // The map is keyed by position in parseList, and holds null where no template
                    // cover could be resolved.
                    HashMap<Integer, HomeRes> itemMap = buildPreviewMap(context, parseList);
                    if (itemMap != null && !itemMap.isEmpty()) {
                        //替换为新的PreviewItem
                        for (int i = 0; i < resList.size() && i < itemMap.size(); i++) {
                            HomeRes item = itemMap.get(i);
                            //不为空，处理；否则不变
                            if (item != null && FileUtils.getFileSize(item.getResPath().toString()) > 0) {
                                resList.remove(i);
                                resList.add(i, item);
                            } else {
                                Log.i(TAG, "第" + i + "个为空,补内置:" + resList.get(i).getResId());
                            }
                        }
                        itemMap.clear();
                    }
                }

                //refresh
                EventBus.getDefault().post(new HomeResEvent("模板"));
            }
        }
    }

    /**
     * 构建新的Preview
     * <p/>
     * 按排序数据依次取每个tracking_id对应的模板预览及封面路径，
     * 取不到的位置放null。
     *
     * @param dataList :排序的数据
     * @return HashMap<Integer,HomeRes> 顺序map (输出)
     */
    private HashMap<Integer, HomeRes> buildPreviewMap(Context context, List<HomeRes> dataList) {
        // Stays null for a null or empty list, which parseSortJson treats as "change nothing".
        HashMap<Integer, HomeRes> itemMap = null;
        String trackingId = null;
        HomeRes oneItem;
        if (dataList != null && !dataList.isEmpty()) {
            itemMap = new HashMap<>();
            PLog.verbose(TAG, "size:" + dataList.size());
            //计数
            int index = 0;
            for (int i = 0; i < dataList.size(); i++) {
                boolean isOK = false;
                oneItem = dataList.get(i);

                String url = null;
                TemplatePreview tp;
                trackingId = oneItem.getResId();
                // downloadCovers sets a path only after a successful download, so a downloaded
                // cover takes priority over the template's own cover.
                if (oneItem.getResPath() != null) {
                    url = oneItem.getResPath().toString();
                }

                tp = TemplatePreviewUtils.findPreviewByTrackingId(false, trackingId);
                if (tp != null) {
                    // The match is confirmed again against the preview's trimmed tracking id; a
                    // mismatch leaves isOK false and the slot null.
                    if (tp.getFile_tracking_id().trim().equals(trackingId)) {
                        isOK = true;
                        //先判是否已经有了相关本地缓存，如果有了，就不去取了
                        if (url == null || url.trim().equals("")) {
                            StyleBean item;
                            item = ParseJsonUtils.parseStyleJson(context, tp);
                            if (item != null) {
                                // A coverThumb of "none" or blank means the template has no cover,
                                // so the slot becomes null.
                                if (item.coverThumb != null && !item.coverThumb.trim().equals("none") && !item.coverThumb.trim().equals("")) {
                                    // Asset templates keep a relative path, while others get the
                                    // sdcard prefix. With style path "x/" and coverThumb "c.jpg"
                                    // the result is "x/c.jpg" or sdcard path + "x/c.jpg".
                                    if (tp.getIsAssert()) {
                                        url = tp.getStyleJsonPath() + item.coverThumb;
                                    } else {
                                        url = FileUtils.getSdcardPath() + tp.getStyleJsonPath() + item.coverThumb;
                                    }
                                } else {
                                    isOK = false;
                                }
                            } else {
                                isOK = false;
                            }
                        }
                    }
                }
                if (isOK) {
                    Log.i(TAG, trackingId + "--" + url);
                    oneItem.setResPath(url);
                    itemMap.put(index, oneItem);
                    index++;
                    url = null;
                }
                if (!isOK) {
                    // The null placeholder keeps positions aligned, so slot i in parseSortJson
                    // always refers to sort entry i.
                    itemMap.put(index, null);
                    index++;
                }
            }
        }
        return itemMap;
    }

    /**
     * 下载封面
     */
    private void downloadCovers(List<HomeRes> resList) {
        // Downloads run one after another on the calling thread. For the cached sort that is the
        // thread that called init; for the remote sort it is the fetch thread.
        for (int i = 0; i < resList.size(); i++) {
            HomeRes res = resList.get(i);
            if (res != null) {
                String url = null;
                if (res.getResUrl() != null) {
                    url = res.getResUrl().toString();
                }
                // Only plain http URLs are fetched; any other URL leaves resPath as it was.
                if (url != null && !url.isEmpty() && url.startsWith("http://")) {
                    String resId = res.getResId();
                    // Each id gets one file in homeResDir, named after the id with an ".img"
                    // suffix.
                    String fileName = resId + ".img";
                    String filePath = homeResDir + fileName;
                    // Ids come from the JSON, so a name such as "../x" that resolves outside
                    // homeResDir is not downloaded and its slot gets no path.
                    if (!isInsideDir(homeResDir, fileName)) {
                        res.setResPath(null);
                        continue;
                    }
                    boolean isSuccess = DownloadUtils.downloadToDir(url, homeResDir, fileName);
                    if (isSuccess) {
                        res.setResPath(filePath);
                    } else {
                        res.setResPath(null);
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths and appends the separator to the base, so a sibling folder such as
     * "HomePageResX" does not pass the prefix test. An IOException counts as outside.
     */
    private boolean isInsideDir(String dir, String fileName) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
