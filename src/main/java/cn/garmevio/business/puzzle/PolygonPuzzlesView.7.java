package cn.garmevio.business.puzzle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.Time2StringUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基于 Polygon 的拼图视图
 * 依次绘制：背景、多边形图片、头像、前景、遮罩、免抠图、文字、水印、二维码和名片信息
 */
public class PolygonPuzzlesView extends View {

    public Rect bounds;
    public boolean editable;
    private boolean isDrawing;

    private final int anchorMode;

    // 数据信息数组
    public PolygonImageInfoV2[] imageInfos;
    private PolygonCardInfo[] cardInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private PolygonWaterInfo[] waterInfos;
    private PolygonVarFgInfo[] varFgInfos;
    private PolygonHeaderInfo headerInfo;

    // 背景相关
    private XqBitmap backgroundBitmap;      // 背景图
    private XqBitmap maskBitmap;            // 遮罩层
    private XqBitmap foregroundBitmap;      // 前景层
    private XqBitmap backgroundBitmap2;     // 铺设型图案

    // 铺设型图案的缩放比例
    private float mixScale;

    private String colorHex;
    private int colorValue;

    private PolygonTemplate template;

    // 状态管理
    private int currentIndex;
    private int currentIndex2;
    private int selectedIndex;
    private int activeIndex;
    private int dragIndex;
    private boolean cacheEnabled;
    private SparseArray<Bitmap> bitmapCache;
    private boolean initialized;
    private int baseSize;

    // false 时不绘制
    private boolean bitmapsReady;

