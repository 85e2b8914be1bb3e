/*
 * Single-input filter with a percent uniform and a four-float color uniform, read by
 * rgbablend.fsh.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;

public class PFRGBBlendFilter extends PFFilter {
    private int percentLocation;
    private int colorLocation;

    public PFRGBBlendFilter(Context context) {
        super(context, "default.vsh", "rgbablend.fsh");
    }

    @Override
    public void onInit() {
        super.onInit();

        percentLocation = GLES20.glGetUniformLocation(getProgram(), "percent");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "color");
    }

    /**
     * Call only after init, because the queued task keeps the location that was read in onInit.
     */
    public void setPercent(float percent) {
        setFloat(percentLocation, percent);
    }

    public void setColor(float[] color) {
        setFloatVec4(colorLocation, color);
    }
}
