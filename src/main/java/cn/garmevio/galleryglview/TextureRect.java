package cn.garmevio.galleryglview;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One carousel card: a square of the given side centred at the origin, drawn with a texture at an
 * opacity through MatrixState's current matrix. Needs the GL context of the view's renderer.
 */
public class TextureRect
{
    private static final String VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "attribute vec3 aPosition;\n"
            + "attribute vec2 aTexCoor;\n"
            + "varying vec2 vTexCoor;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n"
            + "  vTexCoor = aTexCoor;\n"
            + "}\n";
    private static final String FRAGMENT = "precision mediump float;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform float uAlpha;\n"
            + "varying vec2 vTexCoor;\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(sTexture, vTexCoor);\n"
            + "  gl_FragColor = vec4(c.rgb, c.a * uAlpha);\n"
            + "}\n";

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texBuffer;
    private final FloatBuffer mirrorTexBuffer;
    private int program;
    private int mvpHandle;
    private int alphaHandle;
    private int positionHandle;
    private int texCoorHandle;

    public TextureRect(GalleryView view, float size)
    {
        float h = size / 2f;
        vertexBuffer = toBuffer(new float[]{-h, h, 0, -h, -h, 0, h, h, 0, h, -h, 0});
        texBuffer = toBuffer(new float[]{0, 0, 0, 1, 1, 0, 1, 1});
        mirrorTexBuffer = toBuffer(new float[]{1, 0, 1, 1, 0, 0, 0, 1});
        program = buildProgram();
        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        alphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoorHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
    }

    /** Draws the card with the texture at alpha (0..1), mirrored left to right when asked. */
    public void drawSelf(int textureId, float alpha, boolean mirror)
    {
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, MatrixState.getFinalMatrix(), 0);
        GLES20.glUniform1f(alphaHandle, alpha);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoorHandle, 2, GLES20.GL_FLOAT, false, 8, mirror ? mirrorTexBuffer : texBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoorHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoorHandle);
    }

    private static FloatBuffer toBuffer(float[] values)
    {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    private static int buildProgram()
    {
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        return p;
    }

    private static int compile(int type, String source)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
