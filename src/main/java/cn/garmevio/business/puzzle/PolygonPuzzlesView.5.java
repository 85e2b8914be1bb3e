package cn.garmevio.business.puzzle;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 自由拼图模板生图view
 */
public class PolygonPuzzlesView extends View
{
	private int index;
	private PolygonTemplate template;
	private Rect clipRect;
	private PolygonWaterInfo[] waterInfos;
	private PolygonQRCodeInfo[] qrCodeInfos;
	private PolygonHeaderInfo headerInfo;
	public boolean editable;
	public PolygonImageInfoV2[] imageInfos;
	private XqBitmap backgroundBitmap, backgroundBitmap2;
	private XqBitmap maskBitmap;
	private XqBitmap foregroundBitmap;
	private float mixScale;
	private final String cacheTag;
	private SparseArray<Bitmap> bitmapCache;
	private final int anchorMode;
	private PolygonVarFgInfo[] varFgInfos;
	private PolygonCardInfo[] cardInfos;
	public Rect bounds;//相当于边框的大小
	Calendar calendar;
	private boolean bitmapsReady;
	private int baseSize2;
	private Thread asyncThread;
	private int margin;

	private Object loadedBackgroundSrc, loadedMaskSrc;

	private class PolygonWaterInfo
	{
		Object data;
		PointF[] points;
		XqBitmap bitmap;
	}

	private class PolygonQRCodeInfo
	{
		Object data;
		PointF[] points;
		XqBitmap bitmap;
	}

	private class PolygonVarFgInfo
	{
		PolygonVariableFgData fgData;
		XqBitmap bitmap;
	}

	private class PolygonHeaderInfo
	{
		Object data;
		PointF[] points;
		XqBitmap bitmap;
	}

	private class PolygonCardInfo
	{
		PolygonCardData cardData;
		List<XqBitmap> bitmaps;
		List<cn.garmevio.cardpage.CardInfo> cards;//点选情况数据
		HashMap<String,Integer> textLengths;//文字长度
		int count;//可以放下几个名片
		int state = 0;//有无状态和宽度重要
	}

