/*
 * Splices up to seven mask textures with the main input in one pass of mask.vsh and mask.fsh.
 * Every extra coordinate attribute reads the same texCoordBuffer. The seven texture IDs are set
 * through queued tasks, which draw runs before onPreDraw, so IDs set before a draw are bound in
 * that same draw.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PFMaskSplice extends PFFilter {
    protected final FloatBuffer texCoordBuffer;

    private int maskTexture1;
    private int maskTexture2;
    private int maskTexture3;
    private int maskTexture4;
    private int maskTexture5;
    private int maskTexture6;
    private int maskTexture7;

    public PFMaskSplice(Context context) {
        super(context, "mask.vsh", "mask.fsh");

        // Coordinates for NORMAL rotation with the flip flags false and true, stored in a direct,
        // native-order buffer at four bytes per float, the form GL reads.
        float[] texCoords = PGLTextureRotationUtil.getRotation(
                PGLRotation.NORMAL, false, true);
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        texCoordBuffer.put(texCoords).position(0);
    }

    /**
     * Attributes missing from the shader are skipped. After texture0 takes unit 0, each sampler
     * that exists takes the next unit, so texture1 to texture7 get units 1 to 7 when all are
     * present. Any ID that was never set stays 0.
     */
    @Override
    protected void onPreDraw() {
        texCoordBuffer.position(0);
        enableAttribute("a_textureCoord1", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        enableAttribute("a_textureCoord2", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        enableAttribute("a_textureCoord3", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        enableAttribute("a_textureCoord4", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        enableAttribute("a_textureCoord5", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        enableAttribute("a_textureCoord6", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        enableAttribute("a_textureCoord7", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);

        bindTexture("texture1", maskTexture1);
        bindTexture("texture2", maskTexture2);
        bindTexture("texture3", maskTexture3);
        bindTexture("texture4", maskTexture4);
        bindTexture("texture5", maskTexture5);
        bindTexture("texture6", maskTexture6);
        bindTexture("texture7", maskTexture7);
    }

    /**
     * Queued rather than assigned at once, so the new ID applies at this filter's next draw;
     * setTexture2 to setTexture7 work the same way.
     */
    public void setTexture1(final int textureId) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                maskTexture1 = textureId;
            }
        });
    }

    public void setTexture2(final int textureId) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                maskTexture2 = textureId;
            }
        });
    }

    public void setTexture3(final int textureId) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                maskTexture3 = textureId;
            }
        });
    }

    public void setTexture4(final int textureId) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                maskTexture4 = textureId;
            }
        });
    }

    public void setTexture5(final int textureId) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                maskTexture5 = textureId;
            }
        });
    }

    public void setTexture6(final int textureId) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                maskTexture6 = textureId;
            }
        });
    }

    public void setTexture7(final int textureId) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                maskTexture7 = textureId;
            }
        });
    }
}
