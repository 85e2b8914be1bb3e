/*
 * Composites up to ten layers per frame from a per-frame parameter queue. Each layer is either a
 * cached image run through PFVideoAction or a masked sequence run through PFMaskWrap. Results are
 * blended pairwise, normal or screen, inside a pool of eight framebuffers, and passFilter then
 * draws the final one. Producers set each layer with setActionParams or setActionList, then call
 * frameData.nextFrame to publish the frame to draw. Bitmaps and textures sit in two eight-entry
 * caches keyed by path, filled on demand or by a loader thread.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.Environment;

import cn.garmevio.business.video.ActionData;
import cn.garmevio.business.video.SDLTextData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class PFVideoWrap
    extends PFFilter
{
    /**
     * These statics are shared by every instance, so constructing another wrapper also resets the
     * state the first one sees.
     */
    public PFVideoWrap(Context context)
    {
        super(context);

        loadState = -1;
        sequenceState = -1;
        sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        passFilter = new PFFilter(context);
        actionFilter = new PFVideoAction(context);
        normalBlendFilter = new PFNormalBlendFilter(context);
        screenBlendFilter = new PFScreenBlendFilter(context);
        maskFilter = new PFMaskWrap(context);

        // Same layout as in PFVideoAction: direct native-order floats, with textureBuffer holding
        // the flipped coordinates that draw uses wherever it passes this.textureBuffer.
        cubeBuffer = ByteBuffer.allocateDirect(PGLTextureRotationUtil.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(PGLTextureRotationUtil.CUBE).position(0);
        float[] flipTexture = PGLTextureRotationUtil.getRotation(PGLRotation.NORMAL, false, true);
        textureBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(flipTexture).position(0);
    }

    @Override
    public void onInit()
    {
        passFilter.init();
        normalBlendFilter.init();
        screenBlendFilter.init();
        actionFilter.init();
        maskFilter.init();

        // With no effects set, PFVideoAction copies its input through passFilter; PFMaskWrap is
        // handed this same PFVideoAction instance.
        actionFilter.setNextFilter(passFilter);
        maskFilter.setVideoAction(actionFilter);

        // A Java Thread can be started only once, so a second init on the same instance would
        // throw IllegalThreadStateException.
        loaderThread.start();
    }

    @Override
    public void onSizeChanged(final int width, final int height)
    {
        super.onSizeChanged(width, height);
        this.width = width;
        this.height = height;

        passFilter.onSizeChanged(width, height);
        actionFilter.onSizeChanged(width, height);
        normalBlendFilter.onSizeChanged(width, height);
        screenBlendFilter.onSizeChanged(width, height);
        maskFilter.onSizeChanged(width, height);

        // Eight framebuffers back the slot pool. On resize each one is recreated at the new size
        // and its slot marked free, since the old contents are gone.
        if(frameBuffers == null)
        {
            frameBuffers = new PGLFramebuffer[maxTextures];
        }
        if(tempFramebuffer != null)
        {
            tempFramebuffer.release();
        }
        tempFramebuffer = new PGLFramebuffer(width, height);
        for(int i=0;i<frameBuffers.length;i++)
        {
            if(frameBuffers[i] != null)
            {
                frameBuffers[i].release();
            }
            frameBuffers[i] = new PGLFramebuffer(width, height);
            slotUsage[i] = 0;
        }
    }

    /**
     * Static, so shared by every instance and by the loader thread. A loadState below 0 keeps the
     * loader running and above 0 makes draw tear down. drawing is 1 while draw composes a frame
     * and -1 otherwise.
     */
    public static int loadState = -1;
    public static int sequenceState = -1;
    public static int drawing = -1;

    PGLFramebuffer[] frameBuffers;
    PGLFramebuffer tempFramebuffer;

    String sdcardPath;
    int width;
    int height;

    /**
     * Bitmap cache: the two maps index the same entries both ways, and bitmapCache holds the
     * eviction order, oldest first.
     */
    HashMap<String, Bitmap> bitmapsByPath = new HashMap<String, Bitmap>();
    HashMap<Bitmap, String> pathsByBitmap = new HashMap<Bitmap, String>();
    ArrayList<Bitmap> bitmapCache = new ArrayList<Bitmap>();
    /**
     * Texture cache with the same layout; keysByTexture lets eviction find the key of the texture
     * it drops.
     */
    HashMap<String, PGLTexture> texturesByKey = new HashMap<String, PGLTexture>();
    HashMap<PGLTexture, String> keysByTexture = new HashMap<PGLTexture, String>();
    ArrayList<PGLTexture> textureCache = new ArrayList<PGLTexture>();

    /**
     * Guards drawing and the queue indices between the producer calling nextFrame and the GL
     * thread in draw.
     */
    Object lock = new Object();

    public frame_shit frameData = new frame_shit();

    /**
     * Frame queue: put and add methods write into the frame at writeIndex, get methods read the
     * frame at readIndex, and nextFrame advances both. Example from a fresh queue: the producer
     * fills frame 0 and calls nextFrame, giving writeIndex 1 and readIndex 0. draw then reads
     * frame 0 while frame 1 is written, and the next call moves to 2 and 1 and drops frame 0.
     */
    public class frame_shit
    {
        HashMap<Integer, one_frame_data> framesByIndex = new HashMap<Integer, one_frame_data>();
        int readIndex = -1;
        int writeIndex = 0;
        /**
         * busyCount counts nextFrame calls that arrived during a draw, and each finished draw
         * advances readIndex by one of them; releasedIndex is the lowest frame still stored.
         */
        int busyCount = 0;
        int releasedIndex = 0;

        void putText(int index, String text)
        {
            // Each put method creates the write frame on first use, so a frame exists as soon as
            // any layer value is written to it.
            one_frame_data frameData = framesByIndex.get(writeIndex);
            if(frameData == null)
            {
                frameData = new one_frame_data();
            }
            framesByIndex.put(writeIndex, frameData);
            frameData.texts.put(index, text);
        }

        /**
         * A missing read frame, as before the first nextFrame while readIndex is -1, yields null.
         */
        String getText(int index)
        {
            one_frame_data frameData = framesByIndex.get(readIndex);
            String ret = null;

            if(frameData == null)
            {
                return null;
            }

            ret = frameData.texts.get(index);

            return ret;
        }

        void putAction(int index, action_param ap)
        {
            one_frame_data frameData = framesByIndex.get(writeIndex);
            if(frameData == null)
            {
                frameData = new one_frame_data();
            }
            framesByIndex.put(writeIndex, frameData);
            frameData.actions.put(index, ap);
        }

        action_param getAction(int index)
        {
            one_frame_data frameData = framesByIndex.get(readIndex);
            action_param ret = null;

            if(frameData == null)
            {
                return null;
            }

            ret = frameData.actions.get(index);

            return ret;
        }

        void putScale(int index, float scale)
        {
            one_frame_data frameData = framesByIndex.get(writeIndex);
            if(frameData == null)
            {
                frameData = new one_frame_data();
            }
            framesByIndex.put(writeIndex, frameData);
            frameData.scales.put(index, scale);

        }

        /**
         * Returns 0.3 when no frame is readable; otherwise the stored Float is unboxed, so the
         * index must have a scale. draw only asks for layers set through setActionParams or
         * setActionList, and both store one.
         */
        float getScale(int index)
        {
            one_frame_data frameData = framesByIndex.get(readIndex);

            if(frameData == null)
            {
                return 0.3f;
            }

            if(frameData.scales == null)
            {
                return 0.3f;
            }

            return frameData.scales.get(index);
        }

        void putImagePath(int index, String ip)
        {
            one_frame_data frameData = framesByIndex.get(writeIndex);
            if(frameData == null)
            {
                frameData = new one_frame_data();
            }
            framesByIndex.put(writeIndex, frameData);
            frameData.imagePaths.put(index, ip);
        }

        /**
         * Gives "" when no frame is readable, and null for an index with no entry.
         */
        String getImagePath(int index)
        {
            one_frame_data frameData = framesByIndex.get(readIndex);

            if(frameData == null)
            {
                return "";
            }

            if(frameData.imagePaths == null)
            {
                return "";
            }

            return frameData.imagePaths.get(index);
        }

        /**
         * Appends rather than replaces, so a layer's actions accumulate in call order within one
         * frame.
         */
        void addAction(int index, action_param ap)
        {
            one_frame_data frameData = framesByIndex.get(writeIndex);
            if(frameData == null)
            {
                frameData = new one_frame_data();
                framesByIndex.put(writeIndex, frameData);
            }

            ArrayList<action_param> actions = frameData.actionLists.get(index);
            if(actions == null)
            {
                actions = new ArrayList<action_param>();
                frameData.actionLists.put(index, actions);
            }
            actions.add(ap);
        }

        ArrayList<action_param> getActionList(int index)
        {
            one_frame_data frameData = framesByIndex.get(readIndex);
            if(frameData == null)
            {
                return null;
            }
            return frameData.actionLists.get(index);
        }

        void addPathEntry(int index, String path)
        {
            one_frame_data frameData = framesByIndex.get(writeIndex);
            if(frameData == null)
            {
                frameData = new one_frame_data();
                framesByIndex.put(writeIndex, frameData);
            }

            ArrayList<String> paths = frameData.pathLists.get(index);
            if(paths == null)
            {
                paths = new ArrayList<String>();
                frameData.pathLists.put(index, paths);
            }
            // Paths are compared by content and added only if new, so repeating a path leaves the
            // list and its first-seen order unchanged.
            int isfind = 0;
            for(int i=0;i<paths.size();i++)
            {
                if(paths.get(i).contentEquals(path))
                {
                    isfind ++;
                }
            }

            if(isfind == 0)
            {
                paths.add(path);
            }
        }

        ArrayList<String> getPathEntries(int index)
        {
            one_frame_data frameData = framesByIndex.get(readIndex);
            if(frameData == null)
            {
                return null;
            }
            return frameData.pathLists.get(index);
        }

        //写入下一帧，绘制中时读取位置延后推进
        public void nextFrame()
        {
            synchronized(lock)
            {
                // writeIndex always advances. readIndex follows only when no draw is running;
                // otherwise the step is deferred to the end of draw through busyCount.
                writeIndex++;

                if(drawing < 0)
                {
                    readIndex++;
                }
                else
                {
                    busyCount++;
                    System.out.println("busy!");
                }

                // Frames before the read position are no longer needed.
                while(releasedIndex < readIndex)
                {
                    framesByIndex.remove(releasedIndex);
                    releasedIndex++;
                }
            }
        }

        public boolean hasPendingFrame()
        {
            // True once nextFrame has run and the write position is ahead of the read one; a fresh
            // queue, with readIndex -1, reports false.
            boolean first = readIndex >= 0;
            boolean second = writeIndex > readIndex;
            return first && second;
        }
    }

    int loadCount = 0;
    long loadTimeTotal = 0;
    long lastTime=0;

    /**
     * Returns the cached bitmap for path or decodes it through loadBitmap; a null or empty path
     * gives null.
     */
    public Bitmap compileShader(String path, int index)
    {
        Bitmap bmp = null;

        if(path != null && !path.contentEquals(""))
        {
            bmp = bitmapsByPath.get(path);
            if(bmp == null)
            {
                bmp = loadBitmap(path);
            }
        }

        return bmp;
    }

    /**
     * Caps the framebuffer pool and texture cache at eight entries each, and the bitmap cache at
     * eight bitmaps.
     */
    final int maxTextures = 8;
    final int maxBitmaps = 8;

    /**
     * Per-layer settings handed to PFVideoAction: blurOffsets, the transform flags and arrays, and
     * the blend color and percent. A textData set on layer k+1 is drawn as text onto layer k's
     * image.
     */
    class action_param
    {
        String path;
        int index;
        float percent;
        float[] blurOffsets;
        boolean hasTranslate;
        float[] translate;
        boolean hasScale;
        float[] scale;
        boolean hasRotate;
        float[] rotate;
        float[] blendColor;
        float blendPercent;
        SDLTextData textData = null;

        boolean enabled = false;
    }

    int activeCount = 0;
    int lastIndex = 0;
    /**
     * A value of 0 means free. Otherwise the slot holds the activeCount stamp it got at
     * allocation, so within a frame 1 marks the older pending result and 2 the newer one.
     */
    int slotUsage[] = new int[maxTextures];

    /**
     * Takes the lowest free slot, stamps it with the incremented activeCount and returns its
     * index, or returns -1 when all eight are in use.
     */
    int allocSlot()
    {
        for(int i=0;i<frameBuffers.length;i++)
        {
            if(slotUsage[i] == 0)
            {
                activeCount++;
                slotUsage[i] = activeCount;
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the slots stamped 1 and 2, the two results to blend, and frees every slot, including
     * the blend target just allocated, which draw re-marks afterward. A missing stamp leaves index
     * 0 in its place.
     */
    int[] takeSlotPair()
    {
        int ret[] = new int[] {0, 0};

        for(int i=0;i<frameBuffers.length;i++)
        {
            if(slotUsage[i] == 1)
            {
                ret[0] = i;
            }
            if(slotUsage[i] == 2)
            {
                ret[1] = i;
            }
            slotUsage[i] = 0;
        }
        return ret;
    }

    void freeSlot(int index)
    {
        slotUsage[index] = 0;
    }

    void clearSlots()
    {
        for(int i=0;i<frameBuffers.length;i++)
        {
            slotUsage[i] = 0;
        }
    }

    /**
     * Uploads bitmap under key path when nothing is cached or force is set, and otherwise returns
     * the cached texture. Once the cache holds more than eight entries it evicts in insertion
     * order, not by last use.
     */
    PGLTexture getOrCreateTexture(String path, Bitmap bitmap, boolean force)
    {
        PGLTexture tex = texturesByKey.get(path);
        //先查缓存，有的话使用，没有的话加载
        if(tex == null || force)
        {
            tex = new PGLTexture();
            tex.upload(bitmap, false);
            texturesByKey.put(path, tex);
            keysByTexture.put(tex, path);
            textureCache.add(tex);
            System.out.println("add texture:"+path);
            //缓存不要超过上限
            if(textureCache.size() > maxTextures)
            {
                PGLTexture rem = textureCache.remove(0);
                String pathToRemove = keysByTexture.get(rem);
                keysByTexture.remove(rem);
                // A forced upload replaces the key's map entry while the older texture stays in
                // the list; this check stops evicting that older texture from removing the newer
                // entry.
                if(texturesByKey.get(pathToRemove) == rem)
                {
                    texturesByKey.remove(pathToRemove);
                }
                rem.release();
            }
        }
        return tex;
    }

    PFFilter passFilter;
    PFVideoAction actionFilter;
    PFNormalBlendFilter normalBlendFilter;
    PFScreenBlendFilter screenBlendFilter;
    PFMaskWrap maskFilter;

    protected final FloatBuffer cubeBuffer; //顶点坐标
    protected final FloatBuffer textureBuffer; //纹理坐标

    //逐层绘制各图层并按混合模式合成，最终结果绘制到当前绑定的framebuffer
    @Override
    public void draw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer)
    {
        // A positive loadState, which also ends the loader thread's loop, makes draw release
        // caches, framebuffers and child filters instead of rendering.
        if(loadState > 0)
        {
            clearCache();
            //清理framebuffers
            for (int i = 0; i < frameBuffers.length; i++)
            {
                frameBuffers[i].release();
            }

            passFilter.destroy();
            normalBlendFilter.destroy();
            screenBlendFilter.destroy();
            actionFilter.destroy();
            maskFilter.destroy();
            loadState = 1;
        }
        else
        {
            synchronized(lock)
            {
                // Marks a draw as running, so a concurrent nextFrame defers advancing readIndex.
                drawing = 1;
            }

            String path0 = null;
            action_param ap0 = null;

            String path1 = null;
            action_param ap1 = null;

            ArrayList<action_param> actions0 = null;

            // Restarts per frame so that the first drawn layer gets stamp 1.
            activeCount = 0;

            int filterCount = 0;
            // Layers 0 to 9 are composed in order. A layer needs a parameter set or an action list
            // in the read frame, and a plain image layer is skipped until its bitmap is cached.
            for (int k = 0; k < 10; k++)
            {
                path1 = frameData.getText(k);
                if (path1 != null) path0 = path1;
                else path0 = "";

                ap0 = getActionParam(k);

                actions0 = frameData.getActionList(k);

                if (ap0 != null || actions0 != null)
                {
                    int nextLayer = k + 1;
                    if (nextLayer < 10)
                    {
                        // The next layer's parameters are used only for their textData.
                        ap1 = getActionParam(nextLayer);
                    }
                    else
                    {
                        ap1 = null;
                    }

                    Bitmap bmp0 = bitmapsByPath.get(path0);

                    if (bmp0 != null || actions0 != null)
                    {
                        //--------------draw a image----------------
                        PFVideoAction filterToRun = actionFilter;

                        PGLTexture t0;

                        boolean doBlend = true;

                        if (actions0 != null)
                        {
                            //视频
                            ArrayList<String> ps = frameData.getPathEntries(k);
                            // Path entry 0 supplies the work texture and entry 1 the final
                            // texture, so setActionList must have recorded two distinct paths.
                            String path2 = ps.get(0);
                            String path3 = ps.get(1);
                            Bitmap bmp2 = bitmapsByPath.get(path2);
                            Bitmap bmp3 = bitmapsByPath.get(path3);

                            int targetSlot = allocSlot();
                            maskFilter.setOutputFramebuffer(frameBuffers[targetSlot]);

                            // The mask draws over the composite so far in frameBuffers[lastIndex]
                            // and replaces it: that slot is freed, the output becomes the stamp-1
                            // slot, and no blend follows.
                            maskFilter.setBaseTexture(frameBuffers[lastIndex].getTextureId());
                            maskFilter.setFinalTexture(getOrCreateTexture(ps.get(1), bmp3, false).getTextureId());
                            maskFilter.setWorkTexture(getOrCreateTexture(ps.get(0), bmp2, false).getTextureId());

                            maskFilter.setActions(frameData.getActionList(k));
                            maskFilter.draw(0, cubeBuffer, textureBuffer);

                            doBlend = false;
                            slotUsage[targetSlot] = 1;
                            slotUsage[lastIndex] = 0;
                            lastIndex = targetSlot;

                            //----------
                        } else {

                            // stickerMark makes getOrCreateTexture upload the text bitmap as a new
                            // texture even though one is cached.
                            boolean stickerMark = false;
                            // Text from the next layer is drawn onto a mutable ARGB_8888 copy. The
                            // copy is uploaded under a separate "text:" key with force set, so it
                            // is uploaded again every frame, then recycled right after; bmp0 stays
                            // in the bitmap cache.
                            Bitmap uploadBmp = bmp0;
                            String textureKey = path0;
                            if (ap1 != null && ap1.textData != null) {
                                Bitmap ms = bmp0.copy(Bitmap.Config.ARGB_8888, true);
                                Canvas mCanvas = new Canvas(ms);
                                final Paint mCurrentStrokePaint = new Paint();
                                mCurrentStrokePaint.setColor(ap1.textData.color);
                                // alpha is scaled by 100 before Paint.setAlpha, which takes 0 to
                                // 255, so an alpha of 1.0 gives 100.
                                mCurrentStrokePaint.setAlpha((int) (ap1.textData.alpha * 100));
                                mCurrentStrokePaint.setTextSize(ap1.textData.textSize);
                                mCanvas.drawText(ap1.textData.text, ap1.textData.x, ap1.textData.y, mCurrentStrokePaint);

                                stickerMark = true;

                                uploadBmp = ms;
                                textureKey = "text:" + path0;
                            }

                            t0 = getOrCreateTexture(textureKey, uploadBmp, stickerMark);
                            if (uploadBmp != bmp0) {
                                uploadBmp.recycle();
                            }
                            // A texture id of -1 skips the layer before any slot is taken.
                            if (t0.getTextureId() == -1) {
                                System.out.println("error texture!");
                                continue;
                            }

                            // These setters must run on every frame, because PFVideoAction clears
                            // its effects after each draw.
                            filterToRun.setBlurOffsets(ap0.blurOffsets);
                            filterToRun.setTransform(ap0.hasTranslate, ap0.translate, ap0.hasScale, ap0.scale, ap0.hasRotate, ap0.rotate);
                            filterToRun.setBlendImage(ap0.blendColor, ap0.blendPercent);

                            int targetSlot = allocSlot();
                            filterToRun.setOutputFramebuffer(frameBuffers[targetSlot]);
                            filterToRun.draw(t0.getTextureId(), cubeBuffer, textureBuffer);

                            lastIndex = targetSlot;
                        }

                        float scale1 = frameData.getScale(k);
                        String imagePath = frameData.getImagePath(k);

                        //------------blending--------------
                        if (activeCount >= 2 && doBlend) {
                            int targetSlot = allocSlot();

                            int[] ss = takeSlotPair();

                            PFTwoInputFilter f = normalBlendFilter;
                            // "screen" selects the screen blend filter; any other imagePath blends normally.
                            if (imagePath.equals("")) f = normalBlendFilter;
                            if (imagePath.equals("screen")) f = screenBlendFilter;

                            frameBuffers[targetSlot].bind(true);
                            f.setSecondTexture(frameBuffers[ss[1]].getTextureId());
                            f.setPercent(scale1);
                            // Only the first blend of a frame uses the caller's texture
                            // coordinates; later blends use this.textureBuffer.
                            if (filterCount == 0) {
                                f.draw(frameBuffers[ss[0]].getTextureId(), cubeBuffer, textureBuffer);
                            } else {
                                f.draw(frameBuffers[ss[0]].getTextureId(), cubeBuffer, this.textureBuffer);
                            }
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                            slotUsage[targetSlot] = 1;
                            lastIndex = targetSlot;
                            activeCount = 1;
                            filterCount++;
                        }
                        //----------
                    }
                }
            }

            // Clears the framebuffer bound at this point; passFilter then draws the final
            // composite into it.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

            if(sequenceState == 1)
            {
            }

            // The final pass uses the caller's coordinates when at least one blend ran, and the
            // flipped field otherwise.
            if(filterCount > 0)
            {
                passFilter.draw(frameBuffers[lastIndex].getTextureId(), cubeBuffer, textureBuffer);
            }
            else
            {
                passFilter.draw(frameBuffers[lastIndex].getTextureId(), cubeBuffer, this.textureBuffer);
            }

            // All slots are released, so the next frame allocates from slot 0 again.
            freeSlot(lastIndex);

            clearSlots();
            synchronized(lock)
            {
                // Ends the running draw and catches readIndex up by one deferred nextFrame, if
                // there is one.
                drawing = -1;
                if(frameData.busyCount > 0)
                {
                    frameData.readIndex++;
                    frameData.busyCount--;
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {

    }

    action_param getActionParam(int index)
    {
        return frameData.getAction(index);
    }

    /**
     * Records path as the layer's text entry in the write frame. A cached bitmap moves to the end
     * of bitmapCache so eviction reaches it last; an uncached one is decoded synchronously on the
     * calling thread.
     */
    void setActionPath(String path, int index)
    {
        frameData.putText(index, path);
        Bitmap bmp = bitmapsByPath.get(path);
        if(bmp != null)
        {
            bitmapCache.remove(bmp);
            bitmapCache.add(bmp);
        }
        else
        {
            compileShader(path, index);
        }
    }

    /**
     * Arguments are stored by position, not by name: flipHorizontal sets hasTranslate, someFlag
     * hasScale, drawFg hasRotate, rotate the scale array, alphaChannel the rotate array,
     * uvPosition the blend color, color_alpha the blend percent, params the blur offsets, and
     * deprecated the textData. Arrays are kept by reference, and a parameter object already
     * written for this layer in the write frame is reused.
     */
    public void setActionParams(String str, int idx, float scale, String imagePath, float[] params,  boolean flipHorizontal, float[] translate, boolean someFlag, float[] rotate, boolean drawFg, float[] alphaChannel, float[] uvPosition, float color_alpha, SDLTextData deprecated)
    {
        setActionPath(str, idx);

        frameData.putScale(idx, scale);
        frameData.putImagePath(idx, imagePath);

        one_frame_data writeFrame = frameData.framesByIndex.get(frameData.writeIndex);
        action_param ap = writeFrame != null ? writeFrame.actions.get(idx) : null;
        if(ap == null)
        {
            ap = new action_param();
        }

        ap.enabled = true;
        ap.percent = scale;
        ap.blurOffsets = params;
        ap.hasScale = someFlag;
        ap.hasTranslate = flipHorizontal;
        ap.hasRotate = drawFg;
        ap.blendColor = uvPosition;
        ap.index = idx;
        ap.path = str;
        ap.blendPercent = color_alpha;
        ap.scale = rotate;
        ap.translate = translate;
        ap.rotate = alphaChannel;
        ap.textData = deprecated;

        frameData.putAction(idx, ap);
    }

    /**
     * Stores alpha and invAlpha as the layer's path entries 0 and 1, loads both, fixes the blend
     * percent at 1 and appends one parameter set per ActionData. Scale is uniform, so an ad.scale
     * of 1.5 becomes {1.5, 1.5}. Without a colorChange the blend is white at percent 0, which
     * PFVideoAction.setBlendImage would skip.
     */
    public void setActionList(String alpha, String invAlpha, int index, ArrayList<ActionData> list)
    {
        frameData.addPathEntry(index, alpha);
        setActionPath(alpha, index);
        frameData.addPathEntry(index, invAlpha);
        setActionPath(invAlpha, index);

        frameData.putScale(index, 1);

        System.out.println("actionlist:" +list.size());
        for(int i=0;i<list.size();i++)
        {
            action_param ap = new action_param();
            ActionData ad = list.get(i);
            ap.enabled = true;
            ap.percent = ad.percent;
            ap.blurOffsets = ad.blurOffsets;
            ap.hasScale = false;
            ap.hasTranslate = ad.hasTranslate;
            ap.hasRotate = ad.hasRotate;
            ap.index = index;
            ap.path = alpha;
            if(ad.colorChange != null)
            {
                ap.blendColor = ad.colorChange.getColorFloats();
                ap.blendPercent = ad.colorChange.alpha;
            }
            else
            {
                ap.blendColor = new float[] {1,1,1,1};
                ap.blendPercent = 0;
            }
            ap.scale = new float[] {ad.scale, ad.scale};
            ap.translate = ad.translate;
            ap.rotate = ad.rotate;
            ap.textData = null;

            frameData.addAction(index, ap);
        }
    }

    /**
     * Everything queued for one frame, with each map keyed by layer index 0 to 9.
     */
    class one_frame_data
    {
        HashMap<Integer, String> texts = new HashMap<Integer, String>();
        HashMap<Integer, Float> scales = new HashMap<Integer, Float>();
        HashMap<Integer, String> imagePaths = new HashMap<Integer, String>();
        HashMap<Integer, action_param> actions = new HashMap<Integer, action_param>();
        HashMap<Integer, ArrayList<action_param>> actionLists = new HashMap<Integer, ArrayList<action_param>>();
        HashMap<Integer, ArrayList<String>> pathLists = new HashMap<Integer, ArrayList<String>>();
    }

    /**
     * Returns the cached bitmap or decodes the file. After every ten decodes it prints the summed
     * decode time in milliseconds and resets the total. A failed decode returns null and caches
     * nothing.
     */
    Bitmap loadBitmap(String path)
    {
        Bitmap bmp = bitmapsByPath.get(path);

        if(!path.contentEquals("") && bmp == null)
        {

            long tsr = System.currentTimeMillis();

            bmp = BitmapFactory.decodeFile(path);

            loadTimeTotal += (System.currentTimeMillis() - tsr);

            loadCount++;

            if(loadCount == 10)
            {
                loadCount = 0;
                System.out.println("load_10_pic_time:"+loadTimeTotal);
                loadTimeTotal = 0;
            }
        }

        if(bmp != null)
        {
            bitmapsByPath.put(path, bmp);
            pathsByBitmap.put(bmp, path);
            bitmapCache.add(bmp);
            // Past eight bitmaps the oldest entry is dropped from both maps and recycled, so a
            // later request for its path decodes the file again.
            if(bitmapCache.size() > maxBitmaps)
            {
                Bitmap rem = bitmapCache.remove(0);
                String pathToRemove = pathsByBitmap.get(rem);
                pathsByBitmap.remove(rem);
                bitmapsByPath.remove(pathToRemove);
                rem.recycle();
            }
        }

        return bmp;
    }

    HashMap<String, byte[]> dataByPath = new HashMap<String, byte[]>();

    public void preload(String[] paths, int[] counts)
    {
        for(int i=0;i<paths.length;i++)
        {
        }
    }

    /**
     * Releases every cached texture and recycles every cached bitmap, leaving both caches and
     * their maps empty.
     */
    public void clearCache()
    {
        while(textureCache.size() > 0)
        {
            PGLTexture rem = textureCache.remove(0);
            String pathToRemove = keysByTexture.get(rem);
            keysByTexture.remove(rem);
            texturesByKey.remove(pathToRemove);
            rem.release();
            System.out.println("del texture:" +textureCache.size());
        }
        while(bitmapCache.size() > 0)
        {
            Bitmap rem = bitmapCache.remove(0);
            String pathToRemove = pathsByBitmap.get(rem);
            pathsByBitmap.remove(rem);
            bitmapsByPath.remove(pathToRemove);
            rem.recycle();
            System.out.println("del bmp:" +bitmapCache.size());
        }
    }

    //后台线程：加载等待队列中的图片
    Thread loaderThread = new Thread()
    {
        @Override
        public void run()
        {
            super.run();
            // Runs while loadState is negative: it sleeps 100 ms when the queue is empty, and
            // otherwise decodes the oldest queued path into the bitmap cache.
            while(loadState < 0)
            {
                if(pendingPaths.size() == 0)
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    String path = pendingPaths.remove(0);
                    loadBitmap(path);
                }
            }
        }
    };

    /**
     * Paths waiting for the loader thread, which removes them from the front.
     */
    ArrayList<String> pendingPaths = new ArrayList<String>();
}
