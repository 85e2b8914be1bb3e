/*
 * Fetches a home-page ordering list from a server on a background thread, downloads each entry's
 * cover image into a local cache folder, and publishes a map from display position to image data.
 * fetchSortData builds the request and hands the response body to parseSortJson. parseSortJson
 * turns the sort array into entries, runs downloadImages and buildImageMap, swaps the shared
 * imageDataMap and writes the raw JSON to sortData.json. getImageDataMap returns whatever map is
 * current and, when needsRefresh is set, starts another fetch with the context saved by the last
 * fetchSortData call. All state is static and shared by every caller.
 */
package cn.garmevio.pageMain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageResource {
    /**
     * Set by outside code so the next getImageDataMap call starts a new fetch; getImageDataMap
     * clears it again.
     */
    public static boolean needsRefresh = false;
    /**
     * Saved by fetchSortData so that getImageDataMap can refetch without being handed a context.
     */
    private static Context appContext;
    private static String logTag = "MainPageResource";
    /**
     * parseSortJson replaces the whole reference instead of editing the map, and volatile makes
     * the new reference visible to threads that call getImageDataMap.
     */
    private static volatile HashMap<Integer, MainPageImageData> imageDataMap = new HashMap<>();
    /**
     * Running count of entries with an id, added to by every parseSortJson call.
     */
    private static int itemCount = 0;
    /**
     * Holds the cover images and the saved JSON; the trailing slash matters because file names are
     * appended by plain string concatenation.
     */
    private static String cacheDir = FileUtils.getStoragePath() + "PocoJane/appdata/HomePageRes/";
    private static String sortDataPath = cacheDir + "sortData.json";

    /**
     * Returns at once. When the network is up, a new thread requests the list and, on HTTP 200,
     * parses and caches it, so imageDataMap changes some time after this call. With no network
     * nothing happens and the current map stays.
     */
    public static void fetchSortData(final Context context) {
        appContext = context;
        if (NetWorkUtils.isNetworkAvailable(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    URL url = null;
                    try {
                        // Debug builds send a fixed version string instead of the app's version
                        // name.
                        String versionName = Configure.isDebugMode() ? "88.8.8" : (Utils.getVersionName(appContext));
                        // The current time in milliseconds is sent as the random parameter, so
                        // every request URL differs from the one before.
                        long time = new Date().getTime();
                        String urlString = "http://img-wifi.example/mtmpfile/API/home_order/android.php?version=" + versionName + "&random=" + time;
                        url = new URL(urlString);
                        Log.i(logTag, "url:"+urlString);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // url is null only if the URL could not be built, and then the thread ends
                    // without a request.
                    if (url != null) {
                        try {
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setConnectTimeout(20000);
                            connection.setReadTimeout(20000);
                            connection.setDoInput(true);
                            connection.connect();
                            int responseCode = connection.getResponseCode();
                            // Any other status, or an IO error, leaves the map and the saved file
                            // as they were.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                inputStream = connection.getInputStream();
                                String jsonString = FileUtils.readStreamToString(inputStream);
                                // Passing true makes parseSortJson also write this response to
                                // sortData.json once it yields entries.
                                parseSortJson(context, jsonString, true);
                            }
                        } catch (ProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Null or blank text is ignored. Expects an object with a sort array whose items carry id and
     * coverThumbURL. Each item with a non-empty trimmed id becomes one entry and the others are
     * dropped, so an array of one item with id a and one item with only a coverThumbURL gives a
     * single entry for a.
     */
    private static void parseSortJson(Context context, String jsonString, boolean saveJson) {
        if (jsonString != null && !jsonString.trim().equals("")) {
            // Stays null when there is no sort key, so nothing further happens. Because it is
            // created before the loop, entries parsed before a JSONException are still used.
            List<MainPageImageData> list = null;
            try {
                JSONObject rootObj = new JSONObject(jsonString);
                if (rootObj.has("sort")) {
                    list = new ArrayList<>();
                    JSONArray sortArr = rootObj.getJSONArray("sort");
                    for (int i = 0 ; i < sortArr.length(); i++) {
                        JSONObject itemObj = sortArr.getJSONObject(i);
                        String trackId = null, thumbUrl = null;
                        if (itemObj.has("id")) {
                            trackId = itemObj.getString("id").trim();
                        }
                        if (itemObj.has("coverThumbURL")) {
                            thumbUrl = itemObj.getString("coverThumbURL").trim();
                        }
                        if (trackId != null && !trackId.isEmpty()) {
                            // The thumbnail address fills both of the first two arguments;
                            // downloadImages then sets the local path from the download result.
                            MainPageImageData line = new MainPageImageData(thumbUrl, thumbUrl, trackId, false, false);
                            list.add(line);
                            itemCount++;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Downloads run on the calling thread, which is the fetch thread when reached from
            // fetchSortData. They finish before the map is built, so each entry's local path is
            // already known.
            if (list != null && !list.isEmpty()) {
                downloadImages(list);
                HashMap<Integer, MainPageImageData> tmp = buildImageMap(context, list);
                // A null or empty result keeps the previous map, so a failed build does not blank
                // the home page.
                if (tmp != null && !tmp.isEmpty()) {
                    synchronized (imageDataMap) {
                        imageDataMap = tmp;
                    }
                }
                // The file is rewritten only when parsing yielded at least one entry, so a
                // response with no usable entries does not overwrite earlier data.
                if (saveJson) {
                    File jsonFile = new File(sortDataPath);
                    if (jsonFile.exists()) {
                        jsonFile.delete();
                    }
                    OutputStream stream = null;
                    try {
                        stream = new FileOutputStream(jsonFile);
                        // getBytes uses the platform default charset.
                        byte[] data = jsonString.getBytes();
                        stream.write(data, 0, data.length);
                        stream.flush();
                        stream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets each entry's local path to the cached file. It sets null instead when the address is
     * not http or https, when the id would place the file outside cacheDir, or when the download
     * fails. For example, id abc with a valid address is saved as cacheDir plus abc.img.
     */
    private static void downloadImages(List<MainPageImageData> list) {
        for (int i = 0; i < list.size(); i++) {
            MainPageImageData line = list.get(i);
            if (line != null) {
                String url = line.getImageUrl() != null ? line.getImageUrl().toString() : null;
                if (url == null || url.isEmpty() || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    line.setLocalPath(null);
                    continue;
                }
                String filename = line.getTrackingId() + ".img";
                String path = cacheDir + filename;
                // Rejects ids such as ../x, whose file name would resolve outside the cache
                // folder.
                if (!isInsideDir(cacheDir, filename)) {
                    line.setLocalPath(null);
                    continue;
                }
                if (downloadFile(url, cacheDir, filename)) {
                    line.setLocalPath(path);
                } else {
                    line.setLocalPath(null);
                }
            }
        }
    }

    /**
     * Resolves both paths canonically, so .. segments and links are followed, then requires the
     * target to lie below the base. Appending the separator rejects the folder itself and any
     * sibling whose name merely starts with the same text, such as HomePageRes2 next to
     * HomePageRes. Any IO failure counts as outside. dir must end with a separator for the
     * concatenation to form the intended path.
     */
    private static boolean isInsideDir(String dir, String fileName) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keys run 0, 1, 2 and so on in list order, one key per entry, so positions match the server
     * order. An entry with no matching preview or cover maps to null instead of being skipped: if
     * the second of three entries has no preview, the result is 0 to data, 1 to null, 2 to data.
     * Returns null only for a null or empty list.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, MainPageImageData> buildImageMap(Context context, List<MainPageImageData> list) {
        HashMap<Integer, MainPageImageData> map = null;
        if (list != null && !list.isEmpty()) {
            map = new HashMap<>();
            String urlString = null;
            int validIndex = 0;
            PLog.verbose(logTag,"size:"+list.size());
            for (int i = 0; i < list.size(); i++) {
                MainPageImageData line = list.get(i);
                String trackId = line.getTrackingId();
                urlString = null;
                if (line.getImageUrl() != null) {
                    urlString = line.getImageUrl().toString();
                }
                TemplatePreview preview = TemplatePreviewUtils.findPreviewByTrackingId(false, trackId);
                boolean success = false;
                // The preview must exist, and its stored tracking id, once trimmed, must equal the
                // entry's id.
                if (preview != null && preview.getFile_tracking_id().trim().equals(trackId)) {
                    if (urlString != null && !urlString.trim().equals("")) {// 使用服务器图片url
                        // The downloaded local path goes in the first argument and the chosen
                        // image address in the second.
                        MainPageImageData templateData = new MainPageImageData(line.getLocalPath(), urlString, trackId, false, false);
                        urlString = null;
                        success = true;
                        map.put(validIndex++, templateData);
                    }
                    else {// 使用本地图片url
                        // With no server address, the cover comes from the preview's style JSON; a
                        // coverThumb of none or blank gives no entry here and a null slot below.
                        StyleBean bean = ParseJsonUtils.parseStyleJson(context, preview);
                        if (bean != null && bean.coverThumb != null && !bean.coverThumb.trim().equals("none") && !bean.coverThumb.trim().equals("")) {
                            // Asset previews use the style path as it is, while the others get the
                            // storage root prepended.
                            if (preview.getIsAssert()) {
                                success = true;
                                MainPageImageData templateData = new MainPageImageData(line.getLocalPath(), preview.getStyleJsonPath() + bean.coverThumb, trackId, false, false);
                                map.put(validIndex++, templateData);
                            }
                            else {
                                success = true;
                                MainPageImageData templateData = new MainPageImageData(line.getLocalPath(), FileUtils.getStoragePath() + preview.getStyleJsonPath() + bean.coverThumb, trackId, false, false);
                                map.put(validIndex++, templateData);
                            }
                        }
                    }
                }
                // Filling the slot with null keeps later entries at the same positions as in the
                // server list.
                if (!success) {
                    map.put(validIndex++, null);
                }
            }
        }
        return map;
    }

    /**
     * The log shows 0 for a null map. A refresh started here runs in the background, so this call
     * still returns the earlier map and the caller must call again later to see new data. It
     * relies on appContext saved by an earlier fetchSortData call.
     */
    public static HashMap<Integer, MainPageImageData> getImageDataMap() {
        Log.i(logTag, "--模板数量--" + (imageDataMap == null ? 0 : imageDataMap.size()));
        if (needsRefresh) {
            fetchSortData(appContext);
            needsRefresh = false;
        }
        return imageDataMap;
    }

    /**
     * 下载文件
     *
     * @param urlString 下载路径
     * @param path      路径
     * @param fileName  文件名
     */
    public static boolean downloadFile(String urlString, String path, String fileName) {
        boolean success = false;
        // A null argument, or a folder or file that cannot be created, returns false before any
        // request is made.
        if (urlString == null || path == null || fileName == null) {
            return false;
        }
        File file = null;
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                return false;
            }
        }
        String fileSavePath = path + fileName;
        file = new File(fileSavePath);
        // An existing file counts as already downloaded and true is returned at once. For this
        // reason, failed downloads delete the file at the end.
        if (!file.exists()) {
            try {
                boolean newFileSucc = file.createNewFile();
                if (!newFileSucc) {
                    return false;
                }
            } catch (IOException e) {
                // If creating the file throws, the download is still attempted, and
                // FileOutputStream creates the file when it opens it.
                e.printStackTrace();
            }
        }
        else {
            return true;
        }
        
        // Normally 0 for a file that was just created; compared below with the length the server
        // reports.
        long fileSize = file.length();

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(40000);//超时
            connection.setReadTimeout(90000);//超时
            connection.setDoInput(true);
            connection.connect();//请求
            int responseCode = connection.getResponseCode();
            if (200 == responseCode) {
                // getContentLength gives -1 when the server sends no length. When the reported
                // length equals the local size, for example an empty body reported as 0 bytes,
                // nothing is written and the result is still true.
                long serverFileSize = connection.getContentLength();
                if (fileSize != serverFileSize) {
                    inputStream = connection.getInputStream();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // Copies the body straight into the file in 10 KB chunks.
                    byte[] buffer = new byte[1024 * 10];
                    int len;
                    fileOutputStream = new FileOutputStream(fileSavePath);
                    while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.close();
                    outputStream.close();
                    inputStream.close();
                    return true;
                }
                else
                {
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // A non-200 status or any exception leaves success false. The empty or partial file is
        // then removed, so a later call downloads again instead of returning early.
        if (!success) {
            file.delete();
        }
        return success;
    }
}
