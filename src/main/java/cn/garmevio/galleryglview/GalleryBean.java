/*
 * Per-image state: texture handle, drawn pixel size, scale, and horizontal positions in unit
 * space.
 */
package cn.garmevio.galleryglview;

public class GalleryBean {

    public float width;

    public float height;

    public int textureId = -1;

    public float aspectRatio;

    public float position;

    public float basePosition;

    public float touchStartPosition;

    public float scale = 0.9f;
}
