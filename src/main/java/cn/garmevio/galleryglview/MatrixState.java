/*
 * Keeps static matrix state for drawing: a model matrix with a push/pop stack, plus view and
 * projection matrices. getFinalMatrix returns projection * view * model. initModelMatrix must run
 * before any push, translate or scale, because the model matrix starts null. A rotation of 0
 * degrees leaves it as the identity.
 */
package cn.garmevio.galleryglview;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

public class MatrixState {

    public static FloatBuffer vertexBuffer;
    private static float[] modelMatrix;
    private static float[] projectionMatrix = new float[16];
    private static float[] viewMatrix = new float[16];
    public static float[] origin = new float[]{0.0F, 0.0F, 0.0F};
    public static Stack<float[]> matrixStack = new Stack<>();

    public MatrixState() {
    }

    public static void initModelMatrix() {
        modelMatrix = new float[16];
        Matrix.setRotateM(modelMatrix, 0, 0.0F, 1.0F, 0.0F, 0.0F);
    }

    public static void pushMatrix() {
        // Pushing a copy lets popMatrix undo one item's translate and scale before the next item
        // is drawn.
        matrixStack.push(modelMatrix.clone());
    }

    public static void popMatrix() {
        modelMatrix = matrixStack.pop();
    }

    public static void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }

    public static void scale(float x, float y, float z) {
        Matrix.scaleM(modelMatrix, 0, x, y, z);
    }

    public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz, float upx, float upy, float upz) {
        Matrix.setLookAtM(viewMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
        // Also stores the camera position as a direct float buffer in native byte order.
        float[] cameraFB = new float[]{cx, cy, cz};
        ByteBuffer vbb = ByteBuffer.allocateDirect(cameraFB.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(cameraFB);
        vertexBuffer.position(0);
    }

    public static void setProjection(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public static float[] getFinalMatrix() {
        float[] mMVPMatrix = new float[16];
        Matrix.multiplyMM(mMVPMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        // multiplyMM must not write over an input it reads, so the right-hand side is a copy.
        Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mMVPMatrix.clone(), 0);
        return mMVPMatrix;
    }
}
