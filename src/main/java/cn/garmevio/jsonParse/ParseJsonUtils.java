/*
 * Loads template, font and classify preview data into the database from bundled assets and
 * downloads, and turns each template's style JSON into a StyleBean. parseDataJson runs every step
 * on one background thread. Bundled style and font lists are reloaded only when a version or count
 * check asks for it. Downloaded lists are synced on every run, and the shared cache is then
 * loaded. parseStyleJson(Context, TemplatePreview) finds and reads the JSON text, and the private
 * overload maps its keys to StyleBean fields. Image names are joined to the template's style path,
 * and for templates not from assets their extension is changed by changeImgFileType.
 */
package cn.garmevio.jsonParse;

import android.content.Context;
import android.util.Log;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.GsonUtils;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.SwitchUtils;
import cn.garmevio.jsonBean.UserFonts;
import cn.garmevio.jsonBean.UserHeader;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;
import cn.garmevio.page2Beauty.ToBeauty;
import cn.garmevio.resource.HomeResManager;
import cn.garmevio.templatePreviewManager.FavouriteManager;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and keeps no state between calls beyond its two static fields, so
 * callers use the methods directly without an instance.
 */
public class ParseJsonUtils {

    /**
     * Log tag used by the refresh in parseDataJson and by insetMainPageTemplatePreviews.
     */
    private static String TAG = "ParseJsonUtils";
    /**
     * 是否获取到了最新数据
     */
    public static boolean isGetingLastNetThemeDatas = false;

