/*
 * Base single-pass shader filter: init builds the GL program, and draw binds it, applies queued
 * uniform changes, feeds a four-vertex quad and the input texture, then draws. Uniform setters do
 * not touch GL directly; they queue Runnables that run inside the next draw, after glUseProgram,
 * so they reach this program on the drawing thread. Subclasses extend the cycle through onInit,
 * onInitialized, onPreDraw, onSizeChanged and onDestroy. The view size is static, so it is shared
 * by every filter instance.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Scanner;

public class PFFilter {
    /**
     * The last onSizeChanged on any filter sets this for all filters.
     */
    protected static int viewWidth;
    protected static int viewHeight;
    protected int programId;
    protected int textureUnit;
    protected boolean initialized;

    /**
     * Locked both when tasks are added and when they are drained, so setters may queue from any
     * thread.
     */
    private final LinkedList<Runnable> pendingTasks;
    private static int useNativeLoader = 0;
    private final String vertexShaderName;
    private final String fragmentShaderName;
    private Context context;

    public PFFilter(Context ctx) {
        this(ctx, "default.vsh", "default.fsh");
        context = ctx;
    }

    protected PFFilter(Context context, String vertexShaderName, String fragmentShaderName) {
        this.context = context;
        pendingTasks = new LinkedList<>();
        this.vertexShaderName = vertexShaderName;
        this.fragmentShaderName = fragmentShaderName;
    }

    /**
     * Runs onInit and onInitialized once; later calls do nothing until destroy clears the flag.
     */
    public final void init() {
        if (!initialized) {
            onInit();
            initialized = true;
            onInitialized();
        }
    }

    /**
     * When useNativeLoader is 0 the program comes from PGLNativeIpl; otherwise asset files under
     * shaders/ are compiled, and a failed asset load leaves programId 0. The texture unit counter
     * is reset here.
     */
    public void onInit() {
        if (0 == useNativeLoader) {
            programId = PGLNativeIpl.loadProgrambyname(vertexShaderName, fragmentShaderName);
        } else {
            String vs = "shaders/" + vertexShaderName;
            String fs = "shaders/" + fragmentShaderName;
            programId = loadProgram(vs, fs);
        }
        initialized = true;
        textureUnit = 0;
    }

    public void onInitialized() { }

    /**
     * Deletes the program only if one was created, and calls onDestroy once per init.
     */
    public final void destroy() {
        if (initialized) {
            initialized = false;
            if (programId > 0) {
                GLES20.glDeleteProgram(programId);
            }
            onDestroy();
        }
    }

    public void onDestroy() { }

    public void onSizeChanged(int width, int height) {
        PFFilter.viewWidth = width;
        PFFilter.viewHeight = height;
    }

    /**
     * cubeBuffer needs four vertices of three floats and textureBuffer four pairs, drawn as one
     * triangle strip. Pending tasks run even before init. A textureId of 0 or below skips
     * texture0, so unit numbering then starts with the subclass textures. Afterwards the
     * attributes, texture binding, unit counter and program are reset to defaults for the next
     * filter.
     */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(programId);
        runPendingTasks();

        if (initialized) {
            enableAttribute("a_position", 3, GLES20.GL_FLOAT, 0, cubeBuffer);
            enableAttribute("a_textureCoord0", 2, GLES20.GL_FLOAT, 0, textureBuffer);

            if (textureId > 0) {
                bindTexture("texture0", textureId);
            }

            onPreDraw();
            // Clears whichever framebuffer is bound to opaque black before drawing.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            disableAttribute("a_position");
            disableAttribute("a_textureCoord0");
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            textureUnit = 0;
            GLES20.glUseProgram(0);
        }
    }

    // Hook for subclasses to bind extra inputs before drawing
    protected void onPreDraw() { }

    /**
     * Runs the tasks in queue order while holding the lock. A task that queues another task gets
     * it run in this same loop, because Java monitors are reentrant.
     */
    protected void runPendingTasks() {
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.removeFirst().run();
            }
        }
    }

    public int getProgram() {
        return programId;
    }

    /**
     * Each sampler found takes the next texture unit, so texture0 and texture1 get units 0 and 1.
     * A name the program lacks is skipped without using up a unit.
     */
    protected void bindTexture(String name, int textureId) {
        int index = GLES20.glGetUniformLocation(programId, name);
        if (index >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
            // For camera only
            if (fragmentShaderName.equals("cameradefault.fsh")) {
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            }
            GLES20.glUniform1i(index, textureUnit++);
        }
    }

    /**
     * The buffer is rewound first because glVertexAttribPointer reads from its current position; a
     * name missing from the program is ignored.
     */
    protected void enableAttribute(String name, int count, int type, int stride, final Buffer buffer) {
        int index = GLES20.glGetAttribLocation(programId, name);
        if (index >= 0) {
            buffer.position(0);
            GLES20.glVertexAttribPointer(index, count, type, false, stride, buffer);
            GLES20.glEnableVertexAttribArray(index);
        }
    }

    protected void disableAttribute(String name) {
        int index = GLES20.glGetAttribLocation(programId, name);
        if (index >= 0) {
            GLES20.glDisableVertexAttribArray(index);
        }
    }

    /**
     * The location is captured by value at call time, so it must already hold the location queried
     * in onInit.
     */
    protected void setFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() { GLES20.glUniform1f(location, value); }
        });
    }

    /**
     * The array is captured by reference, so changes made to it before the next draw are what gets
     * uploaded.
     */
    protected void setFloatVec4(final int location, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(value));
            }
        });
    }

    protected void setFloatArray(final int location, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1fv(location, value.length, FloatBuffer.wrap(value));
            }
        });
    }

    protected void setUniformMatrix4f(final int location, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
            }
        });
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.addLast(runnable);
        }
    }

    /**
     * Returns the whole asset as a string, or an empty string if opening or reading fails.
     */
    public static String readAsset(String assetFilename, Context context) {
        String shaderSource = "";
        try {
            InputStream stream = context.getAssets().open(assetFilename);
            shaderSource = readStream(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shaderSource;
    }

    /**
     * The \A delimiter matches only at the start of input, so the first token is the whole stream;
     * an empty stream yields an empty string.
     */
    public static String readStream(InputStream is) {
        Scanner scanner = new Scanner(is);
        scanner.useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Returns 0 instead of a shader handle when compilation fails.
     */
    private int loadShader(String source, int type) {
        int[] compiled = new int[1];

        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            return 0;
        }

        return shader;
    }

    /**
     * Returns 0 if either shader fails to compile or the link fails; the shaders are deleted only
     * after a successful link.
     */
    private int loadProgram(String vs, String fs) {
        int program = 0;
        int[] linked = new int[1];

        String vertexShaderSource = readAsset(vs, context);
        String fragmentShaderSource = readAsset(fs, context);
        int vertexShader = loadShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader != 0) {
            int fragShader = loadShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER);
            if (fragShader != 0) {
                program = GLES20.glCreateProgram();
                GLES20.glAttachShader(program, vertexShader);
                GLES20.glAttachShader(program, fragShader);
                GLES20.glLinkProgram(program);

                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
                if (linked[0] <= 0) {
                    program = 0;
                } else {
                    // 连接成功，可以删除shader
                    GLES20.glDeleteShader(vertexShader);
                    GLES20.glDeleteShader(fragShader);
                }
            }
        }
        return program;
    }
}
