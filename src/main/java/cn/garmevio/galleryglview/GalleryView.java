/*
 * Draws a horizontal carousel of images with OpenGL ES 2.0, where the item at the center is full
 * size and its neighbours shrink and fade with distance. Touch handling on the UI thread adds raw
 * pixel movement to mMoveValue; on release it picks a new mCurrentIndex and starts a TweenLite
 * toward that item's pixel offset. MyRenderer, on the GL thread, either applies the pending drag
 * or follows the tween, and writes the results back into the GalleryBean list and mScrollImage, so
 * these fields are shared by both threads. Textures load lazily on the GL thread: the first batch
 * when the surface is created, the rest as the index advances. A SimpleTimer steps the index back
 * and forth, and each requestRedraw posts to a Handler that reports index changes to the change
 * listener.
 */
package cn.garmevio.galleryglview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.garmevio.pageMain.MainPageImageData;
import cn.garmevio.transitions.SimpleTimer;
import cn.garmevio.transitions.TweenLite;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GalleryView extends GLSurfaceView {

    public interface GalleryViewItemClickListsener{

        void onItemClick(int index, float left, float top, float width, float height);

    }

    public interface GalleryViewItemChangeListsener{

        void onItemChanged(int index);

    }

    /**
     * Each GalleryView holds its own count, set by initLayout from its own image count.
     */
    private int mItemCount;
    /**
     * Drag multiplier used while the first item is pulled right of center or the last item left of
     * center, so the list resists being dragged past its ends.
     */
    private static float mEdgeDamping = 0.3F;
    private static long mTweenDuration = 500L;
    /**
     * Lower bound for an item's scale; it also fixes the fade range, since alpha reaches fadeBase
     * exactly at this scale.
     */
    private static float mMinScale = 0.8F;
    /**
     * Fraction of an item width by which each item overlaps the previous one; with width 1000,
     * item 1 sits at 1.5*1000 - 385 = 1115 px, which is 0.615 units.
     */
    private static float mOverlapRatio = 0.385F;
    private MyGLUtils mGLUtils;
    private MyRenderer mRenderer;
    private Context mContext;
    private Resources mResources;
    private List<GalleryBean> mBeanList;
    private TweenLite mTween;
    private int mCurrentIndex = 0;
    private float mSpeedFactor = 1.0F;
    /**
     * Fraction of the view width given to a loaded image; onMeasure may shrink it, and each bean
     * takes the value current when its texture loads.
     */
    private float mScaleWidth = 0.62F;
    float mCurrentPosition;
    private boolean mIsTouching = false;
    private boolean isUpdate = false;
    private long mTouchDownTime;
    private float mDragDistance = 0.0F;
    /**
     * Tracks the scroll position, which equals item 0's position; it is used for the touch start
     * point, for edge damping and as the tween start.
     */
    private GalleryBean mScrollImage;
    private float mItemWidth;
    private float mViewHeight;
    private float mDragOffset;
    private float mTargetOffset;
    private HashMap<Integer, MainPageImageData> mImages;
    private int mInitIndex = 0;
    /**
     * Count of images, from index 0, whose textures are loaded or queued; onSurfaceCreated loads
     * this many and loadNearbyImages raises it.
     */
    private int mCurrentInitPic = 4;
    private int lastIndex = 0;
    private boolean mInitPicFlag = false;
    private boolean mIsDrawView = true;
    private boolean mIsMeasured = false;
    /**
     * Step applied by autoplay on each tick, +1 or -1; a quick swipe also sets it, so autoplay
     * continues in the swipe's direction.
     */
    private int mDirection = 1;
    private SimpleTimer mSimpleTimer;
    private float mClickX;
    private float mClickY;
    /**
     * Largest horizontal movement in pixels between down and up that still counts as a tap.
     */
    private int mClickMaxRadius = 3;
    private GalleryViewItemClickListsener mItemClickListsener;
    private GalleryViewItemChangeListsener mItemChangeListsener;
    private float mCenterX;
    private float mCenterY;
    private float mCenterPicWidth;
    private float mLastX;
    float mCurrentOffset;
    private float mTouchDownX;
    private float mTouchDownTimeIntervial;
    /**
     * Pixels dragged since the last frame; the renderer applies this value and then resets it to
     * zero.
     */
    private float mMoveValue;
    private float currentScale;
    boolean mEnabled = true;

    /**
     * images must map every index from 0 to size-1, because textures are looked up by Integer key
     * in that range.
     */
    public GalleryView(Context context, HashMap<Integer, MainPageImageData> images, int index, float viewWidth, float viewHeight) {
        super(context);
        mContext = context;
        mImages = images;
        mInitIndex = index;
        // Starts the texture batch at the initial index plus 4, so onSurfaceCreated loads images 0
        // through index+3 and the starting item and its neighbours have textures.
        mCurrentInitPic += index;
        if(mImages == null){
            throw new NullPointerException("imgs is null");
        }
        initLayout(viewWidth, viewHeight);
    }

    private void initLayout(float width, float height) {
        // The EGL version and config chooser must be set before setRenderer, and setRenderMode
        // only after it, because GLSurfaceView fixes these when the renderer is attached.
        setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // A translucent surface, together with the 8-bit alpha config and the zero-alpha clear
        // color, lets views behind the gallery show through.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mResources = mContext.getResources();
        mItemCount = mImages.size();
        mRenderer = new MyRenderer();
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mItemWidth = width - 0.0F;
        mViewHeight = height - 0.0F;
        mCenterPicWidth = mItemWidth * mScaleWidth;
        mBeanList = new ArrayList<>();
        // Pixel space is 0..width; one unit in the renderer equals the full view width.
        mGLUtils = new MyGLUtils(0.0F, width, 0.0F, height);
        // toWorldX(0) is width/2, so this is the view center in pixels; mCenterY is likewise
        // height/2.
        mCenterX = mGLUtils.toWorldX(0.0F);
        mCenterY = mGLUtils.toWorldY(0.0F);
        for(int i = 0; i < mItemCount; ++i) {
            mBeanList.add(i, new GalleryBean());
        }
        for(int i = 0; i < mItemCount; ++i) {
            // Item i starts at toUnitX((i+0.5)w - 0.385iw) = i - 0.385i units, which puts item 0
            // exactly at 0, the center.
            mBeanList.get(i).position = mBeanList.get(i).basePosition = mGLUtils.toUnitX(((float)i + 0.5F) * mItemWidth - (float)i * mOverlapRatio * mItemWidth);
        }
        mScrollImage = new GalleryBean();
        mScrollImage.position = mBeanList.get(0).position;
        mScrollImage.basePosition = mBeanList.get(0).basePosition;
        mTween = new TweenLite();
        // When mInitIndex is 0 this returns early and only sets isUpdate; otherwise it tweens from
        // item 0's position to the initial item.
        setCurrentIndex(mInitIndex);
        resetAutoPlay();
    }

    /**
     * Uses reflection to call ViewConfiguration.hasPermanentMenuKey; it reports false below API 14
     * and on any reflection failure.
     */
    private boolean hasPermanentMenu() {
        boolean hasPermanentMenuKey = false;
        if(Build.VERSION.SDK_INT >= 14) {
            ViewConfiguration config = ViewConfiguration.get(mContext);
            try {
                Method method = ViewConfiguration.get(mContext).getClass().getMethod("hasPermanentMenuKey", new Class[0]);
                hasPermanentMenuKey = ((Boolean)method.invoke(config, new Object[0])).booleanValue();
            } catch (NoSuchMethodException e) {
                hasPermanentMenuKey = false;
            } catch (IllegalArgumentException e) {
                hasPermanentMenuKey = false;
            } catch (IllegalAccessException e) {
                hasPermanentMenuKey = false;
            } catch (InvocationTargetException e) {
                hasPermanentMenuKey = false;
            }
        }
        return hasPermanentMenuKey;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measure pass adjusts mScaleWidth; later passes cannot shrink it again.
        if(!this.mIsMeasured) {
            this.mIsMeasured = true;
            float width = (float)View.MeasureSpec.getSize(widthMeasureSpec);
            float height = (float)View.MeasureSpec.getSize(heightMeasureSpec);
            if(!this.hasPermanentMenu()) {
                this.mScaleWidth *= 0.9F;
            }
            // Example: with no permanent menu key on a 1152x1920 screen, 0.62 becomes 0.558 and
            // then 0.5022. Matches use exact pixel sizes only.
            if(height == 800.0F && width == 480.0F || height == 1280.0F && width == 800.0F || height == 1800.0F && width == 1080.0F || height == 1920.0F && width == 1152.0F || height == 2560.0F && width == 1536.0F) {
                this.mScaleWidth *= 0.90F;
            } else if(height == 2048.0F && width == 1536.0F) {
                this.mScaleWidth *= 0.8F;
            }
            this.mCenterPicWidth = this.mItemWidth * this.mScaleWidth;
            Log.i("GalleryView", "screenH=" + height + ",screenW=" + width + ",mScaleWidth=" + this.mScaleWidth);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch in the top or bottom sixth of the height returns false and is not
                // consumed; with height 600, only y in 100..500 starts a drag.
                if(y > this.mViewHeight / 6.0F * 5.0F || y < this.mViewHeight / 6.0F) {
                    return false;
                }
                this.stopAutoPlay();
                this.mTouchDownX = x;
                this.mIsTouching = true;
                // Stopping the tween hands control to the drag branch of the renderer, and
                // mInitPicFlag makes the next frame call loadNearbyImages.
                this.mTween.stop();
                this.mMoveValue = 0.0F;
                this.mTouchDownTime = System.currentTimeMillis();
                this.mScrollImage.touchStartPosition = this.mScrollImage.position;
                this.mInitPicFlag = true;
                break;
            // ACTION_UP and ACTION_CANCEL.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float dragDistance = event.getX() - this.mTouchDownX;
                // Only ACTION_UP can count as a tap. A move of less than 3 px reports a click, yet
                // the index logic below still runs.
                if(event.getAction() == MotionEvent.ACTION_UP && Math.abs(dragDistance) < (float)this.mClickMaxRadius) {
                    this.handleClick(event);
                }
                this.mIsTouching = false;
                this.mTouchDownTimeIntervial = (float)(System.currentTimeMillis() - this.mTouchDownTime);
                // When held for more than 300 ms, the index moves by how far the finger travelled:
                // between 1/4 and 3/4 of the item width moves one item, and beyond 3/4 moves two
                // (one at the ends). With width 1000, -600 gives +1 and -800 gives +2. Exactly 250
                // or 750 changes nothing, because the comparisons are strict.
                if((double)this.mTouchDownTimeIntervial > 300.0D) {
                    this.mDragDistance = x - this.mTouchDownX;
                    if(this.mDragDistance < 0.0F) {
                        if(-this.mDragDistance > this.mItemWidth / 4.0F && -this.mDragDistance < this.mItemWidth * 3.0F / 4.0F) {
                            if(this.mCurrentIndex != mItemCount - 1) {
                                ++this.mCurrentIndex;
                            }
                        } else if(-this.mDragDistance > this.mItemWidth * 3.0F / 4.0F && this.mCurrentIndex != mItemCount - 1) {
                            if(this.mCurrentIndex == mItemCount - 2) {
                                ++this.mCurrentIndex;
                            } else {
                                this.mCurrentIndex += 2;
                            }
                        }
                    } else if(this.mDragDistance > 0.0F && this.mCurrentIndex > 0) {
                        if(this.mDragDistance > this.mItemWidth / 4.0F && this.mDragDistance < this.mItemWidth * 3.0F / 4.0F) {
                            --this.mCurrentIndex;
                        } else if(this.mDragDistance > this.mItemWidth * 3.0F / 4.0F) {
                            if(this.mCurrentIndex == 1) {
                                --this.mCurrentIndex;
                            } else {
                                this.mCurrentIndex -= 2;
                            }
                        }
                    }
                } else {
                    // For a quick swipe, any nonzero scroll offset in units since the touch went
                    // down moves one item, provided the finger travelled more than the tap radius.
                    this.mDragOffset = this.mScrollImage.position - this.mScrollImage.touchStartPosition;
                    if(Math.abs(dragDistance) > (float)this.mClickMaxRadius) {
                        if(this.mDragOffset < 0.0F && Math.abs(this.mDragOffset) > 0.0F && this.mCurrentIndex < mItemCount - 1) {
                            ++this.mCurrentIndex;
                        }
                        if(this.mDragOffset > 0.0F && this.mCurrentIndex > 0) {
                            --this.mCurrentIndex;
                        }
                        if(dragDistance > 0.0F) {
                            this.mDirection = -1;
                        } else {
                            this.mDirection = 1;
                        }
                    }
                }
                // Pixel tween target that centers the current item; with width 1000 and index 2 it
                // is -2000 + 500 + 770 = -730 px. In units that is -1.23, and item 2 then sits at
                // -1.23 + 2 - 0.77 = 0.
                this.mTargetOffset = (float)this.mCurrentIndex * -this.mItemWidth + this.mItemWidth / 2.0F + (float)this.mCurrentIndex * mOverlapRatio * this.mItemWidth;
                this.mCurrentPosition = this.mScrollImage.position;
                // toUnitX(mItemWidth/2) is 0, so a tween starts unless item 0 sits exactly at the
                // center.
                if(this.mCurrentPosition < this.mGLUtils.toUnitX(this.mItemWidth / 2.0F) || this.mCurrentPosition > this.mGLUtils.toUnitX(this.mItemWidth / 2.0F)) {
                    // When item 0 is pulled right of center, the tween returns to w/2 px, which is
                    // item 0's centered offset.
                    if(this.mCurrentPosition > 0.0F) {
                        this.mTween.init(this.mGLUtils.toWorldX(this.mCurrentPosition), this.mItemWidth / 2.0F, mTweenDuration);
                    } else if(this.mCurrentPosition < (float)(-(mItemCount - 1))) {
                        this.mTween.init(this.mGLUtils.toWorldX(this.mCurrentPosition), this.mItemWidth / 2.0F - (float)(mItemCount - 1) * this.mItemWidth, mTweenDuration);
                    } else {
                        this.mTween.init(this.mGLUtils.toWorldX(this.mCurrentPosition), this.mTargetOffset, mTweenDuration);
                    }
                    this.mTween.start(516);
                    // isUpdate switches the renderer to the tween branch until the tween finishes.
                    this.isUpdate = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Pixel delta accumulated until the next frame applies it. mLastX is set on every action,
                // so the first move is measured from the down point.
                this.mMoveValue += x - this.mLastX;
        }
        this.mLastX = x;

        // Since render mode is when-dirty, a frame is drawn only on request; the same call also
        // posts the index-change check.
        this.requestRedraw();
        // Runs once the touch ends, so the timer stays stopped while the finger is down.
        if(!this.mIsTouching) {
            this.resetAutoPlay();
        }

        return true;
    }

    /**
     * Hit test against the centered item: mCenterPicWidth wide and the current bean's height tall,
     * around the view center. The listener gets that rectangle in view pixels. A bean whose
     * texture has not loaded has height 0, so the vertical range collapses to the center line.
     */
    private void handleClick(MotionEvent event) {
        mClickX = event.getX();
        mClickY = event.getY();
        // 判断点击索引图片
        if(mClickX >= mCenterX - mCenterPicWidth / 2F
                && mClickX <= mCenterX + mCenterPicWidth / 2F
                && mClickY >= mCenterY - (mBeanList.get(mCurrentIndex).height / 2F)
                && mClickY <= mCenterY + (mBeanList.get(mCurrentIndex).height / 2F)) {
            if(mItemClickListsener != null){
                mItemClickListsener.onItemClick(mCurrentIndex, mCenterX - mCenterPicWidth / 2F, mCenterY - (mBeanList.get(mCurrentIndex).height / 2F), mCenterPicWidth, mBeanList.get(mCurrentIndex).height);
            }
        }
    }

    /**
     * Runs on the GL thread because loading creates textures. It loads the next one or two
     * unloaded images, in index order, when the index rose by 1 or 2 since the last call. For
     * example, with mCurrentInitPic at 4 and the index going from 0 to 2, it loads 4 and 5 and
     * leaves 6. Moving back, or jumping further, loads nothing.
     */
    private void loadNearbyImages() {
        if(mCurrentIndex - this.lastIndex == 1 && this.mCurrentInitPic < mItemCount) {
            loadBeanTexture(this.mBeanList.get(this.mCurrentInitPic), this.mResources, this.mImages.get(Integer.valueOf(this.mCurrentInitPic)).getImage());
            ++this.mCurrentInitPic;
            Log.i("GalleryView", "mCurrentIndex:" + this.mCurrentIndex + "     mCurrentInitPic:" + this.mCurrentInitPic);
        } else if(this.mCurrentIndex - this.lastIndex == 2 && this.mCurrentInitPic < mItemCount) {
            loadBeanTexture(this.mBeanList.get(this.mCurrentInitPic), this.mResources, this.mImages.get(Integer.valueOf(this.mCurrentInitPic)).getImage());
            ++this.mCurrentInitPic;
            if(this.mCurrentInitPic < mItemCount) {
                loadBeanTexture(this.mBeanList.get(this.mCurrentInitPic), this.mResources, this.mImages.get(Integer.valueOf(this.mCurrentInitPic)).getImage());
                ++this.mCurrentInitPic;
            }
            Log.i("GalleryView", "mCurrentIndex:" + this.mCurrentIndex + "     mCurrentInitPic:" + this.mCurrentInitPic);
        }
        // lastIndex is updated on every call, so an advance is only seen by the first frame after
        // it.
        this.lastIndex = this.mCurrentIndex;
    }

    private void requestRedraw() {
        this.requestRender();
        this.handler.sendEmptyMessage(0);
    }

    /**
     * Needs a current GL context. When the bitmap is null the bean keeps textureId -1 and size 0.
     * Example: width 1000, scale 0.62 and a 400x300 bitmap give width 620, aspectRatio 0.75 and
     * height 465.
     */
    public void loadBeanTexture(GalleryBean bean, Resources res, Object srcId){
        if(bean != null) {
            Bitmap bitmap = this.loadBitmap(res, srcId);
            if(bitmap != null) {
                bean.textureId = this.createTexture(bitmap, true);
                bean.width = this.mItemWidth * this.mScaleWidth;
                bean.aspectRatio = (float)bitmap.getHeight() / (float)bitmap.getWidth();
                bean.height = bean.aspectRatio * bean.width;
            }
        }
    }

    //传入bitmap获得绑定好的textureId
    public int createTexture(Bitmap src, boolean recycle) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);// bind a texture object with target
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);// Nearest filtering for minification
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);// Linear filtering for magnification
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);// Clamp to edge
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        // Returns -1 when src is null; otherwise it uploads level 0 and, when recycle is true,
        // recycles the bitmap afterwards.
        if (src != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, src,0);// load the texture
            if (recycle) {
                src.recycle();
            }
        } else {
            return -1;
        }
        return texture[0];
    }

    private class MyRenderer implements Renderer {

        private TextureRect textureRect;
        /**
         * Alpha of an item drawn at mMinScale; the alpha goes linearly from 1 at scale 1 down to
         * this value at 0.8.
         */
        private float fadeBase = 0.5f;
        private int drawStart;
        private int drawEnd;

        private MyRenderer() {
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            MatrixState.initModelMatrix();
            textureRect = new TextureRect(GalleryView.this, 1.0F);
            Log.i("GalleryView", "--initTexture");
            // Clamps the batch to the item count; with 3 items and index 0, 4 becomes 3, so later
            // loads stop.
            if(GalleryView.this.mCurrentInitPic >= GalleryView.this.mItemCount) {
                GalleryView.this.mCurrentInitPic = GalleryView.this.mItemCount;
            }
            // Textures are tied to the GL context, so each time the surface is created this batch
            // is loaded again.
            for(int i = 0; i < GalleryView.this.mCurrentInitPic; ++i) {
                GalleryView.this.loadBeanTexture(GalleryView.this.mBeanList.get(i), GalleryView.this.mResources, GalleryView.this.mImages.get(Integer.valueOf(i)).getImage());
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            // With the camera at z=1 looking at the origin and a frustum of -0.5..0.5 at near 1,
            // the plane z=0 fills the viewport across exactly one unit in x and one in y. This is
            // what makes one unit equal the view width.
            MatrixState.setCamera(0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
            MatrixState.setProjection(-0.5F, 0.5F, -0.5F, 0.5F, 1.0F, 100.0F);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(16640);
            // When drawing is off, the frame is only cleared.
            if(GalleryView.this.mIsDrawView) {
                // Loads more textures after a touch has begun, or when idle with the tween
                // finished and images still unloaded.
                if(GalleryView.this.mInitPicFlag || GalleryView.this.mCurrentInitPic < GalleryView.this.mItemCount && !GalleryView.this.mIsTouching && GalleryView.this.mTween.isFinished()) {
                    GalleryView.this.loadNearbyImages();
                }
                // While the tween runs, its pixel value becomes the unit offset, and requesting
                // another frame keeps the animation going. Once it finishes, isUpdate is cleared
                // and the drag branch takes over.
                if(!GalleryView.this.mTween.isFinished() && !GalleryView.this.mIsTouching) {
                    GalleryView.this.mCurrentPosition = GalleryView.this.mScrollImage.position % 1.0F;
                    GalleryView.this.mCurrentOffset = GalleryView.this.mGLUtils.toUnitX(GalleryView.this.mTween.getValue());
                    GalleryView.this.requestRedraw();
                } else {
                    GalleryView.this.isUpdate = false;
                }
                if(GalleryView.this.isUpdate && !GalleryView.this.mIsTouching) {
                    // Only items from index-2 to index+2 are drawn, clamped to the list; with 10
                    // items, index 0 draws 0..2 and index 9 draws 7..9.
                    this.drawStart = GalleryView.this.mCurrentIndex - 2 < 0?0:GalleryView.this.mCurrentIndex - 2;
                    this.drawEnd = GalleryView.this.mCurrentIndex + 3 > GalleryView.this.mItemCount?GalleryView.this.mItemCount:GalleryView.this.mCurrentIndex + 3;
                    for(int i = this.drawStart; i < this.drawEnd; ++i) {
                        MatrixState.pushMatrix();
                        MatrixState.translate(GalleryView.this.mCurrentOffset + (float)i - (float)i * GalleryView.mOverlapRatio, 0.0F, 0.0F);
                        // Writing position back lets the drag branch continue from where the tween
                        // left off.
                        GalleryView.this.mBeanList.get(i).position = GalleryView.this.mCurrentOffset + (float)i - (float)i * GalleryView.mOverlapRatio;
                        GalleryView.this.mBeanList.get(i).basePosition = GalleryView.this.mBeanList.get(i).position;
                        // Scale is 1 - 0.2*|position|, never below 0.8; at position 0.615 it is
                        // 0.877, which gives alpha 1 - 0.123*2.5 = 0.69.
                        GalleryView.this.currentScale = 1.0F - Math.abs(GalleryView.this.mBeanList.get(i).position) * 0.2F < GalleryView.mMinScale?GalleryView.mMinScale:1.0F - Math.abs(GalleryView.this.mBeanList.get(i).position) * 0.2F;
                        float mScaleX = GalleryView.this.mBeanList.get(i).width / GalleryView.this.mItemWidth;
                        // Scale factors turn the bean's pixel size into fractions of the view
                        // width and height, scaled again by distance.
                        MatrixState.scale(GalleryView.this.currentScale * mScaleX, GalleryView.this.mBeanList.get(i).height / GalleryView.this.mViewHeight * GalleryView.this.currentScale, 0.0F);
                        float alpha = 1.0F - (1.0F - GalleryView.this.currentScale) * ((1.0F - this.fadeBase) / (1.0F - GalleryView.mMinScale));
                        this.textureRect.drawSelf(GalleryView.this.mBeanList.get(i).textureId, alpha, false);
                        MatrixState.popMatrix();
                    }
                    // Item 0's position is exactly the offset, because its index term is zero.
                    GalleryView.this.mScrollImage.basePosition = GalleryView.this.mScrollImage.position = GalleryView.this.mCurrentOffset;
                } else {
                    if(!GalleryView.this.mIsTouching) {
                        // Drops leftover movement once the finger is up, so no stale drag is
                        // applied.
                        GalleryView.this.mMoveValue = 0.0F;
                    }
                    // Example: a 20 px drag on a 1000 px view moves items by 0.02 units normally,
                    // or 0.006 with edge damping.
                    if(GalleryView.this.mScrollImage.position >= 0.0F && GalleryView.this.mMoveValue > 0.0F || GalleryView.this.mBeanList.get(GalleryView.this.mItemCount - 1).position <= 0.0F && GalleryView.this.mMoveValue < 0.0F) {
                        GalleryView.this.mSpeedFactor = GalleryView.mEdgeDamping;
                    } else {
                        GalleryView.this.mSpeedFactor = 1.0F;
                    }
                    this.drawStart = GalleryView.this.mCurrentIndex - 2 < 0?0:GalleryView.this.mCurrentIndex - 2;
                    this.drawEnd = GalleryView.this.mCurrentIndex + 3 > GalleryView.this.mItemCount?GalleryView.this.mItemCount:GalleryView.this.mCurrentIndex + 3;
                    for(int i = this.drawStart; i < this.drawEnd; ++i) {
                        MatrixState.pushMatrix();
                        float moveOffset = GalleryView.this.mGLUtils.normalizeX(GalleryView.this.mMoveValue * GalleryView.this.mSpeedFactor);
                        MatrixState.translate(GalleryView.this.mBeanList.get(i).basePosition + moveOffset, 0.0F, 0.0F);
                        // Each drawn bean moves by the same unit delta, and basePosition takes the
                        // result so that moves add up frame after frame.
                        GalleryView.this.mBeanList.get(i).position = GalleryView.this.mBeanList.get(i).basePosition + GalleryView.this.mGLUtils.normalizeX(GalleryView.this.mMoveValue * GalleryView.this.mSpeedFactor);
                        GalleryView.this.mBeanList.get(i).basePosition = GalleryView.this.mBeanList.get(i).position;
                        GalleryView.this.currentScale = 1.0F - Math.abs(GalleryView.this.mBeanList.get(i).position) * 0.2F < GalleryView.mMinScale?GalleryView.mMinScale:1.0F - Math.abs(GalleryView.this.mBeanList.get(i).position) * 0.2F;
                        float mScaleX = GalleryView.this.mBeanList.get(i).width / GalleryView.this.mItemWidth;
                        MatrixState.scale(GalleryView.this.currentScale * mScaleX, GalleryView.this.mBeanList.get(i).height / GalleryView.this.mViewHeight * GalleryView.this.currentScale, 0.0F);
                        float alpha = 1.0F - (1.0F - GalleryView.this.currentScale) * ((1.0F - this.fadeBase) / (1.0F - GalleryView.mMinScale));
                        this.textureRect.drawSelf(GalleryView.this.mBeanList.get(i).textureId, alpha, false);
                        MatrixState.popMatrix();
                    }
                    // The scroll position moves by the same delta even when item 0 is outside the
                    // drawn range.
                    GalleryView.this.mScrollImage.position = GalleryView.this.mGLUtils.normalizeX(GalleryView.this.mMoveValue * GalleryView.this.mSpeedFactor) + GalleryView.this.mScrollImage.basePosition;
                    GalleryView.this.mScrollImage.basePosition = GalleryView.this.mScrollImage.position;
                    // Each pixel of drag is applied once.
                    GalleryView.this.mMoveValue = 0.0F;
                }
            }
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Starts at -1, so the first check after a listener is set reports the current index.
        private int lastIndex = -1;

        @Override
        public void handleMessage(Message msg) {
            // Calls onItemChanged only when the index differs from the last one reported, however
            // many redraws happen.
            if(msg.what == 0 && GalleryView.this.mItemChangeListsener != null && this.lastIndex != GalleryView.this.mCurrentIndex) {
                GalleryView.this.mItemChangeListsener.onItemChanged(GalleryView.this.mCurrentIndex);
                this.lastIndex = GalleryView.this.mCurrentIndex;
            }
        }
    };

    private void startAutoPlay() {
        // Fewer than 2 items never start the timer. Stopping first keeps a single timer running.
        if(mItemCount >= 2) {
            stopAutoPlay();
            mSimpleTimer = new SimpleTimer(8000, new SimpleTimer.TimerEventListener() {
                @Override
                public void onTimer(int i) {
                    // The index goes back and forth between the ends: with 3 items it runs 0, 1,
                    // 2, 1, 0. Between the ends the previous direction is kept.
                    if (mCurrentIndex <= 0) {
                        //在第一个时向右运动
                        mDirection = 1;
                    } else if (mCurrentIndex >= mItemCount - 1) {
                        //在最后一个时向左运动
                        mDirection = -1;
                    }
                    // Ticks while hidden leave the index unchanged.
                    if (mIsDrawView) {
                        setCurrentIndex(mCurrentIndex + mDirection);
                    }
                }
            });
            mSimpleTimer.start();
        }
    }

    //重新设置自动播放
    public void resetAutoPlay() {
        this.startAutoPlay();
    }

    //停止自动播放
    public void stopAutoPlay() {
        if(this.mSimpleTimer != null) {
            if(!this.mSimpleTimer.isStopped()) {
                this.mSimpleTimer.stop();
            }
            this.mSimpleTimer = null;
        }
    }

    //设置当前角标
    public void setCurrentIndex(int mCurrentIndex) {
        // isUpdate is set before the early returns, so even an unchanged index puts the renderer
        // back on the tween branch.
        isUpdate = true;
        if (mCurrentIndex == this.mCurrentIndex) {
            return;
        }
        if (mCurrentIndex >= mItemCount) {
            return;
        }
        Log.i("GalleryView", "--setCurrentIndex:" + mCurrentIndex);
        this.mCurrentIndex = mCurrentIndex;
        mTargetOffset = (float) this.mCurrentIndex * -this.mItemWidth
                + this.mItemWidth / 2.0f
                + (float) this.mCurrentIndex * mOverlapRatio * this.mItemWidth;
        mCurrentPosition = mScrollImage.position;
        // The tween runs in pixels, from the current scroll position to the same centering target
        // as touch release uses.
        mTween.init(mGLUtils.toWorldX(this.mCurrentPosition),
                mTargetOffset,
                mTweenDuration);
        mTween.start(516);
        this.requestRedraw();
    }

    //获取当前角标
    public int getCurrentIndex() {
        return mCurrentIndex;
    }


    public void setItemClickListener(GalleryViewItemClickListsener listsener){
        mItemClickListsener = listsener;
    }

    public void setItemChangeListener(GalleryViewItemChangeListsener listsener){
        mItemChangeListsener = listsener;
    }

    public float getCenterPicWidth() {
        return mCenterPicWidth;
    }

    public float getScaleWidth() {
        return mScaleWidth;
    }

    public void setIsDrawView(boolean isDrawView) {
        mIsDrawView = isDrawView;
        if (mIsDrawView){
            resetAutoPlay();
        } else {
            stopAutoPlay();
        }
        // Requesting a frame shows a cleared view as soon as drawing is turned off.
        this.requestRender();
    }

    @Override
    public void onResume() {
        // GLSurfaceView needs its host's onResume and onPause passed on; autoplay follows the same
        // lifecycle.
        resetAutoPlay();
        super.onResume();
    }

    @Override
    public void onPause() {
        stopAutoPlay();
        super.onPause();
    }

    public Bitmap loadBitmap(Resources res, Object srcId) {
        Bitmap srcBitmap = null;
        //初始化Bitmap
        if (srcId != null) {
            // An Integer is a resource id, a String starting with "/" is a file path, and any
            // other non-empty String is an asset path. Other types give null.
            if (srcId instanceof Integer) {//如果srcId是Integer
                int id = (int) srcId;//转一下类型
                srcBitmap = this.loadResourceBitmap(res, id);//读取资源Bitmap
            } else if (srcId instanceof String && !srcId.toString().equals("")) {//如果类型是String
                String path = (String) srcId;//转一下类型
                if (path.startsWith("/")) {//如果是路径开头
                    srcBitmap = this.loadFileBitmap(path);//读取本地图片Bitmap
                } else {
                    srcBitmap = this.loadAssetBitmap(res, path);//读取工程内图片的Bitmap
                }
            }
        }
        return srcBitmap;
    }

    //读取工程内图片的Bitmap
    //@param path assets中的相对路径
    //@return 图片
    private Bitmap loadAssetBitmap(Resources res, String path) {
        Bitmap bm = null;
        InputStream is = null;
        // An IOException is printed and gives null; the stream is closed in finally either way.
        try {
            is = res.getAssets().open(path);
            if (is != null) {
                bm = BitmapFactory.decodeStream(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    private Bitmap loadResourceBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }//读取资源文件图片


    private Bitmap loadFileBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }//读取本地图片

}
