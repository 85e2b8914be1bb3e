/*
 * Draws the input through a model-view-projection matrix built from scale, rotation and
 * translation; the matrix is uploaded at the next draw.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

public class PFTransform extends PFFilter {
    private float[] resultMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] modelMatrix = new float[16];
    private int mvpMatrixLocation;

    public PFTransform(Context context) {
        super(context, "transform.vsh", "default.fsh");

        Matrix.setIdentityM(resultMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
        // Camera at z = 1 looking at the origin, with up along -y.
        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f);
    }

    @Override
    public void onInit() {
        super.onInit();

        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // Fixed frustum with near 1 and far 100, independent of the size. Until this runs,
        // projectionMatrix is all zeros and setTransform yields a zero matrix.
        Matrix.frustumM(projectionMatrix, 0, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 100.0f);
    }

    /**
     * Each step is premultiplied onto modelMatrix, so transforms accumulate across calls until
     * resetModelMatrix. The clones are needed because multiplyMM must not write into one of its
     * inputs. rotation holds the angle, then the x, y, z axis. The result is projection × view ×
     * model.
     */
    public void setTransform(boolean hasScale, float[] scale, boolean hasRotation, float[] rotation, boolean hasTranslation, float[] translation) {
        float[] tmp = new float[16];

        if (hasScale) {
            Matrix.setIdentityM(tmp, 0);
            Matrix.scaleM(tmp, 0, scale[0], scale[1], scale[2]);
            Matrix.multiplyMM(modelMatrix, 0, tmp, 0, modelMatrix.clone(), 0);
        }

        if (hasRotation) {
            Matrix.setIdentityM(tmp, 0);
            Matrix.rotateM(tmp, 0, rotation[0], rotation[1], rotation[2], rotation[3]);
            Matrix.multiplyMM(modelMatrix, 0, tmp, 0, modelMatrix.clone(), 0);
        }

        if (hasTranslation) {
            Matrix.setIdentityM(tmp, 0);
            Matrix.translateM(tmp, 0, translation[0], translation[1], translation[2]);
            Matrix.multiplyMM(modelMatrix, 0, tmp, 0, modelMatrix.clone(), 0);
        }

        Matrix.setIdentityM(tmp, 0);
        Matrix.multiplyMM(resultMatrix, 0, modelMatrix, 0, tmp, 0);
        Matrix.multiplyMM(resultMatrix, 0, viewMatrix, 0, resultMatrix.clone(), 0);
        Matrix.multiplyMM(resultMatrix, 0, projectionMatrix, 0, resultMatrix.clone(), 0);

        // This task queues the upload itself, which the same drain loop then runs, reading
        // resultMatrix at draw time.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                setUniformMatrix4f(mvpMatrixLocation, resultMatrix);
            }
        });
    }

    public void resetModelMatrix() {
        Matrix.setIdentityM(modelMatrix, 0);
    }
}