    /**
     * 解析json文件
     */
    public static void parseDataJson(final Context context) {
        // All file and database work runs on one background thread in fixed order, and the caller
        // is not told when it ends. Step two reads isNeedUpdateData from step one. The newStyle
        // file deletions happen before the classify list is read at 121. TemplatePreviewDatas.loadAll
        // runs after every table write above it.
        new Thread(new Runnable() {
            // An unchecked exception thrown by any step ends this thread, so every later step,
            // including TemplatePreviewDatas.loadAll and the switch and ad updates, is skipped for
            // that run.
            @Override
            public void run() {

                //第一步 解析style.json  用于更新styleBean本地缓存数据和预览图缩略图
                String version = AssertManagerUtils.readAssetText(context, "Bundle/version.txt");
                /**
                 * 判断是否需要更新数据
                 * TemplatePreviewUtils.countAssertFonts() 小于80 或者 assert版本号有变动时需要更新
                 */
                boolean isNeedUpdateData = false;
                // The block runs when the bundled version file can't be read, when its text
                // differs from the stored version, or when countAssertFonts() is below 80. When it runs,
                // isNeedUpdateData also forces step two to run.
                if (TemplatePreviewUtils.countAssertFonts() < 80 || version == null || !version.equals(Configure.getTemplateVersion())) {
                    // The flag is local to this run and is set only here, so step two is forced
                    // only in the same run that reloaded the bundled styles.
                    isNeedUpdateData = true;
                    // Logs the bundled version that led to the reload; it may print null when the
                    // version file could not be read.
                    Log.i(TAG, "run: templateVersion = " +
                            version);
                    //style
                    List<TemplatePreview> insertFilterStyles = TemplatePreviewUtils.initTemplatePreviews(GsonUtils.loadLocalTemplatePreviews(context), true, false);
                    // The rows now stored from assets are the delete list, and the freshly built
                    // list is the insert list, so syncTemplatePreviews sees old and new together
                    // before anything is saved.
                    List<TemplatePreview> deleteStyles = TemplatePreviewUtils.loadAssertFonts();
                    // Sync runs before the save on the next line, so it works on the table as it
                    // was before this reload.
                    TemplatePreviewUtils.syncTemplatePreviews(context, deleteStyles, insertFilterStyles);

                    // Every built template is saved here; the next call writes a small subset of
                    // them a second time, together with their resources.
                    TemplatePreviewUtils.saveTemplatePreviews(insertFilterStyles);
                    // Only templates whose tracking id is in that method's fixed list are written
                    // again, so the rest of this list is unaffected by it.
                    insetMainPageTemplatePreviews(insertFilterStyles);
                    //防止重复添加
                    Configure.setTemplateVersion(version);
                    //处理主页存到新表静态缓存数据方法里面
                    assertStyleBean2NewTableThumb(insertFilterStyles);

                    //清除newStyleJsonFile.json文件
                    String newFileDirPath = FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/newStyleJsonFile.json";
                    // The cached newStyle file is removed whenever the bundled styles are
                    // reloaded; step three may delete it again under its own count check.
                    if (FileUtils.isFileExists(newFileDirPath)) {
                        // A missing file is not an error, because existence is checked first.
                        FileUtils.deleteFile(newFileDirPath);
                    }
                }


                //第二步 解析字体  用于更新数据
                /**
                 * TemplatePreviewUtils.countAssertFontPreviews() 小于10 或者 isNeedUpdateData为true 时更新字体数据
                 */
                if (TemplatePreviewUtils.countAssertFontPreviews() < 10 || isNeedUpdateData) {
                    //解析字体数据
                    List<TemplatePreview> templatePreviews1 = GsonUtils.loadFontPreviews(context);
                    // The asset font rows now stored become the delete list for the sync below.
                    List<TemplatePreview> deleteFonts = TemplatePreviewUtils.loadAssertedFontPreviews();
                    // Unlike step one, sync receives the raw list from loadFontPreviews, while the
                    // list that is saved is built on the next line by initTemplatePreviews.
                    TemplatePreviewUtils.syncTemplatePreviews(context, deleteFonts, templatePreviews1);
                    // Uses the same flag pair (true, false) as the bundled style list, while the
                    // downloaded lists further down pass (false, false).
                    List<TemplatePreview> insertFontsAndUserFonts = TemplatePreviewUtils.initTemplatePreviews(templatePreviews1, true, false);
                    TemplatePreviewUtils.saveTemplatePreviews(insertFontsAndUserFonts);
                    TemplatePreviewUtils.loadAssertedFontPreviews();

                    //删除字体相关文件newFontsJsonFile、tempFontsJsonFile
                    String fileDirPath1 = FileUtils.getSdcardPath() + "PocoJane/appdata/Fonts/newFontsJsonFile.json";
                    String fileDirPath2 = FileUtils.getSdcardPath() + "PocoJane/appdata/Fonts/tempFontsJsonFile.json";
                    // Each of the two font cache files is deleted only if it exists, so a partly
                    // cleared folder is handled too.
                    if (FileUtils.isFileExists(fileDirPath1)) {
                        FileUtils.deleteFile(fileDirPath1);
                    }
                    if (FileUtils.isFileExists(fileDirPath2)) {
                        FileUtils.deleteFile(fileDirPath2);
                    }
                }

                //第三步 解析newStyle分类列表  用于更新数据
                /**
                 * TemplatePreviewUtils.countNonAssertFonts() 小于5时 删除旧的newStyle json文件
                 */
                if (TemplatePreviewUtils.countNonAssertFonts() < 5) {
                    // Only the cached newStyle files are cleared under this condition; the
                    // classify download below runs on every pass whatever the count.
                    String newFileDirPath = FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/newStyleJsonFile.json";
                    if (FileUtils.isFileExists(newFileDirPath)) {
                        FileUtils.deleteFile(newFileDirPath);
                    }
                    // The temporary newStyle file is cleared together with the main one, so
                    // neither is left behind on its own.
                    String newFileDirPath1 = FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/tempStyleJsonFile.json";
                    if (FileUtils.isFileExists(newFileDirPath1)) {
                        FileUtils.deleteFile(newFileDirPath1);
                    }
                }
                // A null result leaves the stored classify rows untouched and skips the resort.
                List<TemplatePreview> classifies = GsonUtils.downloadTemplatePreviews(context);
                // An empty but non-null list still runs the sync and save with nothing to insert,
                // unlike the font preview branch below, which needs at least one item.
                if (classifies != null) {
                    // Downloaded classifies use the flag pair (false, false), unlike the bundled
                    // lists.
                    List<TemplatePreview> insertClassifies = TemplatePreviewUtils.initTemplatePreviews(classifies, false, false);
                    // The stored rows not from assets are the delete list that sync compares
                    // against the new download.
                    List<TemplatePreview> deleteClassifies = TemplatePreviewUtils.loadNonAssertFonts();
                    TemplatePreviewUtils.syncTemplatePreviews(context, deleteClassifies, insertClassifies);

                    // Saving happens after sync, so the home order reload below sees the saved
                    // rows.
                    TemplatePreviewUtils.saveTemplatePreviews(insertClassifies);
                    // The home order may have come before its templates: it is applied again now.
                    HomeResManager.getInstance(context).loadCachedSort();
                }

                //收藏内容
                FavouriteManager.syncFavourites(context);

                // Font previews are downloaded after favourites are synced and before the cache is
                // loaded, so loadAll sees them.
                List<TemplatePreview> datas = GsonUtils.downloadFontPreviews(context);
                // A null or empty download skips the whole block, so stored font previews not from
                // assets are kept.
                if (datas != null && datas.size() > 0) {
                    List<TemplatePreview> insertDatas = TemplatePreviewUtils.initTemplatePreviews(datas, false, false);
                    // The font preview rows not from assets are the delete list for this sync.
                    List<TemplatePreview> deleteDatas = TemplatePreviewUtils.loadUnassertedFontPreviews();
                    TemplatePreviewUtils.syncTemplatePreviews(context, deleteDatas, insertDatas);
                    TemplatePreviewUtils.saveTemplatePreviews(insertDatas);
                }

                //初始化缓存数据
                TemplatePreviewDatas.loadAll(context);

                // Runs only when Configure.isDebugMode() is true, after the cache is initialised.
                if(Configure.isDebugMode()) {
                    //测试newStyle接口数据
                    new TestNewStyle(context).scanTemplates();
                }


                //切换中心缓存json
                SwitchUtils.applySwitches(GsonUtils.downloadUnlockSwitches(context));

                //进2级页前 初始化资源文件和分类
                ToBeauty.updateAds(context);
            }
        }).start();
    }

