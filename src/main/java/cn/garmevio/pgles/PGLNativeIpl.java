package cn.garmevio.pgles;

import android.opengl.GLES20;

/**
 * Stand-in for the native shader library, whose built-in shader sources are not available: every
 * program name gets the same plain program, which draws texture0 on the quad unchanged (attributes
 * a_position and a_textureCoord0). The effect shaders (blur, blends, masks) are not rebuilt.
 */
public class PGLNativeIpl
{
    private static final String VERTEX = "attribute vec4 a_position;\n"
            + "attribute vec4 a_textureCoord0;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_Position = a_position;\n"
            + "  v_texCoord = a_textureCoord0.xy;\n"
            + "}\n";
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 v_texCoord;\n"
            + "uniform sampler2D texture0;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(texture0, v_texCoord);\n"
            + "}\n";

    /** The linked program's id, 0 when it could not be built. The names are not used. */
    public static int loadProgrambyname(String vertexShaderName, String fragmentShaderName)
    {
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        if (vs == 0 || fs == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        return linked[0] > 0 ? program : 0;
    }

    private static int compile(int type, String source)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] ok = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, ok, 0);
        return ok[0] == 0 ? 0 : shader;
    }
}
