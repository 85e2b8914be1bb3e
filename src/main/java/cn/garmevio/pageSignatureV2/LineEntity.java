/*
 * Data holder for one exported signature: a color string, the bounding range the ink occupied, and
 * the sampled points with their pen widths. SignaturePadV2.toLineEntity fills it and shifts every
 * point so its coordinates are relative to the range's left and top. Apart from a point's x and y,
 * which that shift reads, the fields are only written here.
 */
package cn.garmevio.pageSignatureV2;

import java.util.List;

public class LineEntity {

    private String color;
    private RangeBean range;
    private List<PointBean> points;

    public void setColor(String color) {
        this.color = color;
    }

    public void setRange(RangeBean range) {
        this.range = range;
    }

    public void setPoints(List<PointBean> points) {
        this.points = points;
    }

    public static class RangeBean {

        private float left;
        private float top;
        private float width;
        private float height;

        public void setLeft(float left) {
            this.left = left;
        }

        public void setTop(float top) {
            this.top = top;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    public static class PointBean {

        private float x;
        private float y;
        /**
         * Pen width at this sample, set only through the constructor.
         */
        private float width;

        public PointBean(float x, float y, float width) {
            this.x = x;
            this.y = y;
            this.width = width;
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
    }
}