	/**
	 * 生成一个背景
	 */
	private XqBitmap createColorBitmap(int color, int width, int height)
	{
		XqBitmap result = null;
		result = XqBitmapManager.createBlankBitmap(cacheTag, width, height, Bitmap.Config.ARGB_8888);
		if(result != null && result.bitmap != null)
		{
			Canvas canvas = new Canvas(result.bitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(color);
		}
		else
		{
			result = null;
		}
		return result;
	}

	/**
	 * Rebuilds every layer for the current template and bounds, and runs only when imageInfos is
	 * set. bitmapsReady stays false while layers are replaced, and becomes true before the image
	 * loader thread is started.
	 */
	private void refreshBitmaps(boolean forceReload){
		if(imageInfos != null) {
			recycleBitmapCache();
			bitmapsReady = false;
			if(template.tempDataA != null) {
				// This compares references, so the same source object skips decoding. A new but
				// equal String still reloads.
				if(loadedBackgroundSrc != template.tempDataA) {
					loadedBackgroundSrc = template.tempDataA;
					// The longer side of bounds is the cap; for 1080x1920 it is 1920. Wider
					// backgrounds are scaled down to it below.
					int maxSize = (bounds.width() > bounds.height()) ? bounds.width() : bounds.height();
					// restype 0 requires tempDataA to be an Integer resource id; any other restype
					// requires a String path. Otherwise the cast throws.
					if(template.restype == 0) {
						backgroundBitmap = XqBitmapManager.loadResourceSized(cacheTag, getContext(), ((Integer)template.tempDataA).intValue(), bounds.width(), bounds.height());
					}
					else {
						String path = ((String)template.tempDataA);
						// Paths under the root path are read as files; every other path is opened
						// as an asset.
						if(path.contains(FileUtils.getRootPath())) {
							backgroundBitmap = XqBitmapManager.loadFileSized(cacheTag, path, bounds.width(), bounds.height());
						}
						else {
							AssetManager am = getContext().getAssets();
							InputStream stream;
							try {
								stream = am.open(path);
								backgroundBitmap = XqBitmapManager.decodeStream(cacheTag, stream, bounds.width(), bounds.height());
								if(stream != null) {
									stream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if(backgroundBitmap != null) {
						backgroundBitmap.setActive(true);
					}
					if(backgroundBitmap != null && backgroundBitmap.bitmap != null && backgroundBitmap.bitmap.getWidth() > maxSize) {
						Bitmap scaled = Utils.scaleBitmap(backgroundBitmap.bitmap, maxSize);
						// The unscaled wrapper is recycled before the scaled copy is cached in its
						// place.
						XqBitmapManager.recycleBitmap(backgroundBitmap);
						backgroundBitmap = XqBitmapManager.cacheBitmap(cacheTag, scaled);
						if(backgroundBitmap != null) {
							backgroundBitmap.setActive(true);
						}
					}
				}
			}
			else {
				XqBitmapManager.recycleBitmap(backgroundBitmap);
				backgroundBitmap = null;
				loadedBackgroundSrc = null;
			}
			// The texture mix needs all three values; -1 and null mean no texture, which falls to
			// the plain-colour foreground below.
			if(template.wenliIndex != -1 && template.mixAlpha != -1.0f && template.mixStr != null) {
				int maxSize = (bounds.height() > bounds.width()) ? bounds.height() : bounds.width();
				XqBitmap colorBitmap;
				XqBitmap textureBitmap;
				Bitmap mixedBitmap;
				// The texture is decoded at half the longer side, so 1920 gives 960.
				maxSize = maxSize / 2;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This is a bounds-only decode. It reads the texture's original width without
				// allocating pixels, for mixScale.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), template.wenliIndex, options);
				float scale = (float)options.outWidth;
				textureBitmap = XqBitmapManager.loadResourceSizedDefault(cacheTag, getContext(), template.wenliIndex, maxSize);
				if(textureBitmap != null && textureBitmap.bitmap != null) {
					int width = textureBitmap.bitmap.getWidth();
					int height = textureBitmap.bitmap.getHeight();
					colorBitmap = createColorBitmap(template.clrBackground, width, height);
					mixedBitmap = MakeMixAndEffect.mixBitmaps(colorBitmap.bitmap, textureBitmap.bitmap, 0, template.mixStr, template.mixAlpha);
					// true is passed only when the mix returned a new bitmap. If mixBitmaps handed
					// back the texture itself, false keeps those pixels alive as the result.
					if(textureBitmap != null && textureBitmap.bitmap != null && !textureBitmap.bitmap.isRecycled() && mixedBitmap != null && !mixedBitmap.equals(textureBitmap.bitmap)) {
						XqBitmapManager.releaseBitmap(textureBitmap, true);
					}
					else {
						XqBitmapManager.releaseBitmap(textureBitmap, false);
					}
					// The same rule applies to the colour layer: it is recycled only when it is
					// not the mixed result.
					if(colorBitmap != null && colorBitmap.bitmap != null && !colorBitmap.bitmap.isRecycled() && mixedBitmap != null && !mixedBitmap.equals(colorBitmap.bitmap)) {
						XqBitmapManager.recycleBitmap(colorBitmap);
					}
					else {
						XqBitmapManager.releaseBitmap(colorBitmap, false);
					}
					// The previous mixed background is dropped before its replacement is cached.
					XqBitmapManager.recycleBitmap(backgroundBitmap2);

					backgroundBitmap2 = XqBitmapManager.cacheBitmap(cacheTag, mixedBitmap);
					if(backgroundBitmap2 != null) {
						backgroundBitmap2.setActive(true);
						// mixScale is original texture width over mixed width; 1200 / 600 gives
						// 2.0.
						mixScale = scale / mixedBitmap.getWidth();
					}
					foregroundBitmap = makeMaskBitmap(template.clrBackground, mixedBitmap, bounds.width(), bounds.height());
				}
			}
			else {
				XqBitmapManager.recycleBitmap(foregroundBitmap);
				foregroundBitmap = makeMaskBitmap(template.clrBackground, null, bounds.width(), bounds.height());
			}
			if(template.tempDataB != null) {
				if(loadedMaskSrc != template.tempDataB) {
					loadedMaskSrc = template.tempDataB;
					int maxSize = (bounds.width() > bounds.height()) ? bounds.width() : bounds.height();
					if(template.restype == 0) {
						maskBitmap = XqBitmapManager.loadResourceSized(cacheTag, getContext(), ((Integer)template.tempDataB).intValue(), bounds.width(), bounds.height());
					}
					else {
						String path = ((String)template.tempDataB);
						if(path.contains(FileUtils.getRootPath())) {
							maskBitmap = XqBitmapManager.loadFileSized(cacheTag, path, bounds.width(), bounds.height());
						}
						else {
							AssetManager am = getContext().getAssets();
							InputStream stream;
							try {
								stream = am.open(path);
								maskBitmap = XqBitmapManager.decodeStream(cacheTag, stream, bounds.width(), bounds.height());
								if(stream != null) {
									stream.close();
								}
							} catch (IOException e) {
								PLog.nonNull("AssetManager IOException" + e.toString());
							}
						}
					}
					if(maskBitmap != null) {
						maskBitmap.setActive(true);
					}
					if(maskBitmap != null && maskBitmap.bitmap != null && maskBitmap.bitmap.getWidth() > maxSize) {
						Bitmap scaled = Utils.scaleBitmap(maskBitmap.bitmap, maxSize);
						XqBitmapManager.recycleBitmap(maskBitmap);
						maskBitmap = XqBitmapManager.cacheBitmapChecked(cacheTag, scaled, true);
					}
				}
			}
			else {
				XqBitmapManager.recycleBitmap(maskBitmap);
				maskBitmap = null;
				loadedMaskSrc = null;
			}
			if(template.variableFgData != null && template.variableFgData.size() > 0) {
				// The array length matches the list, so null entries leave null slots.
				varFgInfos = new PolygonVarFgInfo[template.variableFgData.size()];
				for(int i = 0; i < template.variableFgData.size(); i++) {
					PolygonVariableFgData fgData = template.variableFgData.get(i);
					if(fgData != null) {
						PolygonVarFgInfo info = new PolygonVarFgInfo();
						info.fgData = fgData;
						varFgInfos[i] = info;
						loadVarFgBitmap(info);
					}
				}
			}
			if(template.header_pic != null && template.header_point != null) {
				headerInfo = new PolygonHeaderInfo();
				headerInfo.data = template.header_pic;
				headerInfo.points = template.header_point;
				loadHeaderBitmap(headerInfo, forceReload);
			}

			// On forceReload every image bitmap is recycled before the loader thread decodes them
			// again.
			if(forceReload) {
				for(int i = 0; i < imageInfos.length; i++) {
					XqBitmapManager.recycleBitmap(imageInfos[i].bitmap);
				}
			}
			// Watermarks are built only when both lists are non-empty and the same size. Otherwise
			// waterInfos keeps its previous value.
			if(template.pic_water.size() > 0 && template.water_point.size() == template.pic_water.size()) {
				waterInfos = new PolygonWaterInfo[template.pic_water.size()];
				for(int i = 0; i < template.pic_water.size(); i++) {
					PolygonWaterInfo info = new PolygonWaterInfo();
					info.data = template.pic_water.get(i);
					info.points = template.water_point.get(i);
					waterInfos[i] = info;
					loadWaterBitmap(info, forceReload);
				}
			}
			if((template.qrcode_point.size() > 0) && (template.qrcode_point.size() == template.qrcode_pic.size())) {
				qrCodeInfos = new PolygonQRCodeInfo[template.qrcode_point.size()];
				for(int i = 0; i < template.qrcode_point.size(); i++) {
					PolygonQRCodeInfo info = new PolygonQRCodeInfo();
					info.data = template.qrcode_pic.get(i);
					info.points = template.qrcode_point.get(i);
					qrCodeInfos[i] = info;
					// For null or empty data the slot keeps a null bitmap.
					if(info.data != null && !info.data.equals("")) {//有二维码信息
						loadQrCodeBitmap(info, forceReload);
					}
				}
			}
			if(template.cardDatas != null && template.cardDatas.size() > 0) {//名片信息
				cardInfos = new PolygonCardInfo[template.cardDatas.size()];
				for(int i = 0; i < template.cardDatas.size(); i++) {
					PolygonCardData cardData = template.cardDatas.get(i);
					PolygonCardInfo info = new PolygonCardInfo();
					// A null cardData still yields an info with no cards, which loadCardInfo
					// skips.
					if(cardData != null){
						info.cardData = cardData;
						try {
							List<cn.garmevio.cardpage.CardInfo> userCardInfos = new ArrayList<>();
							// Only keys that are in autoOptionKey and also selected in
							// CardResource.cardList are kept, in autoOptionKey order. A key that
							// appears twice in cardList is added twice.
							if(CardResource.cardList != null && cardData.autoOptionKey != null) {
								for(int ic = 0; ic < cardData.autoOptionKey.size(); ic++) {
									cn.garmevio.cardpage.CardInfo oo = cardData.autoOptionKey.get(ic);
									for(int rn = 0; rn < CardResource.cardList.size(); rn++) {
										cn.garmevio.cardpage.CardInfo rcf = CardResource.cardList.get(rn);
										if(oo.key.equals(rcf.key) && rcf.isSel) {//不放isSel也可以,补充判断,用户点的狠
											userCardInfos.add(rcf);
										}
									}
								}
								if(userCardInfos != null && userCardInfos.size() > 0) {//判定下全部都显示效果不好,会撑开名片高度
									info.cards = userCardInfos;
								}
								else {
									info.cards = ArrayListToDeepClone.deepClone(cardData.autoOptionKey);//当用户把小图标都点没的时候
								}
							}
							else {
								info.cards = ArrayListToDeepClone.deepClone(cardData.autoOptionKey);//从自由排版跳转过来,没有选择记录只能取全部
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					cardInfos[i] = info;
					loadCardInfo(info);
				}
			}
			bitmapsReady = true;
			if(imageInfos != null && imageInfos.length > 0) {
				// Items are sized as if half the images shared the longer side, with a minimum of
				// 1. 5 images give count 2, so 1920 / 2 = 960.
				int count = (int)(imageInfos.length / 2);
				if(count < 1) {
					count = 1;
				}
				int maxSize = (bounds.height() > bounds.width()) ? bounds.height() : bounds.width();
				int itemSize = maxSize / count;
				// 按可用内存逐步缩小每张图的尺寸
				long use = XqBitmapManager.getTotalMemory();
				long limit = XqBitmapManager.getMemoryLimit();
				while(true) {
					// Two ARGB_8888 copies per image are assumed. Each pass shrinks the item by 10
					// and adds 10 to margin, stopping at baseSize2. margin is not reset here, so
					// it keeps growing across calls.
					long remain = use + XqBitmapManager.bytesFor(itemSize, itemSize, Bitmap.Config.ARGB_8888) * imageInfos.length * 2;
					if(remain < limit) {
						break;
					}
					margin += 10;
					itemSize -= 10;
					if(itemSize <= baseSize2) {
						break;
					}
				}
			}
			// Only one loader thread is started; later calls while asyncThread is set start none.
			if(asyncThread == null) {
				asyncThread = new Thread(new AsynchronousLoadPicRunnable(forceReload));
				asyncThread.start();
			}
			// postInvalidate may be called from any thread.
			postInvalidate();
		}
	}


	/**
	 * Header points are scaled into bounds and shifted so their minimum corner sits at 0,0.
	 * clipRect is rebuilt from them and the header is fitted exactly to it.
	 */
	private void loadHeaderBitmap(PolygonHeaderInfo info, boolean forceReload){
		if(info != null && info.points != null && (forceReload || info.bitmap == null)) {
			Point[] points = toScaledPoints(info.points, bounds.width(), bounds.height());
			Point[] convertedPoints = new Point[points.length];
			// The start value is above any expected coordinate, so the first point sets the
			// minimum.
			int minX = 0x7FFFFFF;
			int minY = 0x7FFFFFF;
			for(int i = 0; i < points.length; i++) {
				if(points[i].x < minX) {
					minX = points[i].x;
				}
				if(points[i].y < minY) {
					minY = points[i].y;
				}
			}
			for(int i = 0; i < points.length; i++) {
				convertedPoints[i] = new Point(points[i].x - minX, points[i].y - minY);
			}
			clipRect = computeBounds(convertedPoints);
			if(clipRect != null) {
				XqBitmap bitmap = null;
				if(info.data instanceof Integer) {
					bitmap = XqBitmapManager.loadResourceSized(cacheTag, getContext(), ((Integer)info.data).intValue(), clipRect.width(), clipRect.height());
				}else if(info.data instanceof String) {
					String path = (String)info.data;
					if(path.contains(FileUtils.getRootPath())) {
						bitmap = XqBitmapManager.loadFileSized(cacheTag, path, clipRect.width(), clipRect.height());
					}
					else {
						AssetManager am = getContext().getAssets();
						InputStream stream;
						try {
							stream = am.open(path);
							bitmap = XqBitmapManager.decodeStream(cacheTag, stream, clipRect.width(), clipRect.height());
							if(stream != null) {
								stream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if(bitmap != null && bitmap.bitmap != null
						&& !bitmap.bitmap.isRecycled()) {
					// RGB_565 has no alpha channel, so transparent header pixels become opaque.
					Bitmap bmp = BitmapFactoryUtils.createScaledBitmap(bitmap.bitmap, clipRect.width(), clipRect.height(), Bitmap.Config.RGB_565);
					XqBitmapManager.recycleBitmap(bitmap);
					info.bitmap = XqBitmapManager.cacheBitmap(cacheTag, bmp);
					if(info.bitmap != null) {
						info.bitmap.setActive(true);
					}
				}
			}
		}
	}

	/**
	 * waterInfos must already be assigned before this runs. Size is the longer side over max(1,
	 * count / 2); 3 watermarks give count 1, so the full 1920.
	 */
	private void loadWaterBitmap(PolygonWaterInfo info, boolean forceReload){
		if(info != null && info.points != null && (forceReload || info.bitmap == null)) {
			int count = (int)(waterInfos.length / 2);
			if(count < 1) {
				count = 1;
			}
			int maxSize = (bounds.height() > bounds.width()) ? bounds.height() : bounds.width();
			int itemSize = maxSize / count;
			XqBitmap bitmap = null;
			if(info.data instanceof Integer) {
				bitmap = XqBitmapManager.loadResourceSizedDefault(cacheTag, getContext(), ((Integer)info.data).intValue(), itemSize);
			}else if(info.data instanceof String) {
				String path = (String)info.data;
				if(path.contains(FileUtils.getRootPath())) {
					bitmap = XqBitmapManager.loadFile(cacheTag, path, itemSize);
				}
				else {
					AssetManager am = getContext().getAssets();
					InputStream stream;
					try {
						stream = am.open(path);
						bitmap = XqBitmapManager.decodeStreamFixed(cacheTag, stream, itemSize);
						if(stream != null) {
							stream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if(bitmap != null) {
				bitmap.setActive(true);
			}
			boolean parsed = false;
			if(template.waterColor != null) {
				try {
					// waterColor is parsed as hex. Null, invalid text, or values above 7FFFFFFF
					// (an eight-digit colour whose first digit is 8 or more) leave the watermark
					// untinted.
					Integer.parseInt(template.waterColor, 16);
					parsed = true;
				} catch (NumberFormatException e) {

				}
			}
			if (bitmap != null && bitmap.bitmap != null
					&& !bitmap.bitmap.isRecycled() && parsed)
			{
				int color = Integer.parseInt(template.waterColor, 16);
				Bitmap src = bitmap.bitmap;
				Bitmap colored = MakeMixAndEffect.tintBitmap(src, color);
				XqBitmapManager.recycleBitmap(bitmap);
				info.bitmap = XqBitmapManager.cacheBitmap(cacheTag, colored);
				if(info.bitmap != null) {
					info.bitmap.setActive(true);
				}
			}
			else
			{
				info.bitmap = bitmap;
			}
		}
	}

	/**
	 * The foreground is decoded to the scaled rect of its points. A null filePath leaves
	 * info.bitmap null.
	 */
	private void loadVarFgBitmap(PolygonVarFgInfo info){
		if(info != null && info.fgData != null && info.fgData.rect_point != null) {
			Point[] points = toScaledPoints(info.fgData.rect_point, bounds.width(), bounds.height());
			Rect rect = computeBoundsRect(points, true);
			if(rect != null) {
				// Zero-height or zero-width rects are widened to 1 so the sized decode never gets
				// a zero dimension.
				if(rect.bottom == rect.top) {
					rect.bottom += 1;
				}
				if(rect.left == rect.right) {
					rect.right += 1;
				}
				String path = info.fgData.filePath;
				if(path != null) {
					XqBitmap bitmap = null;
					if(path.contains(FileUtils.getRootPath())) {
						bitmap = XqBitmapManager.loadFileSized(cacheTag, path, rect.width(), rect.height());
					}
					else {
						AssetManager am = getContext().getAssets();
						InputStream stream;
						try {
							stream = am.open(path);
							bitmap = XqBitmapManager.decodeStream(cacheTag, stream, rect.width(), rect.height());
							if(stream != null) {
								stream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Bitmap src = null;
					// colorInt -1 means no tint.
					if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && info.fgData.colorInt != -1) {
						src = bitmap.bitmap;
						Bitmap colored = MakeMixAndEffect.tintBitmap(src, info.fgData.colorInt);
						XqBitmapManager.recycleBitmap(bitmap);
						bitmap = XqBitmapManager.cacheBitmap(cacheTag, colored);
					}
					if(bitmap != null) {
						bitmap.setActive(true);
					}
					info.bitmap = bitmap;
				}
			}
		}
	}

	/**
	 * Sizes are design units scaled by bounds height over standHeight. With 1920 / 1280 = 1.5,
	 * item is 135, icon 105, text 75, gap 30, diff 15.
	 */
	private void loadCardInfo(PolygonCardInfo info){
		if(info != null && info.cardData != null && info.cardData.card_point != null && info.cards != null && info.cards.size() > 0) {
			int cardSize = info.cards.size();
			PolygonCardData cardData = info.cardData;
			Point[] points = toScaledPoints(cardData.card_point, bounds.width(), bounds.height());
			Rect rect = computeBounds(points);

			//定了宽,高,图标尺寸,文字大小可定
			int cardItemHeight = (int) (90.0f * ((float)bounds.height() / cardData.standHeight));
			int itemIconHeight = (int) (70.0f * ((float)bounds.height() / cardData.standHeight));
			int itemTextSize = (int) (50.0f * ((float)bounds.height() / cardData.standHeight));
			int diffW = (int) (20.0f * ((float)bounds.height() / cardData.standHeight));
			int diff = (cardItemHeight - itemIconHeight) / 2 ;
			int bottom = rect.top + cardItemHeight * cardSize;
			// Rows are dropped until the last one ends at least diff above the bottom edge.
			while(bottom > bounds.height() - diff) {
				cardSize--;
				bottom = rect.top + cardItemHeight * cardSize;
			}
			info.count = cardSize;
			int cardTotalHeight = bottom - rect.top;//超出边界要重算
			// This overwrites cardData.card_point with the shrunk rect, so later calls start from
			// the reduced area.
			cardData.card_point = new PointF[4];
			cardData.card_point[0] = new PointF((float)rect.left / bounds.width(), (float)rect.top / bounds.height());
			cardData.card_point[1] = new PointF((float)rect.right / bounds.width(), (float)rect.top / bounds.height());
			cardData.card_point[2] = new PointF((float)rect.right / bounds.width(), (float)(rect.top + cardTotalHeight) / bounds.height());
			cardData.card_point[3] = new PointF((float)rect.left / bounds.width(), (float)(rect.top + cardTotalHeight) / bounds.height());

			//图标大小可定
			List<Point> pointList = new ArrayList<>();
			for(int i = 0; i < cardSize; i++){
				cn.garmevio.cardpage.CardInfo cardInfoX = info.cards.get(i);
				if(info.cardData != null){
					String key = "CardIcon/" + info.cardData.thumbImageType + "_" + cardInfoX.key + ".png";
					AssetManager am = getContext().getAssets();
					InputStream stream;
					try {
						// Missing icon assets are skipped, so pointList can be shorter than
						// cardSize.
						stream = am.open(key);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(stream, null, options);
						Point p = new Point();
						p.x = options.outWidth;
						p.y = options.outHeight;
						pointList.add(p);
					} catch (IOException e) {
					}
				}
			}
			// The widest icon is scaled to the icon height, keeping its aspect: 80x60 at height
			// 105 gives 140. Zero means no icons.
			Point point = findMaxPoint(pointList);
			int item = point.x;
			if(item != 0){//出现可能不是都有图标
				item = (int)(item * ((float)itemIconHeight / point.y));
			}
			// state holds the icon column width; greater than 0 means icons are drawn.
			info.state = item;//图标宽大于0有图标
			int textWidth = rect.width();//文字当前背景框宽度
			if(item > 0) {
				// Text loses the icon width plus the gap.
				textWidth -= (item + diffW);
			}
			if(item > 0 && cardSize > 0) {
				List<XqBitmap> xqBitmaps = new ArrayList<>();
				for(int i = 0; i < cardSize; i++){
					cn.garmevio.cardpage.CardInfo cardInfoX = info.cards.get(i);
					XqBitmap bitmap = null;
					if(info.cardData != null){
						String key = "CardIcon/" + info.cardData.thumbImageType + "_" + cardInfoX.key + ".png";
						AssetManager am = getContext().getAssets();
						InputStream stream;
						try {
							stream = am.open(key);
							// A missing or failed icon still adds null, so bitmaps stays
							// index-aligned with cards.
							bitmap = XqBitmapManager.decodeStream(cacheTag, stream, item, itemIconHeight);
							if(bitmap != null && bitmap.bitmap != null
									&& !bitmap.bitmap.isRecycled() && info.cardData.thumberColor != 0) {
								Bitmap src = bitmap.bitmap;
								Bitmap colored = MakeMixAndEffect.tintBitmap(src, info.cardData.thumberColor);
								XqBitmapManager.recycleBitmap(bitmap);
								bitmap = XqBitmapManager.cacheBitmap(cacheTag, colored);
							}
							if(bitmap != null) {
								bitmap.setActive(true);
							}
						} catch (IOException e) {
						}
					}
					xqBitmaps.add(bitmap);
				}
				info.bitmaps = xqBitmaps;
			}

			//计算文字在当前大小下能能显示多长的文字
			if(info.cards != null && info.cards.size() > 0 && cardSize > 0) {
				Paint paint = new Paint();
				paint.setTextSize(itemTextSize);
				paint.setAntiAlias(true);
				HashMap<String, Integer> map = new HashMap<>();
				for(int i = 0; i < cardSize; i++) {
					cn.garmevio.cardpage.CardInfo cardInfo = info.cards.get(i);
					if(cardInfo != null && !TextUtils.isEmpty(cardInfo.itemValue)) {
						String itemValue = cardInfo.itemValue;
						float pixLength = paint.measureText(itemValue);
						// Characters are cut from the end one at a time until the text fits. The
						// map stores the fitting length by key, and a repeated key overwrites the
						// earlier entry.
						while(!(pixLength <= textWidth)) {
							itemValue = itemValue.substring(0, itemValue.length() - 1);
							pixLength = paint.measureText(itemValue);
						}
						map.put(cardInfo.key, itemValue.length());/*key值与头像对应*/
					}
				}
				info.textLengths = map;
			}
		}
	}

	/**
	 * Returns the point with the largest x, with the first one winning ties. An empty or null list
	 * gives 0,0. A negative x is clamped to 0 on the list element itself.
	 */
	private Point findMaxPoint(List<Point> pointList){
		Point point;
		if(pointList == null || pointList.size() == 0) {
			point = new Point();
			point.x = 0;
			point.y = 0;
		}
		else {
			point = pointList.get(0);
			for(int i=1; i < pointList.size(); i++) {
				if(pointList.get(i).x > point.x) {
					point = pointList.get(i);
				}
			}
			if(point.x < 0) {
				point.x = 0;
			}
		}
		return point;
	}
}