    private void drawTextAt(Canvas canvas, int textIndex) {
        Painter.getTextKey(template, textIndex);
        int mc_Size = Painter.getBaseSize(template, textIndex);
        Painter.getTextStyle(template, textIndex);
        int h_max = Painter.getMaxFontSize(template, textIndex);
        int h_min = Painter.getMinFontSize(template, textIndex);
        Painter.getAutoFont(template, textIndex);
        String fontPath = Painter.getFontPath(template, textIndex);
        String align = Painter.getTextAlign(template, textIndex);


        // The text area is the axis-aligned box around the four polygon points, given as fractions
        // of the view size.
        float a_x[] = new float[4];
        a_x[0] = template.textInfos.get(textIndex).polygons[0].x;
        a_x[1] = template.textInfos.get(textIndex).polygons[1].x;
        a_x[2] = template.textInfos.get(textIndex).polygons[2].x;
        a_x[3] = template.textInfos.get(textIndex).polygons[3].x;
        float x_max = maxOf(a_x);
        float x_min = minOf(a_x);

        float a_y[] = new float[4];
        a_y[0] = template.textInfos.get(textIndex).polygons[0].y;
        a_y[1] = template.textInfos.get(textIndex).polygons[1].y;
        a_y[2] = template.textInfos.get(textIndex).polygons[2].y;
        a_y[3] = template.textInfos.get(textIndex).polygons[3].y;

        float y_max = maxOf(a_y);
        float y_min = minOf(a_y);
        String str = "";

        // Custom text takes precedence. The marker and time substitutions below apply only to
        // default text.
        if(Painter.getCustomText(template, textIndex) != null){
            str = Painter.getCustomText(template, textIndex);
        }else {
            str = Painter.getDefaultText(template, textIndex);
            // Default text containing all three markers is replaced by a fixed string whose four
            // leading newlines push it down four lines.
            String marker_1 = "第";
            String marker_2 = "6";
            String marker_3 = "回";
            if (str.contains(marker_1) && str.contains(marker_2) && str.contains(marker_3)) {
                str = "\n\n\n\n" + "第6回";
            }
            marker_1 = "味";
            marker_2 = "之";
            marker_3 = "选";
            if (str.contains(marker_1) && str.contains(marker_2) && str.contains(marker_3)) {
                str = "味之选";
            }
            // When the time format yields a value, it replaces the default text and is kept in
            // autoStr.
            String str1 =  Time2StringUtils.formatTime(template.textInfos.get(textIndex).saveTextAlign);
            if(str1 != null){
                template.textInfos.get(textIndex).autoStr = str1;
                str = str1;
            }
        }

        Paint mPaint;
        // A new paint is built when none is cached or when the font, color or size changed.
        // Otherwise the cached paint is reused, and DefaultSize of -1 means no stored size to
        // reapply.
        if (template.textInfos.get(textIndex).paint == null || template.textInfos.get(textIndex).mChangeColor
                || template.textInfos.get(textIndex).mChangFont || template.textInfos.get(textIndex).mChangSize) {
            mPaint = Painter.createTextPaint(getContext(), template, textIndex, bounds.height(), bounds.height(), str);
        } else {
            mPaint = template.textInfos.get(textIndex).paint;
            if (template.textInfos.get(textIndex).DefaultSize != -1f)
                mPaint.setTextSize(template.textInfos.get(textIndex).DefaultSize * 0.5f);
        }

        // h_max is cast to float before dividing, so there is no integer truncation. For example,
        // h_max 60, mc_Size 1200 and a height of 800 give 40, and the paint then gets 20.
        float mFontSizeMax = (float) h_max / mc_Size * bounds.height();

        float maxWidth = x_max * bounds.width() - x_min * bounds.width();
        float mCur_TextHeight = -mPaint.ascent();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        float max_Lines = y_max * bounds.height() - y_min * bounds.height();

        float cur_space = 0;
        int mLineCountMax = 0;

        // Spacing is 0.2 of the line height only when the template sets a nonzero line spacing.
        // For example, a height of 40 gives 8. The ZpixEX2_EX.ttf font always gets 0.
        if (Painter.getLineSpacing(template, textIndex) != 0)
            if (fontPath.indexOf("ZpixEX2_EX.ttf") != -1)//字体路径 包含 字符串， 返回字符串索引 例如 3
                cur_space = 0;//防止方形字体重叠
            else
                cur_space = (float) (0.2 * textHeight);
        // With fewer than one line's worth of height, the ratio is rounded half up; otherwise it
        // is truncated. For example, 30 / (20 + 4) = 1.25 gives 1 line, 15 / 24 = 0.625 rounds to
        // 1, and 10 / 24 = 0.42 rounds to 0, so nothing is drawn.
        mLineCountMax = max_Lines / (textHeight + cur_space) < 1.0f ? new BigDecimal(max_Lines / (textHeight + cur_space) + "").setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : (int) (max_Lines / (textHeight + cur_space));


        // This zeroes the line count only when the shrink loop is skipped, because that loop
        // recomputes mLineCountMax.
        if (textHeight > max_Lines && mPaint.getTextSize() > mFontSizeMax * 0.5) {
            mLineCountMax = 0;
        }

        int step = 3;
        // There are three equal shrink steps from the max font size down to the min font size. For
        // example, max 40 and min 20 give a step of 6.67, so the tried sizes are 33.3, 26.7 and
        // 20.0. The paint size is always half of these values.
        float h_resid = (mFontSizeMax - (1.0f * h_min / mc_Size * bounds.height())) / step;//文字字号上下限和最大字号

        if (!template.textInfos.get(textIndex).isSizeChenged) {
            mPaint.setTextSize(0.5f * mFontSizeMax);
            for (int y = 0; y < step; y++) {
                fm = mPaint.getFontMetrics();
                textHeight = fm.bottom - fm.top;

                mLineCountMax = max_Lines / (textHeight + cur_space) < 1.0f ? new BigDecimal(max_Lines / (textHeight + cur_space) + "").setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : (int) (max_Lines / (textHeight + cur_space));

                float tempLineWidth = 0;
                int mLineCount = 1;

                float[] widths = new float[str.length()];
                mPaint.getTextWidths(str, widths);

                int len = str.length();
                // This wrap count must stay in step with the line-building loop below. Otherwise
                // the size chosen here would not match the lines actually drawn. Widths are
                // rounded up, and a newline's own width is added before the check.
                for (int i = 0; i < len; i++) {
                    char s1 = str.charAt(i);
                    float item_wid = widths[i];
                    item_wid = (float) Math.ceil(item_wid);
                    tempLineWidth += item_wid;//每行当前宽度
                    if (tempLineWidth <= maxWidth) {
                        if (s1 == '\n' || s1 == '\r') {
                            mLineCount++;//行数加1
                            tempLineWidth = 0;
                        }
                    } else {
                        if (s1 == '\n' || s1 == '\r') {
                            mLineCount++;//行数加1
                            tempLineWidth = 0;
                        } else {
                            mLineCount++;//行数加1
                            // The overflowing character starts the next line, so the new line
                            // width begins at that character's unrounded width.
                            tempLineWidth = widths[i];
                        }
                    }
                }
                if (mLineCount <= mLineCountMax) {
                    break;
                } else if (mLineCount > mLineCountMax) {
                    template.textInfos.get(textIndex).DefaultSize = mFontSizeMax - (y + 1) * h_resid;

                    mPaint.setTextSize((mFontSizeMax - (y + 1) * h_resid) * 0.5f);
                    fm = mPaint.getFontMetrics();
                    textHeight = fm.bottom - fm.top;

                    mLineCountMax = max_Lines / (textHeight + cur_space) < 1.0f ? new BigDecimal(max_Lines / (textHeight + cur_space) + "").setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : (int) (max_Lines / (textHeight + cur_space));

                }
            }
            mCur_TextHeight = -mPaint.ascent();
        }

        StringBuilder sPartBuilder = new StringBuilder();
        List<StringBuilder> text_builder_list = new ArrayList<StringBuilder>();//多行存储

        float[] widths = new float[str.length()];
        mPaint.getTextWidths(str, widths);

        int mLineCount = 1;
        int len = str.length();
        float _tempLineWidth = 0;

        // This uses the same wrapping rule as the counting loop. Each newline or overflow closes
        // the current line into text_builder_list.
        for (int i = 0; i < len; i++) {
            char s1 = str.charAt(i);
            float item_wid = widths[i];
            item_wid = (float) Math.ceil(item_wid);
            _tempLineWidth += item_wid;//每行当前宽度
            if (_tempLineWidth <= maxWidth) {
                if (s1 == '\n' || s1 == '\r') {
                    mLineCount++;//行数加1
                    text_builder_list.add(sPartBuilder);
                    sPartBuilder = new StringBuilder();
                    _tempLineWidth = 0;
                } else {
                    sPartBuilder.append(s1);
                }
            } else {
                if (s1 == '\n' || s1 == '\r') {
                    mLineCount++;//行数加1
                    text_builder_list.add(sPartBuilder);
                    sPartBuilder = new StringBuilder();
                    _tempLineWidth = 0;
                } else {
                    mLineCount++;//行数加1
                    text_builder_list.add(sPartBuilder);
                    sPartBuilder = new StringBuilder();
                    sPartBuilder.append(s1);
                    _tempLineWidth = widths[i];
                }
            }
        }

        // StringBuilder equality is identity, and sPartBuilder is replaced after every add, so the
        // last line is always appended. It is appended even when it is empty after a trailing
        // newline.
        if (!text_builder_list.contains(sPartBuilder)) {
            text_builder_list.add(sPartBuilder);
        }

        float cur_x1 = x_min * bounds.width();
        float cur_x2 = x_max * bounds.width();
        float cur_y1 = y_min * bounds.height();

        // The cached lines and x positions are cleared before refilling. onDraw replays exactly
        // these when nothing has changed.
        template.textInfos.get(textIndex).TextList.clear();
        template.textInfos.get(textIndex).start_x.clear();

        float start_X = 0;
        template.textInfos.get(textIndex).paint = mPaint;
        template.textInfos.get(textIndex).cur_space = cur_space;

        // Only the first mLineCountMax lines are drawn and cached, and extra lines are dropped.
        // With mLineCountMax 0 nothing is drawn and TextList stays empty.
        for (int y = 0; y < text_builder_list.size(); y++) {
            // With a one-line limit, only the first built line is drawn. oneLine makes the cached
            // replay in onDraw stop after one line too.
            if(mLineCountMax == 1){

                String s2 = text_builder_list.get(0).toString();
                float[] item_wid1 = new float[s2.length()];
                mPaint.getTextWidths(s2, item_wid1);
                float sumWidth = 0.0f;
                for (int ii = 0; ii < s2.length(); ii++) {
                    sumWidth += (float) Math.ceil(item_wid1[ii]);
                }
                // Alignment is relative to the left edge of the text area. For example, Center
                // with an area width of 200 and a text width of 120 starts at 40. Any other align
                // value keeps the previous start_X, which is 0 on the first line.
                if (align.equals("Left")) {
                    start_X = 0;
                } else if (align.equals("Center")) {
                    start_X = (cur_x2 - cur_x1) / 2 - sumWidth / 2;
                } else if (align.equals("Right")) {
                    start_X = cur_x2 - cur_x1 - sumWidth;
                }
                template.textInfos.get(textIndex).TextList.add(s2);
                template.textInfos.get(textIndex).start_x.add(start_X + cur_x1);
                // start_y is the baseline of the first line: the area top plus the ascent. onDraw
                // places line u at start_y + u * (height + space).
                template.textInfos.get(textIndex).start_y = mCur_TextHeight + cur_y1;
                template.textInfos.get(textIndex).mCur_TextHeight = textHeight;
                template.textInfos.get(textIndex).oneLine = true;
                canvas.drawText(s2, start_X + cur_x1, mCur_TextHeight + cur_y1 + y * textHeight + y * cur_space, mPaint);
                break;
            }


            if (y < mLineCountMax) {
                String s2 = text_builder_list.get(y).toString();
                float[] item_wid1 = new float[s2.length()];
                mPaint.getTextWidths(s2, item_wid1);
                float sumWidth = 0.0f;

                for (int ii = 0; ii < s2.length(); ii++) {
                    sumWidth += (float) Math.ceil(item_wid1[ii]);
                }

                if (align.equals("Left")) {
                    start_X = 0;
                } else if (align.equals("Center")) {
                    start_X = (cur_x2 - cur_x1) / 2 - sumWidth / 2;
                } else if (align.equals("Right")) {
                    start_X = cur_x2 - cur_x1 - sumWidth;
                }
                template.textInfos.get(textIndex).TextList.add(s2);
                template.textInfos.get(textIndex).start_x.add(start_X + cur_x1);
                template.textInfos.get(textIndex).start_y = mCur_TextHeight + cur_y1;
                template.textInfos.get(textIndex).mCur_TextHeight = textHeight;
                template.textInfos.get(textIndex).oneLine = false;
                canvas.drawText(s2, start_X + cur_x1, mCur_TextHeight + cur_y1 + y * textHeight + y * cur_space, mPaint);
            }
        }
    }

