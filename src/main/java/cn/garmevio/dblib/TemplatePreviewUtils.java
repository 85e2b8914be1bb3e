/*
 * Keeps TemplatePreview rows and their child res_arr and previewDic rows in the greenDAO session
 * returned by DblibUtils, and answers queries over them. Server lists are first normalized by
 * initTemplatePreviews, which sets theme, sort order, style path, download flags, height and
 * backup fields. They are then stored either by saveTemplatePreviews, which inserts only rows not
 * already present, or by saveTemplatePreviewWithResources, which inserts or replaces. Child rows
 * are linked by key: each res_arr gets res_id equal to its preview's id, and each previewDic takes
 * the id of its res_arr row. Theme 7, which the code's own comments call the font theme, is
 * queried apart from every other theme. Several loaders also filter in memory by orientation or by
 * the first res_arr's picture count range.
 */
package cn.garmevio.dblib;

import android.content.Context;
import android.util.Log;

import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.DaoSession;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.TemplatePreviewDao;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dao.previewDicDao;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dao.res_arrDao;
import cn.garmevio.jsonParse.FontsParse;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers; the database is the only state they share.
 */
public class TemplatePreviewUtils {
    /**
     * Log tag used by the android.util.Log calls in this class; PLog calls do not use it.
     */
    private static String TAG = "TemplatePreviewUtils";

    public static List<TemplatePreview> loadUnassertedFontPreviews() {
        // Returns previews with theme 7 that are not asserted, in whatever order the database
        // yields.
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> builder = daoSession.getTemplatePreviewDao().queryBuilder();
        return builder.where(TemplatePreviewDao.Properties.Theme.eq(7), new WhereCondition[]{TemplatePreviewDao.Properties.IsAssert.eq(false)}).list();
    }

    public static void saveTemplatePreviews(List<TemplatePreview> templatePreviews) {
        // A null or empty list is a no-op. Existing rows are never updated here; only new previews
        // and missing child rows are inserted.
        if (templatePreviews != null && templatePreviews.size() > 0) {
            DaoSession daoSession = DblibUtils.getDaoSession();
            TemplatePreviewDao templatePreviewDao = daoSession.getTemplatePreviewDao();
            res_arrDao res_arrDao = daoSession.getRes_arrDao();
            previewDicDao previewDicDao = daoSession.getPreviewDicDao();
            daoSession.getThumbDao();
            TemplatePreview tmp;
            List<res_arr> res_arrList;
            long res_id;
            for (int i = 0; i < templatePreviews.size(); i++) {
                tmp = templatePreviews.get(i);
                // Tags are cleared on every incoming item, so tags from the server are dropped and
                // rebuilt below only for newly inserted non-font rows.
                tmp.setTags("");
                res_arrList = tmp.res_arr;
                // getId() is unboxed into a long here, so every incoming preview must already
                // carry a non-null id.
                res_id = tmp.getId();

                // A row counts as new only when neither its id nor its tracking id is stored yet.
                // The tracking id lookup is split by theme 7, so the same tracking id may exist
                // once among theme 7 rows and once among the other themes.
                TemplatePreview temp = templatePreviewDao.load(res_id);
                //如果当前主题是字体
                boolean isFont = tmp.getTheme() == 7;
                TemplatePreview existTemplatePreview = TemplatePreviewUtils.findPreviewByTrackingId(isFont, tmp.getFile_tracking_id());
                if (temp == null && existTemplatePreview == null) {//请求本地数据库没有存储过
                    if (res_arrList != null && res_arrList.size() > 0) {
                        res_arr res = res_arrList.get(0);

                        if (tmp.getTheme() != 7) {//非字体分组数据
                            // For example, order 12 with a first res_arr info of "http:..." yields
                            // tags "<order>12</order><info>http:...</info>". A res_arr whose info
                            // is null would throw here.
                            if (res != null && res.getInfo().startsWith("http:")) {
                                tmp.setTags(tmp.getTags() + "<order>" + tmp.getOrder() + "</order>");
                                tmp.setTags(tmp.getTags() + "<info>" + res.getInfo() + "</info>");
                            }
                        }
                    }

                    // For a new row, res_id becomes the key returned by the insert. For an
                    // existing row it stays the incoming id, even if the match was made by
                    // tracking id under a different stored id.
                    res_id = templatePreviewDao.insertOrReplace(tmp);
                }

                // Children are processed whether or not the preview itself was new, so missing
                // res_arr or previewDic rows are added under an existing preview.
                if (res_arrList != null && res_arrList.size() > 0) {
                    for (res_arr res : res_arrList) {
                        res.setRes_id(res_id);

                        // -2 is only a placeholder. It is used as a key solely when getId() is
                        // null, and in that case the insert below replaces it.
                        long tempId = -2;
                        if (res.getId() != null) {
                            tempId = res.getId();
                        }
                        // A res_arr with an id that is already stored keeps that row unchanged.
                        // Otherwise it is inserted and the generated key is written back to the
                        // entity.
                        if (res.getId() == null || res_arrDao.load(tempId) == null) {
                            tempId = res_arrDao.insert(res);
                            res.setId(tempId);
                        }

                        previewDic previewDic = res.previewDic;
                        if (previewDic != null) {
                            // The previewDic shares its key with the owning res_arr row. That
                            // one-to-one link is what the delete and backup code relies on when
                            // walking res_arr to previewDic.
                            previewDic.setId(tempId);

                            if (previewDicDao.load(previewDic.getId()) == null) {
                                long previewDicId = previewDicDao.insert(previewDic);
                                Log.d(TAG, "insertTemplatePreviews: previewDic_id=" + previewDicId);
                            }
                        }
                    }
                }
            }
        }
    }

