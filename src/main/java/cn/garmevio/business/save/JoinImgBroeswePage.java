/*
 * Shows an image file as a page that fills the screen width and scrolls vertically, and closes on
 * a tap. The path constructor decodes the file, scales it to the screen width with its height in
 * proportion, and gives it to a JoinVolutionView that paints it through its own buffer. A tap
 * frees both bitmaps before asking MainActivity to close the popup page. The IPage callbacks add
 * no handling of their own.
 */
package cn.garmevio.business.save;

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
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.MyBitmapFactoryV2;
import cn.garmevio.utils.Utils;

public class JoinImgBroeswePage extends RelativeLayout implements IPage
{

    private ScrollView scrollView;

    private JoinVolutionView volutionView;

    private int viewWidth = -1;
    private int viewHeight = -1;

    private String imagePath;

    private float ratio;

    /**
     * Screen-width copy of the image, shared with volutionView as its shape bitmap; freed when a
     * tap closes the page.
     */
    private Bitmap bgBitmap;


    /**
     * Built from XML this page only gets a software layer: no image is loaded and no children are
     * added.
     */
    public JoinImgBroeswePage(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        Utils.setViewLayerType(this, "LAYER_TYPE_SOFTWARE");
    }

    public JoinImgBroeswePage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Utils.setViewLayerType(this, "LAYER_TYPE_SOFTWARE");
    }


    public JoinImgBroeswePage(Context context, String imgPath, float ratio){
        super(context);
        Utils.setViewLayerType(this, "LAYER_TYPE_SOFTWARE");
        this.imagePath = imgPath;
        this.ratio = ratio;
        scaleBgBitmap();
        buildLayout();
    }

    private void scaleBgBitmap(){
        // Decoded as RGB_565, two bytes per pixel with no alpha, half the memory of ARGB_8888.
        Bitmap tmpBmp = MyBitmapFactoryV2.decodeFileWithConfig(imagePath, Bitmap.Config.RGB_565);
        int bmpWidth = tmpBmp.getWidth();
        int bmpHeight = tmpBmp.getHeight();
        viewWidth = Utils.getScreenW();
        // Height keeps the image's aspect: a 2000x3000 image on a 1080-wide screen gives
        // viewHeight 3000*1080/2000 = 1620 and scale 0.54. Multiplying before dividing keeps the
        // integer result exact.
        viewHeight = bmpHeight * viewWidth / bmpWidth;
        float scale = viewWidth / (float) bmpWidth;
        Matrix mtx = new Matrix();
        mtx.setScale(scale, scale);
        bgBitmap = BitmapFactoryUtils.createScaledBitmap(tmpBmp, scale, mtx, Bitmap.Config.RGB_565);
        // The full-size decode is freed right after scaling, so only bgBitmap may be used from
        // here on.
        tmpBmp.recycle();

    }


    private void buildLayout()
    {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout imageContainer = new FrameLayout(getContext());
        addView(imageContainer, lp);


        //scrollview
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The scroll view wraps its content and is centred, so an image shorter than the screen
        // sits in the middle and a taller one scrolls.
        lp.gravity = Gravity.CENTER;

        scrollView = new ScrollView(getContext());
        // No fading edge, scroll bar or overscroll glow, so nothing but the image is drawn.
        scrollView.setFadingEdgeLength(0);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        imageContainer.addView(scrollView, lp);



        // The render view gets exactly the scaled image size, which makes the scrollable height
        // equal to the image height.
        lp = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        volutionView = new JoinVolutionView(getContext(), viewWidth, viewHeight);
        scrollView.addView(volutionView, lp);

        // Order matters: the shape must exist before the buffer is rendered, and the buffer must
        // exist or onDraw paints nothing.
        volutionView.setSourceBitmap(null, bgBitmap);
        volutionView.createBuffer();
        volutionView.requestRedraw();


        volutionView.setOnTouchListener(new OnTouchListener()
        {
            private float downX = -1;
            private float downY = -1;
            private float upX = -1;
            private float upY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    downX = event.getX();
                    // Adding scrollY makes any scroll between down and up count as movement, so a
                    // drag that scrolls the page does not close it.
                    downY = event.getY() + scrollView.getScrollY();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getX();
                    upY = event.getY() + scrollView.getScrollY();
                    // Closes only if movement on both axes stays under 10px.
                    if(Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10){
                        // The render buffer goes first; with it null, a late onDraw in
                        // JoinVolutionView skips drawing and never reaches the recycled source.
                        volutionView.recycleBitmap();
                        if(bgBitmap != null && !bgBitmap.isRecycled()){
                            bgBitmap.recycle();
                            bgBitmap = null;
                            PLog.verbose("AZ","bgBmp.isRecycled()");
                        }
                        MainActivity.instance.closePopupPage();
                    }
                }
                // Not consuming lets the event reach JoinVolutionView.onTouchEvent, which returns
                // true and so keeps later events, including the up, coming here.
                return false;
            }


        });


    }

    /**
     * Each IPage lifecycle, key and back callback returns false or does nothing.
     */
    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public void onClose()
    {

    }

    @Override
    public void onRestore()
    {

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
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean handleBack()
    {
        return false;
    }
}
