/*
 * Gson model for the GetRelation reply: the relation array becomes a list of RelationInfo, and
 * getRelations returns null when the key is absent.
 */
package cn.garmevio.api.req.relation;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 关系列表
 * Relation/GetRelation
 */

public class RelationInfos  extends BaseRespInfo{



    @SerializedName("relation")
    private List<RelationInfo> relations;


    public List<RelationInfo> getRelations() {
        return relations;
    }
}