    public static List<TemplatePreview> loadAssertedFontPreviews() {
        // Same filter as loadUnassertedFontPreviews except that IsAssert must be true.
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> builder = daoSession.getTemplatePreviewDao().queryBuilder();
        return builder.where(builder.and(TemplatePreviewDao.Properties.IsAssert.eq(true), TemplatePreviewDao.Properties.Theme.eq(7))).list();
    }

    public static void syncTemplatePreviews(Context context, List<TemplatePreview> serverData, List<TemplatePreview> localData) {
        // If either list is null, nothing happens. Server items are matched to local items by
        // file_tracking_id; with duplicate tracking ids in localData, the last one wins in the
        // map.
        if (serverData != null && localData != null) {
            Map<String, TemplatePreview> localPreviewMap = new HashMap<>();

            TemplatePreview localPre;
            TemplatePreview serverPre;
            for (int i = 0; i < localData.size(); i++) {
                localPre = localData.get(i);
                localPreviewMap.put(localPre.getFile_tracking_id(), localPre);
            }

            for (int i = 0; i < serverData.size(); i++) {
                serverPre = serverData.get(i);
                //原先有数据.下载和资产状态没变
                if (localPreviewMap.containsKey(serverPre.getFile_tracking_id()) && localPreviewMap.get(serverPre.getFile_tracking_id()).getIsAssert() == serverPre.getIsAssert()) {
                    localPre = localPreviewMap.get(serverPre.getFile_tracking_id());
                    // Matched entries are removed from both the map and the caller's localData
                    // list. Afterwards localData holds only local items that no server item
                    // matched, and this method does not process them further.
                    localPreviewMap.remove(serverPre.getFile_tracking_id());
                    localData.remove(localPre);
                    //同步排序信息
                    serverPre.setOrder(localPre.getOrder());
                    if (serverPre.getIsAssert() == localPre.getIsAssert()) {
                        //资产状态相同时同步type
                        serverPre.setType(localPre.getType());
                    }
                    saveTemplatePreviewWithResources(serverPre);
                } else {
                    //删除资源模板
                    removeTemplatePreview(context, serverPre);
                }
            }
        }
    }

    public static void removeTemplatePreview(Context context, TemplatePreview del) {
        if (del != null) {
            // A draft is cleared from history, and only an asserted draft whose asset directory is
            // missing loses its draft flag. Any row that is still a draft afterwards is left in
            // the database. No save call follows in this method for these field changes.
            if (del.getIsDraft()) {
                del.setHistory(-1L);
                if (del.getIsAssert()) {
                    boolean has = AssertManagerUtils.hasAssetDir(context, del.getStyleJsonPath());
                    PLog.verbose("File_tracking_id = " + del.getFile_tracking_id() + "isDirectory = " + has);
                    del.setIsDraft(has);
                }
            }

            if (!del.getIsDraft()) {
                DaoSession daoSession = DblibUtils.getDaoSession();

                TemplatePreviewDao templatePreviewDao = daoSession.getTemplatePreviewDao();
                templatePreviewDao.delete(del);

                PLog.verbose("删除templatePreview = " + del.toString());

                // The style path is deleted from disk only if it is absolute, exists, and does not
                // end in one of the listed shared folders. Asserted fonts use the relative
                // "Fonts/", so their files are never deleted here.
                if (del.getStyleJsonPath().startsWith(File.separator) && FileUtils.isFileExist(del.getStyleJsonPath())
                        && !del.getStyleJsonPath().endsWith("appdata/Fonts")
                        && !del.getStyleJsonPath().endsWith("appdata/Fonts/")
                        && !del.getStyleJsonPath().endsWith("PocoJane/appdata/Resource/NewStyle/")
                ) {
                    FileUtils.deleteFile(del.getStyleJsonPath());
                }

                // Child rows are deleted one by one from the entity's res_arr list. The previewDic
                // of each res_arr is removed with it, which matches the shared key set up when
                // saving.
                List<res_arr> res_arrList = del.getRes_arr();
                if (res_arrList != null && res_arrList.size() > 0) {
                    res_arrDao res_arrDao = daoSession.getRes_arrDao();
                    previewDicDao previewDicDao = daoSession.getPreviewDicDao();

                    for (res_arr res : res_arrList) {
                        res_arrDao.delete(res);
                        PLog.verbose("删除res= " + res.toString());
                        if (res.getPreviewDic() != null) {
                            previewDicDao.delete(res.getPreviewDic());
                            PLog.verbose("删除getPreviewDic= " + res.getPreviewDic().toString());
                        }
                    }
                }
            }

        }
    }

