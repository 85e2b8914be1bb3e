/*
 * Reads cached timeline day data from a JSON file on external storage and turns it into
 * TimeDataInfo objects. The singleton keeps the last parsed list and the selected day in public
 * fields. getTimeDataInfos rereads the file on every call, and getSelectedInfo calls it and then
 * picks the entry whose timeline equals selectedDay. The file's data is used only when its user_id
 * equals the current uid from Configure.
 */
package cn.garmevio.pageTimeline;

import cn.garmevio.api.timeline.info.TimeDataInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineLoader {
    /**
     * The JSON file that loadTimeDataInfos reads, located under the external storage root.
     */
    private String timeDataFilePath = Utils.getSdcardPath() + "/PocoJane/appdata/Timeline/TimeDataLoader.json";
    private String timelineFilePath = Utils.getSdcardPath() + "/PocoJane/appdata/Timeline/TimelineLoader.json";

    private final String userIdKey = "user_id";

    private final String timeDataInfosKey = "timedatainfos";
    private final String countKey = "count";
    private final String timelineKey = "timeline";

    private final String selectDayKey = "select_day";//选中的日期
    private final String dateKey = "date";
    private final String timelineInfosKey = "timelineinfos";
    private final String artIdKey = "art_id";
    private final String timeKey = "time";
    private final String typeKey = "type";
    private final String resolutionKey = "resolution";
    private final String coverImgUrlKey = "cover_img_url";
    private final String coverImgUrl145Key = "cover_img_url_145";
    private final String sourceImgUrlKey = "source_img_url";

    public static TimelineLoader instance;

    public static TimelineLoader getInstance() {
        // The instance is created lazily by the first caller and reused after that.
        if (instance == null) instance = new TimelineLoader();
        return instance;
    }

    private TimelineLoader() {
    }

    /**
     * Both fields hold the result of the last successful read and keep their earlier values when
     * the file is missing or belongs to another user.
     */
    public List<TimeDataInfo> timeDataInfos;
    public String selectedDay;

    public List<TimeDataInfo> getTimeDataInfos() {
        return loadTimeDataInfos();
    }


    /**
     * selectedDay is set as a side effect of the load inside getTimeDataInfos, so it reflects the
     * file just read; if several entries match, the last one wins.
     */
    public TimeDataInfo getSelectedInfo() {
        List<TimeDataInfo> infos = getTimeDataInfos();
        TimeDataInfo retInfo = null;
        if (infos != null && selectedDay != null) {
            for (int i = 0; i < infos.size(); i++) {
                retInfo = selectedDay.equals(infos.get(i).getTimeline()) ? infos.get(i) : retInfo;
            }
        }
        return retInfo;
    }


    /**
     * Expected shape: {"user_id", optional "select_day", "timedatainfos": [{"count",
     * "timeline"}]}. A missing array, or an entry without count or timeline, throws a
     * JSONException that is caught here; timeDataInfos is then left as the new list, partly filled
     * or empty.
     */
    private List<TimeDataInfo> loadTimeDataInfos() {
        if (FileUtils.isFileExists(timeDataFilePath)) {
            String jsonString = FileUtils.readText(timeDataFilePath);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has(userIdKey)) {
                    // The stored user_id must equal the current uid; otherwise nothing is parsed
                    // and only a message is printed.
                    if (jsonObject.getString(userIdKey).equals(getUserId())) {
                        if (jsonObject.has(selectDayKey)) {
                            selectedDay = jsonObject.getString(selectDayKey);
                        }

                        timeDataInfos = new ArrayList<>();

                        JSONArray timeDataInfosObj = jsonObject.getJSONArray(timeDataInfosKey);
                        for (int i = 0; i < timeDataInfosObj.length(); i++) {
                            TimeDataInfo timeDataInfo = new TimeDataInfo();
                            timeDataInfo.setCount(timeDataInfosObj.getJSONObject(i).getInt(countKey));
                            timeDataInfo.setTimeline(timeDataInfosObj.getJSONObject(i).getString(timelineKey));
                            timeDataInfos.add(timeDataInfo);
                        }
                    } else {
                        System.out.println("!!!!!!!! User Id Error !!!!!!!!");
                    }

                } else {
                    System.out.println("!!!!!!!! User Id Is Empty !!!!!!!!");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The field is returned rather than a local, so a missing file or a user mismatch returns
        // the earlier list, which is null if nothing has been loaded yet.
        return timeDataInfos;
    }

    private String getUserId() {
        return Configure.getPocoUid2();
    }

}
