/*
 * Filter with a second texture on sampler texture1 and attribute a_textureCoord1, plus a percent
 * uniform set to 1 once init finishes.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PFTwoInputFilter extends PFFilter {
    /**
     * Stays -1 until a queued setSecondTexture runs inside a draw.
     */
    protected int secondTexture = -1;
    protected FloatBuffer texCoordBuffer;
    protected int percentLocation;
    protected float percent;

    protected PFTwoInputFilter(Context context, String vertexShaderName, String fragmentShaderName) {
        super(context, vertexShaderName, fragmentShaderName);
        texCoordBuffer = ByteBuffer.allocateDirect(PGLTextureRotationUtil.DEFAULT_TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(PGLTextureRotationUtil.DEFAULT_TEXTURE_COORDS).position(0);
    }

    public PFTwoInputFilter(Context context, String fragmentShaderName) {
        this(context, "twoinputs.vsh", fragmentShaderName);
    }

    @Override
    public void onInit() {
        super.onInit();
        percentLocation = GLES20.glGetUniformLocation(getProgram(), "percent");
    }

    /**
     * Runs after onInit, so percentLocation is already valid when the queued value is captured.
     */
    @Override
    public void onInitialized() {
        setPercent(1.0f);
    }

    /**
     * When draw binds texture0 it takes unit 0, so texture1 gets the next unit.
     */
    @Override
    protected void onPreDraw() {
        texCoordBuffer.position(0);
        enableAttribute("a_textureCoord1", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        bindTexture("texture1", secondTexture);
    }

    public void setSecondTexture(final int textureId) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                secondTexture = textureId;
            }
        });
    }

    /**
     * The percent field changes at once; the uniform changes only at the next draw.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        setFloat(percentLocation, percent);
    }
}
