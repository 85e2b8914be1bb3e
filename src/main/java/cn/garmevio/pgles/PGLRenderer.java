package cn.garmevio.pgles;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws one filter (the video engine) on the whole surface each frame. */
public class PGLRenderer implements GLSurfaceView.Renderer
{
    private PFFilter filter;
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;

    public PGLRenderer(PFFilter filter)
    {
        this.filter = filter;
        cubeBuffer = toBuffer(PGLTextureRotationUtil.CUBE);
        textureBuffer = toBuffer(PGLTextureRotationUtil.getRotation(PGLRotation.NORMAL, false, true));
    }

    public void setFilter(PFFilter filter)
    {
        this.filter = filter;
    }

    private static FloatBuffer toBuffer(float[] values)
    {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
        filter.onSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.draw(0, cubeBuffer, textureBuffer);
    }
}
