/*
 * Shows a scrollable, screen-wide preview of an image file and closes the popup when the preview
 * is tapped. The constructor that takes a path first decodes the file and scales it to the screen
 * width. It then builds a FrameLayout holding a ScrollView, which wraps one JoinVolutionView sized
 * to that bitmap. The view shares the scaled bitmap, so the tap handler recycles the view's cache
 * and the bitmap before asking MainActivity to close the popup page. Every boolean IPage callback
 * returns false, and onClose registers the page with the leak watcher.
 */
package cn.garmevio.savepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.MyBitmapFactoryV2;
import cn.garmevio.utils.Utils;

public class JoinImgBroeswePage extends RelativeLayout implements IPage{
    private String imagePath;
    private float scale;
    /**
     * Scaled copy of the decoded image, owned by this page; on a tap it is recycled and set to
     * null.
     */
    private Bitmap bgBitmap;

    /**
     * Display size of the image in pixels; both stay -1 until prepareBitmap runs.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;

    private ScrollView scrollView;
    private JoinVolutionView volutionView;

    public JoinImgBroeswePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
    }

    public JoinImgBroeswePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
    }

    /**
     * Order matters: prepareBitmap sets viewWidth, viewHeight and bgBitmap, and buildLayout needs
     * all three to size and fill the view.
     */
    public JoinImgBroeswePage(Context context,String path,float scale) {
        super(context);
        Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
        this.imagePath = path;
        this.scale = scale;
        prepareBitmap();
        buildLayout();
    }

    /**
     * 准备图片数据
     */
    private void prepareBitmap() {
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        Bitmap bmp = MyBitmapFactoryV2.decodeFileWithConfig(imagePath, Bitmap.Config.RGB_565);
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        viewWidth = Utils.getScreenWidth();
        // Height keeps the image's aspect ratio at screen width, and multiplying before dividing
        // keeps integer precision. For example, a 2000x4000 image on a 1080 px screen gives
        // 1080*4000/2000 = 2160.
        viewHeight = viewWidth * h / w;

        // Same ratio as a float scale factor: 1080/2000 = 0.54 in that example.
        float size = viewWidth / (float)w;
        Matrix matrix = new Matrix();
        matrix.setScale(size, size);
        bgBitmap = BitmapFactoryUtils.createScaledBitmap(bmp, size, matrix, Bitmap.Config.RGB_565);
        // The full-size decode is freed once the scaled copy exists, so only bgBitmap is kept.
        bmp.recycle();
    }

    private void buildLayout() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // container
        FrameLayout container = new FrameLayout(getContext());
        addView(container, layoutParams);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT with CENTER gravity centres the scroll view, so an image shorter than the
        // screen sits in the middle.
        containerParams.gravity = Gravity.CENTER;

        // scrollView
        scrollView = new ScrollView(getContext());
        // No fading edge, scrollbar or over-scroll glow is drawn over the image.
        scrollView.setFadingEdgeLength(0);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        container.addView(scrollView, containerParams);

        // view
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        volutionView = new JoinVolutionView(getContext(), viewWidth, viewHeight);
        scrollView.addView(volutionView, viewParams);
        // The view is handed bgBitmap itself rather than a copy. resetCache then allocates the
        // view-sized cache, and requestRedraw marks it dirty so the first onDraw renders the
        // bitmap into it.
        volutionView.setShapeBitmap(null, bgBitmap);
        volutionView.resetCache();
        volutionView.requestRedraw();

        volutionView.setOnTouchListener(new OnTouchListener() {

            private float downX = -1;
            private float downY = -1;
            private float upX = -1;
            private float upY = -1;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    downX = motionEvent.getX();
                    // The current scroll offset is added to the touch Y; the up position gets the
                    // same treatment, so both points are measured the same way.
                    downY = motionEvent.getY() + scrollView.getScrollY();
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    upX = motionEvent.getX();
                    upY = motionEvent.getY() + scrollView.getScrollY();
                    // Treated as a tap only when both axes moved under 10 px.
                    if(Math.abs(upX - downX) < 10 && Math.abs(upY-downY) < 10){
                        // The cache is recycled first. With cacheBitmap null, the view's onDraw
                        // draws nothing, so the recycled bgBitmap is never drawn again.
                        volutionView.recycleCache();
                        if(bgBitmap != null && !bgBitmap.isRecycled()){
                            bgBitmap.recycle();
                            // Nulling the field makes the null check skip the recycle on any later
                            // tap.
                            bgBitmap = null;
                            PLog.verbose("AZ","bgBmp.isRecycled()");
                        }
                        MainActivity.instance.closePopupPage();
                    }
                }
                // Returning false lets JoinVolutionView.onTouchEvent run. That method returns
                // true, so the view keeps receiving the gesture through ACTION_UP.
                return false;
            }
        });
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Hands the closed page to the watcher obtained from LeakWatcher.
        LeakWatcher.getRefWatcher(getContext()).watch(this);
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int i, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }
}
