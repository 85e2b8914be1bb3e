/*
 * Serializable state of one puzzle: the chosen template, the per-slot rotated images, the slot
 * count, a style bean and a polygon template. mergeFrom carries an earlier instance's images and
 * user-edited texts into a freshly built one. clone gives a shallow copy, and recycle passes
 * cleanup on to the template info. The style bean is transient and is lost when the object is
 * serialized.
 */
package cn.garmevio.puzzle;

import android.text.TextUtils;

import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.info.TemplateInfo;

import java.io.Serializable;

public class PuzzleData implements Serializable,Cloneable
{
    public TemplateInfo mTemplateInfo;
    public RotationImg[] mRotationImg;
    /**
     * Slot count; mergeFrom sizes a missing image array from it, so with the default 4 at most
     * four history images are kept.
     */
    public int mPicNumber = 4;
    public transient StyleBean styleBean;
    public PolygonTemplate mPolygonTemplate;

    public PuzzleData()
    {
    }

    /**
     * Field-by-field copy from Object.clone: the arrays, template info and polygon template are
     * shared with the original, so editing an element of mRotationImg on either object affects
     * both. Null comes back only if cloning is refused, which the Cloneable declaration rules out.
     */
    @Override
    public Object clone()//拷贝相关
    {
        PuzzleData cloned = null;
        try
        {
            cloned = (PuzzleData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cloned;
    }

    public void recycle()
    {
        if(mTemplateInfo != null)
        {
            mTemplateInfo.recycle();
        }
    }

    /**
     * Reads mPolygonTemplate and its textInfos on both this object and history without null
     * checks, so both must be set. Image copying stops at the shorter array: with mPicNumber 4 and
     * a history of 6 images, only the first 4 are taken.
     */
    public void mergeFrom(PuzzleData history)
	{
		if(history != null)
		{
			if(mRotationImg == null)
			{
				if(mPicNumber > 0)
				{
					mRotationImg = new RotationImg[mPicNumber];
				}
				else
				{
                    // With no positive slot count the history array itself is adopted, so both
                    // objects share it and the loop below copies each element onto itself.
                    mRotationImg = history.mRotationImg;
				}
			}
			if(mRotationImg != null && history.mRotationImg != null && history.mRotationImg.length > 0)
			{
				for(int i = 0; i < history.mRotationImg.length && i < mRotationImg.length; i++)
				{
					mRotationImg[i] = history.mRotationImg[i];
				}
			}

            if(history.mPolygonTemplate.waterColor != null)
            {
                mPolygonTemplate.waterColor = history.mPolygonTemplate.waterColor;
            }

            // Texts are paired by equal saveTextAlign values. A history text is carried over only
            // when its saveStr is non-empty and differs from its autoStr, meaning it was edited;
            // that first qualifying match is copied, flagged with mChangText, and the scan for
            // this slot stops.
            int size = mPolygonTemplate.textInfos.size();
            int size2 = history.mPolygonTemplate.textInfos.size();
            for(int i = 0; i < size; i++)
            {
                String saveTextAlign = mPolygonTemplate.textInfos.get(i).saveTextAlign;
                for(int j = 0; j < size2; j++)
                {
                    if(history.mPolygonTemplate.textInfos.get(j).saveTextAlign.equals(saveTextAlign))
                    {
                        if(!TextUtils.isEmpty(history.mPolygonTemplate.textInfos.get(j).saveStr)
                                && !history.mPolygonTemplate.textInfos.get(j).autoStr.equals(history.mPolygonTemplate.textInfos.get(j).saveStr))
                        {
                            mPolygonTemplate.textInfos.get(i).saveStr = history.mPolygonTemplate.textInfos.get(j).saveStr;
                            mPolygonTemplate.textInfos.get(i).mChangText = true;
                            break;
                        }
                    }

                }
            }
		}
	}
}
