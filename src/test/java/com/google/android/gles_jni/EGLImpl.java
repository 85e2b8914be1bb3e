package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stands in for the phone's EGL 1.0 (android-all's class of this name, a front for a native
 * library that the host lacks): what javax.microedition.khronos.egl.EGLContext.getEGL() gives.
 * Robolectric loads the javax.* classes, and so this one, outside its sandbox, where no shadow
 * reaches them; this class comes first on the test class path. Displays, configs, contexts
 * (EGLContextImpl, whose GL draws nothing) and pbuffer surfaces are plain objects with handles;
 * making them current, waiting and swapping succeed with nothing to do. The members that the video
 * export (pgles/PBufferRenderer) does not call throw.
 */
public class EGLImpl implements EGL10 {
    private final EGLDisplay display = new EGLDisplayImpl(1);
    private final EGLConfig config = new EGLConfigImpl(1);
    private long handles = 1;

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    /** One config, whatever is asked. */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0) configs[0] = config;
        count[0] = configs == null ? 1 : Math.min(1, size);
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        return new EGLContextImpl(++handles);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new EGLSurfaceImpl(++handles);
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        throw new UnsupportedOperationException();
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        throw new UnsupportedOperationException();
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        throw new UnsupportedOperationException();
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        throw new UnsupportedOperationException();
    }

    public EGLContext eglGetCurrentContext() {
        throw new UnsupportedOperationException();
    }

    public EGLDisplay eglGetCurrentDisplay() {
        throw new UnsupportedOperationException();
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        throw new UnsupportedOperationException();
    }

    public int eglGetError() {
        throw new UnsupportedOperationException();
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    public String eglQueryString(EGLDisplay display, int name) {
        throw new UnsupportedOperationException();
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    public boolean eglReleaseThread() {
        throw new UnsupportedOperationException();
    }

    public boolean eglWaitNative(int engine, Object bindingTarget) {
        throw new UnsupportedOperationException();
    }
}
