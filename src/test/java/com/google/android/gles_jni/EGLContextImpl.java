package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the phone's EGL context (android-all's class of this name, whose GL is GLImpl, a
 * front for a native library that the host lacks; first on the test class path, as EGLImpl): a
 * plain object with a handle, whose GL (GL10) draws nothing. Reading pixels back leaves the
 * caller's buffer as it was given; the other GL calls, which the video export
 * (pgles/PBufferRenderer) does not make, throw.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;
    private final GL gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
        if (method.getName().equals("glReadPixels")) return null;
        throw new UnsupportedOperationException(method.getName());
    });

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return gl;
    }
}
