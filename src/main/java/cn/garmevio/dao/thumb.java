package cn.garmevio.dao;

/**
 * Entity for table "THUMB": one thumbnail address of a template (row RES_ID of TEMPLATE_PREVIEW).
 */
public class thumb {

    private Long id;
    private String url;
    private Long res_id;

    public thumb() {
    }

    public thumb(Long id, String url, Long res_id) {
        this.id = id;
        this.url = url;
        this.res_id = res_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getRes_id() {
        return res_id;
    }

    public void setRes_id(Long res_id) {
        this.res_id = res_id;
    }
}