    /**
     * The array must hold at least one value. An empty array throws.
     */
    private float maxOf(float[] a_x) {
        float maxVal = a_x[0];
        for (int i = 1; i < a_x.length; i++) {
            if (a_x[i] > maxVal) {
                maxVal = a_x[i];
            }
        }
        return maxVal;
    }


    /**
     * The array must hold at least one value. An empty array throws.
     */
    private float minOf(float[] a_x) {
        float minVal = a_x[0];
        for (int i = 1; i < a_x.length; i++) {
            if (a_x[i] < minVal) {
                minVal = a_x[i];
            }
        }
        return minVal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until bounds and imageInfos are set and bitmapsReady is true, or while
        // isDrawing is set.
        if (bounds == null || imageInfos == null || isDrawing || !bitmapsReady)
            return;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


        // The canvas is cleared to transparent first, so the layers below start from empty pixels.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // backgroundBitmap2：铺设型图案，没有时绘制纯色背景
        // backgroundBitmap：背景图，在铺设图上绘制
        if(backgroundBitmap2 == null){
            canvas.drawColor(template.clrBackground);
        }else {
            float w = bounds.width(), h = bounds.height();
            w = w > h ? w:h;
            // The tile scale follows the longer side relative to baseSize. For example, 1080x720
            // with baseSize 540 gives 2, and with mixScale 0.5 a 200 px tile is drawn at 200 px.
            float scale_size = w / baseSize;
            Bitmap patternBg = backgroundBitmap2.bitmap;
            if (patternBg != null) {
                int patternWidth = (int) (patternBg.getWidth()*mixScale*scale_size), patternHeight = (int) (patternBg.getHeight()*mixScale*scale_size);
                // Ceiling division makes the tiles cover the whole view. For example, a width of
                // 1080 with 200 px tiles needs 6 tiles, and the last one runs past the edge.
                int w_size = (bounds.width() + patternWidth - 1) / patternWidth;
                int h_size = (bounds.height() + patternHeight - 1) / patternHeight;
                // 绘制底图
                Matrix matrix = new Matrix();
                for (int l = 0; l < h_size; l++) {
                    for (int i = 0; i < w_size; i++) {
                        // The matrix is reset for each tile, because setScale followed by
                        // postTranslate must start from identity.
                        matrix.reset();
                        matrix.setScale(mixScale * scale_size, mixScale * scale_size);
                        matrix.postTranslate(i * patternWidth, l * patternHeight);
                        canvas.drawBitmap(patternBg, matrix, null);
                    }
                }
            } else {
                canvas.drawColor(template.clrBackground);
            }
        }

        // 背景图，在铺设型图案之后绘制
        if (backgroundBitmap != null) {
            Bitmap bitmap = backgroundBitmap.bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                // The background image is stretched to bounds over the tiled pattern or solid
                // color.
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
        }


        //绘制普通图片
        for (int i = 0; i < imageInfos.length; i++) {
            PolygonImageInfoV2 imageInfo = imageInfos[i];
            if(imageInfo == null || imageInfo.vertices == null || imageInfo.bitmap == null ) continue;
            Point[] vertices = toScaledPoints(imageInfo.vertices, bounds.width(), bounds.height());
            Rect vertexRect = imageInfo.bounds;

            Bitmap maskBitmap = null;

            // The crop cache is read and written only while cacheEnabled is set and initialized is
            // not.
            if (cacheEnabled && !initialized) {
                synchronized (bitmapCache) {
                    maskBitmap = bitmapCache.get(i);
                }
            }

            // 缓存中没有或需要刷新时重新裁剪多边形图片
            if ( (activeIndex == i && currentIndex2 != i) || maskBitmap == null) {
                // The image info is locked so its bitmap and mask are read consistently while
                // cropping.
                synchronized (imageInfo) {
                    // The mask is mixed in only when it is live and layerIndex is above 0. The
                    // combined image is recycled right after cropping, and only the crop is kept.
                    if (imageInfo.maskBitmap != null && imageInfo.maskBitmap.bitmap != null && !imageInfo.maskBitmap.bitmap.isRecycled() && imageInfo.layerIndex > 0 && imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null) {
                        Bitmap combinedImage = ImageProcessor.mixBitmap(imageInfo.bitmap.bitmap, imageInfo.maskBitmap.bitmap, imageInfo.layerIndex, Bitmap.Config.ARGB_8888);
                        maskBitmap = cropPolygonBitmap(combinedImage, vertices, imageInfo.effectIndex, imageInfo.effectAlpha, imageInfo.rotation, imageInfo.scale);
                        if (combinedImage != null && !combinedImage.isRecycled()) {
                            combinedImage.recycle();
                            combinedImage = null;
                        }
                    } else {
                        maskBitmap = cropPolygonBitmap(imageInfo.bitmap.bitmap, vertices, imageInfo.effectIndex, imageInfo.effectAlpha, imageInfo.rotation, imageInfo.scale);
                    }
                }

                if (cacheEnabled && !initialized) {
                    synchronized (bitmapCache) {
                        bitmapCache.put(i, maskBitmap);
                    }
                }
            }
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                Rect targetRect;
                // The dragged image, or the selected image in edit mode, is drawn into insetRect's
                // rectangle instead of its own bounds.
                if (dragIndex == i || (selectedIndex == i && editable)) {
                    targetRect = insetRect(vertexRect);
                } else {
                    targetRect = vertexRect;
                }
                try {
                    canvas.drawBitmap(maskBitmap, null, targetRect, null);
                } catch (Exception e) {
                    // 画布操作异常静默处理
                }
            }

            // The green drag outline is drawn only when there is no foreground layer. The last
            // vertex joins back to the first to close the polygon.
            if (foregroundBitmap == null) {
                if(dragIndex==i){
                    paint.setColor(Color.GREEN);
                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);
                    for (int u = 0; u < vertices.length; u++) {
                        if (u != (vertices.length - 1)) {
                            canvas.drawLine(vertices[u].x, vertices[u].y, vertices[u + 1].x, vertices[u + 1].y, paint);
                        }else {
                            canvas.drawLine(vertices[u].x, vertices[u].y, vertices[0].x, vertices[0].y, paint);
                        }
                    }
                }
            }
        }


        //绘制头像
        if (headerInfo != null && headerInfo.points != null && headerInfo.bitmap != null) {
            if (headerInfo.bitmap.bitmap != null) {
                Point[] vertices = toScaledPoints(headerInfo.points, bounds.width(), bounds.height());
                Rect vertexRect = computeBounds(vertices);
                // The avatar is cropped every frame with no effect, no rotation and scale 1. It is
                // recycled after drawing, so it is never cached.
                Bitmap cachedBitmap = cropPolygonBitmap(headerInfo.bitmap.bitmap, vertices, 0,0,0,1);
                if(cachedBitmap != null && vertexRect != null) {
                    canvas.drawBitmap(cachedBitmap, null, vertexRect, null);
                    if(cachedBitmap != null && !cachedBitmap.isRecycled()){
                        cachedBitmap.recycle();
                        cachedBitmap = null;
                    }
                }
            }
        }

        if (foregroundBitmap != null) {
            Bitmap bitmap = foregroundBitmap.bitmap;
            if (bitmap != null) {
                // The foreground is drawn at the origin at its own size, unlike the background and
                // mask, which are stretched to bounds.
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            }
        }

        // 遮罩层，绘制在前景层之后
        if (maskBitmap != null) {
            Bitmap bitmap = maskBitmap.bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                // The mask is drawn at half alpha (128 of 255) while an image is dragged.
                if(dragIndex != -1){
                    paint.setAlpha(128);
                } else {
                    paint.setAlpha(255);
                }
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
        }

        //绘制免抠图
        if (varFgInfos != null && varFgInfos.length > 0) {
            for (int i1 = 0; i1 < varFgInfos.length; i1++) {
                PolygonVarFgInfo polygonVarFgInfo = varFgInfos[i1];
                if (polygonVarFgInfo != null && polygonVarFgInfo.bitmap != null && polygonVarFgInfo.fgData != null && polygonVarFgInfo.fgData.rect_point != null) {
                    Point[] polygons = toScaledPoints(polygonVarFgInfo.fgData.rect_point, bounds.width(), bounds.height());
                    Rect vertexRect = computeBoundsRect(polygons, true);
                    if(vertexRect != null && polygonVarFgInfo.bitmap.bitmap != null && !polygonVarFgInfo.bitmap.bitmap.isRecycled()){
                        // A zero height or zero width target is grown by one pixel, so the bitmap
                        // still gets a non-empty rectangle.
                        if(vertexRect.bottom == vertexRect.top) {
                            vertexRect.bottom += 1;
                        }
                        if(vertexRect.right == vertexRect.left) {
                            vertexRect.right += 1;
                        }
                        canvas.drawBitmap(polygonVarFgInfo.bitmap.bitmap, null, vertexRect, null);
                    }
                }
            }
        }

        //绘制文字
        if (template.textInfos.size() > 0) {
            for (int i2 = 0; i2 < template.textInfos.size(); i2 ++) {
                // Text with no cached layout (no x positions and start_y of -1) is laid out and
                // drawn fully.
                if(template.textInfos.get(i2).start_x.size() == 0 && template.textInfos.get(i2).start_y == -1) {
                    drawTextAt(canvas, i2);
                }else {
                    // Any content, size, font or color change lays the text out again. The change
                    // flags are then cleared, so later frames replay the cache.
                    if (template.textInfos.get(i2).mChangFont || template.textInfos.get(i2).mChangSize
                            || template.textInfos.get(i2).mChangText || template.textInfos.get(i2).mChangeColor) {
                        drawTextAt(canvas, i2);
                        template.textInfos.get(i2).mChangFont = false;
                        template.textInfos.get(i2).mChangSize = false;
                        template.textInfos.get(i2).mChangText = false;
                        template.textInfos.get(i2).mChangeColor = false;
                    } else {
                        // A color-only change replays the cached lines with colorValue and records
                        // colorHex as the font color.
                        if (template.textInfos.get(i2).mJustChangeColor) {
                            if (template.textInfos.get(i2).TextList.size() > 0) {
                                float cur_TextHeight = template.textInfos.get(i2).mCur_TextHeight;
                                float start_y = template.textInfos.get(i2).start_y;
                                Paint paint1 = template.textInfos.get(i2).paint;
                                float cur_TextSpace = template.textInfos.get(i2).cur_space;
                                paint1.setColor(colorValue);
                                template.textInfos.get(i2).FontColor = colorHex;
                                boolean oneLine = template.textInfos.get(i2).oneLine;
                                for (int u = 0; u < template.textInfos.get(i2).TextList.size(); u++) {
                                    String stri = template.textInfos.get(i2).TextList.get(u);
                                    float start_x = template.textInfos.get(i2).start_x.get(u);
                                    canvas.drawText(stri, start_x, cur_TextHeight * u + start_y + cur_TextSpace * u, paint1);
                                    if (oneLine) break;
                                }
                            }
                            template.textInfos.get(i2).mJustChangeColor = false;
                        } else {
                            if (template.textInfos.get(i2).TextList.size() > 0) {
                                float cur_TextHeight = template.textInfos.get(i2).mCur_TextHeight;
                                float start_y = template.textInfos.get(i2).start_y;
                                Paint paint1 = template.textInfos.get(i2).paint;
                                boolean oneLine = template.textInfos.get(i2).oneLine;
                                float cur_TextSpace = template.textInfos.get(i2).cur_space;
                                for (int u = 0; u < template.textInfos.get(i2).TextList.size(); u++) {
                                    String stri = template.textInfos.get(i2).TextList.get(u);
                                    float start_x = template.textInfos.get(i2).start_x.get(u);
                                    canvas.drawText(stri, start_x, cur_TextHeight * u + start_y + cur_TextSpace * u, paint1);
                                    if (oneLine) break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (waterInfos != null) {
            for (int i2 = 0; i2 < waterInfos.length; i2 ++) {
                PolygonWaterInfo waterData = waterInfos[i2];
                if (waterData == null) continue;
                if (waterData.points == null) continue;
                if (waterData.bitmap == null) continue;
                if (waterData.bitmap.bitmap != null) {
                    Point[] polygons = toScaledPoints(waterData.points, bounds.width(), bounds.height());
                    Rect vertexRect = computeBounds(polygons);

                    if (waterData.bitmap.bitmap != null) {
                        canvas.drawBitmap(waterData.bitmap.bitmap, null, vertexRect, null);
                    }
                }
            }
        }

        if (qrCodeInfos != null) {
            for (int i2 = 0; i2 < qrCodeInfos.length; i2 ++) {
                PolygonQRCodeInfo qrCodeData = qrCodeInfos[i2];
                if (qrCodeData == null) continue;
                if (qrCodeData.points == null) continue;
                if (qrCodeData.bitmap == null) continue;
                if (qrCodeData.bitmap.bitmap != null) {
                    Point[] polygons = toScaledPoints(qrCodeData.points, bounds.width(), bounds.height());
                    Rect vertexRect = computeBounds(polygons);
                    if (qrCodeData.bitmap.bitmap != null) {
                        canvas.drawBitmap(qrCodeData.bitmap.bitmap, null, vertexRect, null);
                    }
                }
            }
        }

        if (cardInfos != null) {
            if (cardInfos.length > 0) {
                for (int i2 = 0; i2 < cardInfos.length; i2++) {
                    PolygonCardInfo pmCardInfo = cardInfos[i2];
                    if (pmCardInfo == null) continue;
                    if (pmCardInfo.cardData == null) continue;
                    Point[] vertices = toScaledPoints(pmCardInfo.cardData.card_point, bounds.width(), bounds.height());
                    Rect vertexRect = computeBounds(vertices);

                    // Card metrics are design units scaled by height / standHeight. For example,
                    // with a height of 800 and standHeight 1600 the factor is 0.5, giving a row of
                    // 45, a font of 25, an icon of 35 and a gap of 10.
                    int Iwhite_space_W = (int) (90 * ((float) bounds.height() / pmCardInfo.cardData.standHeight));
                    int Istr_F_SIZE = (int) (50 * ((float) bounds.height() / pmCardInfo.cardData.standHeight));
                    int Iimg_W = (int) (70 * ((float) bounds.height() / pmCardInfo.cardData.standHeight));
                    int Irow_space = (int) (20 * ((float) bounds.height() / pmCardInfo.cardData.standHeight));
                    // Icons and text are centered vertically within each row. For example, (45 -
                    // 35) / 2 = 5 for icons and (45 - 25) / 2 = 10 for text.
                    int pic_row_space = (Iwhite_space_W - Iimg_W) / 2;
                    int str_row_space = (Iwhite_space_W - Istr_F_SIZE) / 2;
                    Matrix marrixConfig = new Matrix();
                    if (pmCardInfo.count > 0) {
                        // Icons are drawn only when bitmaps holds exactly count entries, one per
                        // row.
                        if (pmCardInfo.bitmaps != null && pmCardInfo.bitmaps.size() == pmCardInfo.count) {
                            for (int i3 = 0; i3 < pmCardInfo.bitmaps.size(); i3++) {
                                XqBitmap xqBitmap = pmCardInfo.bitmaps.get(i3);
                                if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
                                    marrixConfig.reset();
                                    // Both axes scale by height, so each icon is Iimg_W tall and
                                    // keeps its aspect ratio.
                                    float scalex = (float) Iimg_W / xqBitmap.bitmap.getHeight();
                                    float scaley = (float) Iimg_W / xqBitmap.bitmap.getHeight();
                                    marrixConfig.setScale(scalex, scaley);
                                    marrixConfig.postTranslate(vertexRect.left, vertexRect.top + pic_row_space + Iwhite_space_W * i3);
                                    canvas.drawBitmap(xqBitmap.bitmap, marrixConfig, null);
                                }
                            }
                        }
                    }

                    if (pmCardInfo.count > 0 && pmCardInfo.textLengths != null) {
                        Paint tpaint = new Paint();
                        if (pmCardInfo.cardData != null) {
                            tpaint.setColor(pmCardInfo.cardData.textColor);
                        }
                        tpaint.setTextSize(Istr_F_SIZE);
                        tpaint.setAntiAlias(true); // 抗锯齿
                        // The baseline offset is the ascent, so the text top sits at the row top
                        // plus str_row_space.
                        float start_Y = -tpaint.ascent();
                        for (int j = 0; j < pmCardInfo.count; j++) {
                            CardInfo cardInfo = pmCardInfo.cards.get(j);
                            if (cardInfo == null || TextUtils.isEmpty(cardInfo.itemValue)) {
                                continue;
                            }
                            // textLengths must hold an entry for each shown key, because a missing
                            // entry throws on unboxing. Only that many leading characters of
                            // itemValue are drawn.
                            int i = pmCardInfo.textLengths.get(cardInfo.key);
                            float space_X = 0;
                            // A positive state shifts the text right by state plus the row gap.
                            if (pmCardInfo.state > 0) {
                                space_X = pmCardInfo.state + Irow_space;
                            }
                            canvas.drawText(cardInfo.itemValue, 0, i, space_X + vertexRect.left, vertexRect.top + Iwhite_space_W * j + str_row_space + start_Y, tpaint);
                        }
                    }
                }
            }
        }

    }

    private class PolygonWaterInfo {
        Object data;
        XqBitmap bitmap;
        PointF[] points;
    }

    private class PolygonVarFgInfo {
        XqBitmap bitmap;
        PolygonVariableFgData fgData;
    }

    private class PolygonQRCodeInfo {
        Object data;
        XqBitmap bitmap;
        PointF[] points;
    }

    /**
     * Card rows are drawn one per index below count. cards must hold at least count entries.
     */
    private class PolygonCardInfo {
        PolygonCardData cardData;
        List<XqBitmap> bitmaps;
        List<CardInfo> cards;
        int count;
        HashMap<String, Integer> textLengths;
        int state = 0;
    }

}