    public static List<TemplatePreview> initTemplatePreviews(List<TemplatePreview> templatePreviews, boolean isAssert, boolean isDoubleRatio) {
        // Mutates and returns the same list; null or empty input is returned unchanged. Each item
        // ends with isDraft and isHide false, history -1 and downedSuccess false.
        if (templatePreviews != null && templatePreviews.size() > 0) {
            TemplatePreview serverPre;
            for (int i = 0; i < templatePreviews.size(); i++) {
                serverPre = templatePreviews.get(i);
                serverPre.setIsAssert(isAssert);
                // Theme is chosen by the first matching substring in this chain, so a restype
                // containing two of them gets the earlier theme. A null restype leaves the theme
                // as received, and an unmatched one gets -1.
                if (serverPre.getRestype() != null) {
                    if (serverPre.getRestype().contains("\u7b80\u7ea6")) {
                        serverPre.setTheme(0);
                    } else if (serverPre.getRestype().contains("\u4fbf\u7b7e")) {
                        serverPre.setTheme(1);
                    } else if (serverPre.getRestype().contains("\u62fc\u63a5")) {
                        serverPre.setTheme(3);
                    } else if (serverPre.getRestype().contains("\u660e\u4fe1\u7247")) {
                        serverPre.setTheme(5);
                    } else if (serverPre.getRestype().contains("\u5c01\u9762")) {
                        serverPre.setTheme(2);
                    } else if (serverPre.getRestype().contains("\u540d\u7247")) {
                        serverPre.setTheme(4);
                    } else if (serverPre.getRestype().contains("\u4e3b\u9898")) {
                        serverPre.setTheme(9);
                    } else if (serverPre.getRestype().contains("\u901a\u7528")) {
                        serverPre.setTheme(10);
                    } else if (serverPre.getRestype().contains("China") || serverPre.getRestype().contains("English")) {
                        serverPre.setTheme(7);
                        if (serverPre.getIsAssert()) {
                            // Only asserted items whose restype equals "China", ignoring case,
                            // have thumb_80, thumb_120 and the first res_arr info passed through
                            // FontsParse.decode. Items that only contain "China", or that contain
                            // "English", are not decoded.
                            if (serverPre.getRestype().equalsIgnoreCase("China")) {
                                //反解码
                                serverPre.setThumb_80(FontsParse.decode(serverPre.getThumb_80()));
                                serverPre.setThumb_120(FontsParse.decode(serverPre.getThumb_120()));
                                if (serverPre.getRes_arr() != null && serverPre.getRes_arr().size() > 0) {
                                    serverPre.getRes_arr().get(0).setInfo(FontsParse.decode(serverPre.getRes_arr().get(0).getInfo()));
                                }
                            }
                        }
                    } else {
                        serverPre.setTheme(-1);
                    }
                }

                //按类型计算排序偏移
                long offs = 0;
                // The offset groups rows by type so that an ascending sort on order lists them in
                // blocks. With F for ORDER_FACTOR, type -2 gives 3F, -1 gives 2F, 0 gives 0, and 1
                // gives F, or -F for theme 10. Any other type gives 0.
                switch (serverPre.getType()) {
                    case -2:
                        offs = TemplatePreview.ORDER_FACTOR + TemplatePreview.ORDER_FACTOR + TemplatePreview.ORDER_FACTOR;
                        break;
                    case -1:
                        offs = TemplatePreview.ORDER_FACTOR + TemplatePreview.ORDER_FACTOR;
                        break;
                    case 0:
                        offs = 0;
                        break;
                    case 1:
                        if (serverPre.getTheme() == 10)
                            offs = -TemplatePreview.ORDER_FACTOR;
                        else
                            offs = TemplatePreview.ORDER_FACTOR;
                        break;
                }

                // The raw order is subtracted, so inside a block a higher server order sorts
                // earlier. For example, type -1 with raw order 3 gives 2F - 3, and type 0 with raw
                // order 5 gives -5.
                serverPre.setOrder(offs - serverPre.getOrder());
                if (serverPre.getTheme() == 7) {
                    if (serverPre.getIsAssert()) {
                        // Asserted theme 7 items point at the relative "Fonts/" folder, and
                        // thumb_120 is that folder plus thumb_80. This runs after the decoding
                        // above, so decoded thumb_80 values are used.
                        serverPre.setStyleJsonPath("Fonts/");
                        serverPre.setThumb_120(serverPre.getStyleJsonPath() + serverPre.getThumb_80());
                        serverPre.setNeedDown(false);
                        serverPre.setIsNewMustTip(false);
                        serverPre.setDownedSuccess(false);
                    } else {
                        serverPre.setStyleJsonPath(FileUtils.getSdcardPath() + "PocoJane/appdata/Fonts/");
                        serverPre.setNeedDown(true);
                        serverPre.setIsNewMustTip(true);
                        serverPre.setDownedSuccess(false);
                    }

                    serverPre.setHeight(Utils.scalePixel(96));

                    //字体id = 固定偏移 + 十六进制的file_tracking_id
                    serverPre.setId(Constant.maxFileSizeLimit + Integer.parseInt(serverPre.getFile_tracking_id(), 16));
                } else {
                    // An asserted item gets a per-item folder under one of
                    // Constant.relativeResourceDirs, picked through ModelTheme.themeIndexMap, and
                    // needs no download. Every other case shares the single NewStyle folder on
                    // external storage and is marked for download.
                    if (serverPre.getIsAssert() && ModelTheme.themeIndexMap.get(serverPre.getTheme()) < Constant.relativeResourceDirs.length && serverPre.getTheme() >= 0) {
                        serverPre.setStyleJsonPath(Constant.relativeResourceDirs[ModelTheme.themeIndexMap.get(serverPre.getTheme())] + serverPre.getFile_tracking_id() + File.separator);
                        serverPre.setThumb_120(serverPre.getStyleJsonPath() + serverPre.getThumb_80());
                        serverPre.setNeedDown(false);
                        serverPre.setIsNewMustTip(false);
                        serverPre.setDownedSuccess(false);
                    } else {
                        serverPre.setStyleJsonPath(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/");
                        serverPre.setNeedDown(true);
                        serverPre.setIsNewMustTip(true);
                        serverPre.setDownedSuccess(false);
                    }
                }

                serverPre.setIsDraft(false);
                serverPre.setIsHide(false);
                serverPre.setHistory(-1L);


                List<res_arr> res_arrList = serverPre.getRes_arr();

                // Theme 7 heights were already set above. Theme 10 uses the measure string. All
                // other themes take their height from the first res_arr's proportion, and keep the
                // incoming height when there is none.
                if (serverPre.getTheme() != 7 && serverPre.getTheme() != 10) {

                    if (res_arrList != null && res_arrList.size() > 0) {
                        res_arr res = res_arrList.get(0);
                        if (res != null) {
                            String ratio = res.getProportion();
                            serverPre.setHeight(computePreviewHeight(serverPre.getTheme(), ratio));
                        }
                    }
                } else if (serverPre.getTheme() == 10) {
                    // A blank or null measure keeps the incoming height.
                    if (serverPre.getMeasure() != null && !serverPre.getMeasure().trim().isEmpty()) {
                        Log.i(TAG, "initTemplatePreviews: getMeasure " + serverPre.getMeasure());
                        String measure = serverPre.getMeasure().trim();
                        int mMinPreviewHeight = Utils.scalePixel(333);
                        try {
                            // Height is the square height divided by the measure. For example,
                            // measure "0.75" gives 333 scaled / 0.75, about 444 scaled. Measure
                            // "0" gives Infinity, which the int cast turns into Integer.MAX_VALUE
                            // without an exception, so the fallback is not used in that case.
                            int height = (int) (mMinPreviewHeight / Float.parseFloat(measure));
                            Log.i(TAG, "initTemplatePreviews:height= " + height);
                            serverPre.setHeight(height);
                        } catch (Exception e) {
                            Log.i(TAG, "initTemplatePreviews:height= " + e.toString());
                            //如果解析失败，设置为1:1
                            serverPre.setHeight(mMinPreviewHeight);
                        }
                    }
                }
                // The backup runs last, so it captures the final order, thumb_120 and decoded info
                // values.
                backupTemplatePreview(serverPre);
            }
        }

        return templatePreviews;
    }

    private static void backupTemplatePreview(TemplatePreview templatePreview) {
        if (templatePreview != null) {
            // Every theme backs up order and thumb_120. Only themes other than 7 also reset the
            // two line distance coefficients to zero and back up the first res_arr's info and its
            // previewDic preview image.
            if (templatePreview.getTheme() == 7) {
                templatePreview.setOrderBackup(templatePreview.getOrder());
                templatePreview.setThumb_120Backup(templatePreview.getThumb_120());
            } else {//模板需要备份的数据
                templatePreview.setFontLeftLineDistanceCoefficient(0.0f);
                templatePreview.setFontTopLineDistanceCoefficient(0.0f);
                templatePreview.setOrderBackup(templatePreview.getOrder());
                templatePreview.setThumb_120Backup(templatePreview.getThumb_120());

                List<res_arr> res_arrList = templatePreview.getRes_arr();
                if (templatePreview.getTheme() != 7 && res_arrList != null && res_arrList.size() > 0) {
                    res_arr res = res_arrList.get(0);
                    if (res != null) {
                        res.setInfoBackup(res.getInfo());
                        previewDic dic = res.getPreviewDic();
                        if (dic != null) {
                            dic.setPreviewImageBackup(dic.getPreviewImage());
                        }
                    }
                }
            }
        }
    }

    public static int computePreviewHeight(int theme, String ratio) {
        // Heights are in scaled pixels through Utils.scalePixel. Ratio strings are compared case
        // sensitively, and an unknown or null ratio falls back to 592. For example, theme 5 with
        // "square" gets 592, while theme 3 with "square" gets 333.
        int dstHeight = Utils.scalePixel(592);
        if (5 == theme) {
            if ("Horizontal".equals(ratio)) {
                dstHeight = Utils.scalePixel(224);
            } else if ("vertical".equals(ratio)) {
                dstHeight = Utils.scalePixel(496);
            }
        } else {
            if ("vertical".equals(ratio)) {
                dstHeight = Utils.scalePixel(592);
            } else if ("vertical3_4".equals(ratio)) {
                dstHeight = Utils.scalePixel(441);
            } else if ("square".equals(ratio)) {
                dstHeight = Utils.scalePixel(333);
            }
        }
        return dstHeight;
    }

    /**
     * 只保留需要提示的预览，结果为空时返回null
     */
    public static List<TemplatePreview> loadVisiblePreviews(int theme, int type, boolean ordered) {
        // Rows whose isNewMustTip is false are removed in place; the index advances only when a
        // row is kept, so no element is skipped after a removal.
        List<TemplatePreview> temp = queryPreviewsByTheme(theme, type, ordered);

        if (temp != null) {
            for (int i = 0; i < temp.size(); ) {
                if (temp.get(i).getIsNewMustTip() == true) {
                    i++;
                } else temp.remove(i);
            }
            if (temp.isEmpty()) temp = null;
        }
        return temp;
    }

    /**
     * @param ordered 只保留isVetical()与之相同的预览
     */
    public static List<TemplatePreview> queryPreviewsByTheme(int theme, int type, boolean ordered) {
        // The theme argument selects the query mode rather than a stored theme, and the stored
        // theme is matched against type. Any theme other than 0 or 1 returns null.
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> builder = daoSession.getTemplatePreviewDao().queryBuilder();

        List<TemplatePreview> temp = null;
        if ((theme == 0)) {
            WhereCondition w_hide1 = builder.and(TemplatePreviewDao.Properties.Theme.eq(type), TemplatePreviewDao.Properties.IsHide.eq(false));
            WhereCondition w_hide2 = TemplatePreviewDao.Properties.NeedDown.eq(false);
            WhereCondition w_hide3 = builder.and(TemplatePreviewDao.Properties.NeedDown.eq(true), TemplatePreviewDao.Properties.Type.eq(-1));
            WhereCondition w_hide4 = builder.and(TemplatePreviewDao.Properties.NeedDown.eq(true), TemplatePreviewDao.Properties.Type.eq(-2));
            // greenDAO combines where and whereOr with AND. Mode 0 therefore returns rows of the
            // given theme that are not hidden and that either need no download or have type -1 or
            // -2, sorted by ascending order.
            temp = builder.where(w_hide1).whereOr(w_hide2, w_hide3, new WhereCondition[]{w_hide4}).orderAsc(TemplatePreviewDao.Properties.Order).list();
        } else if (theme == 1) {
            // Mode 1 returns rows of the given theme that are not hidden, need a download, and
            // have a type other than -1 and -2, sorted by ascending order.
            temp = builder.where(builder.and(TemplatePreviewDao.Properties.Theme.eq(type), TemplatePreviewDao.Properties.IsHide.eq(false), TemplatePreviewDao.Properties.NeedDown.eq(true)),
                    new WhereCondition[]{TemplatePreviewDao.Properties.Type.notEq(-1), TemplatePreviewDao.Properties.Type.notEq(-2)}).orderAsc(TemplatePreviewDao.Properties.Order).list();
        }

        if (temp != null) {
            // Rows whose isVetical() differs from ordered are dropped in place, so ordered works
            // as the wanted orientation flag.
            for (int i = 0; i < temp.size(); ) {
                boolean state = temp.get(i).isVetical();
                if (state != ordered) temp.remove(i);
                else i++;
            }
        }
        return temp;
    }

    public static List<TemplatePreview> loadNonAssertPreviewsByTheme(int type) {
        System.currentTimeMillis();
        TemplatePreviewDao templatePreviewDao = DblibUtils.getDaoSession().getTemplatePreviewDao();
        System.currentTimeMillis();
        QueryBuilder<TemplatePreview> builder = templatePreviewDao.queryBuilder();
        // Returns non-asserted rows of theme equal to type, excluding types -1 and -2, sorted by
        // ascending order.
        return builder.where(builder.and(TemplatePreviewDao.Properties.Theme.eq(type), TemplatePreviewDao.Properties.IsAssert.eq(false)),
                new WhereCondition[]{TemplatePreviewDao.Properties.Type.notEq(-1), TemplatePreviewDao.Properties.Type.notEq(-2)}).orderAsc(TemplatePreviewDao.Properties.Order).list();
    }

    public static List<TemplatePreview> loadOrderedPreviewsByTheme(int type) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        // Unlike the other loaders, no flag is filtered; every row of that theme comes back sorted
        // by ascending order.
        return daoSession.getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.Theme.eq(type))
                .orderAsc(TemplatePreviewDao.Properties.Order).list();


    }

    public static List<TemplatePreview> loadNonAssertNotNeedDownFonts() {
        QueryBuilder<TemplatePreview> builder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        // Matches rows that are not asserted, need no download, and whose theme is not 7.
        return builder.where(builder.and(TemplatePreviewDao.Properties.IsAssert.eq(false),
                TemplatePreviewDao.Properties.NeedDown.eq(false), TemplatePreviewDao.Properties.Theme.notEq(7))).list();
    }

    public static int countAssertFonts() {
        List<TemplatePreview> cnt = null;

        System.currentTimeMillis();
        TemplatePreviewDao templatePreviewDao = DblibUtils.getDaoSession().getTemplatePreviewDao();
        // If the DAO is null, the count is 0. Otherwise the result is the number of asserted rows
        // whose theme is not 7.
        if (templatePreviewDao != null) {
            cnt = templatePreviewDao.queryBuilder()
                    .where(TemplatePreviewDao.Properties.Theme.notEq(7),
                            new WhereCondition[]{TemplatePreviewDao.Properties.IsAssert.eq(true)}).list();
        }
        return (cnt != null) ? cnt.size() : 0;
    }


    public static List<TemplatePreview> filterFavouritesByPicNum(int picNum) {

        List<TemplatePreview> unFiltered = loadFavouriteFonts();
        if (unFiltered != null) {
            // Keeps only favourites whose first res_arr allows picNum within its min and max
            // picture counts, inclusive. For example, min 1 and max 4 keep picNum 4 and drop
            // picNum 5. Rows without any res_arr are dropped.
            for (int i = 0; i < unFiltered.size(); ) {
                TemplatePreview temp = unFiltered.get(i);
                res_arr resArrtmp = null;
                if (temp.getRes_arr() != null && temp.getRes_arr().size() > 0) {
                    resArrtmp = temp.getRes_arr().get(0);
                }
                if (resArrtmp == null || (resArrtmp.getMaxPicNum() < picNum || resArrtmp.getMinPicNum() > picNum)) {
                    unFiltered.remove(i);
                } else i++;
            }
        }
        return unFiltered;
    }

    public static int countNonAssertFonts() {
        List<TemplatePreview> templatePreviewsCnt = loadNonAssertFonts();
        // Loads the full rows and counts them, so the cost grows with the number of matching rows.
        return templatePreviewsCnt == null ? 0 : templatePreviewsCnt.size();
    }

    public static List<TemplatePreview> loadNonAssertFonts() {
        QueryBuilder<TemplatePreview> builder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        // Matches rows that are not asserted and whose theme is not 7.
        return builder.where(builder.and(TemplatePreviewDao.Properties.IsAssert.eq(false),
                TemplatePreviewDao.Properties.Theme.notEq(7))).list();
    }

    /**
     * 获取所有的隐藏模板(资产模板)
     */
    public static List<TemplatePreview> loadHiddenAssertPreviews() {
        // Matches every row that is both asserted and hidden, whatever its theme.
        QueryBuilder<TemplatePreview> builder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        return builder.where(builder.and(TemplatePreviewDao.Properties.IsAssert.eq(true),
                TemplatePreviewDao.Properties.IsHide.eq(true))).list();
    }

    public static List<TemplatePreview> loadAssertFonts() {
        QueryBuilder<TemplatePreview> builder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        // Matches asserted rows whose theme is not 7, the same filter that countAssertFonts
        // counts.
        return builder.where(builder.and(TemplatePreviewDao.Properties.IsAssert.eq(true),
                TemplatePreviewDao.Properties.Theme.notEq(7))).list();
    }

    public static List<TemplatePreview> loadHistoryPreviews() {
        // Only rows with history above 0 are returned, oldest value first. Rows reset to -1 are
        // excluded, and so are rows with history 0.
        return DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.History.gt(0))
                .orderAsc(TemplatePreviewDao.Properties.History).list();
    }

    public static List<TemplatePreview> loadFavouriteFonts() {
        QueryBuilder<TemplatePreview> builder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        // Matches favourite rows whose theme is not 7.
        return builder.where(builder.and(TemplatePreviewDao.Properties.Theme.notEq(7), TemplatePreviewDao.Properties.IsFavourite.eq(true))).list();
    }

    public static List<TemplatePreview> filterHistoryByPicNum(int picNum) {

        List<TemplatePreview> unFiltered = loadHistoryPreviews();
        if (unFiltered != null) {
            // Uses the same inclusive picture range filter as filterFavouritesByPicNum, keeping
            // the ascending history order of the rows that remain.
            for (int i = 0; i < unFiltered.size(); ) {
                TemplatePreview temp = unFiltered.get(i);
                res_arr resArrtmp = null;
                if (temp.getRes_arr() != null && temp.getRes_arr().size() > 0) {
                    resArrtmp = temp.getRes_arr().get(0);
                }
                if (resArrtmp == null || (resArrtmp.getMaxPicNum() < picNum || resArrtmp.getMinPicNum() > picNum)) {
                    unFiltered.remove(i);
                } else i++;
            }
        }

        if (unFiltered != null && unFiltered.size() >= HISTORY_MAX_LEN) {
        }

        return unFiltered;
    }

    private static final int HISTORY_MAX_LEN = 20;

    public static List<TemplatePreview> loadRecentHistory() {
        // Returns the loadHistoryPreviews list as loaded, so it may be empty.
        List<TemplatePreview> unFiltered = loadHistoryPreviews();
        if (unFiltered != null && unFiltered.size() >= HISTORY_MAX_LEN) {
        }

        return unFiltered;
    }

    public static TemplatePreview findDraftPreview(String file_tracking_id) {
        System.currentTimeMillis();
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> builder = daoSession.getTemplatePreviewDao().queryBuilder();
        // Returns the first draft row with this tracking id outside theme 7, or null if none
        // exists.
        List<TemplatePreview> ret = builder.where(TemplatePreviewDao.Properties.File_tracking_id.eq(file_tracking_id),
                new WhereCondition[]{TemplatePreviewDao.Properties.IsDraft.eq(true), TemplatePreviewDao.Properties.Theme.notEq(7)}).list();
        return ret != null && ret.size() > 0 ? ret.get(0) : null;
    }


    public static TemplatePreview findFontPreview(String file_tracking_id) {
        System.currentTimeMillis();
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> builder = daoSession.getTemplatePreviewDao().queryBuilder();

        // Matches the tracking id among theme 7 rows only, returns the first match after logging
        // the list, and returns null if none exists.
        List<TemplatePreview> ret = builder.where(TemplatePreviewDao.Properties.Theme.eq(7),
                new WhereCondition[]{TemplatePreviewDao.Properties.File_tracking_id.eq(file_tracking_id)}).list();
        if (ret != null && ret.size() > 0) {
            Log.i("orm-gson", "queryTemplatePreviews -- " + ret.toString());
            return ret.get(0);
        }
        return null;
    }


    public static TemplatePreview findPreviewByTrackingId(boolean isFont, String file_tracking_id) {
        TemplatePreview ret = null;
        // A null tracking id returns null without querying. Otherwise isFont picks either theme 7
        // rows or all other themes, and the first match is returned.
        if (file_tracking_id != null) {
            List<TemplatePreview> temp = null;
            DaoSession daoSession = DblibUtils.getDaoSession();
            QueryBuilder<TemplatePreview> builder = daoSession.getTemplatePreviewDao().queryBuilder();
            if (isFont) {
                temp = builder.where(TemplatePreviewDao.Properties.Theme.eq(7), new WhereCondition[]{TemplatePreviewDao.Properties.File_tracking_id.eq(file_tracking_id)}).list();
            } else {
                temp = builder.where(TemplatePreviewDao.Properties.Theme.notEq(7), new WhereCondition[]{TemplatePreviewDao.Properties.File_tracking_id.eq(file_tracking_id)}).list();
            }
            ret = temp != null && temp.size() > 0 ? temp.get(0) : null;
        }
        return ret;
    }

    public static void saveTemplatePreviewWithResources(TemplatePreview preview) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        TemplatePreviewDao templatePreviewDao = daoSession.getTemplatePreviewDao();

        // Unlike saveTemplatePreviews, this overwrites the stored preview and every child row with
        // the in-memory values. It is used by sync, reset, draft clearing and update.
        if (templatePreviewDao != null) {
            res_arrDao res_arrDao = daoSession.getRes_arrDao();
            previewDicDao previewDicDao = daoSession.getPreviewDicDao();
            daoSession.getThumbDao();
            // The id is unboxed here, so the preview must carry a non-null id; the value is then
            // replaced by the key from insertOrReplace.
            long res_id = preview.getId();
            Long tempId;

            res_id = templatePreviewDao.insertOrReplace(preview);


            List<res_arr> res_arrList = preview.res_arr;
            if (res_arrList != null && res_arrList.size() > 0) {
                for (res_arr res : res_arrList) {
                    res.setRes_id(res_id);

                    if (res.getId() != null) {
                        res.getId();
                    }

                    // A res_arr with a null id is inserted with a new key, and one with an id
                    // overwrites that row. Either way, the key is written back so the previewDic
                    // can take the same id.
                    tempId = res_arrDao.insertOrReplace(res);
                    res.setId(tempId);

                    previewDic previewDic = res.previewDic;

                    if (previewDic != null) {
                        previewDic.setId(tempId);
                        tempId = previewDicDao.insertOrReplace(previewDic);
                    }
                }
            }
        }
    }

    /**
     * 重置历史排序
     */
    public static void resetHistoryPreviews() {

        // Uses history >= 0, so rows with history 0 are reset too, although loadHistoryPreviews
        // does not list them. Each row is rewritten one at a time, together with its children.
        List<TemplatePreview> historyPreviews = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.History.ge(0)).list();

        if (historyPreviews != null) {
            for (TemplatePreview preview : historyPreviews) {
                preview.setHistory(-1L);
                TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
            }
        }
    }

    /**
     * 清除所有草稿标记
     */
    public static void clearDraftFlags() {
        // Every draft row, of any theme, gets its draft flag cleared and is rewritten together
        // with its children.
        List<TemplatePreview> draftPreviews = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.IsDraft.eq(true)).list();

        if (draftPreviews != null) {
            for (TemplatePreview preview : draftPreviews) {
                preview.setIsDraft(false);
                TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
            }
        }
    }

    public static List<TemplatePreview> loadNotDownPreviewsByPicNum(int theme, int picNum) {
        QueryBuilder<TemplatePreview> builder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        // Loads rows of the given theme that need no download and are not hidden. Rows are then
        // kept only when picNum lies within their first res_arr's inclusive min and max range.
        List<TemplatePreview> temp = builder.where(builder.and(TemplatePreviewDao.Properties.Theme.eq(theme), TemplatePreviewDao.Properties.NeedDown.eq(false), TemplatePreviewDao.Properties.IsHide.eq(false))).list();

        //去掉不符合条件的
        if (temp != null) {
            for (int i = 0; i < temp.size(); ) {
                TemplatePreview tmp = temp.get(i);
                res_arr resArrtmp = null;
                if (tmp.getRes_arr() != null && tmp.getRes_arr().size() > 0) {
                    resArrtmp = tmp.getRes_arr().get(0);
                }
                // A row without any res_arr cannot be checked, so it is removed rather than kept.
                if (resArrtmp != null) {
                    if (resArrtmp.getMaxPicNum() < picNum || resArrtmp.getMinPicNum() > picNum) {
                        temp.remove(i);
                    } else i++;
                } else {
                    temp.remove(i);
                }
            }
        }
        return temp;
    }

    public static List<TemplatePreview> loadPreviewsByPicNum(int theme, int type, boolean divide, int picNum) {
        // The divide flag is passed on as queryPreviewsByTheme's orientation filter, and the theme
        // argument selects its query mode 0 or 1.
        List<TemplatePreview> temp = queryPreviewsByTheme(theme, type, divide);

        //去掉不符合条件的
        if (temp != null) {
            for (int i = 0; i < temp.size(); ) {
                TemplatePreview tmp = temp.get(i);
                res_arr resArrtmp = null;
                if (tmp.getRes_arr() != null && tmp.getRes_arr().size() > 0) {
                    resArrtmp = tmp.getRes_arr().get(0);
                }

                // Uses the same inclusive picture count check, again removing rows without any
                // res_arr. The list stays null when the query mode returned null.
                if (resArrtmp != null) {
                    if (resArrtmp.getMaxPicNum() < picNum || resArrtmp.getMinPicNum() > picNum) {
                        temp.remove(i);
                    } else i++;
                } else {
                    temp.remove(i);
                }
            }
        }
        return temp;
    }


    /**
     * 清除数据库缓存数据
     */
    public static void clearPreviewCache() {
        DaoSession daoSession = DblibUtils.getDaoSession();
        // All three tables are emptied, so the table-wide clear leaves no orphan child rows. The
        // two cached JSON files under the sdcard folders are then deleted if present.
        daoSession.getTemplatePreviewDao().deleteAll();
        daoSession.getRes_arrDao().deleteAll();
        daoSession.getPreviewDicDao().deleteAll();
        String newStyleJsonPath = FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/newStyleJsonFile.json";
        if (FileUtils.isFileExist(newStyleJsonPath)) {
            FileUtils.deleteFile(newStyleJsonPath);
        }
        String newFontsJsonPath = FileUtils.getSdcardPath() + "PocoJane/appdata/Fonts/newFontsJsonFile.json";
        if (FileUtils.isFileExist(newFontsJsonPath)) {
            FileUtils.deleteFile(newFontsJsonPath);
        }
    }

    public static int countAssertFontPreviews() {
        // Counts asserted theme 7 rows; an empty or null result gives 0.
        List<TemplatePreview> tmpList = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.Theme.eq(7),
                        new WhereCondition[]{TemplatePreviewDao.Properties.IsAssert.eq(true)}).list();

        int fontAssertPreviewsSize = 0;

        if (tmpList != null && tmpList.size() > 0) {
            fontAssertPreviewsSize = tmpList.size();
        }

        return fontAssertPreviewsSize;
    }

    public static List<TemplatePreview> loadPreviewsByLanguage(boolean isAssert, boolean isChina) {
        List<TemplatePreview> temp = null;
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> builder = daoSession.getTemplatePreviewDao().queryBuilder();
        // Only the asserted query also requires restype to equal "China" or "English" exactly. For
        // non-asserted rows, isChina is ignored and every non-asserted theme 7 row is returned,
        // sorted by ascending order.
        if (isAssert) {
            temp = builder.where(builder.and(TemplatePreviewDao.Properties.Theme.eq(7), TemplatePreviewDao.Properties.IsAssert.eq(isAssert)),
                    new WhereCondition[]{TemplatePreviewDao.Properties.Restype.eq(isChina ? "China" : "English")}).orderAsc(TemplatePreviewDao.Properties.Order).list();
        } else {
            temp = builder.where(builder.and(TemplatePreviewDao.Properties.Theme.eq(7), TemplatePreviewDao.Properties.IsAssert.eq(isAssert))).orderAsc(TemplatePreviewDao.Properties.Order).list();
        }
        return temp;
    }

    public static void update(TemplatePreview preview) {
        // Writes the preview and its children with insert-or-replace semantics.
        saveTemplatePreviewWithResources(preview);
    }

    /** Downloaded templates, which a reset deletes. */
    public static List<TemplatePreview> getTemplatesToReset() {
        // Returns rows that are not asserted, need no download, and whose theme is not 7.
        return loadNonAssertNotNeedDownFonts();
    }

    public static void reset(Context context, TemplatePreview preview) {
        // Goes through the same draft check as sync, so a draft row is not deleted here.
        removeTemplatePreview(context, preview);
    }

    public static List<TemplatePreview> queryTemplates(int theme, int picNum) {
        // Delegates to loadNotDownPreviewsByPicNum, which matches theme against the stored theme
        // and applies the inclusive picture count filter.
        return loadNotDownPreviewsByPicNum(theme, picNum);
    }
}
