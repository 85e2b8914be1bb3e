/*
 * Converts between pixel coordinates (0..width) and unit coordinates centred on 0, where one unit
 * is the full width. With width 1000, toUnitX(1115) is 0.615, toWorldX(0) is 500, and
 * normalizeX(20) is 0.02, since it scales without shifting.
 */
package cn.garmevio.galleryglview;

public class MyGLUtils {

    private float left;
    private float right;
    private float bottom;
    private float top;
    private float width;
    private float height;

    public MyGLUtils(float left, float right, float bottom, float top){
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
        this.width = this.right - this.left;
        this.height = this.top - this.bottom;
    }

    public float toWorldX(float value) {
        return this.width * value + this.width / 2.0F;
    }

    public float toWorldY(float value) {
        return this.height * value + this.height / 2.0F;
    }

    public float toUnitX(float value) {
        return value / this.width - 0.5F;
    }

    public float normalizeX(float value) {
        return value / this.width;
    }
}
