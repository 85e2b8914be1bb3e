package cn.garmevio.pgles;

/**
 * The full-screen quad (triangle strip: bottom-left, bottom-right, top-left, top-right) and its
 * texture coordinates for a rotation and flips.
 */
public class PGLTextureRotationUtil
{
    public static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] DEFAULT_TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /** Texture coordinates for the CUBE corners, turned by rotation and then flipped. */
    public static float[] getRotation(PGLRotation rotation, boolean flipHorizontal, boolean flipVertical)
    {
        float[] c = DEFAULT_TEXTURE_COORDS;
        int turns = rotation == null ? 0 : rotation.ordinal();
        // Corner order is BL, BR, TL, TR; a quarter turn clockwise takes each corner's coordinate
        // from the corner before it going round BL -> TL -> TR -> BR.
        int[] next = {1, 3, 0, 2};
        float[] out = c.clone();
        for (int t = 0; t < turns; t++) {
            float[] turned = new float[8];
            for (int i = 0; i < 4; i++) {
                turned[i * 2] = out[next[i] * 2];
                turned[i * 2 + 1] = out[next[i] * 2 + 1];
            }
            out = turned;
        }
        for (int i = 0; i < 4; i++) {
            if (flipHorizontal) out[i * 2] = 1f - out[i * 2];
            if (flipVertical) out[i * 2 + 1] = 1f - out[i * 2 + 1];
        }
        return out;
    }
}
