/*
 * Holds the drawing state of one date cell: position and size, a bounds Rect, the date text, a
 * Paint, and highlighted, selected and visible flags set by its owner. Year, month and day are not
 * stored but parsed again from the text on each call.
 */
package cn.garmevio.pageTimeline.calendar.item;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import cn.garmevio.utils.Utils;

public class DateItem {
    private int x;
    private int y;
    private int width;
    private int height;
    private Rect bounds;
    private String text;
    /**
     * Created once in the constructor and handed out as the same object by getPaint, so a caller
     * that changes its colour or size changes how this item draws.
     */
    private Paint paint;

    private int index;

    private boolean highlighted = false;
    private boolean selected = false;
    /**
     * Has no initializer, so it starts false and the item reads as hidden until setVisible(true)
     * is called.
     */
    private boolean visible;

    private int spacing;

    public DateItem() {
        paint = new Paint();
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(Utils.dpToPx(14.0F));
        // ARGB 0x59ffffff is white at alpha 0x59 out of 0xff, about 35% opaque.
        paint.setColor(0x59ffffff);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public Paint getPaint() {
        return paint;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    // The date lives in text as "yyyy-MM-dd" (CalendarHelper.buildMonth).
    public int getYear() {
        return Integer.parseInt(text.split("-")[0]);
    }

    /**
     * A month part of "03" parses to 3, so leading zeros are dropped. A null text throws
     * NullPointerException, and text with fewer than three dash-separated parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getMonth() {
        return Integer.parseInt(text.split("-")[1]);
    }

    public int getDay() {
        return Integer.parseInt(text.split("-")[2]);
    }
}
