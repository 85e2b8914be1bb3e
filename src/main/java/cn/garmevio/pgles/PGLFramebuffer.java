/*
 * Wraps one GLES framebuffer object whose color attachment is a texture of the given size, so a
 * pass can render into it and a later pass can read the result through getTextureId. Construction,
 * bind and release all issue GL calls, so they need a current GL context on the calling thread.
 */
package cn.garmevio.pgles;

import android.opengl.GLES20;

//Framebuffer封装类，颜色附件为一张纹理
public class PGLFramebuffer
{
    private int[] framebufferIds;
    private int width;
    private int height;
    private PGLTexture texture;

    public PGLFramebuffer(int width, int height)
    {
        this.width = width;
        this.height = height;
        texture = new PGLTexture();
        texture.allocate(width, height);
        framebufferIds = new int[1];
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture.getTextureId(), 0);
        // Unbinding both leaves framebuffer 0 and no 2D texture bound for whatever draws next.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void bind(boolean doClear)
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        if(doClear)
        {
            // Cleared to transparent black, whatever clear color other code set before.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    public int getTextureId()
    {
        return texture.getTextureId();
    }

    public void release()
    {
        texture.release();
        // Frees the texture and the framebuffer object; the instance must not be bound or read
        // afterwards.
        GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
    }
}
