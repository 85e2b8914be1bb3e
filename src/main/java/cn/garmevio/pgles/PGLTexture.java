package cn.garmevio.pgles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/** One GL 2D texture (linear filtering, clamped); needs a current GL context. Id -1 means none. */
public class PGLTexture
{
    private int textureId = -1;

    private void create()
    {
        if (textureId != -1) {
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0] == 0 ? -1 : ids[0];
        if (textureId == -1) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** An empty RGBA texture of the given size, for a framebuffer to draw into. */
    public void allocate(int width, int height)
    {
        create();
        if (textureId != -1) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
    }

    /** The bitmap's pixels into the texture; the bitmap is recycled afterwards when asked. */
    public void upload(Bitmap bitmap, boolean recycleBitmap)
    {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        create();
        if (textureId != -1) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        if (recycleBitmap) {
            bitmap.recycle();
        }
    }

    public int getTextureId()
    {
        return textureId;
    }

    public void release()
    {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}
