/*
 * Horizontal gallery that draws each data item pushed back along the Z axis and faded according to
 * its distance from the horizontal center, and steps through the items on a timer. A Handler
 * message (what = 1) drives the stepping. It is posted on attach and after each touch ends, and
 * removed on detach or touch-down. Each delivery moves centerIndex one item back or forth between
 * the first and last data item and reposts itself. centerIndex is also rewritten by the scroll
 * listener installed in the constructor, which reports idle positions to the
 * OnItemShowChangeListener.
 */
package cn.garmevio.pageMain;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.example.administrator.horizontallistview.AbsHorizontalListView;
import com.example.administrator.horizontallistview.HorizontalListView;

//横向的画廊控件
public class Gallery3DView extends HorizontalListView {
    /**
     * Posts and receives the auto-scroll message; created with the no-argument Handler
     * constructor, so it binds to the looper of the thread that constructs this view.
     */
    private CycleHandler cycleHandler;

    //自动轮播的时长
    private int autoScrollDelay;

    // 用于3D效果
    private Camera camera;
    /**
     * Used only as the starting value of closestOffset: a 10000 px distance that snapToCenter
     * expects any laid-out child to beat.
     */
    private final int cycleStart = 10000;
    // 图片在Z轴上的最大深度
    private float cameraDepth = 70;
    // 图片边缘透明效果
    private float edgeAlpha = 0.5f;
    // 实现3D滚动的Matrix
    private Matrix cameraMatrix;
    private DrawFilter drawFilter;

    //最接近中心的item距离居中位置的偏移量
    private int closestOffset = cycleStart;

    //最接近中心的item距离居中位置的偏移量超出该值时，需滚动居中
    private int centerTolerance = 0;

    //当前显示的item的index
    private int centerIndex = 0;
    /**
     * Returns whichever value was written last: the auto-scroll step's data index or, after a
     * scroll state change, getFirstVisiblePosition().
     */
    public int getCenterIndex() {
        return centerIndex;
    }

    //循环滚动的步长
    private final int cycleStep = 1;
    //循环滚动的方向，1为正向，-1为反向；滚动到头部或尾部时反转
    private int scrollDirection = 1;

    private OnItemShowChangeListener itemShowListener;

    public Gallery3DView(Context context) {
        super(context);

        // Milliseconds between automatic steps; startCycle reads it on every post.
        autoScrollDelay = 5000;

        // Passing null still goes through the overridden setOnScrollListener, installing the
        // wrapper that keeps centerIndex updated even if no client listener is ever set.
        setOnScrollListener(null);
        cycleHandler = new CycleHandler();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The first automatic step comes autoScrollDelay ms after the view is attached.
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the pending step so the handler stops moving a detached view.
        stopCycle();
    }

    public void startCycle() {
        if(cycleHandler != null) {
            // Removing before posting keeps at most one step pending, so repeated calls restart
            // the delay instead of stacking extra steps.
            cycleHandler.removeMessages(1);
            cycleHandler.sendEmptyMessageDelayed(1, autoScrollDelay);
        }
    }

    public void stopCycle() {
        if(cycleHandler != null) {
            cycleHandler.removeMessages(1);
        }
    }

