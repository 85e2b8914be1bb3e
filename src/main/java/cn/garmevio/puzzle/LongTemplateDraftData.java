/*
 * Holds a long-template draft in a Serializable form: the images with rotations, their count,
 * identifiers, and an inner TemplateInfoDraft with the template and its polygon, text, QR code,
 * card and header parts. The constructor always creates an empty TemplateInfoDraft.
 * TemplateInfoDraft is a non-static inner class, so each instance refers to its outer
 * LongTemplateDraftData, and serializing it also serializes that outer object.
 */
package cn.garmevio.puzzle;

import cn.garmevio.puzzle.info.PolygonCardInfo;
import cn.garmevio.puzzle.info.PolygonHeaderInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.PolygonQRCodeInfo;
import cn.garmevio.puzzle.info.PolygonVarFgInfo;
import cn.garmevio.puzzle.info.PolygonWaterInfo;
import cn.garmevio.puzzle.info.drawTextInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LongTemplateDraftData implements Serializable {
    public RotationImg[] mRotationImg;
    /**
     * Defaults to 4 until a caller sets it.
     */
    public int mPicNumber = 4;
    public TemplateInfoDraft mTemplateInfoDraft;
    public String jsonID;
    public String smallFolderName;

    public LongTemplateDraftData(){
        mTemplateInfoDraft = new TemplateInfoDraft();
    }


    public class TemplateInfoDraft implements Serializable,Cloneable
    {
        public PolygonTemplate mTemplate;
        public PolygonImageInfo[] mPolygonImageInfos;
        public PolygonWaterInfo mPolygonWaterInfo;

        public PolygonVarFgInfo[] mPolygonVarFgInfos;	//可调色块

        public drawTextInfo mDrawTextInfo;
        public PolygonQRCodeInfo[] mPolygonQrcodeInfos;	//二维码

        public PolygonCardInfo[] mPolygonCardInfos;

        public PolygonHeaderInfo mPolygonHeaderInfo;

        /**
         * clone() does not copy this list, so the original and the copy share it.
         */
        public List<String> cardInfoIsShow = new ArrayList<String>();
        public TemplateInfoDraft()
        {
        }

        @Override
        public Object clone() {
            TemplateInfoDraft o = null;
            try {
                o = (TemplateInfoDraft) super.clone();
                if(mTemplate != null){
                    o.mTemplate = (PolygonTemplate) mTemplate.clone();
                }
                if (mPolygonImageInfos != null){
                    o.mPolygonImageInfos = mPolygonImageInfos.clone();
                    for(int i=0;i<mPolygonImageInfos.length;i++){
                        o.mPolygonImageInfos[i] = (PolygonImageInfo) mPolygonImageInfos[i].clone();
                    }
                }
                if(mPolygonWaterInfo != null){
                    o.mPolygonWaterInfo = (PolygonWaterInfo) mPolygonWaterInfo.clone();
                }
                if(mPolygonVarFgInfos != null){
                    o.mPolygonVarFgInfos = mPolygonVarFgInfos.clone();
                    for(int i=0;i<mPolygonVarFgInfos.length;i++)
                        o.mPolygonVarFgInfos[i] = (PolygonVarFgInfo) mPolygonVarFgInfos[i].clone();
                }
                if(mDrawTextInfo != null)
                    o.mDrawTextInfo = (drawTextInfo) mDrawTextInfo.clone();
                if(mPolygonQrcodeInfos != null){
                    o.mPolygonQrcodeInfos = mPolygonQrcodeInfos.clone();
                    for(int i=0;i<mPolygonQrcodeInfos.length;i++)
                        o.mPolygonQrcodeInfos[i] = (PolygonQRCodeInfo) mPolygonQrcodeInfos[i].clone();
                }
                if(mPolygonCardInfos != null){
                    o.mPolygonCardInfos = mPolygonCardInfos.clone();
                    for(int i=0;i<mPolygonCardInfos.length;i++)
                        o.mPolygonCardInfos[i] = (PolygonCardInfo) mPolygonCardInfos[i].clone();
                }
                if(mPolygonHeaderInfo != null){
                    o.mPolygonHeaderInfo = (PolygonHeaderInfo) mPolygonHeaderInfo.clone();
                }

            } catch ( Exception e ) {
                e.printStackTrace() ;
            }
            return o ;
        }
    }
}
