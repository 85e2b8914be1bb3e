/*
 * Static helpers for the timeline pages: finding a day's entry in a list, turning a two-digit
 * month into a Chinese month name, splitting strings, and choosing a cover image's display size
 * from its "width,height" string and a template type. The class also holds two static flags shared
 * across timeline classes; ShareDialog sets dismissedFlag when it is closed through its own
 * buttons.
 */
package cn.garmevio.pageTimeline;

import android.text.TextUtils;

import cn.garmevio.api.timeline.info.TimeDataInfo;
import cn.garmevio.utils.Utils;

import java.util.List;

public class TimelineHelper {

    public static boolean forceReload = false;

    //分享弹窗是否消失
    public static boolean dismissedFlag = true;

    /**
     * Scans the whole list without stopping early, so when several entries share the timeline the
     * last one is returned. It returns null for a null or empty list or when nothing matches, and
     * each entry's getTimeline must be non-null because equals is called on it.
     */
    public static TimeDataInfo findTimeDataInfo(String timeline, List<TimeDataInfo> timeDataInfos) {
        TimeDataInfo info = null;
        if (timeDataInfos != null && timeDataInfos.size() > 0) {
            for (int i = 0; i < timeDataInfos.size(); i++) {
                info = timeDataInfos.get(i).getTimeline().equals(timeline) ? timeDataInfos.get(i) : info;
            }
        }
        return info;
    }

    /**
     * Maps "01" to "12" to month names; any other value, such as "1" or "13", comes back
     * unchanged, and a null num throws NullPointerException in the string switch.
     */
    public static String toChineseMonth(String num) {
        switch (num) {
            case "01":
                num = "一月";
                break;
            case "02":
                num = "二月";
                break;
            case "03":
                num = "三月";
                break;
            case "04":
                num = "四月";
                break;
            case "05":
                num = "五月";
                break;
            case "06":
                num = "六月";
                break;
            case "07":
                num = "七月";
                break;
            case "08":
                num = "八月";
                break;
            case "09":
                num = "九月";
                break;
            case "10":
                num = "十月";
                break;
            case "11":
                num = "十一月";
                break;
            case "12":
                num = "十二月";
                break;
        }
        return num;
    }

    /**
     * 功能描述：对字符串进行分割
     *
     * @param mString 字符串
     * @param mSymble 分割标示
     */
    public static String[] splitString(String mString, String mSymble) {
        // mSymble is used as a regular expression by String.split, so a symbol such as "." or "|"
        // must be escaped. If either argument is null or empty, the result is null.
        String[] result;
        if (!TextUtils.isEmpty(mString) && !TextUtils.isEmpty(mSymble)) {
            result = mString.split(mSymble);
        } else {
            result = null;
        }
        return result;

    }

    /*
     * 固定模板width，判断显示大小
     * type==3固定width237，height422
     * */
    public static float[] getPhotoSize(String cover_img_url_145, int type) {
        // Expects "width,height", such as "1080,1920". A null or empty string, a string that does
        // not split into exactly two parts, or a type outside 0 to 7 yields a square of
        // scalePixel(308), as does type 0 through the default branch.
        float[] photoSize = null;
        if (cover_img_url_145 != null && !cover_img_url_145.equals("")) {
            //parent[0] --> width
            //parent[1] --> height
            String[] parent = TimelineHelper.splitString(cover_img_url_145, ",");
            if (parent != null && parent.length == 2 && type <= 7 && type >= 0) {
                // A part that is not a number makes Float.valueOf throw NumberFormatException,
                // which is not caught here.
                float width = Float.valueOf(parent[0]);
                float height = Float.valueOf(parent[1]);
                photoSize = new float[2];
                switch (type) {
                    case 1:
                    case 2:
                        // Worked example: 1080/1920 = 0.5625, and 0.5625 minus 0.5620117 gives
                        // about 0.0005, which is within 0.01, so the size is 237x422. For a square
                        // 1080x1080, the offset is about 0.44, so the size is 308x308.
                        float offset = width / height - 0.5620117F;
                        if (Math.abs(offset) >= 0 && Math.abs(offset) <= 0.01) {
                            photoSize[0] = (float) Utils.scalePixel(237);
                            photoSize[1] = (float) Utils.scalePixel(422);
                        } else {
                            photoSize[0] = (float) Utils.scalePixel(308);
                            photoSize[1] = (float) Utils.scalePixel(308);
                        }
                        break;
                    case 3:
                    case 5:
                        photoSize[0] = (float) Utils.scalePixel(237);
                        photoSize[1] = (float) Utils.scalePixel(422);
                        break;
                    case 6:
                        // Worked example: 482/718 is about 0.6713, which is within 0.01 of the
                        // constant, so the size is 284x432. A landscape 1920x1080, at about 1.78,
                        // gets 308x207.
                        float phoneScale = width / height - 0.6713092F;
                        if (Math.abs(phoneScale) >= 0 && Math.abs(phoneScale) <= 0.01) {
                            photoSize[0] = (float) Utils.scalePixel(284);
                            photoSize[1] = (float) Utils.scalePixel(432);
                        } else {
                            photoSize[0] = (float) Utils.scalePixel(308);
                            photoSize[1] = (float) Utils.scalePixel(207);
                        }
                        break;
                    case 7:
                    case 4:
                        // 9/16f is float division, 0.5625, so a 1080x1920 image (exactly 0.5625)
                        // takes the tall 237x422 size, while 1080x1080 gets 237x308.
                        if (width / height <= 9 / 16f) {
                            photoSize[0] = (float) Utils.scalePixel(237);
                            photoSize[1] = (float) Utils.scalePixel(422);
                        } else {
                            photoSize[0] = (float) Utils.scalePixel(237);
                            photoSize[1] = (float) Utils.scalePixel(308);
                        }
                        break;
                    default:
                        photoSize[0] = (float) Utils.scalePixel(308);
                        photoSize[1] = (float) Utils.scalePixel(308);
                }
            } else {
                photoSize = new float[] {(float) Utils.scalePixel(308), (float) Utils.scalePixel(308)};
            }
        } else {
            photoSize = new float[] {(float) Utils.scalePixel(308), (float) Utils.scalePixel(308)};
        }
        return photoSize;
    }
}
