package cn.garmevio.business.video;

/**
 * Defaults for one action: scale and colorScale start at 1, offsets at zero. layerIndex stays -1
 * until assigned.
 */
public class ActionData
{

    public boolean enabled = false;
    public boolean flipX = false;
    public boolean flipY = false;
    public boolean loop = false;
    public boolean locked = false;
    public float scale = 1;
    public SDLColorChangeData colorChange = null;
    public float[] offset = new float[]{0,0};
    public float[] bounds = new float[]{0,0,0,0};
    public float[] shadowColor = new float[]{0,0,0};
    public float[] colorScale = new float[]{1,1,1};
    public int layerIndex = -1;
    /**
     * Per-frame transform and mask values of the template's frame script, read by the renderer
     * (PFVideoWrap) and the video page.
     */
    public float percent = 0;
    public float[] blurOffsets = null;
    public boolean hasTranslate = false;
    public float[] translate = null;
    public boolean hasRotate = false;
    public float[] rotate = null;
    public float[] maskPoint = null;
    public float[] maskRenderPoint = null;
    public float[] moddedScale = null;

}
