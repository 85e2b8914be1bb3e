/*
 * Caches TemplatePreview lists from the database in a static map keyed by page, theme and
 * orientation, and stores each preview's parsed StyleBean on the preview. loadAll must run first:
 * it clears the map, queries pageId 0–1, theme 0–6 in both orientations, then parseAllStyles
 * attaches a StyleBean to each cached preview. Callers read StyleBeans filtered by picture count
 * through getStyleBeans. updatePreview, removePreview and setDraft keep the cache in step with
 * changes, finding a preview by its computed key or by file_tracking_id. updatePreview also raises
 * per-theme flags in themeUpdateVertical.
 */
package cn.garmevio.dblib;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplatePreviewDatas {

    /**
     * 主题样式
     */
    public static boolean[] themeUpdateVertical = {false, false, false, false, false, false, false, false, false, false};
    /**
     * Ten slots per array, indexed by theme; updatePreview sets only vertical slots, and only for
     * themes below 7.
     */
    public static boolean[] themeUpdateHorizontal = {false, false, false, false, false, false, false, false, false, false};

    //模板缓存
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, List<TemplatePreview>> previewsByKey = new HashMap<>();


    /**
     * 清除除otherStyle以外所有预览的StyleBean
     */
    public static void clearOtherStyleBeans(TemplatePreview otherStyle) {
        // Compares by reference, so an equal but distinct copy of otherStyle still loses its
        // StyleBean. The bean's link back to the preview is also cut, and getStyleBeans parses
        // again for any preview left without a bean.
        for (Integer b : previewsByKey.keySet()) {
            if (previewsByKey.get(b) != null) {
                for (int i = 0; i < previewsByKey.get(b).size(); i++) {
                    if (otherStyle != previewsByKey.get(b).get(i)) {
                        if (previewsByKey.get(b).get(i).styleBean != null) {
                            if (previewsByKey.get(b).get(i).styleBean.templatePreview != null) {
                                previewsByKey.get(b).get(i).styleBean.templatePreview = null;
                            }
                        }
                        previewsByKey.get(b).get(i).styleBean = null;
                    }
                }
            }

        }
    }

    /**
     * 在初始化时，加载数据
     */
    public static synchronized void loadAll(Context mContext) {
        // Clearing first means a key whose query now returns null drops out of the cache instead
        // of keeping a stale list.
        previewsByKey.clear();
        // Covers pageId 0–1 and theme 0–6, the same ranges parseAllStyles walks.
        for (int pageId = 0; pageId < 2; pageId++) {
            for (int theme = 0; theme < 7; theme++) {
                //先加载竖向，再加载横向
                loadPreviews(pageId, theme, true);
                loadPreviews(pageId, theme, false);
            }
        }
        // Styles are parsed only after every list is loaded.
        parseAllStyles(mContext);
    }

    /**
     * 在初始化后解析jsonBean
     */
    public static synchronized void parseAllStyles(Context mContext) {
        int pageId;
        int theme;
        boolean isVertical;
        for (pageId = 0; pageId < 2; pageId++) {
            for (theme = 0; theme < 7; theme++) {
                for (int temp = 0; temp < 2; temp++) {
                    // temp 0 means vertical and 1 horizontal, matching computeKey's last term; a
                    // key with no cached list gives null, which parseStyles skips.
                    isVertical = (temp == 0);
                    int key = computeKey(pageId, theme, isVertical);
                    parseStyles(mContext, previewsByKey.get(key));
                }
            }
        }
    }

    /**
     * 按pageId、theme和方向查询预览列表并放入缓存
     */
    public static void loadPreviews(int pageId, int theme, boolean isVertical) {
        List<TemplatePreview> list = TemplatePreviewUtils.queryPreviewsByTheme(pageId, theme, isVertical);
        // A null query result leaves any existing entry for the key in place.
        if (list != null) {
            int key = computeKey(pageId, theme, isVertical);
            if (previewsByKey == null) {
                previewsByKey = new HashMap<>();
            }
            previewsByKey.put(key, list);
        }
    }

    public static int computeKey(int pageId, int theme, boolean isVertical) {
        // Example: pageId 1, theme 3, horizontal gives 3*100 + 1*10000 + 1 = 10301; keys stay
        // distinct while theme is below 100.
        return (theme * 100 + pageId * 10000 + (isVertical ? 0 : 1));
    }

    public static void parseStyles(Context context, List<TemplatePreview> ps) {
        StyleBean styleBean;
        // Each preview's previous StyleBean is replaced by a fresh parse, which may be null.
        for (int j = 0; ps != null && j < ps.size(); j++) {
            TemplatePreview tp = ps.get(j);
            if (tp != null) {
                styleBean = ParseJsonUtils.parseStyleJson(context, tp);
                tp.styleBean = styleBean;
            }
        }
    }

    /**
     * 获取图片数量符合的StyleBean列表
     */
    public static List<StyleBean> getStyleBeans(int pageId, int theme, boolean isVertical, int picNum) {
        int key = computeKey(pageId, theme, isVertical);
        List<StyleBean> styleBeans = new ArrayList<>();
        List<TemplatePreview> templatePreviews = previewsByKey.get(key);
        if (templatePreviews == null || templatePreviews.size() <= 0) {
            return styleBeans;
        }
        StyleBean styleBean;
        List<res_arr> res_arr;
        res_arr mres = null;
        TemplatePreview temp;
        List<TemplatePreview> list = new ArrayList<>();
        for (int i = 0; i < templatePreviews.size(); i++) {
            temp = templatePreviews.get(i);
            res_arr = temp.getRes_arr();
            // Only the first res_arr entry decides the picture range; for example min 2 and max 4
            // accepts picNum 2, 3 or 4 and skips 5.
            if (res_arr == null || res_arr.size() <= 0) {
                continue;
            }
            mres = res_arr.get(0);
            if (mres == null) {
                continue;
            }
            if (picNum < mres.getMinPicNum() || picNum > mres.getMaxPicNum()) {
                continue;
            }
            // Previews that still need downloading get an empty StyleBean. Others reuse the cached
            // bean or parse one on demand with MainActivity.instance as the Context, and that
            // result is not stored on the preview.
            if (temp.getNeedDown()) {
                styleBean = new StyleBean();
            } else {
                if (temp.styleBean != null) {
                    styleBean = temp.styleBean;
                } else {
                    styleBean = ParseJsonUtils.parseStyleJson(MainActivity.instance, temp);
                }
            }
            // A null parse result is dropped; otherwise the bean is linked back to its preview
            // before it is returned.
            if (styleBean != null) {
                styleBean.templatePreview = temp;
                styleBeans.add(styleBean);
            }
        }
        return styleBeans;
    }

    //需要下载且类型不是-1、-2时为1，否则为0
    public static int getPageId(TemplatePreview templatePreview) {
        int pageid = 0;
        if (templatePreview.getNeedDown()) {
            if (templatePreview.getType() != -1 && templatePreview.getType() != -2) {
                pageid = 1;
            }
        }
        return pageid;
    }

    //获取到TemplatePreview数据，
    public static void updatePreview(Context mContext, TemplatePreview templatePreview) {
        try {
            // Hidden previews leave the cache untouched.
            if (templatePreview == null || templatePreview.getIsHide()) {
                return;
            }
            int pageid, theme;
            boolean isVertical;

            //只要有状态改变，先移除那个预览
            for (Map.Entry<Integer, List<TemplatePreview>> entry : previewsByKey.entrySet()) {
                List<TemplatePreview> previews = entry.getValue();
                // Removes at most one match, from the first list that holds it, so a preview whose
                // page, theme or orientation changed leaves its old list before joining the new
                // one.
                TemplatePreview other = findPreview(templatePreview, previews);
                if (other != null) {
                    logPreviews(previews, "移除之前 ");
                    previews.remove(other);
                    logPreviews(previews, "移除之后 ");
                    PLog.verbose("先移除掉 updateUI() id = " + other.getFile_tracking_id(), new Object[0]);
                    break;
                }
            }

            // The target key comes from the preview's current fields, computed after the removal.
            pageid = getPageId(templatePreview);
            theme = templatePreview.getTheme();
            isVertical = templatePreview.isVetical();

            int key = computeKey(pageid, theme, isVertical);
            PLog.verbose("updateUI() id = " + templatePreview.getFile_tracking_id() + " pageId = " + pageid
                    + " theme = " + theme + " isVertical = " + isVertical + " key= " + key, new Object[0]);
            List<TemplatePreview> previews = previewsByKey.get(key);
            // Adding to a non-empty list inserts the caller's object and re-sorts by descending
            // order; the object keeps whatever styleBean it already carries.
            if (previews != null && previews.size() > 0) {
                //如果列表存在，加入该预览后重新排序
                if (previews.size() > 0) {
                    logPreviews(previews, "添加之前 ");
                    previews.add(templatePreview);
                    logPreviews(previews, "添加之后 ");
                    Collections.sort(previews, new SortTemplatePreviewByOrder());
                }
            } else {
                //如果列表不存在，从数据库中读取
                loadPreviews(pageid, theme, isVertical);
                List<TemplatePreview> list = previewsByKey.get(key);
                parseStyles(mContext, list);
                logPreviews(list, "从数据库中查询 ");
            }
            // Only vertical lists on page 0 with a theme below 7 raise an update flag.
            if (pageid == 0 && theme < 7 && isVertical) {
                themeUpdateVertical[theme] = true;
                PLog.verbose("theme= " + theme + " isVertical =true表位需要更新", new Object[0]);
            } else {
                PLog.verbose("theme= " + theme + " isVertical =" + isVertical + "不需需要", new Object[0]);
            }
        } catch (Exception e) {
            // Exceptions are logged rather than thrown, and steps already done, such as the
            // removal above, are not undone.
            PLog.verbose("updatePreview() exception: " + e, new Object[0]);
        }
    }

    /**
     * Appends each file_tracking_id to the label; for example label "x " with ids a and b logs "x
     * size = 2 ,a ,b".
     */
    public static void logPreviews(List<TemplatePreview> list, String lable) {
        if (list == null) {
            lable += " templatePreviews==null ";
        } else {
            lable += "size = " + list.size();
            for (int i = 0; i < list.size(); i++) {
                lable += " ," + list.get(i).getFile_tracking_id();
            }
        }
        PLog.verbose("print str = " + lable, new Object[0]);
    }

    public static TemplatePreview findPreview(TemplatePreview templatePreview, List<TemplatePreview> previews) {
        TemplatePreview result = null;
        if (previews != null && templatePreview != null) {
            // contains uses equals, so a match here returns the argument itself rather than the
            // list's element; otherwise the first element with the same file_tracking_id is
            // returned, or null.
            if (previews.contains(templatePreview)) {
                return templatePreview;
            } else {
                //按file_tracking_id查找
                for (int i = 0; i < previews.size(); i++) {
                    if (previews.get(i).getFile_tracking_id().equals(templatePreview.getFile_tracking_id())) {
                        result = previews.get(i);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static void removePreview(TemplatePreview templatePreview) {
        if (templatePreview == null) {
            return;
        }
        int pageid = getPageId(templatePreview);
        int theme = templatePreview.getTheme();
        boolean isVertical = templatePreview.isVetical();

        // Tries the list the preview's current fields point to first, then scans every list, which
        // also finds a preview whose fields changed after it was cached.
        int key = computeKey(pageid, theme, isVertical);
        List<TemplatePreview> previews = previewsByKey.get(key);
        TemplatePreview other = findPreview(templatePreview, previews);
        if (other != null) {
            previews.remove(other);
            return;
        }
        for (Map.Entry<Integer, List<TemplatePreview>> entry : previewsByKey.entrySet()) {
            List<TemplatePreview> ps = (ArrayList<TemplatePreview>) entry.getValue();
            other = findPreview(templatePreview, ps);
            if (other != null) {
                logPreviews(ps, "移除之前 ");
                ps.remove(other);
                logPreviews(ps, "移除之后 ");
                PLog.verbose("先移除掉 updateUI() id = " + other.getFile_tracking_id(), new Object[0]);
                return;
            }
        }
    }

    public static void setDraft(TemplatePreview templatePreview, boolean isDraft) {
        if (templatePreview == null || templatePreview.getIsHide()) {
            return;
        }
        int pageid = getPageId(templatePreview);
        int theme = templatePreview.getTheme();
        boolean isVertical = templatePreview.isVetical();

        int key = computeKey(pageid, theme, isVertical);
        List<TemplatePreview> previews = previewsByKey.get(key);
        // Only the list for the preview's current key is searched, and the draft flag is set on
        // the cached element found there.
        TemplatePreview other = findPreview(templatePreview, previews);
        if (other != null) {
            other.setIsDraft(isDraft);
        }
    }

    /**
     * 排序
     */
    public static class SortTemplatePreviewByOrder implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Sorts by descending order: order 5 against 3 yields -1, so 5 comes first, and equal
            // orders yield 0.
            return compareByOrder((TemplatePreview) o1, (TemplatePreview) o2);
        }

        public int compareByOrder(TemplatePreview info1, TemplatePreview info2) {
            int result = 0;
            if (info1 == null || info2 == null)
                return -1;
            if (info1.getOrder() < info2.getOrder()) {
                result = 1;
            } else if (info1.getOrder() > info2.getOrder()) {
                result = -1;
            }
            return result;
        }
    }
}
