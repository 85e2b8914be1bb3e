/*
 * Holds one label: two int indices, its text, an x/y position as floats and an x-invert flag.
 * Fields keep the Java defaults (0, 0.0f, null, false) until set. The snake_case fields are
 * exposed through camelCase accessors such as getTypeIndex.
 */
package cn.garmevio.puzzleMix.parseObject;

import java.io.Serializable;

public class MixLabel implements Serializable {
    private int type_index;
    private int style_index;
    private String text;
    private float x;
    private float y;
    /**
     * Read through isXinvert, the boolean getter form, rather than getXinvert.
     */
    private boolean xinvert;

    public int getTypeIndex() {
        return type_index;
    }

    public void setTypeIndex(int type_index) {
        this.type_index = type_index;
    }

    public int getStyleIndex() {
        return style_index;
    }

    public void setStyleIndex(int style_index) {
        this.style_index = style_index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isXinvert() {
        return xinvert;
    }

    public void setXinvert(boolean xinvert) {
        this.xinvert = xinvert;
    }
}