    @Override
    public void setSelection(int position) {
        // Every requested position is shifted by one. The auto-scroll step passes a data index, so
        // 0 selects list position 1, which lines up with a single header view such as the one
        // setStartOrEndOffset adds.
        super.setSelection(position + 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching pauses auto-scroll; lifting the finger or a cancelled gesture starts a
                // fresh full delay. Other actions leave the cycle alone.
                stopCycle();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startCycle();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void drawChildren(Canvas canvas) {
        // Created once and reused; it enables anti-aliasing and bitmap filtering for everything
        // drawn on this canvas, so the scaled children are drawn filtered.
        if(drawFilter == null) {
            drawFilter =  new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        canvas.setDrawFilter(drawFilter);

        long drawingTime = getDrawingTime();
        int nCount = getCount(), nChildCount = getChildCount(),
                nHeaderViews = getHeaderViewsCount(), nFooterViews = getFooterViewsCount(),
                firstVisiblePosition = getFirstVisiblePosition();
        for(int i = 0; i < nChildCount; i++) {
            // Child i is at list position firstVisiblePosition + i. Only positions from the header
            // count up to count minus footers minus one get the 3D transform. Example: with 1
            // header, 5 items and 1 footer, count is 7, positions 1 to 5 are transformed, and 0
            // and 6 are drawn flat.
            if(firstVisiblePosition + i > nHeaderViews - 1 &&
                    firstVisiblePosition + i < nCount - nFooterViews) {
                drawChildTransformed(canvas, i, drawingTime);
            } else {
                // 头部和尾部的view直接绘制
                drawChild(canvas, getChildAt(i), drawingTime);
            }
        }
    }

    /**
     * 绘制图片, 根据当前图片离中心的距离，计算对应图片的透明度和Z轴深度
     *
     * @param canvas
     * @param childIndex item child索引值
     * @param drawingTime 绘制时间
     */
    public void drawChildTransformed(Canvas canvas, int childIndex,
                                     long drawingTime) {
        final View child = getChildAt(childIndex);
        // Despite the name, this is the x coordinate of the visible center (scroll offset plus
        // half the width), not a width.
        int galleryWidth = getScrollX() + getWidth() / 2;
        final int childCenter = child.getLeft() + child.getWidth() / 2;
        final int childHeightCenter = child.getTop() + child.getHeight() / 2;

        float zDepth = 0;
        float curEdgeAlpha = 1;
        float curCameraDepth = cameraDepth;
        int moveFromCenter = childCenter - galleryWidth;
        // Children at or beyond three quarters of galleryWidth from the center get the full depth
        // and alpha edgeAlpha. The threshold uses integer division, so a galleryWidth of 401 gives
        // 100 * 3 = 300.
        if(Math.abs(moveFromCenter) >= galleryWidth / 4 * 3) {
            zDepth = cameraDepth;
            curEdgeAlpha = edgeAlpha;
        } else if(Math.abs(moveFromCenter) == 0) {
            zDepth = 0;
        } else {
            // 以galleryWidth的3/4作为边界，计算当前item离中心的比例系数
            float factor = Math.abs(moveFromCenter) * 1f / (galleryWidth * 1f / 4 * 3);
            // 按比例计算当前的相机深度
            float depthOffset = Math.round(curCameraDepth * factor * 100) / 100f;
            zDepth = depthOffset;
            // 透明度随着距离的增大而线性降低
            curEdgeAlpha = Math.round((1 - factor * (1 - edgeAlpha)) * 100) / 100f;
        }

        if(camera == null) {
            camera = new Camera();
        }

        if(cameraMatrix == null) {
            cameraMatrix = new Matrix();
        }

        // The canvas state is saved so that the concatenated matrix applies only to this child and
        // is undone by restoreToCount before the next child.
        final int saveCount = canvas.save();
        // Camera keeps its own transform stack; restoring after getMatrix returns the shared
        // Camera to its prior state for the next child.
        camera.save();
        cameraMatrix.reset();
        // 设置图片在Z轴的平移量
        camera.translate(0, 0, zDepth);
        // 获取相机变换矩阵
        camera.getMatrix(cameraMatrix);
        // At this point the matrix holds only the Z push about the canvas origin. The two
        // translations that follow move the child's center to the origin and back, so the child
        // shrinks toward its own center.
        camera.restore();
        // 矩阵前置变换
        cameraMatrix.preTranslate(-childCenter, -childHeightCenter);
        // 矩阵后置变换
        cameraMatrix.postTranslate(childCenter, childHeightCenter);

        // 把matrix赋值给画布
        canvas.concat(cameraMatrix);
        // 设置图片的透明度
        child.setAlpha(curEdgeAlpha);

        drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Adds one blank header and one blank footer, each offset px wide, leaving empty space before
     * the first and after the last data item. Each call adds another pair, and both views share
     * one LayoutParams instance.
     */
    public void setStartOrEndOffset(int offset) {
        View headerView = new View(getContext());
        AbsHorizontalListView.LayoutParams layoutParams = new AbsHorizontalListView.LayoutParams(offset, AbsHorizontalListView.LayoutParams.MATCH_PARENT);
        headerView.setLayoutParams(layoutParams);
        addHeaderView(headerView, null, false);

        View footerView = new View(getContext());
        footerView.setLayoutParams(layoutParams);
        addFooterView(footerView, null, false);
    }

    public void setCenterOffset(int offset) {
        // Stored as an absolute value because snapToCenter compares it with
        // Math.abs(closestOffset).
        centerTolerance = Math.abs(offset);
    }

    public void setOnItemShowChangeListener(OnItemShowChangeListener listener) {
        itemShowListener = listener;
    }

    @Override
    public void snapToCenter() {
        // Counts only data items; with none, no scroll is started.
        int nFrameCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();

        if(nFrameCount > 0) {
            int center = getWidth() / 2;
            // Reset on every call, so the loop keeps the smallest absolute offset among the
            // laid-out children, headers and footers included.
            closestOffset = cycleStart;

            //找出最接近中心的item的偏移量
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childLeft = child.getLeft();
                int childCenter = childLeft + child.getWidth() / 2;
                int childOffset = childCenter - center;

                if (Math.abs(childOffset) < Math.abs(closestOffset)) {
                    closestOffset = childOffset;
                }
            }
            // Example: a width of 800 gives a center of 400. A child centered at 460 has offset
            // 60, and with a tolerance of 20 the list scrolls by 60 over 250 ms; offsets within
            // the tolerance leave it still.
            if (Math.abs(closestOffset) > centerTolerance) {
                smoothScrollBy(closestOffset, 250);
            }
        }
    }

    @Override
    public void setOnScrollListener(final AbsHorizontalListView.OnScrollListener listener) {
        // The client listener is always wrapped, so centerIndex tracking and onItemShow reports
        // remain whatever listener is set. The captured listener may be null and is then skipped.
        super.setOnScrollListener(new AbsHorizontalListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsHorizontalListView view, int scrollState) {
                // Written on every state change with the first visible list position, which counts
                // header rows.
                centerIndex = getFirstVisiblePosition();

                // Only state 0 is reported to the item listener; the other states just update
                // centerIndex.
                if(itemShowListener != null && scrollState == 0) {
                    itemShowListener.onItemShow(centerIndex);
                }

                if(listener != null)
                    listener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsHorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(listener != null)
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    //当前显示的item改变时的监听
    public interface OnItemShowChangeListener {
        void onItemShow(int position);
    }

    /**
     * Handles the step message and reposts it, so stepping repeats every autoScrollDelay ms until
     * stopCycle removes the pending message.
     */
    class CycleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Last data index: 1 header, 5 items and 1 footer give 7 - 1 - 1 - 1 = 4.
                    int nEndIndex = getCount() - 1 - getHeaderViewsCount() - getFooterViewsCount();
                    // Direction flips only at the ends, giving a back-and-forth walk. With 3 items
                    // (end index 2), starting from 0 the sequence is 1, 2, 1, 0, 1. A value
                    // outside 0 to end is moved back toward that range.
                    if(centerIndex <= 0) {
                        scrollDirection = cycleStep;
                    } else if(centerIndex >= nEndIndex) {
                        scrollDirection = -cycleStep;
                    }

                    centerIndex += scrollDirection;
                    // Goes through the overridden setSelection, which adds one to the index.
                    setSelection(centerIndex);

                    if(itemShowListener != null) {
                        itemShowListener.onItemShow(centerIndex);
                    }

                    // Reposting here keeps the cycle running, with the full delay counted from
                    // this step.
                    startCycle();
                    break;
            }
        }
    }
}
