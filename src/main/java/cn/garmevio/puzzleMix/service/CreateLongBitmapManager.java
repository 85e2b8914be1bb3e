/*
 * Renders a LongMixInfo into one image and saves it at Mixhelper's bitmap path. With a single
 * segment, it copies the long-level background, alpha, texture index, mix string, signature,
 * texts, shapes and labels onto that segment and draws it with CreateBitmapManager. With several
 * segments, it stacks their rects vertically, sizes one ProcessorV2 canvas for the whole height,
 * draws each segment at a running vertical offset, appends it, then saves and destroys the canvas.
 * rects and offsetY are instance state carried from segment to segment; offsetY starts at 0 per
 * manager, and MixService creates a new manager for each call.
 */
package cn.garmevio.puzzleMix.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.puzzleMix.parseObject.LongMixInfo;
import cn.garmevio.puzzleMix.parseObject.MixInfo;
import cn.garmevio.puzzleMix.parseObject.MixLabel;
import cn.garmevio.puzzleMix.parseObject.MixShapeEx;
import cn.garmevio.puzzleMix.parseObject.MixSignatureInfo;
import cn.garmevio.puzzleMix.parseObject.MixTextInfo;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;

import java.util.ArrayList;

public class CreateLongBitmapManager {

    /**
     * One rect per segment in long-image coordinates, rebuilt from index 0 on each multi-segment
     * call.
     */
    private ArrayList<Rect> rects = new ArrayList<>();
    private Context context;
    /**
     * Top of the next segment in output pixels, advanced by each drawn segment's height.
     */
    private int offsetY = 0;

    public CreateLongBitmapManager(Context context){
        this.context = context;
    }

