/*
 * Maps named app events to statistic ids, forwards them to TongJi2 and counts HTTP requests
 * through TongJiHttp. init must run first: it creates the http sender used by addHttpCount and
 * calls TJCode.initPageCodes before trackEvent reads TJCode.pageCodes. trackEvent picks one of
 * three reporting paths by event name: a click plus off events for the save, upload and login
 * names; a click tagged with PuzzleConstant.defaultResId for share-success names; and a plain
 * event for all other names.
 */
package cn.garmevio.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.pageTimeline.TimelinePage;
import cn.garmevio.puzzle.PuzzleConstant;

public class TongJi {
    private static TongJiHttp http = null;
    public static final Object lock = new Object();

    public static boolean enabled = false;

    public static void init(Context context) {
        if (context != null) {
            PhoneTools.init(context);
        }

        http = new TongJiHttp();
        TJCode.initPageCodes();
    }

    public static void trackEvent(String event) {
        if (event != null) {
            String id = TJCode.pageCodes.get(event);
            // Events with no mapped id, or an empty one, are dropped silently.
            if (id != null && !id.equals("")) {
                System.out.println("tongji:" + event + "," + id);
                if (event.equals("上传至Timeline") || event.equals("保存至本地") || event.equals("首页/登录/手机号登录") || event.equals("首页/登录/微信登录") || event.equals("首页/登录/微博登录")) {
                    TongJi2.sendClick(null, id, null);
                    // Saving reports the id three ways: as the click above, as an off event with
                    // defaultResId as material, and as a plain event.
                    if (event.equals("保存至本地")) {
                        if (!TextUtils.isEmpty("" + PuzzleConstant.defaultResId)) {
                            TongJi2.sendOffEvent(null, "" + PuzzleConstant.defaultResId, id);
                            trackSimpleEvent(id);
                        }
                    }
                    if (event.equals("上传至Timeline")) {
                        // Uploading also reports an off event under the save id, then one with
                        // TimelinePage.uploadedTimelineId as product under the upload id.
                        String saveId = TJCode.pageCodes.get("保存至本地");
                        if (!TextUtils.isEmpty("" + PuzzleConstant.defaultResId)) {
                            TongJi2.sendOffEvent(null, "" + PuzzleConstant.defaultResId, saveId);
                            TongJi2.sendOffEvent(TimelinePage.uploadedTimelineId, "" + PuzzleConstant.defaultResId, id);
                            trackSimpleEvent(id);
                        }
                    }

                } else if (event.equals("分享到在一起成功(保存页)") || event.equals("保存界面/底部分享按钮/分享到poco-成功") ||
                        event.equals("保存界面/底部分享按钮/分享到朋友圈-成功") || event.equals("保存界面/底部分享按钮/分享到微信-成功") ||
                        event.equals("保存界面/底部分享按钮/分享到新浪-成功") || event.equals("保存界面/底部分享按钮/分享到qq空间-成功") ||
                        event.equals("timeline分享至在一起成功") || event.equals("timeline分享至微博成功") ||
                        event.equals("timeline分享至QQ空间成功") || event.equals("timeline分享至微信好友成功") ||
                        event.equals("timeline分享至朋友圈成功")) {
                    // Share-success events send a click with defaultResId as page id and an empty
                    // current page id.
                    if (!TextUtils.isEmpty(PuzzleConstant.defaultResId + "")) {
                        TongJi2.sendClick(PuzzleConstant.defaultResId + "", id, "");
                    }
                } else {
                    trackSimpleEvent(id);
                }
            }
        }
    }

    public static void trackSimpleEvent(String id) {
        if (id != null) {
            TongJi2.sendEvent(id);
        }
    }

    public static void addHttpCount(String url) {
        if (url != null) {
            Log.i("TongJi", "add_http_count: urlName = " + url);
            // The url is passed through PhoneTools.formatUrl before sending; http is null until
            // init has run.
            String urlString = PhoneTools.formatUrl(url);
            http.send(urlString);
        }
    }

    public static void startStat(Activity activity) {
        TongJi2.startStat(activity);
    }
}
