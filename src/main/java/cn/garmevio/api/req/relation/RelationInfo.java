/*
 * Gson model for one relation entry; its only value is the object_id key, exposed read-only
 * through getObjectId.
 */
package cn.garmevio.api.req.relation;

import com.google.gson.annotations.SerializedName;

/**
 * 关系信息
 */

public class RelationInfo {


    /**
     * 对象ID
     */
    @SerializedName("object_id")
    private String objectId;

    public String getObjectId() {
        return objectId;
    }
}
