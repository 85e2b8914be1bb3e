package cn.garmevio.pgles;

/** Rotation of a texture on the output quad. */
public enum PGLRotation
{
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
