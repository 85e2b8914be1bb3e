/*
 * Composes a frame from several passes. videoAction is drawn six times into six offscreen
 * framebuffers, the first ones configured from the action list. spliceFilter then combines
 * baseTexture and those six textures, with finalTexture as its main input, into outputFramebuffer.
 * onInit only initialises spliceFilter, so this wrapper loads no program of its own and all
 * drawing goes through the two helpers. onSizeChanged must run before draw or onDestroy, because
 * it is what creates the framebuffers.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Environment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class PFMaskWrap extends PFFilter {
    PFVideoAction videoAction;

    /**
     * Six slots, one per splice input texture2 to texture7.
     */
    PGLFramebuffer[] framebuffers;
    PGLFramebuffer outputFramebuffer;

    PFMaskSplice spliceFilter;

    int baseTexture;
    int workTexture;
    int finalTexture;
    ArrayList<PFVideoWrap.action_param> actions;

    String externalStoragePath;
    protected final FloatBuffer texCoordBuffer;

    public PFMaskWrap(Context context) {
        super(context);
        framebuffers = new PGLFramebuffer[6];

        spliceFilter = new PFMaskSplice(context);
        float[] texCoords = PGLTextureRotationUtil.getRotation(
                PGLRotation.NORMAL, false, true);
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        texCoordBuffer.put(texCoords).position(0);
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public void onInit() {
        spliceFilter.init();
    }

    /**
     * Releases each old framebuffer, replaces it with one of the new size, and passes the size on
     * to spliceFilter.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        spliceFilter.onSizeChanged(width, height);
        int count = framebuffers.length;
        for (int i = 0; i < count; i++) {
            if (framebuffers[i] != null) {
                framebuffers[i].release();
            }
            framebuffers[i] = new PGLFramebuffer(width, height);
        }
    }

    @Override
    public void onDestroy() {
        int count = framebuffers.length;
        for (int i = 0; i < count; i++) {
            framebuffers[i].release();
        }

        spliceFilter.destroy();
    }

    public void setVideoAction(PFVideoAction action) {
        videoAction = action;
    }

    public void setOutputFramebuffer(PGLFramebuffer framebuffer) {
        outputFramebuffer = framebuffer;
    }

    public void setBaseTexture(int texture) {
        baseTexture = texture;
    }

    public void setWorkTexture(int texture) {
        workTexture = texture;
    }

    public void setFinalTexture(int texture) {
        finalTexture = texture;
    }

    public void setActions(ArrayList<PFVideoWrap.action_param> actions) {
        this.actions = actions;
    }

    /**
     * actions may hold at most six entries, one per framebuffer. With two actions, slots 0 and 1
     * get their parameters and slots 2 to 5 are drawn with no new settings. Setter calls on
     * spliceFilter are only queued and take effect inside its draw.
     */
    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Render each action into its own framebuffer, then splice them with the mask
        int index = 0;
        for (; index < actions.size(); index++) {
            PFVideoWrap.action_param param = actions.get(index);

            videoAction.setOutputFramebuffer(framebuffers[index]);
            videoAction.setBlurOffsets(param.blurOffsets);
            videoAction.setTransform(param.hasTranslate, param.translate, param.hasScale, param.scale, param.hasRotate, param.rotate);
            videoAction.setBlendImage(param.blendColor, param.blendPercent);
            videoAction.draw(workTexture, cubeBuffer, textureBuffer);
        }

        for (; index < 6; index++) {
            videoAction.setOutputFramebuffer(framebuffers[index]);
            videoAction.draw(workTexture, cubeBuffer, textureBuffer);
        }

        outputFramebuffer.bind(true);

        spliceFilter.setTexture1(baseTexture);
        spliceFilter.setTexture2(framebuffers[0].getTextureId());
        spliceFilter.setTexture3(framebuffers[1].getTextureId());
        spliceFilter.setTexture4(framebuffers[2].getTextureId());
        spliceFilter.setTexture5(framebuffers[3].getTextureId());
        spliceFilter.setTexture6(framebuffers[4].getTextureId());
        spliceFilter.setTexture7(framebuffers[5].getTextureId());
        spliceFilter.draw(finalTexture, cubeBuffer, textureBuffer);

        // Rebinds the default framebuffer so later drawing no longer goes to outputFramebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
