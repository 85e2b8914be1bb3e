/*
 * Mutable data holder for one business entry: display text and images, a list of AnimaImgData,
 * template previews, share and tracking strings, a version number and download state.
 * BusinessResource caches these by name, and fetchPuzzleBundle compares version to decide whether
 * a freshly fetched copy replaces the cached one. toString builds a multi-line dump that
 * BusinessResource logs after loading a bundle from file.
 */
package cn.garmevio.business.json;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.http.download.MutilDownLoadTask;

import java.util.ArrayList;
import java.util.List;

public class BusinessBundle {

    public String businessName;
    public String bgImg;
    public List<AnimaImgData> animaImgs = new ArrayList<>();
    public String animaAlign;
    public List<TemplatePreview> templatePreviews = new ArrayList<>();
    public String shareResult = null;
    public boolean downloaded = false;
    public MutilDownLoadTask downloadTask = null;
    public String shareTitle;
    public String trackShare;
    public String sharePosUrl;
    public String friendsText;
    public String weixinDesc;
    public String weixinTitle;
    /**
     * Stays -1 unless parsing sets it; a fetched bundle replaces a cached one only when the two
     * versions differ.
     */
    public long version = -1;

    public String tjShow;
    public String shareUrl;
    public String tjEnter;
    public String tjEdit;
    public String tjSave;
    public String tjShare;
    public String trackShow;
    public String trackEnter;
    public String trackEdit;
    public String trackSave;

    public String description;


    @Override
    public String toString() {
        String res = "businessName:" + businessName + "\nbgImg:" + bgImg + "\n";

        // Null lists are skipped, so a partly filled bundle still prints.
        if (animaImgs != null) {
            for (int i = 0; i < animaImgs.size(); i++) {
                res += "img.img:" + animaImgs.get(i).imgPath + "\n";
            }
        }

        res += "ainmaAlign:" + animaAlign + "\n";

        if (templatePreviews != null) {
            for (int i = 0; i < templatePreviews.size(); i++) {
                TemplatePreview templatePreview = templatePreviews.get(i);
                String info = "";
                // Only the first res_arr entry's info is shown; a null or empty list prints an
                // empty info.
                if(templatePreview.getRes_arr() != null && templatePreview.getRes_arr().size() > 0) {
                    info = templatePreview.getRes_arr().get(0).getInfo();
                }
                res += "file_tracking_id:" + templatePreview.getFile_tracking_id()
                        + "\ninfo:" + info + "\n";
            }
        }

        return res;
    }

}
