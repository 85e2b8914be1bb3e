/*
 * Gson model for the myTimeline reply: art_data becomes a list of TimelineInfo, and
 * getTimelineList creates an empty list on first use, so it never returns null.
 */
package cn.garmevio.api.timeline.info;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimelineInfos extends BaseRespInfo {

    @SerializedName("art_data")
    private  List<TimelineInfo> timelineList;


    @Override
    public String toString() {
        if (timelineList == null) {
            return super.toString();
        }
        Iterator<TimelineInfo> iterator = timelineList.iterator();
        // Entries are framed by slashes; for example, one entry A gives TimelineInfos{/A/}.
        String items = "/";
        while (iterator.hasNext()) {
            items = items + iterator.next().toString() + "/";
        }
        return "TimelineInfos{" + items + "}";
    }


    public List<TimelineInfo> getTimelineList() {
        if (timelineList == null) {
            timelineList = new ArrayList<>();
        }
        return timelineList;
    }


}
