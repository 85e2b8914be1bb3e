/*
 * Box blur filter whose only extra input is a texel offset uniform.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;

public class PFBoxBlur extends PFFilter {
    protected int texelOffsetLocation;
    private float[] texelSize;

    public PFBoxBlur(Context context) {
        super(context, "boxblur.vsh", "boxblur.fsh");
    }

    @Override
    public void onInit() {
        super.onInit();

        texelOffsetLocation = GLES20.glGetUniformLocation(programId, "texelOffset");
    }

    /**
     * Dividing by the shared view size turns texel counts into texture-coordinate units, e.g. {2,
     * 0} at viewWidth 720 gives {0.00278, 0}; setTexelSize must be called before the first draw.
     */
    @Override
    protected void onPreDraw() {
        GLES20.glUniform2fv(texelOffsetLocation, 1, new float[] {
                texelSize[0] / viewWidth,
                texelSize[1] / viewHeight,
        }, 0);
    }

    public void setTexelSize(float[] texelSize) {
        this.texelSize = texelSize;
    }
}
