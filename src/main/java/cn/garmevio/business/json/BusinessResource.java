/*
 * Process-wide singleton that caches BusinessBundle objects by business name and loads, saves and
 * fetches them. Bundles enter bundleCache through putBundle, or through loadBundleFromFile, which
 * parses a JSON file only on a cache miss; the getters then read single fields back by name. A
 * second map, puzzleBundleCache, is filled by fetchPuzzleBundle from JSON downloaded with
 * downloadText and parsed by BusinessJsonParser. putBundle and removeBundle lock bundleCache while
 * writing.
 */
package cn.garmevio.business.json;

import android.content.Context;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class BusinessResource {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile BusinessResource instance;
    /**
     * Comes from the first getInstance call; contexts passed on later calls are ignored. Used when
     * parsing bundle files.
     */
    private Context context;
    /**
     * Business name to bundle; written by putBundle and loadBundleFromFile, read by every field
     * getter.
     */
    private final HashMap<String, BusinessBundle> bundleCache = new HashMap<>();
    /**
     * Keyed by the businessName given to fetchPuzzleBundle; getPuzzleBundle reads it with whatever
     * key it is passed, so both must use the same string.
     */
    private final HashMap<String, BusinessBundle> puzzleBundleCache = new HashMap<>();

    public static BusinessResource getInstance(Context context) {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two racing threads from each building one.
        if (instance == null) {
            synchronized (BusinessResource.class) {
                if (instance == null) {
                    instance = new BusinessResource(context);
                }
            }
        }
        return instance;
    }

    private BusinessResource(Context context) {
        this.context = context;
    }

    /**
     * 写文件缓存
     */
    public void saveBusiness(String businessName) {
        if (businessName != null) {
            // The path is the SD card root plus appdata/Business/, the business name and
            // business.json.
            String jsonPath = FileUtils.getSdcardPath() + "PocoJane/appdata/Business/" + businessName + File.separator + "/business.json";
            BusinessBundle businessBundel = getBundle(businessName);
            // Only a bundle already in bundleCache is written; an unknown name writes nothing.
            if (businessBundel != null) {
                writeBusinessFile(jsonPath, businessBundel);
            }
        }
    }

    /**
     * 把业务写成json文件
     */
    public void writeBusinessFile(String jsonPath, BusinessBundle businessBundle) {
        BusinessJsonParser.saveBundle(jsonPath, businessBundle);
    }

    /**
     * 从文件获取数据
     */
    public BusinessBundle loadBundleFromFile(String businessdName, String jsonPath) {
        BusinessBundle bundle = bundleCache.get(businessdName);
        // A cached bundle is returned without checking the file, so edits to the file are not seen
        // until removeBundle drops the name.
        if (bundle == null) {
            //从本地文件里找
            File f = new File(jsonPath);
            if (f.exists()) {
                bundle = BusinessJsonParser.loadBundleFromPath(context, jsonPath);
                // A missing file or a failed parse leaves the cache untouched and returns null.
                if (bundle != null) {
                    PLog.verbose("JSON", bundle.toString());
                    // Cached under the name the caller passed, not the businessName read from the
                    // JSON.
                    bundleCache.put(businessdName, bundle);
                    return bundle;
                }
            }
        }
        return bundle;
    }

    public void putBundle(String businessName, BusinessBundle businessBundle) {
        synchronized (bundleCache) {
            bundleCache.put(businessName, businessBundle);
        }
    }

    /**
     * 删除 business
     */
    public void removeBundle(String businessName) {
        if (instance != null && businessName != null) {
            synchronized (bundleCache) {
                bundleCache.remove(businessName);
            }
        }
    }

    public BusinessBundle getBundle(String businessName) {
        // instance is always set once any object exists, since the only constructor runs inside
        // getInstance; the guard that matters is the null name. Returns the cached object itself,
        // not a copy.
        if (instance != null && businessName != null) {
            return bundleCache.get(businessName);
        }
        return null;
    }

    public String getBusinessName(String businessName) {
        if (instance != null && businessName != null) {
            // Three outcomes: null for a null name, an empty string for a name not cached,
            // otherwise the bundle's field, which may itself be null. getDescription follows the
            // same rule.
            return bundleCache.get(businessName) != null ? bundleCache.get(businessName).businessName : "";
        }
        return null;
    }

    public String getDescription(String businessName) {
        if (instance != null && businessName != null) {
            return bundleCache.get(businessName) != null ? bundleCache.get(businessName).description : "";
        }
        return null;
    }

    public String getBgImg(String businessName) {
        if (instance != null && businessName != null) {
            // Here and in the getters below, an unknown name gives null, the same as a null name.
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).bgImg;
            }
        }
        return null;
    }

    public List<TemplatePreview> getTemplatePreviews(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                // The bundle's own list is returned, so callers that modify it change the cached
                // bundle.
                return bundleCache.get(businessName).templatePreviews;
            }
        }
        return null;
    }

    public List<AnimaImgData> getAnimaImgs(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).animaImgs;
            }
        }
        return null;
    }

    public String getAnimaAlign(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).animaAlign;
            }
        }
        return null;
    }

    public String getShareTitle(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).shareTitle;
            }
        }
        return null;
    }

    public String getShareUrl(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).shareUrl;
            }
        }
        return null;
    }

    public String getFriendsText(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).friendsText;
            }
        }
        return null;
    }

    public String getWeixinDesc(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).weixinDesc;
            }
        }
        return null;
    }

    public String getWeixinTitle(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).weixinTitle;
            }
        }
        return null;
    }

    public String getShareResult(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).shareResult;
            }
        }
        return null;
    }

    public String getTjShow(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).tjShow;
            }
        }
        return null;
    }

    public String getTjEnter(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).tjEnter;
            }
        }
        return null;
    }

    public String getEditShowTj(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                // Returns the tjEdit field.
                return bundleCache.get(businessName).tjEdit;
            }
        }
        return null;
    }

    public String getTjSave(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).tjSave;
            }
        }
        return null;
    }

    public String getTjShare(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).tjShare;
            }
        }
        return null;
    }

    public String getTrackShow(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).trackShow;
            }
        }
        return null;
    }

    public String getTrackEnter(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).trackEnter;
            }
        }
        return null;
    }

    public String getEditShowTjUrl(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                // Returns the trackEdit field.
                return bundleCache.get(businessName).trackEdit;
            }
        }
        return null;
    }

    public String getTrackSave(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).trackSave;
            }
        }
        return null;
    }

    public String getTrackShare(String businessName) {
        if (instance != null && businessName != null) {
            if (bundleCache.get(businessName) != null) {
                return bundleCache.get(businessName).trackShare;
            }
        }
        return null;
    }

    public BusinessBundle getPuzzleBundle(String url) {
        BusinessBundle bundle = null;
        if (instance != null && url != null) {
            // Unlike bundleCache, this map is only filled by fetchPuzzleBundle.
            bundle = puzzleBundleCache.get(url);
        }
        return bundle;
    }

    /**
     * 拼图模板从网络获取
     */
    public BusinessBundle fetchPuzzleBundle(String businessName, String url, boolean isSelected) {
        // Keeps the cached bundle unless a fetch parsed and either nothing was cached or the
        // versions differ. Example: with cached version 3, a fetched 3 keeps the cached object and
        // a fetched 4 replaces it. If the download or parse fails, the cached bundle stays.
        BusinessBundle old = puzzleBundleCache.get(businessName);
        BusinessBundle bundle = null;
        // Blocking HTTP request on the calling thread; null means no usable response.
        String jsonString = downloadText(url);
        if (jsonString != null) {
            bundle = BusinessJsonParser.parseBundle(jsonString, isSelected);
        }
        if (bundle != null) {
            if (old != null) {
                if (bundle.version != old.version) {
                    old = bundle;
                }
            } else {
                old = bundle;
            }
        } else if (old == null) {
            old = null;
        }

        // Runs on every path, so the map always ends up holding what this call returns.
        puzzleBundleCache.put(businessName, old);
        return old;
    }

    /**
     * Returns the response body with a newline after every line, or null for a malformed URL, any
     * status other than 200, or any exception. Example: a body of "a\r\nb" comes back as "a\nb\n",
     * since readLine drops each terminator.
     */
    public String downloadText(String url) {
        String res = null;

        URL url1 = null;
        try {
            // A malformed URL is swallowed and leaves url1 null, which skips the request.
            url1 = new URL(url);
        } catch (MalformedURLException e) {
        }
        if (url1 != null) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url1.openConnection();
                conn.setRequestMethod("GET");
                // 20-second connect and read limits; a timeout throws and is handled by the catch
                // below.
                conn.setConnectTimeout(20 * 1000);
                conn.setReadTimeout(20 * 1000);
                conn.setDoInput(true);
                conn.connect();
                int success = conn.getResponseCode();
                // Only 200 is read; every other status, other 2xx codes included, leaves res null.
                if (success == 200) {
                    InputStream input = conn.getInputStream();
                    // Decoded as UTF-8 whatever charset the server declares.
                    InputStreamReader converter = new InputStreamReader(input, "UTF-8");
                    BufferedReader reader = new BufferedReader(converter);
                    StringBuffer buffer = new StringBuffer();
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line).append("\n");
                        }
                    } finally {
                        // Closing in finally releases the streams even if readLine throws; the
                        // exception still reaches the outer catch, so res is not set.
                        reader.close();
                        converter.close();
                        input.close();
                    }
                    res = buffer.toString();
                }
            } catch (Exception e) {
                PLog.info("Business", "getNetWorkString.exception" + e);
                // res is null here, since it is set only after the whole body is read; the finally
                // block still disconnects.
                return res;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return res;
    }



}
