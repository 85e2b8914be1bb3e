/*
 * EffectIconView tile data: resource ids read at indexes 0 to 2, a label and a thumb.
 */
package cn.garmevio.business.puzzle;

import android.graphics.Bitmap;

public class ItemInfos{
    public int[] resIds;
    public String label;
    public Bitmap thumb;
}
