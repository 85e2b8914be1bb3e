/*
 * Gson model for the GetTimeData reply: the list key becomes a list of TimeDataInfo, read through
 * a getter that never returns null.
 */
package cn.garmevio.api.timeline.info;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimeDataInfos extends BaseRespInfo {

    @SerializedName("list")
    private  List<TimeDataInfo> timeDataList;


    @Override
    public String toString() {
        if (timeDataList == null) {
            return super.toString();
        }
        Iterator<TimeDataInfo> iterator = timeDataList.iterator();
        // Each entry is followed by a slash; for example, entries A and B give
        // TimeDataInfos{/A/B/}, and an empty list gives TimeDataInfos{/}.
        String items = "/";
        while (iterator.hasNext()) {
            items = items + iterator.next().toString() + "/";
        }
        return "TimeDataInfos{" + items + "}";
    }


    public List<TimeDataInfo> getTimeDataList() {
        if(timeDataList == null)
        {
            // The new list is stored in the field, so items a caller adds stay on this object.
            timeDataList = new ArrayList<TimeDataInfo>();
        }
        return timeDataList;
    }


}