    /**
     * 将首页展示数据 插入数据库缓存
     * @param insertFilterStyles
     */
    private static void insetMainPageTemplatePreviews(List<TemplatePreview> insertFilterStyles) {
        // A null list does nothing. Templates are matched by file tracking id against eight fixed
        // ids, written here as strings.
        if (insertFilterStyles != null) {
            // The list is local to each call and shrinks as matches are found, so each id saves at
            // most one template: the first one in list order that carries it.
            List<String> specialTrackIds = new ArrayList<>();
            specialTrackIds.add("17176");
            specialTrackIds.add("16622");
            specialTrackIds.add("15983");
            specialTrackIds.add("15819");
            specialTrackIds.add("15797");
            specialTrackIds.add("17355");
            specialTrackIds.add("16641");
            specialTrackIds.add("17338");
            if (insertFilterStyles != null) {
                for (TemplatePreview template : insertFilterStyles) {
                    // Null entries in the list are skipped.
                    if (template != null) {
                        for (String trackId : specialTrackIds) {
                            // equals is called on the fixed id, which is never null, so a template
                            // with a null tracking id simply fails to match.
                            if (trackId.equals(template.getFile_tracking_id())) {
                                // Writes the template together with its resources; the plain save
                                // in parseDataJson has already stored it once.
                                TemplatePreviewUtils.saveTemplatePreviewWithResources(template);
                                //数据写入完成
                                Log.i(TAG, "run: " + template.toString());
                                // The id is removed while the for-each loop over the same list is
                                // open, and the break right after it stops the loop before its
                                // iterator advances, so no ConcurrentModificationException is
                                // thrown.
                                specialTrackIds.remove(trackId);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 为列表中每个TemplatePreview解析并赋值styleBean
     */
    public static void assertStyleBean2NewTableThumb(List<TemplatePreview> insertFilterStyles) {
        // The null test is part of the loop condition, so a null list runs no passes; size() is
        // read again on each pass.
        for (int i = 0; insertFilterStyles != null && i < insertFilterStyles.size(); i++) {
            TemplatePreview template = insertFilterStyles.get(i);
            // Null entries stay in the list with no bean attached.
            if (template != null) {
                // The context comes from MainActivity.instance. When that is null, parseStyleJson returns
                // null and every template's styleBean is overwritten with null.
                template.styleBean = parseStyleJson(MainActivity.instance, template);
            }
        }
    }

    /**
     * 将JSon文件转换为StyleBean，数据拼装成路径
     * @param template 存储styleBean处理前数据的实体类
     * @return
     */
    public static StyleBean parseStyleJson(Context context, TemplatePreview template) {
        // Returns null when context or template is null, or when getNeedDown() is true. Otherwise
        // the result comes from the private overload, which also returns null when no text was
        // read.
        if (context != null && template != null && !template.getNeedDown()) {
            String strJson = null;
            // Asset templates are read from the app assets at styleJsonPath plus the info of the
            // first res_arr entry; later entries are never used.
            if (template.getIsAssert()) {
                if (template.getRes_arr() != null && template.getRes_arr().size() > 0) {
                    res_arr arr = template.getRes_arr().get(0);
                    // An empty or null res_arr leaves strJson null, so the result is null.
                    strJson = AssertManagerUtils.readAssetString(context, template.getStyleJsonPath()+arr.getInfo());
                }
            } else {
                // For other templates the read is skipped when res_arr is empty, when the path is
                // null, or when it lies under the NewStyle resource folder; strJson then stays
                // null and the result is null.
                if (template.getRes_arr() != null && template.getRes_arr().size() > 0 && template.getStyleJsonPath() != null && !template.getStyleJsonPath().contains("PocoJane/appdata/Resource/NewStyle/")) {
                    String filePath = template.getStyleJsonPath()+ template.getRes_arr().get(0).getInfo();
                    // The storage root is prefixed only when missing. For example, "PocoJane/x/"
                    // plus "style.json" becomes FileUtils.getSdcardPath() followed by "PocoJane/x/style.json".
                    if (!filePath.contains(FileUtils.getSdcardPath())) {
                        filePath = FileUtils.getSdcardPath() + filePath;
                    }
                    // The exact file built from the path and the first entry's info is tried
                    // first.
                    File styleJson = new File(filePath);
                    if (styleJson.exists()) {
                        strJson = FileUtils.readFile(filePath);
                    } else {
                        // When that file is missing, the first match for a .json suffix inside
                        // styleJsonPath is read instead. This fallback uses the stored path as is,
                        // without the storage root prefix added to filePath.
                        String fileName = FileUtils.findFileWithSuffix(template.getStyleJsonPath(), ".json");
                        // When no .json file is found, strJson stays null and the result is null.
                        if (fileName != null) {
                            strJson = FileUtils.readFile(template.getStyleJsonPath() + fileName);
                        }
                    }
                }
            }

            // Hands the text to the overload with the same name, which keeps a reference to this
            // template in the bean it builds.
            return parseStyleJson(template, strJson);
        }
        return null;
    }

    /**
     * 解析StyleBean .Json文件
     * @param template 存储styleBean处理前数据的实体类
     * @param strJson 文件内容
     * @return
     */
    private static StyleBean parseStyleJson(TemplatePreview template, String strJson) {
        // Null or empty text returns null; any other text always returns a bean, even when parsing
        // stops partway.
        if (strJson != null && !strJson.isEmpty()) {
            //如果Json数据有编码干扰，去掉，否则无法转换JsonObj对象
            if (strJson != null && strJson.startsWith("\uFEFF")) {
                // Only one leading U+FEFF character is removed; a second one would stay in the
                // text.
                strJson = strJson.substring(1);
            }
            StyleBean styleBean = new StyleBean();
            // The bean points back to its template before any key is read, so even a bean from
            // malformed text carries it.
            styleBean.templatePreview = template;
            try {
                // Text that is not a JSON object throws here and goes straight to the catch, so no
                // field is filled from the JSON.
                JSONObject json = new JSONObject(strJson);
                // Every key is optional and each block runs only when its key exists. A key
                // holding the wrong type throws JSONException and stops every block after it.
                if (json.has("coverThumb")) {//封面缩略图
                    if (template.getIsAssert()) {
                        // coverThumb is kept as a bare name and is not joined to styleJsonPath,
                        // unlike bgpic and fgpic. For templates not from assets only the extension
                        // changes: "cover.png" becomes "cover.img".
                        styleBean.coverThumb = json.getString("coverThumb");
                    } else {
                        styleBean.coverThumb = changeImgFileType(json.getString("coverThumb"));
                    }
                }

                if (json.has("minPicNum")) {//模板最小添加图片数
                    styleBean.minPicNum = json.getString("minPicNum");
                }

                if (json.has("maxPicNum")) {//模板最大添加图片数
                    styleBean.maxPicNum = json.getString("maxPicNum");
                }

                if (json.has("thumbs")) {//照片缩略图
                    // thumbs values are kept as bare names with no path joined; the string "none"
                    // passes through unchanged.
                    HashMap<String, String> innerMap = new HashMap<>();
                    JSONObject temp = json.getJSONObject("thumbs");
                    Iterator interator = temp.keys();
                    String key = null;
                    while (interator.hasNext()) {
                        key = (String) interator.next();
                        String value = temp.getString(key);
                        // For templates not from assets every value except "none" gets the
                        // extension change; asset values are stored exactly as read.
                        if (value != null && !value.equals("none") && !template.getIsAssert()) {
                            value = changeImgFileType(value);
                        }
                        innerMap.put(key, value);
                    }
                    styleBean.thumbs = innerMap;
                }

                if (json.has("bgcolor")) {//背景颜色
                    styleBean.bgcolor = json.getString("bgcolor");
                }

                if (json.has("fgpic")) {//前景格式化图片信息
                    JSONObject temp = json.getJSONObject("fgpic");
                    if (temp != null) {
                        HashMap<String, String> innerMap = new HashMap<>();
                        Iterator interator = temp.keys();
                        String key = null;
                        while (interator.hasNext()) {
                            key = (String) interator.next();
                            String value = temp.getString(key);
                            // The value "none" is stored as is. Any other value gets styleJsonPath
                            // in front: with path "a/b/" and "fg1.png" it becomes "a/b/fg1.png"
                            // for an asset template and "a/b/fg1.img" otherwise.
                            if (value != null && !value.equals("none")) {
                                if (template.getIsAssert()) {
                                    value = template.getStyleJsonPath() + value;
                                } else {
                                    value = template.getStyleJsonPath() + changeImgFileType(value);
                                }
                            }
                            innerMap.put(key, value);
                        }
                        styleBean.fgpic = innerMap;
                    }
                }

                if (json.has("bgpic")) {//背景格式化信息
                    String temp = json.getString("bgpic");
                    // bgpic follows the same join rule as fgpic but holds a single string rather
                    // than a map.
                    if (temp != null && !temp.equals("none")) {
                        if (template.getIsAssert()) {
                            temp = template.getStyleJsonPath() + temp;
                        } else {
                            temp = template.getStyleJsonPath() + changeImgFileType(temp);
                        }
                    }
                    styleBean.bgpic = temp;
                }

                if (json.has("bgEffect")) {//背景效果
                    styleBean.bgEffect = json.getString("bgEffect");
                }

                if (json.has("textDic")) {//字体信息
                    // textDic maps each key to a list with one string map per array element; every
                    // value in those maps is read with getString.
                    HashMap<String, List<HashMap<String, String>>> innerMap = new HashMap<>();
                    JSONObject jsonObj = json.getJSONObject("textDic");
                    if (jsonObj != null) {
                        Iterator interator = jsonObj.keys();
                        String key = null;
                        while (interator.hasNext()) {
                            key = (String) interator.next();
                            JSONArray JArr = jsonObj.getJSONArray(key);
                            List<HashMap<String, String>> infos = new ArrayList<>();
                            for (int i1 = 0; i1 < JArr.length(); i1++) {
                                JSONObject temp = JArr.getJSONObject(i1);
                                HashMap<String, String> tempMap = new HashMap<>();
                                Iterator interator1 = temp.keys();
                                String key1 = null;
                                while (interator1.hasNext()) {
                                    key1 = (String) interator1.next();
                                    String value = null;
                                    if (temp.has(key1)) {
                                        value = temp.getString(key1);
                                    }
                                    tempMap.put(key1, value);
                                }
                                infos.add(tempMap);
                            }
                            innerMap.put(key, infos);
                        }
                        styleBean.textDic = innerMap;
                    }
                }

                if (json.has("watermark")) {
                    JSONObject temp = json.getJSONObject("watermark");
                    // The map is built before the key loop, so a watermark object with no entries
                    // still ends up as an empty map.
                    HashMap<String, HashMap<String, String>> innerMap = new HashMap<>();
                    if (temp != null) {
                        Iterator interator = temp.keys();
                        String key = null;
                        while (interator.hasNext()) {
                            key = (String) interator.next();
                            // Inside watermark, the key "watermarkPic" holds a path string that
                            // goes to watermarkPic with the same join rule as bgpic. Every other
                            // key must hold an object, and only its "rect" is kept.
                            if ("watermarkPic".equals(key)) {
                                String value = temp.getString(key);
                                if (value != null && !value.equals("none")) {
                                    if (template.getIsAssert()) {
                                        value = template.getStyleJsonPath() + value;
                                    } else {
                                        value = template.getStyleJsonPath() + changeImgFileType(value);
                                    }
                                }
                                styleBean.watermarkPic = value;
                            } else {
                                // A value under any other key that is not an object throws here
                                // and ends parsing.
                                JSONObject watermark = temp.getJSONObject(key);
                                HashMap<String, String> tempMap = new HashMap<>();
                                if (watermark.has("rect")) {
                                    tempMap.put("rect", watermark.getString("rect"));
                                }
                                // An entry without a rect is still stored, as an empty map.
                                innerMap.put(key, tempMap);
                            }
                        }
                    }
                    // watermark is always set once "watermark" exists, even to an empty map.
                    styleBean.watermark = innerMap;
                }

                if (json.has("QRCodes")) {
                    JSONObject temp = json.getJSONObject("QRCodes");
                    // QRCodes has the same shape as watermark: a picture string plus named objects
                    // of which only "rect" is kept.
                    HashMap<String, HashMap<String, String>> innerMap = new HashMap<>();
                    if (temp != null) {
                        Iterator interator = temp.keys();
                        String key = null;
                        while (interator.hasNext()) {
                            key = (String) interator.next();
                            // A "watermarkPic" key here is the QR code picture.
                            if ("watermarkPic".equals(key)) {
                                String value = temp.getString(key);
                                if (value != null && !value.equals("none")) {
                                    if (template.getIsAssert()) {
                                        value = template.getStyleJsonPath() + value;
                                    } else {
                                        value = template.getStyleJsonPath() + changeImgFileType(value);
                                    }
                                }
                                // The QR code picture goes to QRCodesPic and not to watermarkPic,
                                // so having both sections does not overwrite either picture.
                                styleBean.QRCodesPic = value;
                            } else {
                                JSONObject watermark = temp.getJSONObject(key);
                                HashMap<String, String> tempMap = new HashMap<>();
                                if (watermark.has("rect")) {
                                    tempMap.put("rect", watermark.getString("rect"));
                                }
                                innerMap.put(key, tempMap);
                            }
                        }
                    }
                    // Like watermark, QRCodes is set whenever the key exists, even when the map is
                    // empty.
                    styleBean.QRCodes = innerMap;
                }


                if (json.has("visitingCard")) {
                    JSONObject temp = json.getJSONObject("visitingCard");
                    if (temp != null) {
                        Iterator interator = temp.keys();
                        String key = null;
                        // Each visitingCard entry becomes a VisitCardBean whose fields take
                        // differently named JSON keys: rect goes to name, maxOptionCount to
                        // position, thumbImageColor to phone, thumbImageType to email and
                        // textColor to address.
                        HashMap<String, VisitCardBean> innerMap = new HashMap<>();
                        while (interator.hasNext()) {
                            key = (String) interator.next();
                            JSONObject visitCard = temp.getJSONObject(key);
                            if (visitCard != null) {
                                VisitCardBean visitCardBean = new VisitCardBean();
                                if (visitCard.has("rect")) {
                                    String value = visitCard.getString("rect");
                                    if (value != null) {
                                        visitCardBean.name = value;
                                    } else {
                                        visitCardBean.name = "";
                                    }
                                }
                                if (visitCard.has("maxOptionCount")) {
                                    // maxOptionCount is read with getInt, so a value that cannot
                                    // be turned into an int throws and ends parsing.
                                    visitCardBean.position = visitCard.getInt("maxOptionCount");
                                }
                                if (visitCard.has("thumbImageColor")) {
                                    String value = visitCard.getString("thumbImageColor");
                                    if (value != null) {
                                        visitCardBean.phone = value;
                                    } else {
                                        visitCardBean.phone = "";
                                    }
                                }
                                // email falls back to "PIC1" when thumbImageType is missing; the
                                // other string fields stay at their defaults when their keys are
                                // missing.
                                if (visitCard.has("thumbImageType")) {
                                    String value = visitCard.getString("thumbImageType");
                                    if (value != null) {
                                        visitCardBean.email = value;
                                    } else {
                                        visitCardBean.email = "PIC1";
                                    }
                                } else {
                                    visitCardBean.email = "PIC1";
                                }
                                if (visitCard.has("textColor")) {
                                    String value = visitCard.getString("textColor");
                                    if (value != null) {
                                        visitCardBean.address = value;
                                    } else {
                                        visitCardBean.address = "";
                                    }
                                }
                                if (visitCard.has("autoOptionKey")) {
                                    JSONArray keys = visitCard.getJSONArray("autoOptionKey");
                                    // An empty autoOptionKey array leaves cards unset rather than an
                                    // empty list.
                                    if (keys != null && keys.length() > 0) {
                                        List<CardInfo> keyList = new ArrayList<>();
                                        // Each key string becomes one CardInfo, kept in array
                                        // order.
                                        for (int i = 0; i < keys.length(); i++) {
                                            String value = keys.getString(i);
                                            CardInfo cardInfo = null;
                                            if (value != null) {
                                                cardInfo = new CardInfo();
                                                // Trims the key and strips every space inside it: "
                                                // first name " becomes "firstname".
                                                cardInfo.key = value.trim().replace(" ", "");
                                                keyList.add(cardInfo);
                                            }
                                        }
                                        visitCardBean.cards = keyList;
                                    }
                                }

                                // Cards are stored under the key they had in visitingCard, so a
                                // repeated key keeps only the last object read.
                                innerMap.put(key, visitCardBean);
                            }
                        }
                        styleBean.visitCardMap = innerMap;
                    }
                }

                if (json.has("variableFg")) {
                    JSONObject temp = json.getJSONObject("variableFg");
                    if (temp != null) {
                        Iterator interator = temp.keys();
                        String key = null;
                        // Each variableFg key maps to a list with one VariableFgBean per array
                        // object: image becomes the path and rect becomes the name.
                        HashMap<String, List<VariableFgBean>> innerMap = new HashMap<>();
                        while (interator.hasNext()) {
                            key = (String) interator.next();
                            JSONArray value = temp.getJSONArray(key);
                            if (value != null) {
                                List<VariableFgBean> variableFgBeans = new ArrayList<>();
                                for (int i = 0; i < value.length(); i++) {
                                    JSONObject vobj = value.getJSONObject(i);
                                    if (vobj != null) {
                                        VariableFgBean variableFgBean = new VariableFgBean();
                                        // Unlike fgpic there is no "none" test, so every image
                                        // value is joined to styleJsonPath, with the extension
                                        // changed for templates not from assets. An element
                                        // without "image" keeps the bean's default path.
                                        if (vobj.has("image")) {
                                            String temp2 = vobj.getString("image");
                                            if (template.getIsAssert()) {
                                                variableFgBean.path = template.getStyleJsonPath() + temp2;
                                            } else {
                                                variableFgBean.path = template.getStyleJsonPath() + changeImgFileType(temp2);
                                            }
                                        }
                                        if (vobj.has("rect")) {
                                            String temp2 = vobj.getString("rect");
                                            if (temp2 != null) {
                                                variableFgBean.name = temp2;
                                            } else {
                                                variableFgBean.name = "";
                                            }

                                        }
                                        variableFgBeans.add(variableFgBean);
                                    }
                                }
                                innerMap.put(key, variableFgBeans);
                            }
                        }
                        styleBean.variableFgMap = innerMap;
                    }
                }

                if (json.has("sizeRatio")) {//尺寸比例
                    JSONObject temp = json.getJSONObject("sizeRatio");
                    if (temp != null) {
                        // sizeRatio values are copied as strings, with no joining or extension
                        // change.
                        HashMap<String, String> innerMap = new HashMap<>();
                        Iterator interator = temp.keys();
                        String key = null;
                        while (interator.hasNext()) {
                            key = (String) interator.next();
                            String value = temp.getString(key);
                            innerMap.put(key, value);
                        }
                        styleBean.sizeRatio = innerMap;
                    }
                }

                if (json.has("point")) {
                    // Each point key maps to the elements of its array read as strings, in order,
                    // with no path joining.
                    HashMap<String, List<String>> point = new HashMap<>();
                    if (json.has("point")) {//点点图
                        JSONObject temp = json.getJSONObject("point");
                        if (temp != null) {
                            Iterator interator = temp.keys();
                            String key = null;
                            while (interator.hasNext()) {
                                key = (String) interator.next();
                                JSONArray jsonArray = temp.getJSONArray(key);
                                List<String> tempP = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    tempP.add(jsonArray.getString(i));
                                }
                                point.put(key, tempP);
                            }
                            styleBean.point = point;
                        }
                    }
                }

                if (json.has("userHeader")) {
                    JSONObject json1 = json.getJSONObject("userHeader");
                    if (json1 != null) {
                        // A header is stored whenever userHeader is an object; its headers and
                        // fonts stay unset unless their own keys exist.
                        UserHeader header = new UserHeader();
                        if (json1.has("point")) {
                            HashMap<String, String> pointP = null;
                            JSONObject json2 = json1.getJSONObject("point");
                            if (json2 != null) {
                                pointP = new HashMap<>();
                                Iterator interator = json2.keys();
                                String key = null;
                                while (interator.hasNext()) {
                                    key = (String) interator.next();
                                    String value = json2.getString(key);
                                    pointP.put(key, value);
                                }
                            }
                            // Header point values are copied as strings, keyed as in the JSON.
                            header.headers = pointP;
                        }

                        if (json1.has("nameTextDic")) {
                            JSONObject json2 = null;
                            // Any nameTextDic value that is not an object leaves fontsMap null, so
                            // header.fonts is null instead of the parse throwing.
                            if(json1.get("nameTextDic") instanceof JSONObject) {
                                json2 = (JSONObject) json1.get("nameTextDic");
                            }
                            HashMap<String, UserFonts> fontsMap = null;
                            if (json2 != null && !json2.equals("none")) {//可能出现空字符串""的情况
                                fontsMap = new HashMap<>();
                                Iterator interator = json2.keys();
                                String key = null;
                                while (interator.hasNext()) {
                                    key = (String) interator.next();
                                    // Every nameTextDic entry must be an object, or parsing ends
                                    // here. Its keys are copied into UserFonts fields with new
                                    // names, for example "linespace" into lineSpace and "Frame"
                                    // into frame; keys that are missing leave those fields unset.
                                    JSONObject temp = json2.getJSONObject(key);
                                    UserFonts userFonts = new UserFonts();
                                    if (temp.has("LayoutWidth")) {
                                        userFonts.layoutWidth = temp.getString("LayoutWidth");
                                    }
                                    if (temp.has("Font")) {
                                        userFonts.font = temp.getString("Font");
                                    }
                                    if (temp.has("LayoutHeight")) {
                                        userFonts.layoutHeight = temp.getString("LayoutHeight");
                                    }
                                    if (temp.has("linespace")) {
                                        userFonts.lineSpace = temp.getString("linespace");
                                    }
                                    if (temp.has("FontColor")) {
                                        userFonts.fontColor = temp.getString("FontColor");
                                    }
                                    if (temp.has("MaxFontSize")) {
                                        userFonts.maxFontSize = temp.getString("MaxFontSize");
                                    }
                                    if (temp.has("alignment")) {
                                        userFonts.alignment = temp.getString("alignment");
                                    }
                                    if (temp.has("MinFontSize")) {
                                        userFonts.minFontSize = temp.getString("MinFontSize");
                                    }
                                    if (temp.has("autoStr")) {
                                        userFonts.autoStr = temp.getString("autoStr");
                                    }
                                    if (temp.has("maxHeight")) {
                                        userFonts.maxHeight = temp.getString("maxHeight");
                                    }
                                    if (temp.has("Frame")) {
                                        userFonts.frame = temp.getString("Frame");
                                    }
                                    if (temp.has("topLineDistance")) {
                                        userFonts.topLineDistance = temp.getString("topLineDistance");
                                    }
                                    fontsMap.put(key, userFonts);
                                }
                            }
                            header.fonts = fontsMap;
                        }

                        // The header is attached last, so a JSONException inside it leaves
                        // userHeader unset while the keys read before it stay filled.
                        styleBean.userHeader = header;
                    }
                }

                if (json.has("imageEffect")) {//图片效果
                    styleBean.imgEff = json.getString("imageEffect");
                }

                if (json.has("maskFgPic")) {//蒙版前景图
                    // Every maskFgPic value is joined to styleJsonPath, including "none", unlike
                    // fgpic, and the extension is changed for templates not from assets.
                    HashMap<String, String> innerMap = new HashMap<>();
                    if (json.has("maskFgPic")) {
                        JSONObject temp = json.getJSONObject("maskFgPic");
                        if (temp != null) {
                            Iterator interator = temp.keys();
                            String key = null;
                            while (interator.hasNext()) {
                                key = (String) interator.next();
                                String value = temp.getString(key);
                                if (template.getIsAssert()) {
                                    value = template.getStyleJsonPath() + value;
                                } else {
                                    value = template.getStyleJsonPath() + changeImgFileType(value);
                                }
                                innerMap.put(key, value);
                            }
                            styleBean.maskFgPic = innerMap;
                        }
                    }
                }

                if (json.has("subJson")) {
                    // subJson values are copied as read, except "subThumb", which is joined to
                    // styleJsonPath; the whole map is stored in maskBgPic.
                    HashMap<String, String> innermap =new HashMap<>();
                    JSONObject temp = json.getJSONObject("subJson");
                    if (temp != null) {
                        Iterator iterator = temp.keys();
                        String key = null;
                        while (iterator.hasNext()) {
                            key = (String) iterator.next();
                            String value = temp.getString(key);
                            if ("subThumb".equals(key)) {
                                if (template.getIsAssert()) {
                                    value = template.getStyleJsonPath() + value;
                                } else {
                                    value = template.getStyleJsonPath() + changeImgFileType(value);
                                }
                            }
                            innermap.put(key, value);
                        }
                        styleBean.maskBgPic = innermap;
                    }
                }

                if (json.has("signature")) {//签名信息
                    JSONObject signature = json.getJSONObject("signature");
                    // Only signature entries that have a rect are kept, whereas watermark keeps
                    // empty maps for entries without one.
                    HashMap<String, HashMap<String, String>> innerMap = new HashMap<>();
                    if (signature != null) {
                        Iterator interator = signature.keys();
                        String key = null;
                        while (interator.hasNext()) {
                            key = (String) interator.next();
                            JSONObject signatureRect = signature.getJSONObject(key);
                            HashMap<String, String> tempMap = new HashMap<>();
                            if (signatureRect != null) {
                                if (signatureRect.has("rect")) {
                                    tempMap.put("rect", signatureRect.getString("rect"));
                                    innerMap.put(key, tempMap);
                                }
                            }
                        }
                    }
                    // signature is set even when no entry had a rect.
                    styleBean.signature = innerMap;
                }
            } catch (JSONException e) {
                // The exception is printed and swallowed. Keys parsed before the failing one stay
                // set on the bean, and the keys after it are never read.
                e.printStackTrace();
            }
            //解析出错时返回已解析的部分
            return styleBean;
        }
        // Reached only for null or empty text.
        return null;
    }

    /**
     * Replaces everything after the last dot with ".img", so "a/pic.png" becomes "a/pic.img". A
     * string with no dot is returned unchanged, and null returns null.
     */
    public static String changeImgFileType(String img) {
        String newImg = img;
        if (img != null) {
            int place = img.lastIndexOf(".");//最后一个.(即后缀名前面的.)的索引
            if (place != -1) {
                String endName = ".img";
                newImg = img.substring(0, place) + endName;
            }
        }
        return newImg;
    }
}
