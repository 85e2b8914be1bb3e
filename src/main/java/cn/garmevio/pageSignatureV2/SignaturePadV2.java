/*
 * Draws a handwritten signature into an off-screen bitmap, and can erase parts of it. In signing
 * mode, touch samples go to addPoint, which keeps a four-point window, smooths the velocity and
 * draws a uniform cubic B-spline segment into signatureBitmap, with the width shrinking as speed
 * rises; each plotted sample is also recorded in points. In erase mode, the finger path is stroked
 * into strokeBitmap and cut out of signatureBitmap with DST_OUT. Both modes grow dirtyRect for
 * partial redraws and signatureRect as the ink bounds, which trimSignatureRect tightens after an
 * erase. The bitmaps are created on first touch and freed by release.
 */
package cn.garmevio.pageSignatureV2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SignaturePadV2 extends View {
    /**
     * Scratch layer: the eraser path is drawn into it and it is wiped around each erase step;
     * setPenColor fills it with the pen color.
     */
    private Bitmap strokeBitmap;
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;
    private int viewWidth;
    private int viewHeight;
    /**
     * Ink bounds, padded by maxWidth and clamped to the view size; null before the first point,
     * and after clear or an erase that leaves no ink.
     */
    private RectF signatureRect;
    private float lastMotionX;
    private float lastMotionY;
    private int minWidth;
    private int maxWidth;
    private float velocityFilterWeight;
    private Paint paint;
    /**
     * Sliding window of at most four points that feeds drawCurve; see addPoint.
     */
    private List<TimedPoint> pointBuffer;
    /**
     * Previous smoothed velocity, blended with each new sample using velocityFilterWeight.
     */
    private float filteredVelocity;
    private float lastWidth;
    private boolean isEmpty;
    private SignaturePadV2.OnSignedListener listener;
    private Path path;
    private Paint pathPaint;
    private Canvas pathCanvas;
    private int eraserWidth;
    /**
     * Area touched by the current event, grown by expandDirtyRect and padded when invalidating.
     */
    private RectF dirtyRect;
    private long lastPointTime;
    /**
     * Set on ACTION_UP. Events are then dropped until 80 ms have passed since lastPointTime, and
     * since ACTION_DOWN resets that time, the start of the next stroke is what gets skipped.
     */
    private boolean lifted;
    /**
     * True draws ink and false erases; set by setSignature and reset to true by clear.
     */
    private boolean signing = true;
    /**
     * Set to true whenever ink is added, recolored or cleared.
     */
    private boolean changed = false;
    private String savePicPath;
    /**
     * 历史记录
     **/
    private ArrayList<LineEntity.PointBean> points;

    /**
     * SRC_IN keeps each destination pixel's alpha but takes the source color, which recolors
     * existing ink.
     */
    private PorterDuffXfermode clearMode;
    /**
     * DST_OUT removes destination pixels where the source is opaque, which cuts the eraser path
     * out of the ink.
     */
    private PorterDuffXfermode eraseMode;
    private String logTag;

    public SignaturePadV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.logTag = this.getClass().getSimpleName();
        this.isEmpty = true;
        this.path = new Path();
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG.
        this.pathPaint = new Paint(1);
        this.dirtyRect = new RectF();
        this.pathPaint.setColor(-1);
        // eraserWidth is the erase stroke's width and the repaint margin while erasing.
        this.eraserWidth = 120;
        this.pathPaint.setStyle(Paint.Style.STROKE);
        this.pathPaint.setStrokeCap(Paint.Cap.ROUND);
        this.pathPaint.setStrokeWidth(this.eraserWidth);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignaturePadView);
        // Pen width range in pixels, which defaults to 10 and 15 when the attributes are absent.
        this.minWidth = a.getDimensionPixelSize(R.styleable.SignaturePadView_penMinWidth, 10);
        this.maxWidth = a.getDimensionPixelSize(R.styleable.SignaturePadView_penMaxWidth, 15);
        // Weight given to the newest velocity sample in addPoint; 0.9 by default.
        this.velocityFilterWeight = a.getFloat(R.styleable.SignaturePadView_velocityFilterWeight, 0.9F);
        a.recycle();
        this.paint = new Paint(1);
        this.paint.setColor(-2134704202);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(3.0F);
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.clearMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        this.eraseMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        // signatureCanvas is still null here, so this call only sets the paint color.
        setPenColor(-2134704202, false);
        this.pointBuffer = new ArrayList();
        // Integer division: with widths 10 and 15 the starting width is 12, not 12.5.
        this.lastWidth = (this.minWidth + this.maxWidth) / 2;
        this.points = new ArrayList<>();
    }

    public SignaturePadV2(Context context) {
        this(context, null);
    }

    /**
     * Routes each touch to drawing or erasing. DOWN falls through into MOVE, so the first sample
     * also sets the dirty area. A handled event ends in a partial invalidate, padded by maxWidth
     * when signing or eraserWidth when erasing; any other action returns false.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //禁止父类View 拦截 Touch事件
                getParent().requestDisallowInterceptTouchEvent(true);
                // The bitmaps are created on the first touch, because both drawing and erasing
                // need signatureCanvas and pathCanvas.
                ensureBitmaps();
                this.lastMotionX = eventX;
                this.lastMotionY = eventY;
                if (signing) {
                    this.pointBuffer.clear();
                    // The first point is added twice so the buffer holds two entries; addPoint
                    // draws nothing until a third arrives.
                    this.addPoint(new SignaturePadV2.TimedPoint(eventX, eventY));
                    this.addPoint(new SignaturePadV2.TimedPoint(eventX, eventY));
                    lastPointTime = System.currentTimeMillis();
                    this.extendSignatureRect(eventX, eventY);
                    PLog.verbose(logTag, "beforeChange" + changed);
                    changed = true;
                } else {
                    // Erasing starts a fresh path at the touch point on a wiped scratch layer.
                    path.reset();
                    path.moveTo(eventX, eventY);
                    strokeBitmap.eraseColor(0);
                }
                //继续执行 ACTION_MOVE 的处理
            case MotionEvent.ACTION_MOVE:
                // Starts this event's dirty area as the box between the last accepted sample and
                // the current position.
                resetDirtyRect(eventX, eventY);
                if (signing) {
                    long curTimeTicks = System.currentTimeMillis();
                    long timeSpan = curTimeTicks - lastPointTime;

                    //如果刚抬手,下一笔时间在80毫秒以内忽略此次写入点
                    if (lifted) {
                        if (timeSpan < 80) {
                            // This early return also skips the invalidate after the switch.
                            return true;
                        } else {
                            lifted = false;
                        }
                    }

                    float xSpan = Math.abs(eventX - lastMotionX);
                    float ySpan = Math.abs(eventY - lastMotionY);
                    //如果横/纵坐标超过一定距离,重新接笔
                    if (xSpan > 60 || ySpan > 60) {
                        // A jump of more than 60 px on either axis is accepted no matter how
                        // little time has passed.
                        addPoint(new SignaturePadV2.TimedPoint(eventX, eventY));
                        lastMotionX = eventX;
                        lastMotionY = eventY;
                        lastPointTime = curTimeTicks;
                    }
                    //如果距离上次接笔超过20毫秒且移动超过10像素,接笔
                    else if (timeSpan > 20 && (xSpan > 10 || ySpan > 10)) {
                        // For example, a 12 px move after 25 ms is accepted, while a 12 px move
                        // after 15 ms, or an 8 px move after any delay, is dropped.
                        addPoint(new SignaturePadV2.TimedPoint(eventX, eventY));
                        lastMotionX = eventX;
                        lastMotionY = eventY;
                        lastPointTime = curTimeTicks;
                    }
                } else {
                    // Each move erases only the newest segment: the path restarts at the previous
                    // point and the layer is wiped, so drawPathTo cuts out just that piece.
                    this.path.reset();

                    this.path.moveTo(this.lastMotionX, this.lastMotionY);
                    this.strokeBitmap.eraseColor(0);
                    this.drawPathTo(eventX, eventY);
                    this.lastMotionX = eventX;
                    this.lastMotionY = eventY;
                }
                break;
            case MotionEvent.ACTION_UP:
                lifted = true;
                getParent().requestDisallowInterceptTouchEvent(true);

                if (signing) {
                    this.addPoint(new SignaturePadV2.TimedPoint(eventX, eventY));
                    // Adds a point 10 px past the lift point along the last direction, which gives
                    // the stroke a short tail.
                    this.extendStroke(lastMotionX, lastMotionY, eventX, eventY, 10);

                    this.setIsEmpty(false);

                    // Covers the area that extendStroke grew, before resetDirtyRect shrinks the
                    // dirty area below.
                    this.invalidate((int) (this.dirtyRect.left - (float) this.maxWidth), (int) (this.dirtyRect.top - (float) this.maxWidth), (int) (this.dirtyRect.right + (float) this.maxWidth), (int) (this.dirtyRect.bottom + (float) this.maxWidth));
                } else {
                    this.path.reset();
                    this.strokeBitmap.eraseColor(0);
                    // After an erase, the ink bounds are rescanned from the bitmap's pixels.
                    this.trimSignatureRect();
                }
                this.resetDirtyRect(eventX, eventY);
                break;
            default:
                return false;
        }
        if (signing) {
            //计算脏区域实现局部重画
            this.invalidate((int) (this.dirtyRect.left - (float) this.maxWidth), (int) (this.dirtyRect.top - (float) this.maxWidth), (int) (this.dirtyRect.right + (float) this.maxWidth), (int) (this.dirtyRect.bottom + (float) this.maxWidth));
        } else {
            this.invalidate((int) (this.dirtyRect.left - (float) this.eraserWidth), (int) (this.dirtyRect.top - (float) this.eraserWidth), (int) (this.dirtyRect.right + (float) this.eraserWidth), (int) (this.dirtyRect.bottom + (float) this.eraserWidth));
        }

        return true;
    }

    /**
     * Adds one point at distance width beyond (dx, dy), along the direction from (sx, sy). For a
     * vertical move it offsets only y, or adds (dx, dy) unchanged if the two points coincide.
     * Otherwise it solves add_dx² + add_dy² = width² with add_dy = slope·add_dx, giving add_dx =
     * width/√(slope²+1), signed by the x direction. For example, from (0,0) to (3,4) with width
     * 10, the slope is 4/3, add_dx = 10/(5/3) = 6 and add_dy = 8, so the new point is (9,12).
     */
    void extendStroke(float sx, float sy, float dx, float dy, float width) {
        float add_dx, add_dy;
        if (dx == sx) {
            float ey = dy == sy ? dy : (dy > sy ? dy + width : dy - width);
            addPoint(new TimedPoint(dx, ey));
            expandDirtyRect(dx, ey);
            extendSignatureRect(dx, ey);
            return;
        }
        add_dx = (float) Math.sqrt(width * width / ((dy - sy) / (dx - sx) * ((dy - sy) / (dx - sx)) + 1));
        if (dx > sx) {
            add_dx = (float) Math.sqrt(width * width / ((dy - sy) / (dx - sx) * ((dy - sy) / (dx - sx)) + 1));
        } else {
            add_dx = (float) -Math.sqrt(width * width / ((dy - sy) / (dx - sx) * ((dy - sy) / (dx - sx)) + 1));
        }
        add_dy = add_dx * ((dy - sy) / (dx - sx));
        TimedPoint pd;
        pd = new TimedPoint(dx + add_dx, dy + add_dy);
        addPoint(pd);
        expandDirtyRect(pd.x, pd.y);
        extendSignatureRect(pd.x, pd.y);

    }

    /**
     * Keeps a four-point window. When the third point arrives the first is duplicated at the front
     * so a segment can be drawn at once; every later call draws the segment for the current window
     * and then drops the oldest point, leaving three. The velocity between window points 1 and 2
     * is blended with the previous value: with weight 0.9, a new 2.0 and an old 1.0 give 1.9.
     */
    private void addPoint(SignaturePadV2.TimedPoint newPoint) {
        this.pointBuffer.add(newPoint);
        if (this.pointBuffer.size() > 2) {
            if (this.pointBuffer.size() == 3) {
                this.pointBuffer.add(0, this.pointBuffer.get(0));
            }

            SignaturePadV2.TimedPoint previous = this.pointBuffer.get(1);
            SignaturePadV2.TimedPoint current = this.pointBuffer.get(2);
            float velocity = current.velocityFrom(previous);
            if (Float.isNaN(velocity)) {
                velocity = 0.0F;
            }

            velocity = velocity * this.velocityFilterWeight + (1.0F - this.velocityFilterWeight) * this.filteredVelocity;
            float newWidth = this.calcStrokeWidth(velocity);
            Log.i("test:", velocity + "\r\n" + "newWidth:" + newWidth);
            this.drawCurve(this.pointBuffer.get(0), this.pointBuffer.get(1), this.pointBuffer.get(2), this.pointBuffer.get(3), this.lastWidth, newWidth);
            this.filteredVelocity = velocity;
            this.lastWidth = newWidth;
            this.pointBuffer.remove(0);
        }

    }

    /**
     * Plots 100 dots along the uniform cubic B-spline given by the four points, for t from 0 to
     * 0.99, recording each dot in points and adding it to both rects. The width moves from
     * startWidth toward endWidth by t³, so it stays close to startWidth for most of the segment;
     * at t = 0.5 it has covered only one eighth of the change.
     */
    private void drawCurve(SignaturePadV2.TimedPoint p0, SignaturePadV2.TimedPoint p1, SignaturePadV2.TimedPoint p2, SignaturePadV2.TimedPoint p3, float startWidth, float endWidth) {
        float savePaintWidth = this.paint.getStrokeWidth();
        float widthDelta = endWidth - startWidth;
        for (int i = 0; i != 100; ++i) {
            float t = i / 100.0F;
            float tt = t * t;
            float ttt = tt * t;
            float u = 1.0F - t;
            // 均匀三次B样条基函数
            float b0 = u * (u * u) / 6.0F;
            float b1 = (3.0F * ttt - 6.0F * tt + 4.0F) / 6.0F;
            float b2 = (t * 3.0F + (tt * 3.0F + -3.0F * ttt) + 1.0F) / 6.0F;
            float b3 = ttt / 6.0F;
            float x = p0.x * b0 + p1.x * b1 + p2.x * b2 + p3.x * b3;
            float y = b2 * p2.y + (b0 * p0.y + b1 * p1.y) + b3 * p3.y;
            float width = ttt * widthDelta + startWidth;
            this.paint.setStrokeWidth(width);
            this.signatureCanvas.drawPoint(x, y, this.paint);
            points.add(new LineEntity.PointBean(x, y, width));
            this.expandDirtyRect(x, y);
            this.extendSignatureRect(x, y);
        }

        // Restores the stroke width so the per-dot widths do not carry over to other uses of
        // paint.
        this.paint.setStrokeWidth(savePaintWidth);
    }

    /**
     * Extends the eraser path, strokes it onto the scratch layer with pathPaint at eraserWidth,
     * then draws that layer over the ink with DST_OUT so the covered ink becomes transparent.
     */
    private void drawPathTo(float x, float y) {
        this.path.lineTo(x, y);
        this.pathCanvas.drawPath(this.path, this.pathPaint);
        this.paint.setXfermode(this.eraseMode);
        this.signatureCanvas.drawBitmap(this.strokeBitmap, 0, 0, this.paint);
        // The xfermode is cleared so that later dots are drawn normally.
        this.paint.setXfermode(null);
        this.expandDirtyRect(x, y);
    }

    /**
     * Recolors existing ink by filling the scratch layer with the new color and drawing it with
     * SRC_IN. Before the bitmaps exist, only the paint color changes. clearOld only requests a
     * full redraw.
     */
    public void setPenColor(int color, boolean clearOld) {
        if (this.signatureCanvas != null) {
            this.strokeBitmap.eraseColor(color);
            this.paint.setXfermode(this.clearMode);
            this.signatureCanvas.drawBitmap(this.strokeBitmap, 0, 0, this.paint);
            this.paint.setXfermode(null);
            changed = true;
        }
        this.paint.setColor(color);
        if (clearOld) {
            this.invalidate();
        }
    }

    /**
     * Grows the ink bounds to include the point padded by maxWidth on every side, clamped to 0 and
     * to the view size; a new rect starts as a zero-size box at the point. For example, with
     * maxWidth 15 and viewWidth 1080, x = 5 sets left to 0 rather than -10, and x = 1070 sets
     * right to 1080.
     */
    public void extendSignatureRect(float motionX, float motionY) {
        if (this.signatureRect == null) {
            this.signatureRect = new RectF(motionX, motionY, motionX, motionY);
        }
        if (motionX - (float) this.maxWidth < this.signatureRect.left) {
            if (motionX - (float) this.maxWidth < 0.0F) {
                this.signatureRect.left = 0.0F;
            } else {
                this.signatureRect.left = motionX - (float) this.maxWidth;
            }
        }
        if (motionX + (float) this.maxWidth > this.signatureRect.right) {
            if (motionX + (float) this.maxWidth > (float) this.viewWidth) {
                this.signatureRect.right = (float) this.viewWidth;
            } else {
                this.signatureRect.right = motionX + (float) this.maxWidth;
            }
        }

        if (motionY - (float) this.maxWidth < this.signatureRect.top) {
            if (motionY - (float) this.maxWidth < 0.0F) {
                this.signatureRect.top = 0.0F;
            } else {
                this.signatureRect.top = motionY - (float) this.maxWidth;
            }
        }
        if (motionY + (float) this.maxWidth > this.signatureRect.bottom) {
            if (motionY + (float) this.maxWidth > (float) this.viewHeight) {
                this.signatureRect.bottom = (float) this.viewHeight;
            } else {
                this.signatureRect.bottom = motionY + (float) this.maxWidth;
            }
        }

    }

    public interface OnSignedListener {
        void onSigned();

        void onEmpty();
    }

    /**
     * One else-if per axis is enough because resetDirtyRect always leaves left ≤ right and top ≤
     * bottom.
     */
    private void expandDirtyRect(float motionX, float motionY) {
        if (motionX < this.dirtyRect.left) {
            this.dirtyRect.left = motionX;
        } else if (motionX > this.dirtyRect.right) {
            this.dirtyRect.right = motionX;
        }

        if (motionY < this.dirtyRect.top) {
            this.dirtyRect.top = motionY;
        } else if (motionY > this.dirtyRect.bottom) {
            this.dirtyRect.bottom = motionY;
        }

    }

    /**
     * Searches the current bounds for the first non-transparent pixel from each side in turn (top
     * rows, bottom rows, left columns, right columns) and moves that edge to it, padded by
     * maxWidth and clamped to the view. Every scan uses the original bounds saved in minX to maxY,
     * not edges already trimmed. If no pixel is found, the bounds become null.
     */
    private void trimSignatureRect() {
        if (this.signatureRect != null) {
            boolean hasDraw = false;
            boolean isFind = false;
            int minX = (int) this.signatureRect.left;
            int minY = (int) this.signatureRect.top;
            int maxX = (int) this.signatureRect.right;
            int maxY = (int) this.signatureRect.bottom;

            int y;
            int x;
            for (y = minY; y < maxY; ++y) {
                for (x = minX; x < maxX; ++x) {
                    if (this.signatureBitmap.getPixel(x, y) != 0) {
                        hasDraw = true;
                        isFind = true;
                        this.signatureRect.top = (float) y - (float) this.maxWidth;
                        if (this.signatureRect.top < 0.0F) {
                            this.signatureRect.top = 0.0F;
                        }
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }

            isFind = false;

            for (y = maxY - 1; y >= minY; --y) {
                for (x = minX; x < maxX; ++x) {
                    if (this.signatureBitmap.getPixel(x, y) != 0) {
                        hasDraw = true;
                        isFind = true;
                        this.signatureRect.bottom = (float) y + (float) this.maxWidth;
                        if (this.signatureRect.bottom > (float) this.viewHeight) {
                            this.signatureRect.bottom = (float) this.viewHeight;
                        }
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }

            isFind = false;

            for (x = minX; x < maxX; ++x) {
                for (y = minY; y < maxY; ++y) {
                    if (this.signatureBitmap.getPixel(x, y) != 0) {
                        hasDraw = true;
                        isFind = true;
                        this.signatureRect.left = (float) x - (float) this.maxWidth;
                        if (this.signatureRect.left < 0.0F) {
                            this.signatureRect.left = 0.0F;
                        }
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }

            isFind = false;

            for (x = maxX - 1; x >= minX; --x) {
                for (y = minY; y < maxY; ++y) {
                    if (this.signatureBitmap.getPixel(x, y) != 0) {
                        hasDraw = true;
                        isFind = true;
                        this.signatureRect.right = (float) x + (float) this.maxWidth;
                        if (this.signatureRect.right > (float) this.viewWidth) {
                            this.signatureRect.right = (float) this.viewWidth;
                        }
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }

            if (!hasDraw) {
                this.signatureRect = null;
            }

        }
    }

    /**
     * Both bitmaps take the screen size from Utils rather than the view size, and viewWidth and
     * viewHeight take the same values, so every clamp uses screen bounds. They are created only
     * when both are null, for example after release.
     */
    private void ensureBitmaps() {
        if (this.signatureBitmap == null && strokeBitmap == null) {
            this.signatureBitmap = Bitmap.createBitmap(Utils.getScreenWidth(), Utils.getScreenHeight(), Bitmap.Config.ARGB_8888);
            this.signatureCanvas = new Canvas(this.signatureBitmap);
            this.signatureCanvas.drawColor(0);
            this.viewWidth = Utils.getScreenWidth();
            this.viewHeight = Utils.getScreenHeight();

            strokeBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_4444);
            this.pathCanvas = new Canvas(strokeBitmap);
            strokeBitmap.eraseColor(0);
        }
    }

    /**
     * Draws the whole ink bitmap at the origin; nothing is drawn until the first touch or
     * getSignatureBitmap creates it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.signatureBitmap != null) {
            canvas.drawBitmap(this.signatureBitmap, 0.0F, 0.0F, this.paint);
            float saveWidth = this.paint.getStrokeWidth();
            this.paint.setStrokeWidth(3.0F);
            this.paint.setStrokeWidth(saveWidth);
        }
    }

    /**
     * Fractions are truncated. lastWidth keeps its old value until clear or the next drawn
     * segment.
     */
    public void setMinWidth(float minWidth) {
        this.minWidth = (int) minWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = (int) maxWidth;
    }

    public void setVelocityFilterWeight(float velocityFilterWeight) {
        this.velocityFilterWeight = velocityFilterWeight;
    }

    public void setSignature(boolean isSigning) {
        this.signing = isSigning;
    }

    public boolean getSignature() {
        return this.signing;
    }

    /**
     * Resets smoothing state and the stored points. The bitmap, bounds, mode and save path are
     * reset only if the bitmap exists. onEmpty always fires.
     */
    public void clear() {
        this.pointBuffer = new ArrayList();
        this.points = new ArrayList<>();
        this.filteredVelocity = 0.0F;
        this.lastWidth = (float) ((this.minWidth + this.maxWidth) / 2);
        if (this.signatureBitmap != null) {
            this.signatureBitmap.eraseColor(0);
            this.signatureRect = null;

            this.signing = true;
            this.changed = true;
            this.savePicPath = null;
        }
        this.setIsEmpty(true);
        this.invalidate();
    }

    public RectF getSignatureRect() {
        return this.signatureRect;
    }

    public void setOnSignedListener(SignaturePadV2.OnSignedListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the bitmaps on demand, so a caller gets a blank bitmap even before any touch.
     */
    public Bitmap getSignatureBitmap() {
        this.ensureBitmaps();
        return this.signatureBitmap;
    }

    /**
     * Packs the paint color as a decimal int string, the ink bounds and the recorded points. The
     * shift to coordinates relative to signatureRect's top-left is applied to the stored
     * PointBeans themselves, and that same list is returned. signatureRect must be non-null, which
     * means at least one point has been drawn since the last clear or empty erase.
     */
    public LineEntity toLineEntity(String picPath, String fileName, boolean isReplace) {
        LineEntity entity = new LineEntity();
        entity.setColor(paint.getColor() + "");
        LineEntity.RangeBean range = new LineEntity.RangeBean();
        range.setLeft(signatureRect.left);
        range.setTop(signatureRect.top);
        range.setWidth(signatureRect.width());
        range.setHeight(signatureRect.height());
        entity.setRange(range);
        for (int i = 0; i < points.size(); i++) {
            LineEntity.PointBean pointBean = points.get(i);
            if (pointBean != null) {
                pointBean.setX(pointBean.getX() - signatureRect.left);
                pointBean.setY(pointBean.getY() - signatureRect.top);
            }
        }
        entity.setPoints(points);
        return entity;
    }

    public String getSavePicPath() {
        return this.savePicPath;
    }

    public int getPaintColor() {
        return this.paint.getColor();
    }

    /**
     * Frees both bitmaps and nulls them, so the next touch or getSignatureBitmap recreates them
     * through ensureBitmaps.
     */
    public void release() {
        if (this.signatureBitmap != null && !this.signatureBitmap.isRecycled()) {
            this.signatureBitmap.recycle();
            this.signatureBitmap = null;
            this.signatureCanvas = null;
        }
        if (this.strokeBitmap != null && !this.strokeBitmap.isRecycled()) {
            this.strokeBitmap.recycle();
            this.strokeBitmap = null;
        }
    }

    /**
     * Faster strokes are thinner: with max 15 and min 10, velocity 0 gives 15, 0.2 gives 12.5, and
     * 0.5 or more gives 10.
     */
    private float calcStrokeWidth(float velocity) {
        return Math.max((float) this.maxWidth / (1.0F + velocity), (float) this.minWidth);
    }

    private void resetDirtyRect(float eventX, float eventY) {
        this.dirtyRect.left = Math.min(this.lastMotionX, eventX);
        this.dirtyRect.right = Math.max(this.lastMotionX, eventX);
        this.dirtyRect.top = Math.min(this.lastMotionY, eventY);
        this.dirtyRect.bottom = Math.max(this.lastMotionY, eventY);
    }

    /**
     * Calls the listener, if one is set, on every call, even when the value does not change.
     */
    private void setIsEmpty(boolean newValue) {
        this.isEmpty = newValue;
        if (this.listener != null) {
            if (this.isEmpty) {
                this.listener.onEmpty();
            } else {
                this.listener.onSigned();
            }
        }
    }

    /**
     * The timestamp is taken in milliseconds when the point is built, so two points built within
     * the same millisecond have zero time between them.
     */
    public class TimedPoint {
        public final float x;
        public final float y;
        public final long timestamp;

        public TimedPoint(float x, float y) {
            this.x = x;
            this.y = y;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Returns pixels per millisecond. A zero distance over zero time gives NaN, which is
         * reported as 1.2; a nonzero distance over zero time gives infinity, which calcStrokeWidth
         * turns into minWidth.
         */
        public float velocityFrom(SignaturePadV2.TimedPoint start) {
            float velocity = this.distanceTo(start) / (float) (this.timestamp - start.timestamp);
            return velocity != velocity ? 1.2F : velocity;
        }

        public float distanceTo(SignaturePadV2.TimedPoint point) {
            return (float) Math.sqrt(Math.pow((double) (point.x - this.x), 2.0D) + Math.pow((double) (point.y - this.y), 2.0D));
        }
    }
}
