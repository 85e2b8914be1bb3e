/*
 * Gson model for one time-data entry. It holds a count and a timeline string, each with a getter
 * and setter, and implements Serializable.
 */
package cn.garmevio.api.timeline.info;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeDataInfo extends BaseRespInfo implements Serializable {

    @SerializedName("count")
    private int count;
    @SerializedName("timeline")
    private String timeline;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    @Override
    public String toString() {
        // For count 3 and timeline x, this yields TimeDataInfo{, count ='3', timeline ='x'}.
        return "TimeDataInfo{" +
                ", count ='" + count + '\'' +
                ", timeline ='" + timeline + '\'' +
                '}';
    }

}