    /**
     * Returns the saved path, or null if the save reports -1. The single-segment branch ignores
     * longWidth and singleHeight and sizes from getSize() instead.
     */
    public String createLongBitmap(LongMixInfo longMixInfo, int longWidth, int singleHeight){
        Log.e("CreateLongBitmapManager", "longMixInfo.getMixInfos().size()" + longMixInfo.getMixInfos().size());
        if(longMixInfo.getMixInfos().size() == 1){

            ArrayList<MixShapeEx> mixShapeEx = longMixInfo.getDrawAddShapeInfo();
            ArrayList<MixLabel> mixLabels = longMixInfo.getLabels();
            ArrayList<MixTextInfo> mixTextInfos = longMixInfo.getDrawAddTextInfo();
            MixSignatureInfo mixSignatureInfo = longMixInfo.getSignatureInfo();

            int width = longMixInfo.getSize();
            // Keeps the rect's aspect ratio using integer division. Example: size 1080 and a rect
            // 720 wide by 1280 tall gives 1080*1280/720 = 1920.
            int singleheight = longMixInfo.getSize() * (longMixInfo.getRect().height()) / longMixInfo.getRect().width();
            MixInfo mixInfo = longMixInfo.getMixInfos().get(0);
            // The segment's template takes the long-level settings, overriding whatever it
            // carried.
            mixInfo.getTemplate().setClrBackground(longMixInfo.getClrBackground());
            mixInfo.getTemplate().setMixAlpha(longMixInfo.getMixAlpha());

            mixInfo.getTemplate().setWenliIndex(longMixInfo.getWenliIndex());
            mixInfo.getTemplate().setMixStr(longMixInfo.getMixStr());

            mixInfo.setSignatureInfo(mixSignatureInfo);

            mixInfo.setDrawAddTextInfo(mixTextInfos);
            mixInfo.setDrawAddShapeInfo(mixShapeEx);

            mixInfo.setLabels(mixLabels);

            CreateBitmapManager createBitmapManager = new CreateBitmapManager(context);
            Bitmap mixBmp = createBitmapManager.createMixBitmap(mixInfo, width, singleheight);

            // 绘制完成以后的处理方式
            return Mixhelper.saveBitmap(mixBmp);

            // 绘制完成

        }else{

            ArrayList<MixInfo> mixInfos = longMixInfo.getMixInfos();
            // 每一段紧接在上一段的下方
            for(int i = 0; i < mixInfos.size(); i++){
                MixInfo temp = mixInfos.get(i);
                // The list is cleared first so rects from an earlier call do not shift indices.
                // The first segment keeps its own rect and starts at 0.
                if(i == 0){
                    rects.clear();
                    mixInfos.get(i).setLastHeight(0);
                    rects.add(i, temp.getRect());
                }else{
                    int previousLeft = rects.get(i - 1).left;
                    int previousTop  = rects.get(i - 1).bottom;
                    int previousRight = rects.get(i - 1).right;
                    // Same left and right as the previous rect, starting at its bottom, extended
                    // by this segment's rect.bottom rather than its height. Example: previous
                    // 0..1000 with this rect's bottom at 800 gives 1000..1800, and 1000 becomes
                    // lastHeight.
                    int previousBottom = rects.get(i - 1).bottom + mixInfos.get(i).getRect().bottom;

                    Rect newTempRects = new Rect(previousLeft, previousTop, previousRight, previousBottom);
                    mixInfos.get(i).setLastHeight(newTempRects.top);
                    rects.add(i, newTempRects);
                }
            }

            int size = 0;
            for(int i = 0; i < mixInfos.size(); i++){
                // Canvas height is the sum of each segment scaled to longWidth, truncated per
                // segment. Example: longWidth 1080 with 720×960 and 720×480 segments gives 1440 +
                // 720 = 2160.
                size = size + longWidth * mixInfos.get(i).getRect().height() / mixInfos.get(i).getRect().width();
            }
            // Must come before any Step3AddResImg and saveToFile, which work on this canvas.
            ProcessorV2.Step1CreateImage(longWidth, size, 0);

            MixSignatureInfo signatureInfo = longMixInfo.getSignatureInfo();
            // A null signature leaves each segment's own signature in place.
            if(signatureInfo != null){
                for(int i = 0; i < mixInfos.size(); i++){
                    mixInfos.get(i).setSignatureInfo(signatureInfo);
                }
            }

            ArrayList<MixShapeEx> mixShapeExs = longMixInfo.getDrawAddShapeInfo();
            ArrayList<MixTextInfo> mixTextInfos = longMixInfo.getDrawAddTextInfo();
            // Shapes and texts are pushed to segments only when both lists are non-empty;
            // otherwise each segment keeps its own.
            if((mixShapeExs != null) && (mixShapeExs.size() != 0) && (mixTextInfos != null) && (mixTextInfos.size() != 0) ){
                for(int i = 0; i < mixInfos.size(); i++){
                    MixInfo mixInfo = mixInfos.get(i);
                    mixInfo.setDrawAddShapeInfo(mixShapeExs);
                    mixInfo.setDrawAddTextInfo(mixTextInfos);
                }
            }

            ArrayList<MixLabel> mixLables = longMixInfo.getLabels();
            if((mixLables != null) && (mixLables.size() != 0)){
                for(int i = 0; i < mixInfos.size(); i++){
                    MixInfo mixInfo = mixInfos.get(i);
                    mixInfo.setLabels(mixLables);
                }
            }

            for(int i = 0; i < mixInfos.size(); i++){
                CreateBitmapManager createBitmapManager = new CreateBitmapManager(context);
                // Each segment gets the current offset, the full output size, and the whole long
                // info's rect as its clip.
                createBitmapManager.setOffsetY(offsetY);
                createBitmapManager.setUseRect(true);
                createBitmapManager.setHeight(singleHeight);
                createBitmapManager.setWidth(longWidth);
                createBitmapManager.setClipRect(longMixInfo.getRect());
                int singleWidth = longMixInfo.getSize();
                // MixService passes longWidth equal to getSize(), so this float-then-truncate
                // height matches the integer height summed for the canvas.
                int singleheight = (int)((float)(mixInfos.get(i).getRect().height() * singleWidth) / mixInfos.get(i).getRect().width());
                Bitmap mixBmp = createBitmapManager.createMixBitmap(mixInfos.get(i), singleWidth, singleheight);
                offsetY = offsetY + singleheight;
                // 绘制完成以后的处理方式
                ProcessorV2.Step3AddResImg(mixBmp);
                // The segment is appended before its manager is released and the bitmap cache
                // cleared.
                createBitmapManager.release();
                XqBitmapManager.clearAll();
            }

            // Quality 100. The canvas is destroyed whether or not saving succeeded; -1 maps to a
            // null return.
            int result = ProcessorV2.saveToFile(Mixhelper.getBitmapPath(), 100);
            ProcessorV2.Step8DestroyImage();
            if(result == -1){
                return null;
            }
        }
        return Mixhelper.getBitmapPath();
    }
}
