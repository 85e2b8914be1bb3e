/*
 * Holds the position, size, centre and rotation of one shape as public floats, all 0.0f until set.
 */
package cn.garmevio.puzzleMix.parseObject;

import java.io.Serializable;

public class MixShapeEx implements Serializable{
    /**
     * Fields are public, so they are read directly. The setters drop the m_ prefix (setX writes
     * m_x) and assign without checks.
     */
    public float m_x;
    public float m_y;
    public float m_w;
    public float m_h;
    public float m_centerX;
    public float m_centerY;
    public float m_degree;

    public void setX(float m_x) {
        this.m_x = m_x;
    }

    public void setY(float m_y) {
        this.m_y = m_y;
    }

    public void setW(float m_w) {
        this.m_w = m_w;
    }

    public void setH(float m_h) {
        this.m_h = m_h;
    }

    public void setCenterX(float m_centerX) {
        this.m_centerX = m_centerX;
    }
    public void setCenterY(float m_centerY) {
        this.m_centerY = m_centerY;
    }
    public void setDegree(float m_degree) {
        this.m_degree = m_degree;
    }
}
