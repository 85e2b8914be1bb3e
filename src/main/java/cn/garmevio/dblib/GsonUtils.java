/*
 * Turns template, font and unlock-switch JSON into beans, read either from bundled assets or from
 * downloads. Asset and downloaded preview text goes through the same steps: strip a leading byte
 * order mark, escape lone percent signs, URL-decode as UTF-8, then parse with Gson into a
 * TemplatePreview list. Each download method keeps a saved copy of the last feed and downloads
 * into a temp file beside it. It parses only when the new text differs from that copy, and returns
 * null when the download failed or nothing changed. Unlock switches are fetched as plain text and
 * parsed with org.json instead of Gson.
 */
package cn.garmevio.dblib;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jsonBean.Switch;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {
    /**
     * 解析自带的json文件
     * 1、本地Asset中读取Json文件(app)
     * 2、Gson解析(jar)
     * 3、规定数据Gson解析成json(app返回的TemplatePreview)
     */

    public static List<TemplatePreview> loadLocalTemplatePreviews(Context mContext) {
        //Gson解析
        Gson gson = new Gson();
        String jsonfilestr = null;
        // Lists from all asset files are appended in the order of Constant.bundleDataFiles; a file
        // whose text is empty or whose array is empty adds nothing.
        List<TemplatePreview> mTemplatePreviewList = new ArrayList<>();
        List<TemplatePreview> itemTemplatePreviewList;

        for (int i = 0; i < Constant.bundleDataFiles.length; i++) {
            //读取本地Assets Json数据(String)
            jsonfilestr = AssertManagerUtils.readAssetText(mContext, Constant.bundleDataFiles[i]);
            if (TextUtils.isEmpty(jsonfilestr)) {
                continue;
            }
            // Removes a leading U+FEFF byte order mark so the text starts at the JSON itself.
            if (jsonfilestr.startsWith("\uFEFF")) {
                jsonfilestr = jsonfilestr.substring(1);
            }
            // Checked again because a file holding only the mark is empty after stripping.
            if (TextUtils.isEmpty(jsonfilestr)) {
                continue;
            }

            String jsonStr = jsonfilestr;
            //这里去掉不是%E5%AE%B6%E4%B8%AD%E8%B4%A2%E7%A5%9E%E5%88%B0 这样的二进制格式组合.
            try {
                // A percent sign not followed by two hex digits becomes %25, so URLDecoder does
                // not throw on it and decodes it back to a plain percent sign. For example, "50%
                // off" becomes "50%25 off" and then "50% off" again, while a valid escape such as
                // %41 is decoded normally. URLDecoder also turns every '+' into a space.
                jsonStr = URLDecoder.decode(jsonfilestr.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(jsonStr)) {
                continue;
            }
            //Gson解析到TemplatePreview
            itemTemplatePreviewList = gson.fromJson(jsonStr, new TypeToken<List<TemplatePreview>>() {
            }.getType());
            // Gson parse errors are not caught in this loop, so they reach the caller.
            if (itemTemplatePreviewList == null || itemTemplatePreviewList.size() <= 0) {
                continue;
            }
            mTemplatePreviewList.addAll(itemTemplatePreviewList);
        }
        // Returns an empty list, not null, when no asset yields previews.
        return mTemplatePreviewList;
    }

    /**
     * 解析字体的本地数据
     */
    public static List<TemplatePreview> loadFontPreviews(Context mContext) {
        //Gson解析
        Gson gson = new Gson();
        String jsonstr = null;
        List<TemplatePreview> mTemplatePreviewList = new ArrayList<>();
        List<TemplatePreview> itemTemplatePreviewList = null;

        // Only this one asset is read, unlike the loop over Constant.bundleDataFiles above.
        String filePath = "Fonts/FontData.json";

        jsonstr = AssertManagerUtils.readAssetText(mContext, filePath);
        if (jsonstr != null && jsonstr.startsWith("\uFEFF")) {
            jsonstr = jsonstr.substring(1);
        }
        String jsonStr = jsonstr;
        //这里去掉不是%E5%AE%B6%E4%B8%AD%E8%B4%A2%E7%A5%9E%E5%88%B0 这样的二进制格式组合.
        try {
            // Uses the same lone-percent escaping and UTF-8 decoding as the template assets.
            jsonStr = URLDecoder.decode(jsonstr != null ? jsonstr.replaceAll("%(?![0-9a-fA-F]{2})", "%25") : null, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //Gson解析到TemplatePreview
        try {
            // Any parse exception is swallowed, so a malformed font file yields an empty list
            // rather than an error.
            itemTemplatePreviewList = gson.fromJson(jsonStr, new TypeToken<List<TemplatePreview>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (itemTemplatePreviewList == null || itemTemplatePreviewList.size() <= 0) {
            return mTemplatePreviewList;
        }
        mTemplatePreviewList.addAll(itemTemplatePreviewList);
        return mTemplatePreviewList;
    }

    /**
     * 下载预览文件,先判断是否需要更新,再解析到TemplatePreview
     */
    public static List<TemplatePreview> downloadTemplatePreviews(Context mContext) {
        //模板json文件下载地址
        String downURL = "http://res.example/api/template/android.php?version="
                + (Configure.isDebugMode() ? "88.8.8" : Utils.getTemplateVersion(mContext)) + "&random=" + Math.random();

        //模板预览文件存放路径 (under PocoJane/appdata, where the data parse and the template reset
        // clear it)
        String mSaveLocalPath = FileUtils.getRootPath() + "PocoJane/appdata/Resource/NewStyle/newStyleJsonFile.json";
        //创建临时路径
        String theTempLocalSavePath = FileUtils.getRootPath() + "PocoJane/appdata/Resource/NewStyle/tempStyleJsonFile.json";

        //判断Json文件是否存在,存在就删除
        if (FileUtils.exists(theTempLocalSavePath)) {
            //删除文件
            FileUtils.deleteFile(theTempLocalSavePath);
        }
        //下载模块Json文件
        boolean downComplete = DownloadUtils.downloadWithDomainFallback(downURL, theTempLocalSavePath,
                "http://backup.example", 4);

        // The temp file was deleted before the download, so after success it holds only the fresh
        // feed; on failure nothing is read and null is returned.
        if (downComplete) {
            // 在模板判断是否更新过,更新过才有效
            String jsonStrOld = FileUtils.readText(mSaveLocalPath);
            // The old text is null when nothing has been saved yet, and any non-null new text then
            // counts as a change.
            String jsonStrNew = FileUtils.readText(theTempLocalSavePath);
            //如果不同的话,我就更新一下,否则不用解析,返回null.
            if (jsonStrNew != null && !jsonStrNew.equals(jsonStrOld)) {

                //Gson解析
                Gson gson = new Gson();
                List<TemplatePreview> itemTemplatePreviewList = null;


                // Strips the byte order mark only after the comparison, so both texts are compared
                // exactly as stored.
                if (jsonStrNew.startsWith("\uFEFF")) {
                    jsonStrNew = jsonStrNew.substring(1);
                }
                String jsonStr = jsonStrNew;
                //这里去掉不是%E5%AE%B6%E4%B8%AD%E8%B4%A2%E7%A5%9E%E5%88%B0 这样的二进制格式组合.
                try {
                    // Applies the same lone-percent escaping and UTF-8 decoding as the asset
                    // loaders.
                    jsonStr = URLDecoder.decode(jsonStrNew.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //Gson解析到TemplatePreview

                try {
                    // A parse error is printed and leaves the list null.
                    itemTemplatePreviewList = gson.fromJson(jsonStr, new TypeToken<List<TemplatePreview>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On a null or empty result the saved copy is left as it was, so the next call
                // compares against it again and parses again. The null or empty list is returned
                // unchanged.
                if (itemTemplatePreviewList == null || itemTemplatePreviewList.size() <= 0) {
                    return itemTemplatePreviewList;
                }

                //重置配置文件,当解析新数据时,
                Configure.config.templateCacheInfo = "";
                // The template cache info is cleared and persisted only after a non-empty parse,
                // so a bad feed leaves the existing cache state in place.
                Configure.saveConfig(mContext);

                // 下载过了，并且成功，保存临时Json文件到 mSaveLocalPath ,mSaveLocalPath更新为最新 Json
                File styleLocalFile = new File(mSaveLocalPath);
                // The saved copy is deleted first so the temp file can take its path, making it
                // the baseline for the next comparison.
                styleLocalFile.delete();

                File newSavePath = new File(mSaveLocalPath);
                File tempSavePath = new File(theTempLocalSavePath);

                tempSavePath.renameTo(newSavePath);
                // Removes the temp file if the rename left it behind.
                tempSavePath.delete();
                return itemTemplatePreviewList;
            }
        }
        // Null here means no update: the download failed, the new text could not be read, or it
        // matches the saved copy.
        return null;
    }

    //下载字体预览数据,有更新时返回解析结果,否则返回null
    public static List<TemplatePreview> downloadFontPreviews(Context mContext) {
        // Builds the font feed request from the font version, or the fixed debug value. The
        // appended random number makes each request URL distinct. The rest mirrors
        // downloadTemplatePreviews, using the font save and temp paths.
        String downURL = "http://res.example/api/font/android.php?version="
                + (Configure.isDebugMode() ? "88.8.8" : Utils.getFontVersion(mContext)) + "&random=" + Math.random();
        //字体预览文件存放路径 (under PocoJane/appdata like the rest)
        String mSaveLocalPath = FileUtils.getRootPath() + "PocoJane/appdata/Fonts/newFontsJsonFile.json";
        //创建临时路径
        final String theTempLocalSavePath = FileUtils.getRootPath() + "PocoJane/appdata/Fonts/tempFontsJsonFile.json";

        //判断Json文件是否存在,存在就删除
        if (FileUtils.exists(theTempLocalSavePath)) {
            //删除文件
            FileUtils.deleteFile(theTempLocalSavePath);

        }
        //下载模块Json文件
        boolean downComplete = DownloadUtils.downloadWithDomainFallback(downURL, theTempLocalSavePath,
                "http://backup.example", 4);

        if (downComplete) {
            // 在模板判断是否更新过,更新过才有效
            String jsonStrOld = FileUtils.readText(mSaveLocalPath);
            String jsonStrNew = FileUtils.readText(theTempLocalSavePath);
            //如果不同的话,我就更新一下,否则不用解析,返回null.
            if (jsonStrNew != null && !jsonStrNew.equals(jsonStrOld)) {

                //Gson解析
                Gson gson = new Gson();
                List<TemplatePreview> itemTemplatePreviewList = null;

                if (jsonStrNew.startsWith("\uFEFF")) {
                    jsonStrNew = jsonStrNew.substring(1);
                }
                String jsonStr = jsonStrNew;
                //这里去掉不是%E5%AE%B6%E4%B8%AD%E8%B4%A2%E7%A5%9E%E5%88%B0 这样的二进制格式组合.
                try {
                    jsonStr = URLDecoder.decode(jsonStrNew.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    itemTemplatePreviewList = gson.fromJson(jsonStr, new TypeToken<List<TemplatePreview>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike the template download, no config is reset here. The temp file replaces
                // the saved copy only when parsing gave a non-empty list.
                if (itemTemplatePreviewList != null && itemTemplatePreviewList.size() > 0) {
                    // 解析成功,保存临时Json文件到 mSaveLocalPath
                    File fontLocalFile = new File(mSaveLocalPath);
                    fontLocalFile.delete();
                    new File(theTempLocalSavePath).renameTo(fontLocalFile);
                }
                // Returns the parsed list even when it is null or empty, so for callers null means
                // either no change or a failed parse.
                return itemTemplatePreviewList;
            }
        }

        return null;
    }

    /**
     * Has no debug version override, and the fetched text goes straight to parseSwitches without
     * the mark and percent handling the preview feeds get.
     */
    public static List<Switch> downloadUnlockSwitches(Context mContext) {
        String downURL = "http://res.example/api/unlock/android.php?version="
                + Utils.getUnlockVersion(mContext) + "&random=" + Math.random();
        String jsonStr = DownloadUtils.fetchText(downURL);
        // A null or empty fetch result gives an empty list.
        return parseSwitches(jsonStr);
    }

    /**
     * Expects a JSON array of objects, each with string fields title, id and unlock; for example
     * [{"title":"a","id":"1","unlock":"0"}] gives one Switch.
     */
    private static List<Switch> parseSwitches(String s) {
        List<Switch> list = new ArrayList<>();
        Switch btn = null;
        if (s != null && !s.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(s);
                for (int i = 0; i < jsonArray.length(); i++) {
                    btn = new Switch();
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    // getString throws JSONException when a key is missing, which ends the loop;
                    // switches added before that stay in the returned list.
                    btn.setTitle(jsonObject.getString("title"));
                    btn.setId(jsonObject.getString("id"));
                    btn.setUnlock(jsonObject.getString("unlock"));
                    list.add(btn);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Never returns null.
        return list;
    }
}
