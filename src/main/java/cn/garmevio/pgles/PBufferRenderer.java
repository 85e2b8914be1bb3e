/*
 * Renders frames offscreen through an EGL pbuffer and reads them back as a Bitmap or as a raw
 * pixel buffer. The constructor builds the display, config, context and a width×height pbuffer,
 * makes them current on the calling thread and records that thread's name. setRenderer and both
 * read methods act only when called from a thread with that same name. setRenderer runs the
 * renderer's surface callbacks once, each read runs onDrawFrame and then glReadPixels, and release
 * tears the EGL objects down.
 */
package cn.garmevio.pgles;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class PBufferRenderer {
    EGL10 egl;
    EGLDisplay display;
    EGLContext context;
    EGLConfig config;
    EGLConfig[] configs;
    EGLSurface surface;
    GL10 gl;
    int width;
    int height;
    Bitmap bitmap;
    GLSurfaceView.Renderer renderer;
    /**
     * Reused by every getPixelBuffer call, so the buffer it returns is overwritten by the next
     * call; one int holds one RGBA pixel.
     */
    IntBuffer pixelBuffer;
    String threadName;

    static int clientVersionAttr = 0x3098;
    static int surfaceTypeAttr = 12379;
    static int renderableType = 0x0004;

    // Flips the image vertically, since GL rows start at the bottom
    static float[] flipMatrix = new float[] {
            1.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f,
            0.0f, 0.0f, 1.0f
    };

    public PBufferRenderer(int width, int height) {
        this.width = width;
        this.height = height;

        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        config = chooseConfig();

        int[] attribList = new int[] {
                clientVersionAttr, 2,
                EGL10.EGL_NONE
        };

        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribList);

        surface = egl.eglCreatePbufferSurface(display, config, new int[] {
                EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE
        });
        // Binds the pbuffer as both draw and read surface, so glReadPixels later reads what
        // onDrawFrame drew; from here the context is current on this thread only.
        egl.eglMakeCurrent(display, surface, surface, context);

        gl = (GL10) context.getGL();
        threadName = Thread.currentThread().getName();
        // One int per pixel, e.g. 720×1280 gives 921600 ints.
        pixelBuffer = IntBuffer.allocate(this.width * this.height);
    }

    /**
     * Matches configs in two passes: the first call only counts them into nConfigs, the second
     * fills an array of that size, and the first match is used. If nothing matches, the array is
     * empty and configs[0] throws ArrayIndexOutOfBoundsException.
     */
    private EGLConfig chooseConfig() {
        int[] attribList = new int[] {
                12352, renderableType, // EGL_RENDERABLE_TYPE
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_NONE
        };

        int[] nConfigs = new int[1];
        egl.eglChooseConfig(display, attribList, null, 0, nConfigs);
        int nConfig = nConfigs[0];

        configs = new EGLConfig[nConfig];
        egl.eglChooseConfig(display, attribList, configs, nConfig, nConfigs);

        return configs[0];
    }

    /**
     * On the owning thread, runs onSurfaceCreated and then onSurfaceChanged with the pbuffer size.
     * From any other thread the renderer is still stored, but neither callback runs.
     */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;

        if (!Thread.currentThread().getName().equals(threadName)) {
            Log.e("PBufferRenderer", "setRenderer: This thread does not own the OpenGL context.");
        } else {
            this.renderer.onSurfaceCreated(gl, config);
            this.renderer.onSurfaceChanged(gl, width, height);
        }
    }

    /**
     * Returns null if no renderer is set or the caller is not the owning thread. eglWaitGL blocks
     * until GL drawing is done before the pixels are read, and the logged time covers both drawing
     * and readback.
     */
    public Bitmap getBitmap() {
        Bitmap ret = null;

        if (renderer == null) {
            Log.e("PBufferRenderer", "getBitmap: Renderer was not set.");
        } else if (!Thread.currentThread().getName().equals(threadName)) {
            Log.e("PBufferRenderer", "getBitmap: This thread does not own the OpenGL context.");
        } else {
            double time0 = System.currentTimeMillis();
            renderer.onDrawFrame(gl);
            GLES20.glFlush();
            egl.eglWaitGL();
            egl.eglSwapBuffers(display, surface);

            captureBitmap();
            double time1 = System.currentTimeMillis();
            Log.e("PBufferRenderer", "glReadPixels time is " + (time1 - time0));

            ret = this.bitmap;
        }

        return ret;
    }

    /**
     * Same frame sequence as getBitmap, but reads into the shared pixelBuffer without building or
     * flipping a bitmap, so rows come back in GL order.
     */
    public IntBuffer getPixelBuffer() {
        IntBuffer ret = null;

        if (renderer == null) {
            Log.e("PBufferRenderer", "getBitmap: Renderer was not set.");
        } else if (!Thread.currentThread().getName().equals(threadName)) {
            Log.e("PBufferRenderer", "getBitmap: This thread does not own the OpenGL context.");
        } else {
            double time0 = System.currentTimeMillis();
            renderer.onDrawFrame(gl);
            egl.eglWaitGL();
            egl.eglSwapBuffers(display, surface);

            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
            double time1 = System.currentTimeMillis();
            Log.e("PBufferRenderer", "glReadPixels time is " + (time1 - time0));

            ret = pixelBuffer;
        }

        return ret;
    }

    /**
     * Reads into a fresh buffer and copies the RGBA bytes into an ARGB_8888 bitmap. It then makes
     * a copy transformed by flipMatrix, recycles the unflipped bitmap and stores the copy in
     * this.bitmap.
     */
    private void captureBitmap() {
        IntBuffer intBuffer = IntBuffer.allocate(width * height);
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
        int[] intArray = intBuffer.array();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(intArray));
        Matrix matrix = new Matrix();
        matrix.setValues(flipMatrix);
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, this.width, this.height, matrix, true);
        bitmap.recycle();
    }

    /**
     * Needs a renderer, since one last onDrawFrame runs first. The context is detached before the
     * surface and context are destroyed, and the display is terminated last.
     */
    public void release() {
        renderer.onDrawFrame(gl);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
