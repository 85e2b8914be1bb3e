/*
 * Loads the recommended-app list, grouped by class id, preferring a fresh copy from the server and
 * falling back to a copy cached on external storage. loadAppSets calls fetchFromNetwork, which
 * GETs the list, parses the XML with parseXml and caches the raw bytes. Only when that yields null
 * does it read the cache file and parse it the same way. Both paths pass the parsed list through
 * groupByClassId, which drops entries that fail isValid. The result maps each class id to its
 * entries in document order, or is null when nothing could be loaded.
 */
package cn.garmevio.appSets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * for AppSets manager
 */
public class AppSetsManager {
    /**
     * Public and not final, so other code can change where the list is requested from.
     */
    public static String APP_LIST_URL = "https://img-wifi2.appvendor.example/myvendor/mtmpfile/MobileAPI/rmd/app_list.php";

    private String cachePath = null;

    public AppSetsManager() {
        // The same fixed file under FileUtils.getSdcardPath is written after a successful fetch
        // and read by the fallback.
        cachePath = FileUtils.getSdcardPath() + "/PocoJane/appdata/appSets/appSets.xml";
    }

    private String buildRequestUrl(Context context) {
        StringBuffer url = new StringBuffer(256);
        // ctype and os are fixed query values; version comes from the installed app.
        url.append(APP_LIST_URL).append("?ctype=jianpin_android&os=android")
                .append("&version=").append(Utils.getAppVersion(context))
                .append("&random=").append(String.valueOf(Math.random()));
        return url.toString();
    }

    public HashMap<String, ArrayList<AppItemInfo1>> loadAppSets(Context context) {
        HashMap<String, ArrayList<AppItemInfo1>> appSets = fetchFromNetwork(context);
        // Falls back only on null; an empty map, which occurs when every fetched item fails
        // validation, is returned as it is and the cache is not read.
        if (appSets == null) {
            appSets = loadCachedAppSets();
        }
        return appSets;
    }

    private HashMap<String, ArrayList<AppItemInfo1>> fetchFromNetwork(Context context) {
        NetCore2 netUtil = null;
        ArrayList<AppItemInfo1> list = null;
        try {
            netUtil = new NetCore2();
            // Only a 200 reply with a body is parsed; any other reply leaves list null, so
            // loadAppSets falls back to the cache.
            NetCore2.NetMsg msg = netUtil.httpGet(buildRequestUrl(context));
            if (msg != null && msg.statusCode == 200 && msg.data != null) {
                // The raw response is cached after parsing, only when at least one item parsed,
                // whether or not it passed validation.
                list = parseXml(msg.data);
                if (list != null && list.size() > 0) {
                    FileUtils.writeFile(msg.data, cachePath, true);
                }
            }
        } catch (Throwable t) {
            // Any failure, including one while writing the cache, is printed, and whatever list
            // was parsed before it is still grouped.
            t.printStackTrace();
        } finally {
            if (netUtil != null) {
                // The NetCore2 instance is released on every path once it has been created.
                netUtil.release();
            }
        }
        return groupByClassId(list);
    }

    private HashMap<String, ArrayList<AppItemInfo1>> loadCachedAppSets() {
        // Returns null when the file is missing, empty or unreadable.
        if (FileUtils.isFileExist(cachePath)) {
            FileInputStream fis = null;
            try {
                int signByte;
                long dataLen = 0;
                byte[] buff = new byte[1024];
                ByteArrayOutputStream out = new ByteArrayOutputStream(buff.length * 4);
                fis = new FileInputStream(new File(cachePath));
                // Reads 1024 bytes at a time until read returns -1, collecting the whole file in
                // memory.
                while ((signByte = fis.read(buff, 0, buff.length)) > -1) {
                    out.write(buff, 0, signByte);
                    dataLen += signByte;
                }
                // An empty file gives null, so loadAppSets returns null rather than an empty map.
                if (dataLen > 0) {
                    ArrayList<AppItemInfo1> list = parseXml(out.toByteArray());
                    return groupByClassId(list);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    private ArrayList<AppItemInfo1> parseXml(byte[] data) {
        if (data == null) {
            return null;
        }
        ArrayList<AppItemInfo1> list = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(bais, "UTF-8");
            int eventType = parser.getEventType();
            AppItemInfo1 info = null;
            // The list is created before parsing, so a document with no items returns an empty
            // list, not null.
            list = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Each item start tag begins a new entry and takes its id from the
                        // attribute; child tags before the first item are ignored because info is
                        // still null.
                        if ("item".equals(name)) {
                            info = new AppItemInfo1();
                            info.setId(parser.getAttributeValue(null, "id"));
                        }
                        if (info != null) {
                            if ("class-id".equals(name)) {
                                // nextText reads the element's text and moves the parser to its
                                // end tag.
                                info.setClassId(parser.nextText());
                            } else if ("name".equals(name)) {
                                info.setName(parser.nextText());
                            } else if ("thumb".equals(name)) {
                                String content = parser.nextText();
                                if (!TextUtils.isEmpty(content)) {
                                    content = URLDecoder.decode(content);
                                }
                                info.setThumb(content);
                            } else if ("downloadurl".equals(name)) {
                                String content = parser.nextText();
                                if (!TextUtils.isEmpty(content)) {
                                    content = URLDecoder.decode(content);
                                }
                                info.setDownloadUrl(content);
                            } else if ("info".equals(name)) {
                                info.setInfo(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // An entry joins the list only at its end tag, so an item cut off by a
                        // parse error is left out.
                        if ("item".equals(name) && info != null) {
                            list.add(info);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
        }
        // Parse errors are swallowed above, and the items completed before the error are returned.
        return list;
    }

    private HashMap<String, ArrayList<AppItemInfo1>> groupByClassId(ArrayList<AppItemInfo1> list) {
        HashMap<String, ArrayList<AppItemInfo1>> appSets = null;
        // Null or empty input gives null, not an empty map.
        if (list != null && list.size() > 0) {
            appSets = new HashMap<>();
            for (AppItemInfo1 info : list) {
                // Invalid entries are skipped, so a non-empty list can still produce an empty map.
                if (!isValid(info)) {
                    continue;
                }
                // A missing class-id gives a null key, which HashMap accepts, so such entries
                // share one group; e.g. A(1), B(2), C(1) gives {1:[A,C], 2:[B]}.
                String classId = info.getClassId();
                ArrayList<AppItemInfo1> tmpList;
                if (!appSets.containsKey(classId)) {
                    tmpList = new ArrayList<>();
                    appSets.put(classId, tmpList);
                } else {
                    tmpList = appSets.get(classId);
                }

                if (tmpList != null) {
                    tmpList.add(info);
                }
            }
        }
        return appSets;
    }

    private boolean isValid(AppItemInfo1 info) {
        if (info != null) {
            String downloadUrl = info.getDownloadUrl();
            String thumb = info.getThumb();

            if (!TextUtils.isEmpty(downloadUrl) &&
                    (downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://")) &&
                    !TextUtils.isEmpty(thumb) &&
                    (thumb.startsWith("http://") || thumb.startsWith("https://"))
                    ) {
                return true;
            }
        }
        return false;
    }
}
