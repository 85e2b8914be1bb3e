package cn.garmevio.dao;

import de.greenrobot.dao.AbstractDaoSession;

/**
 * Entity for table "RES_ARR": one resource of a template (row RES_ID of TEMPLATE_PREVIEW), with
 * the picture counts it takes and its proportion. Its preview dictionary is the PREVIEW_DIC row
 * with the same id, loaded on first use when the entity came from the database.
 */
public class res_arr implements Cloneable {

    private Long id;
    private String info;
    private String proportion;
    private int maxPicNum;
    private int minPicNum;
    private long res_id;
    private String infoBackup;

    /** Set directly by the JSON parsers, or loaded by getPreviewDic. */
    public previewDic previewDic;

    /** Set by res_arrDao when the entity is read or written through a session. */
    private transient AbstractDaoSession daoSession;

    public res_arr() {
    }

    public res_arr(Long id, String info, String proportion, int maxPicNum, int minPicNum, long res_id, String infoBackup) {
        this.id = id;
        this.info = info;
        this.proportion = proportion;
        this.maxPicNum = maxPicNum;
        this.minPicNum = minPicNum;
        this.res_id = res_id;
        this.infoBackup = infoBackup;
    }

    public void __setDaoSession(AbstractDaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getProportion() {
        return proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public int getMaxPicNum() {
        return maxPicNum;
    }

    public void setMaxPicNum(int maxPicNum) {
        this.maxPicNum = maxPicNum;
    }

    public int getMinPicNum() {
        return minPicNum;
    }

    public void setMinPicNum(int minPicNum) {
        this.minPicNum = minPicNum;
    }

    public long getRes_id() {
        return res_id;
    }

    public void setRes_id(long res_id) {
        this.res_id = res_id;
    }

    public String getInfoBackup() {
        return infoBackup;
    }

    public void setInfoBackup(String infoBackup) {
        this.infoBackup = infoBackup;
    }

    /**
     * The dictionary set on this entity, else the stored one with this entity's id (null if none).
     */
    public previewDic getPreviewDic() {
        if (previewDic == null && daoSession != null && id != null) {
            previewDic = daoSession.load(cn.garmevio.dao.previewDic.class, id);
        }
        return previewDic;
    }

    /**
     * Copies the fields; the dictionary is copied too, so the copy can be changed on its own.
     */
    @Override
    public Object clone() {
        res_arr copy = null;
        try {
            copy = (res_arr) super.clone();
            if (previewDic != null) {
                copy.previewDic = (previewDic) previewDic.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public String toString() {
        return "res_arr{" +
                "id=" + id +
                ", info='" + info + '\'' +
                ", proportion='" + proportion + '\'' +
                ", maxPicNum=" + maxPicNum +
                ", minPicNum=" + minPicNum +
                ", res_id=" + res_id +
                '}';
    }
}
