package cn.garmevio.business.puzzle;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View
{
    public PolygonImageInfoV2[] imageInfos;
    private boolean cacheEnabled;
    public Rect bounds;
    private int currentIndex;
    private PolygonTemplate template;
    private final int defaultSize;
    private final String cacheTag;
    private int selectedIndex;
    private SparseArray<Bitmap> bitmapCache;
    private int baseSize;
    private TimerFactory timerFactory;
    private int baseSize2;
    Calendar calendar;
    PhotoPickerPage photoPicker;

    /**
     * Returns null when there is no cache. Otherwise the cached pages come in ascending index
     * order.
     */
    public Bitmap[] getCacheBitmaps()
    {
        Bitmap[] bitmaps = null;
        if(bitmapCache != null)
        {
            int len = bitmapCache.size();
            bitmaps = new Bitmap[len];
            for(int i = 0; i < len; i++)
            {
                bitmaps[i] = bitmapCache.get(bitmapCache.keyAt(i));
            }
        }
        return bitmaps;
    }

    private PhotoPickerPage.OnChooseImageListener chooseImageListener;

    public void openPhotoPicker()
    {
        photoPicker = new PhotoPickerPage(getContext());
        photoPicker.setOnChooseListener(chooseImageListener);
        photoPicker.setMode(0);
        photoPicker.refreshImagePage();
        MainActivity.instance.popupPage(photoPicker);
    }

    public void setImage(int index, RotationImg image)
    {
        Bitmap bitmap = bitmapCache.get(index);

        if(index < 0 || index >= imageInfos.length)
        {
            return;
        }
        // Drops the cached page so it is rebuilt from the new image. The lookup is repeated under
        // the cache lock below.
        if(cacheEnabled)
        {
            if(bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();//回收 Bitmap图片
                bitmapCache.remove(index);//从缓存中移除
            }
        }
        PolygonImageInfoV2 imageInfo = imageInfos[index];

        if(imageInfo == null)
        {
            return;
        }
        imageInfo.image = image;

        // The old decoded bitmap and mask belong to the previous image and are freed before
        // loadImageInfo decodes the new one.
        XqBitmapManager.recycleBitmap(imageInfo.bitmap);
        imageInfo.bitmap = null;
        XqBitmapManager.recycleBitmap(imageInfo.maskBitmap);
        imageInfo.maskBitmap = null;
        synchronized(bitmapCache)
        {
            bitmap = bitmapCache.get(index);
            if(bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
                bitmapCache.remove(index);
            }
        }
        loadImageInfo(imageInfo, true, true);
        if(cacheEnabled)
        {
            loadPageAsync(index);
        }
        postInvalidate();
    }

    public void setOutputSize(int min)
    {
        baseSize2 = min;
    }

    public boolean editable;

    public void setSelected(int index)
    {
        // Any index outside the array clears the selection to -1. When no images are set, nothing
        // changes.
        if(imageInfos != null)
        {
            if(index < imageInfos.length && index >= 0)
            {
                selectedIndex = index;
            }
            else
            {
                selectedIndex = -1;
            }
            invalidate();
        }

    }

    public int getSelected()
    {
        return selectedIndex;
    }

    public void zoomIn(int index)
    {
        if(index >= 0 && index < imageInfos.length)
        {
            PolygonImageInfoV2 imageInfo = imageInfos[index];
            Rect rect = imageInfo.bounds;
            if(rect != null)
            {
                float oldScale = imageInfo.scale;
                // Keeps the point at the middle of the bounds fixed while scaling. effectIndex and
                // effectAlpha act here as the x and y offsets, and each is shifted by how far that
                // middle point moves. With width 200, effectIndex 20 and scale 1.0 to 1.05, deltaX
                // is 80 and the move is 80*1.05-80 = 4, so effectIndex becomes 16.
                int deltaX = rect.width() / 2 - imageInfo.effectIndex;
                int deltaY = rect.height() / 2 - imageInfo.effectAlpha;

                int dx = imageInfo.effectIndex;
                int dy = imageInfo.effectAlpha;

                imageInfo.scale = (float)(imageInfo.scale + 0.05);
                // borderRatio is the floor for the scale here too.
                if(imageInfo.scale < imageInfo.borderRatio)
                {
                    imageInfo.scale = imageInfo.borderRatio;
                }
                imageInfo.effectIndex = dx - (int)((deltaX * imageInfo.scale / oldScale - deltaX));
                imageInfo.effectAlpha = dy - (int)(deltaY * imageInfo.scale / oldScale - deltaY);

            }
            // When caching is on, the cached page is only scheduled for reload after 500 ms rather
            // than rebuilt at once.
            currentIndex2 = -1;
            invalidate();
            if(cacheEnabled)
            {
                scheduleLoad(index, 500);
            }
        }
    }

    public void zoomOut(int index)
    {
        if(index >= 0 && index < imageInfos.length)
        {
            PolygonImageInfoV2 imageInfo = imageInfos[index];
            Rect rect = imageInfo.bounds;
            if(rect != null)
            {
                float oldScale = imageInfo.scale;
                // Same centre-fixed math as zoomIn, but stepping down by 0.05 moves the offsets
                // the other way. With deltaX 80 and scale 1.0 to 0.95, the offset grows by 4.
                int deltaX = rect.width() / 2 - imageInfo.effectIndex;
                int deltaY = rect.height() / 2 - imageInfo.effectAlpha;

                int dx = imageInfo.effectIndex;
                int dy = imageInfo.effectAlpha;

                imageInfo.scale = (float)(imageInfo.scale - 0.05);
                // borderRatio is the floor for the scale, so repeated zoomOut stops shrinking once
                // it is reached.
                if(imageInfo.scale < imageInfo.borderRatio)
                {
                    imageInfo.scale = imageInfo.borderRatio;
                }
                imageInfo.effectIndex = dx - (int)((deltaX * imageInfo.scale / oldScale - deltaX));
                imageInfo.effectAlpha = dy - (int)(deltaY * imageInfo.scale / oldScale - deltaY);
            }
            currentIndex2 = -1;
            invalidate();
            if(cacheEnabled)
            {
                scheduleLoad(index, 500);
            }
        }
    }

    private int currentIndex2;
    private boolean isLoading;

    public void swapImages(int index1, int index2, boolean reload)
    {
        // isLoading stays true for the whole swap so that setImageEffect drops incoming masks
        // meanwhile. Every early return clears it again.
        isLoading = true;
        if(index1 < 0 || index1 >= imageInfos.length)
        {
            isLoading = false;
            return;
        }
        if(index2 < 0 || index2 >= imageInfos.length)
        {
            isLoading = false;
            return;
        }
        // Only image, selectedIndex, layerIndex and rotation are exchanged. Other fields of each
        // slot stay where they are.
        RotationImg tempImage = imageInfos[index1].image;
        int tempLayer = imageInfos[index1].layerIndex;
        int tempSelected = imageInfos[index1].selectedIndex;
        int tempIndex = imageInfos[index1].rotation;

        imageInfos[index1].image = imageInfos[index2].image;
        imageInfos[index1].layerIndex = imageInfos[index2].layerIndex;
        imageInfos[index1].selectedIndex = imageInfos[index2].selectedIndex;
        imageInfos[index1].rotation = imageInfos[index2].rotation;


        imageInfos[index2].image = tempImage;
        imageInfos[index2].layerIndex = tempLayer;
        imageInfos[index2].selectedIndex = tempSelected;
        imageInfos[index2].rotation = tempIndex;

        // Both cached pages are recycled and removed, since each slot now shows the other's image.
        if(cacheEnabled)
        {
            synchronized(bitmapCache)
            {
                Bitmap temp = bitmapCache.get(index1);
                if(temp != null && !temp.isRecycled())
                {
                    temp.recycle();
                    bitmapCache.remove(index1);
                }
                temp = bitmapCache.get(index2);
                if(temp != null && !temp.isRecycled())
                {
                    temp.recycle();
                    bitmapCache.remove(index2);
                }
            }
        }

        // With reload, both images are decoded again. Otherwise the decoded bitmaps and masks are
        // exchanged and only refitted to their new cells.
        if(reload)
        {
            XqBitmapManager.recycleBitmap(imageInfos[index1].bitmap);
            XqBitmapManager.recycleBitmap(imageInfos[index1].maskBitmap);
            XqBitmapManager.recycleBitmap(imageInfos[index2].bitmap);
            XqBitmapManager.recycleBitmap(imageInfos[index2].maskBitmap);

            loadImageInfo(imageInfos[index1], reload, true);
            loadImageInfo(imageInfos[index2], reload, true);
        }
        else
        {
            XqBitmap xqBitmap = imageInfos[index1].bitmap;
            XqBitmap maskB = imageInfos[index1].maskBitmap;

            imageInfos[index1].bitmap = imageInfos[index2].bitmap;
            imageInfos[index1].maskBitmap = imageInfos[index2].maskBitmap;

            imageInfos[index2].bitmap = xqBitmap;
            imageInfos[index2].maskBitmap = maskB;

            fitImageToRect(imageInfos[index1]);
            fitImageToRect(imageInfos[index2]);
        }

        invalidate();
        isLoading = false;

    }

    public Bitmap getSelectedImageBitmap()
    {
        if(imageInfos != null && selectedIndex >= 0 && selectedIndex < imageInfos.length)
        {
            return imageInfos[selectedIndex].bitmap.bitmap;
        }
        return null;
    }

    public Bitmap getImageBitmap(int index)
    {
        Bitmap bitmap = null;
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            synchronized(imageInfos)
            {
                bitmap = imageInfos[index].bitmap.bitmap;
            }
        }
        return bitmap;
    }

    public String getSelectedImage()
    {
        if(imageInfos != null && selectedIndex >= 0 && selectedIndex < imageInfos.length)
        {
            return imageInfos[selectedIndex].image.pic;
        }
        return null;
    }

    public int getSelectImageEffectIndex()
    {
        return getImageEffectIndex(selectedIndex);
    }

    /**
     * The effect index is kept in selectedIndex and its strength in layerIndex. An out-of-range
     * index gives -1 here and 0 from getImageEffectAlpha.
     */
    public int getImageEffectIndex(int index)
    {
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            return imageInfos[index].selectedIndex;
        }
        return -1;
    }

    public int getSelectImageEffectAlph()
    {
        return getImageEffectAlpha(selectedIndex);
    }

    public int getImageEffectAlpha(int index)
    {
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            return imageInfos[index].layerIndex;
        }
        return 0;
    }

    public void setImageEffectAlpha(int index, int alph)
    {
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            imageInfos[index].layerIndex = alph;
            // A new strength makes the cached page stale, so it is recycled and dropped.
            if(cacheEnabled)
            {
                synchronized(bitmapCache)
                {
                    Bitmap temp = bitmapCache.get(index);
                    if(temp != null && !temp.isRecycled())
                    {
                        temp.recycle();
                        bitmapCache.remove(index);
                    }
                }
            }
        }
        invalidate();
    }

    /**
     * Applies one effect and strength to every image. Each mask is freed and each cached page
     * dropped so all are redrawn with the new values.
     */
    public void setEffectForAll(int index, int alph)
    {
        if((imageInfos != null) && this.imageInfos.length > 0)
        {

            synchronized(imageInfos)
            {
                for(int i = 0; i < imageInfos.length; i++)
                {
                    PolygonImageInfoV2 imageInfo = imageInfos[i];
                    XqBitmapManager.recycleBitmap(imageInfo.maskBitmap);
                    imageInfo.maskBitmap = null;
                    if(cacheEnabled)
                    {
                        synchronized(bitmapCache)
                        {
                            Bitmap temp = bitmapCache.get(i);
                            if(temp != null && !temp.isRecycled())
                            {
                                temp.recycle();
                                bitmapCache.remove(i);
                            }
                        }
                    }
                    imageInfo.selectedIndex = index;
                    imageInfo.layerIndex = alph;
                }
            }
            invalidate();
        }
    }

    public void setImageEffect(int index, int effectIndex, int effectAlpha, Bitmap maskBitmap)
    {
        // During a swap the incoming mask is not used. It is recycled because the caller hands it
        // over.
        if(isLoading)
        {
            if(maskBitmap != null && !maskBitmap.isRecycled())
            {
                maskBitmap.recycle();
            }
            return;
        }
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            synchronized(imageInfos[index])
            {
                XqBitmapManager.recycleBitmap(imageInfos[index].maskBitmap);
                imageInfos[index].maskBitmap = null;
                imageInfos[index].maskBitmap = XqBitmapManager.cacheBitmap(cacheTag, maskBitmap);

                if(imageInfos[index].maskBitmap != null)
                {
                    imageInfos[index].maskBitmap.setActive(true);
                }

                // An effect index outside MakeMixAndEffect.effects leaves the stored effect and
                // strength unchanged, but the mask is still replaced.
                if(effectIndex >= 0 && effectIndex < MakeMixAndEffect.effects.size())
                {
                    imageInfos[index].selectedIndex = effectIndex;
                    imageInfos[index].layerIndex = effectAlpha;
                }
            }
            if(cacheEnabled)
            {
                synchronized(bitmapCache)
                {
                    Bitmap temp = bitmapCache.get(index);
                    if(temp != null && !temp.isRecycled())
                    {
                        temp.recycle();
                        bitmapCache.remove(index);
                    }
                }
            }
            invalidate();
        }
    }

    public void refreshImage(int index)
    {
        if(index < 0 || index >= this.imageInfos.length)
        {
            return;
        }
        PolygonImageInfoV2 imageInfo = imageInfos[index];
        if(imageInfo == null)
        {
            return;
        }
        currentIndex2 = -1;
        // The cached page is recycled before the image is rotated.
        synchronized(bitmapCache)
        {
            Bitmap temp = bitmapCache.get(index);
            if(temp != null && !temp.isRecycled())
            {
                temp.recycle();
            }
        }
        rotateImages90(imageInfo);
        invalidate();
    }

    private PolygonWaterInfo[] waterInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private PolygonCardInfo[] cardInfos;
    private boolean bitmapsReady;
    private XqBitmap backgroundBitmap2;
    private XqBitmap foregroundBitmap;

    public void setQRCodeInfo(int index, String data, Bitmap bitmap)
    {
        synchronized(qrCodeInfos)
        {
            if(qrCodeInfos != null)
            {
                if(index < 0 || index >= qrCodeInfos.length)
                {
                    return;
                }
                if(bitmap != null && !bitmap.isRecycled())
                {
                    // The caller's bitmap is consumed. It is either scaled into a new bitmap and
                    // then recycled, or cached as is when scaling fails.
                    XqBitmapManager.recycleBitmap(qrCodeInfos[index].bitmap);
                    //缩放图片
                    Point[] scaledPoints = toScaledPoints(qrCodeInfos[index].points, bounds.width(), bounds.height());
                    // The QR points are scaled to the view size, and the code image is fitted into
                    // their bounding box in RGB_565. If that box is null nothing changes, not even
                    // data.
                    Rect rect = computeBounds(scaledPoints);
                    if(rect != null)
                    {
                        Bitmap temp = BitmapFactoryUtils
                                .scaleToFitCenter(bitmap, rect.width(), rect.height(), Bitmap.Config.RGB_565);
                        if(temp != null && !temp.isRecycled())
                        {
                            qrCodeInfos[index].bitmap = null;
                            qrCodeInfos[index].bitmap = XqBitmapManager.cacheBitmap(cacheTag, temp);
                            if(bitmap != null && !bitmap.isRecycled())
                            {
                                bitmap.recycle();
                            }
                        }
                        else
                        {
                            qrCodeInfos[index].bitmap = null;
                            qrCodeInfos[index].bitmap = XqBitmapManager.cacheBitmap(cacheTag, bitmap);
                        }
                        qrCodeInfos[index].data = data;
                        invalidate();
                    }
                }
            }
        }
    }

    private class PolygonCardInfo
    {
        int count;
        int state = 0;
        List<CardInfo> cards;
        PolygonCardData cardData;
        List<XqBitmap> bitmaps;
        HashMap<String, Integer> textLengths;
    }

    public void setCardInfo(int index, List<CardInfo> cards)
    {
        if(cardInfos != null)
        {
            synchronized(cardInfos)
            {
                if(index >= 0 && index < cardInfos.length)
                {
                    PolygonCardInfo cardInfo = cardInfos[index];
                    if(cardInfo != null)
                    {
                        if(cards != null)
                        {
                            cardInfo.cards = cards;
                        }
                        else
                        {
                            // When no cards are given, the defaults in cardData.autoOptionKey are
                            // deep cloned so that later edits leave the defaults untouched.
                            try
                            {
                                cardInfo.cards = ArrayListToDeepClone.deepClone(cardInfo.cardData.autoOptionKey);
                            }
                            catch(IOException e)
                            {
                                e.printStackTrace();
                            }
                            catch(ClassNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                            if(!cardInfo.cards.get(0).equals(cardInfo.cardData.autoOptionKey.get(0)))
                            {
                                PLog.verbose("UUUU", "回调深度拷贝");
                            }
                            else
                            {
                                PLog.verbose("UUUU", "回调轻度拷贝");
                            }
                        }
                        // Card bitmaps and text lengths are cleared so loadCardInfo builds them
                        // again for the new cards.
                        if(cardInfo.bitmaps != null)
                        {
                            for(int i = 0; i < cardInfo.bitmaps.size(); i++)
                            {
                                XqBitmapManager.recycleBitmap(cardInfo.bitmaps.get(i));
                            }
                            cardInfo.bitmaps.clear();
                            cardInfo.bitmaps = null;
                        }
                        if(cardInfo.textLengths != null)
                        {
                            cardInfo.textLengths.clear();
                            cardInfo.textLengths = null;
                        }
                        loadCardInfo(cardInfo);

                        postInvalidate();
                    }
                }
            }
        }
    }

    public void setOverlayBitmap(XqBitmap bitmap, boolean isUpdate)
    {
        // Takes ownership of bitmap after recycling the previous overlay. A redraw is posted only
        // when isUpdate is set.
        XqBitmapManager.recycleBitmap(foregroundBitmap);
        foregroundBitmap = bitmap;
        if(isUpdate)
        {
            postInvalidate();
        }
    }

    /**
     * Returns null when the template has no maskFgPic or when either output size is 0. Mask files
     * under the storage root are loaded from disk and all others from assets, both at view size.
     */
    public XqBitmap makeMaskBitmap(int bkColor, Bitmap mixBitmap, int outputWidth, int outputHeight)
    {
        XqBitmap mask = null;
        if(template.maskFgPic != null)
        {
            int maxLength = bounds.width() > bounds.height() ? bounds.width() : bounds.height();
            String maskFgPic = template.maskFgPic;
            if(maskFgPic.contains(FileUtils.getStorageRootPath()))
            {
                mask = XqBitmapManager.loadFileSized(cacheTag, maskFgPic, bounds.width(), bounds.height());
            }
            else
            {
                AssetManager assetManager = getContext().getAssets();
                try
                {
                    InputStream stream = assetManager.open(maskFgPic);
                    mask = XqBitmapManager.decodeStream(cacheTag, stream, bounds.width(), bounds.height());

                    if(stream != null)
                    {
                        stream.close();
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(mask != null && mask.bitmap != null)
            {
                // A mask wider than the longer side of the view is scaled down to that side.
                if(mask.bitmap.getWidth() > maxLength)
                {
                    Bitmap b = Utils.scaleBitmapToMax(mask.bitmap, maxLength);
                    XqBitmapManager.recycleBitmap(mask);
                    mask = XqBitmapManager.cacheBitmap(cacheTag, b);
                }
            }
        }
        else
        {
            XqBitmapManager.recycleBitmap((XqBitmap)null);
            mask = null;
        }
        XqBitmap outputBitmap = null;
        if(mask != null && (mask == null || mask.bitmap != null))
        {
            if(outputWidth != 0 && outputHeight != 0)
            {
                if(mask.bitmap.getWidth() != outputWidth || mask.bitmap.getHeight() != outputHeight)
                {
                    XqBitmap temp = XqBitmapManager.scaleBitmapToSize(cacheTag, mask.bitmap, outputWidth, outputHeight, true);

                    if(temp != null)
                    {
                        XqBitmapManager.recycleBitmap(mask);
                        mask = temp;
                    }
                }
                outputBitmap = XqBitmapManager
                        .createBlankBitmap(cacheTag, outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                if(outputBitmap != null && outputBitmap.bitmap != null)
                {
                    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint
                            .ANTI_ALIAS_FLAG);
                    Canvas canvas = new Canvas(outputBitmap.bitmap);
                    canvas.setDrawFilter(drawFilter);
                    if(mixBitmap == null)
                    {
                        // A bkColor of -1 means a white fill.
                        canvas.drawColor(bkColor == -1 ? Color.WHITE : bkColor);
                    }
                    else
                    {
                        PLog.verbose("Mask", "循环画Bitmap");
                        int maxLength = bounds.width() > bounds.height() ? bounds.width() : bounds.height();
                        // Tiles mixBitmap over the view. Tile size is bitmap size * mixScale *
                        // (longer side / baseSize), and the tile count is a ceiling division. With
                        // bounds 1000x800, baseSize 500, a 100 px wide bitmap and mixScale 0.5,
                        // ratio is 2, the tile is 100 px and 10 tiles go across.
                        float ratio = maxLength / (float)baseSize;
                        int mixTileWidth = (int)(mixBitmap.getWidth() * mixScale * ratio); // 调节的是背景图平铺的大小(比例)
                        int mixTileHeight = (int)(mixBitmap.getHeight() * mixScale * ratio);
                        int mixNumX = (bounds.width() + mixTileWidth - 1) / mixTileWidth;
                        int mixNumY = (bounds.height() + mixTileHeight - 1) / mixTileHeight;
                        Matrix matrix = new Matrix();
                        for(int k = 0; k < mixNumY; k++)
                        {
                            for(int l = 0; l < mixNumX; l++)
                            {
                                matrix.reset();
                                matrix.setScale(mixScale * ratio, mixScale * ratio);
                                matrix.postTranslate(l * mixTileWidth, k * mixTileHeight);
                                canvas.drawBitmap(mixBitmap, matrix, null);
                            }
                        }
                    }
                    PLog.verbose("Mask", "调用底层");
                    filter.l(outputBitmap.bitmap, mask.bitmap);
                    // The mask is freed after use. Only outputBitmap leaves this method.
                    XqBitmapManager.recycleBitmap(mask);
                }
            }
        }
        return outputBitmap;
    }

    private float mixScale;

    public void setEffectParams(
            HashMap<String,
                    Object> effParaMap,
            Bitmap xqImg,
            float mixScale,
            Bitmap mixResource
                               )
    {
        XqBitmapManager.recycleBitmap(backgroundBitmap2);
        this.mixScale = mixScale;

        if(effParaMap != null && effParaMap.size() > 0)
        {
            // All four keys must be present with these types, since the casts unbox them.
            int wenliIndex = (int)effParaMap.get("wenliIndex");
            int colorBg = (int)effParaMap.get("colorBg");
            float effAlpha = (float)effParaMap.get("effAlpha");
            String effStr = (String)effParaMap.get("effStr");
            template.wenliIndex = wenliIndex;
            template.mixAlpha = effAlpha;
            template.mixStr = effStr;
            // A colorBg of -2 keeps the current background color.
            if(colorBg != -2)
            {
                template.clrBackground = colorBg;
            }
        }
        // Takes over xqImg and mixResource. The earlier background and foreground are recycled
        // first, and the new ones are marked active.
        backgroundBitmap2 = XqBitmapManager.cacheBitmap(cacheTag, xqImg);
        if(backgroundBitmap2 != null)
        {
            backgroundBitmap2.setActive(true);
        }
        XqBitmapManager.recycleBitmap(foregroundBitmap);
        foregroundBitmap = XqBitmapManager.cacheBitmap(cacheTag, mixResource);
        if(foregroundBitmap != null)
        {
            foregroundBitmap.setActive(true);
        }
        postInvalidate();
    }
}
