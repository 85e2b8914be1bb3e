/*
 * Composes one ARGB bitmap from a parsed MixInfo by painting layers onto a single canvas in a
 * fixed order: a textured or solid background, a second background, user photos clipped to
 * polygons, an avatar, a mask, a foreground, a variable foreground, template texts, watermarks, QR
 * images, card rows, and then the signature, added text boxes and labels. Positions come as
 * fractions multiplied by the output size, and lengths stored in editing-rect pixels are rescaled
 * by the ratio of output size to mixInfo.getRect() or clipRect. State set through setUseRect,
 * setClipRect, setWidth, setHeight and setOffsetY has to be in place before createMixBitmap,
 * because it chooses the rect and size for the last three layers and the texture shift. Each
 * bitmap is loaded through XqBitmapManager and recycled once drawn, while typefaces stay cached by
 * font name until release.
 */
package cn.garmevio.puzzleMix.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.image.filter;
import cn.garmevio.puzzle.CardFontInfo;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.info.drawTextInfo;
import cn.garmevio.puzzle.label.EditLabeView;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.puzzle.utils.MaxMinUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.puzzleMix.parseObject.MixCardInfo;
import cn.garmevio.puzzleMix.parseObject.MixHeaderInfo;
import cn.garmevio.puzzleMix.parseObject.MixInfo;
import cn.garmevio.puzzleMix.parseObject.MixLabel;
import cn.garmevio.puzzleMix.parseObject.MixPolygonCardData;
import cn.garmevio.puzzleMix.parseObject.MixPolygonImageInfo;
import cn.garmevio.puzzleMix.parseObject.MixPolygonVariableFgData;
import cn.garmevio.puzzleMix.parseObject.MixPolygonWaterInfo;
import cn.garmevio.puzzleMix.parseObject.MixQRCodeInfo;
import cn.garmevio.puzzleMix.parseObject.MixShapeEx;
import cn.garmevio.puzzleMix.parseObject.MixSignatureInfo;
import cn.garmevio.puzzleMix.parseObject.MixTemplate;
import cn.garmevio.puzzleMix.parseObject.MixTextInfo;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Time2StringUtils;
import cn.garmevio.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class CreateBitmapManager {
	private static final String TAG = CreateBitmapManager.class.getSimpleName();
	private Context context;
	/**
	 * When true, the signature, added-text and label layers are laid out against clipRect, width
	 * and height instead of mixInfo.getRect() and the output size.
	 */
	private boolean useRect;
	private int width;
	private int height;
	/**
	 * Read in two places: by the useRect branches of createMixBitmap, and by drawTexture, which
	 * shifts the texture grid up by offsetY whenever this is non-null.
	 */
	private Rect clipRect;
	/**
	 * Rebuilt on every createMixBitmap call; drawTexts skips a text block whose text equals one of
	 * these entries exactly.
	 */
	private ArrayList<String> hintTexts;
	/**
	 * Vertical shift in output pixels applied to the texture tiling, used only while clipRect is
	 * non-null.
	 */
	private int offsetY;
	/**
	 * Keyed by the trimmed font name and shared by createFontPaint and createTextPaint, so
	 * Painter.loadTypeface runs once per font for this manager; release empties it.
	 */
	private HashMap<String, Typeface> typefaceCache;

	/**
	 * The typeface cache starts empty and lives as long as the manager; useRect and offsetY start
	 * at their defaults, so without further setters the plain layout against mixInfo.getRect() is
	 * used.
	 */
	public CreateBitmapManager(Context context) {
		this.context = context;
		useRect = false;
		offsetY = 0;
		typefaceCache = new HashMap<>();
	}

	public void setUseRect(boolean util) {
		useRect = util;
	}

	/**
	 * A new list is made on each call, so repeated compositions never collect duplicate entries.
	 * Matching in drawTexts uses String.equals, so changing any character here changes which texts
	 * are suppressed.
	 */
	private void initHintTexts() {
		hintTexts = new ArrayList<>();
		hintTexts.add("添加用餐地点");
		hintTexts.add("添加一起用餐的小伙伴的名字");
		hintTexts.add("添加美食名称");
		hintTexts.add("色/香/味/意/形 ，享用美味同时别忘了添加美食评价。");
		hintTexts.add("请添加文字描述,逛街/扫货/品味⋯⋯最新的时尚元素单品，记录精心推荐！");
		hintTexts.add("添加图片标题");
		hintTexts.add("输入图片描述，让图片和故事极简组合，更能呈现图片的内涵。");
		hintTexts.add("昵称");
		hintTexts.add("请输入中文标题");
		hintTexts.add("请输入英文标题");
		hintTexts.add("请输入标题");
		hintTexts.add("请输入文字");
		hintTexts.add("请输入内容");
		hintTexts.add("请输入...");
	}

	/**
	 * Returns a bitmap picSize1 wide and picSize2 high, or null when any layer throws, because the
	 * catch discards the partly drawn bitmap. The call order is the z-order: each layer paints
	 * over everything drawn before it, so moving a call changes what covers what.
	 */
	public Bitmap createMixBitmap(MixInfo mixInfo, int picSize1, int picSize2) {
		Bitmap bmpMix;
		try {

			// Hint texts have to exist before drawTexts runs, since it iterates over them without
			// a null check.
			initHintTexts();

			MixTemplate template = mixInfo.getTemplate();

			bmpMix = Bitmap.createBitmap(picSize1, picSize2, Bitmap.Config.ARGB_8888);
			if (!bmpMix.isMutable()) {
				bmpMix = bmpMix.copy(Bitmap.Config.ARGB_8888, true);
			}
			if (bmpMix != null) {
				Canvas mixCanvas = new Canvas(bmpMix);
				// This filter switches on anti-aliasing and bitmap filtering for every later draw
				// on the mix canvas, including draws that pass a null Paint.
				mixCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

				//画纹理背景
				drawTexture(mixInfo, picSize1, picSize2, mixCanvas);
				Log.e(TAG, "画完背景咯");

				//拷贝图层
				XqBitmap copyBmp = null;
				// The snapshot holds only the background from drawTexture, taken before the photos
				// and the avatar are painted. drawMask combines it with the mask image and draws
				// it back over those layers, and it takes over the snapshot and recycles it. It is
				// created only when a mask picture exists, which is the only case in which
				// drawMask uses it.
				if (template.getMaskFgPic() != null) {
					copyBmp = XqBitmapManager.copyBitmapConfig(TAG, bmpMix, Bitmap.Config.ARGB_8888, true);
				}

				//画第二背景
				drawSecondBackground(mixInfo, picSize1, picSize2, mixCanvas);
				Log.e(TAG, "画完背景2咯");

				//画用户照片
				drawPolygonImages(mixInfo, picSize1, picSize2, mixCanvas);
				Log.e(TAG, "画完用户选图咯");

				//画用户头像
				drawHeader(mixInfo, picSize1, picSize2, mixCanvas);
				Log.e(TAG, "画完用户头像咯");

				//画遮罩
				drawMask(mixInfo, picSize1, picSize2, mixCanvas, copyBmp);
				Log.e(TAG, "画完遮罩咯");

				//画前景
				drawBeforeBackground(mixInfo, picSize1, picSize2, mixCanvas);
				Log.e(TAG, "画完前景咯");

				//画可变前景
				drawVariableForeground(mixInfo, picSize1, picSize2, mixCanvas);
				Log.e(TAG, "画完可变前景咯");

				//画文字
				drawTexts(mixInfo, picSize1, picSize2, mixCanvas);
				Log.e(TAG, "画完文字咯");

				//画水印
				drawWaterMarks(mixInfo, picSize1, picSize2, mixCanvas);
				Log.e(TAG, "画完水印咯");

				//画二维码
				drawQrCodes(mixInfo, picSize1, picSize2, mixCanvas);
				Log.e(TAG, "画二维码咯");

				//画名片
				drawCards(mixInfo, picSize1, picSize2, mixCanvas);
				Log.e(TAG, "画名片咯");

				//添加签名
				if (!useRect) {
					// By default the signature is placed against mixInfo.getRect() at output size;
					// with useRect it uses clipRect and the width and height from the setters, so
					// those setters must be called first.
					drawSignature(mixInfo, mixInfo.getRect(), picSize1, picSize2, mixCanvas);
					Log.e(TAG, "绘制手写签名咯");
				} else {
					drawSignature(mixInfo, clipRect, width, height, mixCanvas);
					Log.e(TAG, "绘制手写签名咯");
				}

				//添加文本框
				if (!useRect) {
					// Same rect choice as the signature: the added text boxes scale their stored
					// coordinates by output size over the chosen rect's size.
					drawShapeTexts(mixInfo, mixInfo.getRect(), picSize1, picSize2, mixCanvas);
					Log.e(TAG, "画完添加文字咯");
				} else {
					drawShapeTexts(mixInfo, clipRect, width, height, mixCanvas);
					Log.e(TAG, "画完添加文字咯");
				}

				//添加标签  --- 在流程最后添加
				if (!useRect) {
					// A null clip rect tells drawLabels not to subtract the last-height shift from
					// each label's top.
					drawLabels(mixInfo, null, picSize1, picSize2, mixCanvas);
					Log.e(TAG, "画完标签咯");
				} else {
					drawLabels(mixInfo, clipRect, width, height, mixCanvas);
					Log.e(TAG, "画完标签咯");
				}
			}
			context = null;
		} catch (Exception e) {
			e.printStackTrace();
			bmpMix = null;
		}
		return bmpMix;
	}

	//添加标签
	private void drawLabels(MixInfo mixInfo, Rect clipRect, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		// A null or empty label list leaves the canvas unchanged. Each label is built as its own
		// bitmap, rescaled, and drawn with its top-left at the label's fractional position.
		if (mixInfo.getLabels() == null) {
			return;
		}

		if (mixInfo.getLabels().size() == 0) {
			return;
		}

		for (MixLabel mixLabel : mixInfo.getLabels()) {
			int left = (int) (mixLabel.getX() * picSize1);
			int top;
			if (clipRect != null) {
				// With a clip rect, the top is lifted by lastHeight converted from clip-rect
				// height to output height. Example: y 0.5, picSize2 2000, lastHeight 300, clip
				// height 1000 gives 1000 − 600 = 400.
				top = (int) (mixLabel.getY() * picSize2);
				top -= (int) ((float) (mixInfo.getLastHeight() * picSize2) / clipRect.height());
			} else {
				top = (int) (mixLabel.getY() * picSize2);
			}

			EditLabeView.ICON_TYPE iconType = EditLabeView.indexToIconType(mixLabel.getTypeIndex());
			EditLabeView.LABEL_TYPE labelType = EditLabeView.indexToLabelType(mixLabel.getStyleIndex());
			boolean xInvert = mixLabel.isXinvert();

			// EditLabeView builds the label at its native size from app resources, so context must
			// still be set at this point.
			Bitmap tempBitmap = EditLabeView.createLabelBitmap(context.getResources(), mixLabel.getText(), iconType, labelType, xInvert);
			//对标签进行缩放
			float ratio = (float) tempBitmap.getWidth() / (float) tempBitmap.getHeight();
			// The label is scaled by picSize1/1334, and the height is derived from the new width
			// through the aspect ratio. Example: a 200×50 label with picSize1 667 becomes 100 wide
			// and round(100/4) = 25 high.
			int scaledWeight = Math.round((picSize1 / 1334f * tempBitmap.getWidth()));
			int scaledHeight = Math.round((scaledWeight / ratio));

			float scaleX = (float) scaledWeight / (float) tempBitmap.getWidth();
			float scaleY = (float) scaledHeight / (float) tempBitmap.getHeight();
			// The scaled label is first drawn into its own exact-size bitmap, so the mix canvas
			// receives a ready, filtered image placed with integer left and top.
			Bitmap sourceBitmap = Bitmap.createBitmap(scaledWeight, scaledHeight, Bitmap.Config.ARGB_8888);

			Matrix matrix = new Matrix();
			matrix.setScale(scaleX, scaleY);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);

			if (sourceBitmap != null) {
				Canvas canvas = new Canvas(sourceBitmap);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(tempBitmap, matrix, paint);
			}


			assert sourceBitmap != null;
			mixCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			mixCanvas.drawBitmap(sourceBitmap, left, top, paint);
		}

	}

	//画名片
	private void drawCards(final MixInfo mixInfo, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		// Each card info draws up to drawCount selected options as rows inside its polygon's
		// bounding rect: an optional tinted icon on the left and pre-split text lines after it.
		// Entries missing any of the needed data are skipped, not drawn partly.
		if (mixInfo.getPolygonCardInfos() == null) {
			return;
		}

		if (mixInfo.getPolygonCardInfos().length <= 0) {
			return;
		}

		for (int i = 0; i < mixInfo.getPolygonCardInfos().length; i++) {
			MixCardInfo mixCardInfo = mixInfo.getPolygonCardInfos()[i];
			if (mixCardInfo == null) {
				continue;
			}

			if (mixCardInfo.getCardData() == null) {
				continue;
			}

			if (mixCardInfo.getCardData().getCardPoint() == null) {
				continue;
			}

			if (mixCardInfo.getCardData().getSelOptionKey() == null) {
				continue;
			}

			if (mixCardInfo.getCardData().getSelOptionKey().size() <= 0) {
				continue;
			}

			//polygon
			MixPolygonCardData polygonCardData = mixCardInfo.getCardData();
			Point[] points = ShapeUtils.toPoints(polygonCardData.getCardPoint(), picSize1, picSize2);
			Rect imageRect = ShapeUtils.getBoundingRect(points);

			//单个的框大小
			int cellHeight = (int) (90 * ((float) picSize2 / polygonCardData.getStandHeight()));
			int iconWidth = (int) (80 * ((float) picSize2 / polygonCardData.getStandHeight()));
			int offsetX = (int) ((float) picSize2 / polygonCardData.getStandHeight() * 40);
			int iconOffsetY = (cellHeight - iconWidth) / 2;

			// The logo column width is converted from editing-rect width to output width. When it
			// is zero or drawCount is zero, this card draws neither icons nor text.
			int logoMaxW = (int) (mixCardInfo.getLogoBmpMaxW() * ((float) picSize1 / mixInfo.getRect().width()));
			if (logoMaxW > 0 && mixCardInfo.getDrawCount() > 0) {
				Matrix matrix = new Matrix();
				// Items are read with get(k) up to drawCount; if drawCount is larger than the
				// selected list, the exception reaches createMixBitmap and the whole result
				// becomes null.
				for (int k = 0; k < mixCardInfo.getDrawCount(); k++) {
					CardInfo selectedItem = mixCardInfo.getCardData().getSelOptionKey().get(k);
					MixPolygonCardData cardData = mixCardInfo.getCardData();
					if (cardData == null) {
						continue;
					}
					// Icons are assets named by the thumb image type and the item key under
					// CardIcon/. A missing asset throws IOException, which skips only that icon;
					// the text rows are drawn regardless.
					String bmpPath = "CardIcon/" + mixCardInfo.getCardData().getThumbImageType() + "_" + selectedItem.key + ".png";

					AssetManager am = context.getAssets();
					try {
						InputStream is = am.open(bmpPath);
						XqBitmap xqBitmap = XqBitmapManager.decodeStream(TAG, is, logoMaxW, iconWidth);
						is.close();
						if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
							// The decoded icon is tinted with the card's thumb color. The untinted
							// one is recycled right away, and the tinted one is cached and then
							// recycled after drawing.
							Bitmap bmp = MakeMixAndEffect.applyColor(xqBitmap.bitmap, cardData.getThumberColor());
							XqBitmapManager.recycleBitmap(xqBitmap);

							XqBitmap colorBitmap = XqBitmapManager.cacheBitmap(TAG, bmp);
							if (colorBitmap != null && colorBitmap.bitmap != null && !colorBitmap.bitmap.isRecycled()) {
								matrix.reset();
								// Uniform scale to iconWidth in height, then a move to the rect's
								// left edge and to row k's top plus iconOffsetY, which centers the
								// icon vertically in its cell.
								float scale = (float) iconWidth / colorBitmap.bitmap.getHeight();
								matrix.setScale(scale, scale);
								matrix.postTranslate(imageRect.left, imageRect.top + cellHeight * k + iconOffsetY);

								mixCanvas.drawBitmap(colorBitmap.bitmap, matrix, null);

								XqBitmapManager.recycleBitmap(colorBitmap);
							}
						}
					} catch (IOException e) {
						continue;
					}
				}

				if (mixCardInfo.getCardData().getSelOptionKey() != null && mixCardInfo.getSelTextLens() != null
						&& mixCardInfo.getDrawCount() > 0) {
					Paint textPaint = new Paint();
					MixPolygonCardData card = mixCardInfo.getCardData();
					if (card != null) {
						textPaint.setColor(card.getTextColor());
					}
					textPaint.setAntiAlias(true);

					for (int k = 0; k < mixCardInfo.getDrawCount(); k++) {
						final CardInfo selectedItem = mixCardInfo.getCardData().getSelOptionKey().get(k);

						if (selectedItem == null) {
							continue;
						}

						if (TextUtils.isEmpty(selectedItem.itemValue)) {
							continue;
						}

						// Text starts after the logo column and the gap, or at the rect's left
						// edge when there is no logo column.
						int offset = 0;
						if (logoMaxW > 0) {
							offset += logoMaxW;
							offset += offsetX;
						}

						//画文字
						final CardFontInfo fontinfo = mixCardInfo.getSelTextLens().get(selectedItem.key);
						if (fontinfo == null) {
							continue;
						}

						if (fontinfo.linesString == null) {
							continue;
						}
						if (fontinfo.linesString.size() <= 0) {
							continue;
						}

						// singleTextSize is in editing-rect pixels, so it is scaled by output
						// height over editing-rect height.
						int fontSize = (int) (fontinfo.singleTextSize * ((float) picSize2 / mixInfo.getRect().height()));
						textPaint.setTextSize(fontSize);

						// This local shadows the offsetY field. −ascent moves from a line's top to
						// its baseline.
						float offsetY = -textPaint.ascent();
						int limeCount = fontinfo.linesString.size();
						int lineSpace = (int) (0.2f * fontSize);
						// Centers the text block in the cell: lines × fontSize plus gaps of 0.2 ×
						// fontSize. Example: fontSize 40, two lines, cell 180 gives block 88 and
						// top 46; line j's baseline is the row top + 46 + ascent + j × 48.
						int top = (cellHeight - (limeCount * fontSize + (limeCount - 1) * lineSpace)) / 2;
						for (int j = 0; j < limeCount; j++) {
							StringBuilder sb = fontinfo.linesString.get(j);
							if (sb == null) {
								continue;
							}
							if (sb.length() > 0) {
								mixCanvas.drawText(sb.toString(), 0, sb.length(), imageRect.left + offset, (lineSpace + fontSize) * j + (imageRect.top + cellHeight * k + top + offsetY), textPaint);
							}
						}
					}
				}
			}
		}
	}

	//二维码
	private void drawQrCodes(MixInfo mixInfo, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		// Each QR image is decoded, scaled to its polygon's bounding rect, and drawn into that
		// rect; the decoded bitmap is recycled at the end of every iteration.
		if (mixInfo.getPolygonQrcodeInfos() == null) {
			return;
		}

		if (mixInfo.getPolygonQrcodeInfos().length <= 0) {
			return;
		}

		for (int i = 0; i < mixInfo.getPolygonQrcodeInfos().length; i++) {
			MixQRCodeInfo mixQRCodeInfo = mixInfo.getPolygonQrcodeInfos()[i];
			if (mixQRCodeInfo == null) {
				continue;
			}

			if (mixQRCodeInfo.getPicImg() == null) {
				continue;
			}

			if (mixQRCodeInfo.getPolygonPts() == null) {
				continue;
			}

			Point[] points = ShapeUtils.toPoints(mixQRCodeInfo.getPolygonPts(), picSize1, picSize2);
			Rect areaRect = ShapeUtils.getBoundingRect(points);

			// Decode size is the larger output side divided by half the number of QR entries, with
			// a minimum divisor of one. Example: 1080×1920 with 3 entries gives divisor 1 and size
			// 1920; with 4 entries it gives 960.
			int size = mixInfo.getPolygonQrcodeInfos().length / 2;
			size = size < 1 ? 1 : size;
			int photoSize = picSize2 > picSize1 ? picSize2 : picSize1;
			photoSize = photoSize / size;

			XqBitmap bmp = null;
			String path = mixQRCodeInfo.getPicImg();

			// Path kinds: a run of digits not starting with 0 is parsed as a resource id, a path
			// containing the storage path is read as a file, and any other path is opened as an
			// asset.
			if (path.matches("^[1-9]\\d*$")) {
				bmp = XqBitmapManager.loadResourceSizedDefault(TAG, context, Integer.parseInt(path), photoSize);
			} else if (path.contains(FileUtils.getStoragePath())) {
				bmp = XqBitmapManager.loadFile(TAG, path, photoSize);
			} else {
				AssetManager am = context.getAssets();
				try {
					InputStream is = am.open(path);
					bmp = XqBitmapManager.decodeStreamFixed(TAG, is, photoSize);

					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			//缩放
			if (bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled()) {
				// The image is rescaled to the rect's size by scaleToFitCenter, and the decoded
				// original is recycled once its replacement is cached.
				if (areaRect != null) {
					Bitmap result = BitmapFactoryUtils.scaleToFitCenter(bmp.bitmap, areaRect.width(), areaRect.height(), Bitmap.Config.RGB_565);
					XqBitmapManager.recycleBitmap(bmp);
					bmp = XqBitmapManager.cacheBitmap(TAG, result);
				}
			}

			if (bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled() && areaRect != null) {
				mixCanvas.drawBitmap(bmp.bitmap, null, areaRect, null);
			}

			XqBitmapManager.recycleBitmap(bmp);
		}
	}

	//画用户头像
	private void drawHeader(MixInfo mixInfo, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		// The avatar is decoded at the size of its polygon's bounding rect, scaled to cover that
		// rect, cut to the polygon shape through JniUtils.getMaskedBitmap, and drawn into the
		// rect.
		MixHeaderInfo headerInfo = mixInfo.getMixHeaderInfo();
		if (mixInfo.getMixHeaderInfo() == null) {
			return;
		}

		if (headerInfo == null) {
			return;
		}

		if (headerInfo.getPolygonPts() == null) {
			return;
		}

		if (headerInfo.getHeaderImg() == null) {
			return;
		}

		Point[] points = ShapeUtils.toPoints(headerInfo.getPolygonPts(), picSize1, picSize2);
		Rect imageRect = ShapeUtils.getBoundingRect(points);

		XqBitmap xqBitmap = null;

		// Uses the same path rules as the QR layer: a resource id, a storage file, or an asset.
		String path = headerInfo.getHeaderImg();
		if (path.matches("^[1-9]\\d*$")) {
			xqBitmap = XqBitmapManager.loadResourceSized(TAG, context, Integer.parseInt(path), imageRect.width(), imageRect.height());
		} else if (path.contains(FileUtils.getStoragePath())) {
			xqBitmap = XqBitmapManager.loadFileSized(TAG, path, imageRect.width(), imageRect.height());
		} else {
			AssetManager am = context.getAssets();
			try {
				InputStream is = am.open(path);
				xqBitmap = XqBitmapManager.decodeStream(TAG, is, imageRect.width(), imageRect.height());
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) {
			return;
		}

		// Polygon points are moved into rect-local coordinates, so the path fits the rect-sized
		// mask bitmap whose origin is the rect's top-left.
		Point[] newPoints = new Point[points.length];
		for (int i = 0; i < points.length; i++) {
			Point point = new Point(points[i].x - imageRect.left, points[i].y - imageRect.top);
			newPoints[i] = point;
		}

		if (newPoints == null || newPoints.length <= 0) {
			XqBitmapManager.recycleBitmap(xqBitmap);
			return;
		}

		// The mask is the polygon filled on a transparent bitmap of the rect's size; it is handed
		// with the drawn image to JniUtils.getMaskedBitmap.
		Bitmap mask = Bitmap.createBitmap(imageRect.width(), imageRect.height(), Bitmap.Config.ARGB_8888);
		Canvas maskCnas = new Canvas(mask);

		Path path1 = ShapeUtils.toPath(newPoints);

		Paint paintMask = new Paint();
		paintMask.setFilterBitmap(true);
		paintMask.setAntiAlias(true);
		paintMask.setColor(Color.RED);

		maskCnas.drawPath(path1, paintMask);

		Bitmap imagebmp = Bitmap.createBitmap(imageRect.width(), imageRect.height(), Bitmap.Config.ARGB_8888);
		Canvas imageCanvas = new Canvas(imagebmp);
		imageCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		mixCanvas.drawColor(Color.TRANSPARENT);

		Matrix matrix = null;
		float scale = 1;

		// The scale is the larger of the two rect/image ratios, so the image covers the rect and
		// is centered. Example: rect 300×200, image 600×600 gives ratios 0.5 and 0.333, scale 0.5,
		// and a 300×300 image shifted up 50, cropping 50 at the top and 50 at the bottom.
		if (((float) imageRect.width() / xqBitmap.bitmap.getWidth()) > ((float) imageRect.height() / xqBitmap.bitmap.getHeight())) {
			scale = (float) imageRect.width() / xqBitmap.bitmap.getWidth();
		} else {
			scale = (float) imageRect.height() / xqBitmap.bitmap.getHeight();
		}

		matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((imageRect.width() - xqBitmap.bitmap.getWidth() * scale) / 2, (imageRect.height() - scale * xqBitmap.bitmap.getHeight()) / 2);

		if (matrix != null) {
			imageCanvas.drawBitmap(xqBitmap.bitmap, matrix, paintMask);
			XqBitmapManager.recycleBitmap(xqBitmap);
			if (mask != null && !mask.isRecycled()) {
				// After masking, the mask is recycled and the image is drawn into the rect and
				// recycled. The checks that follow release whatever an earlier branch left alive.
				JniUtils.getMaskedBitmap(imagebmp, mask);

				mask.recycle();

				if (imagebmp != null && !imagebmp.isRecycled()) {
					mixCanvas.drawBitmap(imagebmp, null, imageRect, null);

					imagebmp.recycle();
					mask = null;
					imagebmp = null;
					xqBitmap = null;
				} else {
					xqBitmap = null;
					mask = null;
				}
			} else {
				xqBitmap = null;
			}
		}

		if (imagebmp != null && !imagebmp.isRecycled()) {
			imagebmp.recycle();
		}

		if (mask != null && !mask.isRecycled()) {
			mask.recycle();
		}

		XqBitmapManager.recycleBitmap(xqBitmap);
	}

	//画手写签名
	private void drawSignature(MixInfo mixInfo, Rect clipRect, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		// The signature image is loaded at its stored drawable size, turned a quarter turn
		// counter-clockwise, and drawn through one matrix that scales, rotates about its own
		// center, and translates. A missing image or missing points ends the layer without
		// drawing.
		if (mixInfo.getSignatureInfo() == null) {
			return;
		}

		MixSignatureInfo signatureInfo = mixInfo.getSignatureInfo();
		XqBitmap xqBitmap = XqBitmapManager.loadFileWithConfig(TAG, (String) signatureInfo.getPath(), signatureInfo.getDrawableWidth(), signatureInfo.getDrawableHeight(), Bitmap.Config.ARGB_8888);
		if (xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) {
			return;
		}

		//签名图先逆时针转90度
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.setRotate(-90f);
		// cropBitmap with the rotation matrix gives the turned copy; the original is recycled
		// straight after, so only rotateBitmap's bitmap is used from here on.
		XqBitmap rotateBitmap = XqBitmapManager.cropBitmap(TAG, xqBitmap.bitmap, 0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), rotateMatrix, false);
		xqBitmap.bitmap.recycle();
		Bitmap signBitmap = rotateBitmap.bitmap;

		Point bmpSize = new Point();
		bmpSize.x = signBitmap.getWidth();
		bmpSize.y = signBitmap.getHeight();
		if (signatureInfo.getPointFs() == null || bmpSize.x <= 0 || bmpSize.y <= 0) {
			return;
		}

		Rect signRect = ShapeUtils.getBoundingRect(ShapeUtils.toPoints(signatureInfo.getPointFs(), picSize1, picSize2));
		if (signRect == null) {
			return;
		}

		int imgW = Math.round(signatureInfo.getScale() * bmpSize.x);
		float signScale = signatureInfo.getScale();
		int imgH = Math.round(bmpSize.y * signScale);

		// Scaling imgH to output height makes rate equal to picSize2 / clipRect.height(). Example:
		// clip height 1000 and picSize2 2000 give rate 2.
		float curImageW = (float) imgW * picSize1 / clipRect.width();
		float curImageH = (float) imgH * picSize2 / clipRect.height();
		float rate = curImageH / imgH;

		int finalBmpW;
		int finalBmpH;
		if (curImageW < curImageH) {
			if (Math.abs(curImageW - signRect.width()) < 1) {
				finalBmpW = signRect.width();
			} else {
				finalBmpW = Math.round(curImageW);
			}
			finalBmpH = Math.round(curImageH);
		} else {
			finalBmpW = Math.round(curImageW);
			if (Math.abs(curImageH - signRect.height()) < 1) {
				finalBmpH = signRect.height();
			} else {
				finalBmpH = Math.round(curImageH);
			}
		}

		if ((finalBmpW <= finalBmpH ? finalBmpH : finalBmpW) > mixInfo.getSize()) {
			mixInfo.getSize();
		}

		int scaledW = (int) (signBitmap.getWidth() * signatureInfo.getScale());
		int scaledH = (int) (signBitmap.getHeight() * signatureInfo.getScale());

		Matrix matrix = new Matrix();
		// The scale is the stored scale times rate, and the pivot is the center of the scaled
		// image. Example: scale 0.5, rate 2, a 400×200 bitmap gives pivot (200, 100) and a drawn
		// size of 400×200. The translation moves the center to the stored offset plus half the
		// stored size, with y lifted by lastHeight.
		matrix.setScale(signatureInfo.getScale() * rate, signatureInfo.getScale() * rate);
		matrix.postRotate(signatureInfo.getDegree() % 360f, scaledW * rate / 2f, scaledH * rate / 2f);
		matrix.postTranslate((signatureInfo.getOffsetX() + signatureInfo.getWidth() / 2) * rate,
				(signatureInfo.getOffsetY() - mixInfo.getLastHeight() + signatureInfo.getHeight() / 2) * rate);

		XqBitmapManager.cacheBitmap(TAG, signBitmap);
		if (mixCanvas != null && signBitmap != null && !signBitmap.isRecycled()) {
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			mixCanvas.drawBitmap(signBitmap, matrix, paint);
		}
	}

	//画用户照片
	private void drawPolygonImages(MixInfo mixInfo, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {

		// getPolygonImageInfos and getBmpSizes run in parallel: entry i of the sizes gives the
		// original photo size for polygon i, so the size list must be at least as long. Each photo
		// is decoded just large enough, transformed, filtered when asked, clipped by
		// BitmapUtils.clipBitmapByPoints, and drawn into its bounding rect.
		for (int i = 0; i < mixInfo.getPolygonImageInfos().length; i++) {
			MixPolygonImageInfo mixPolygonImageInfo = mixInfo.getPolygonImageInfos()[i];
			Point bmpSize = mixInfo.getBmpSizes().get(i);
			if (mixPolygonImageInfo == null) {
				continue;
			}
			if (mixPolygonImageInfo.getPolygonPts() == null) {
				continue;
			}
			if (mixPolygonImageInfo.getPic() == null) {
				continue;
			}
			if (bmpSize.x <= 0) {
				continue;
			}
			if (bmpSize.y <= 0) {
				continue;
			}

			Point[] points = ShapeUtils.toPoints(mixPolygonImageInfo.getPolygonPts(), picSize1, picSize2);
			//设置剪切范围
			Rect imageRect = ShapeUtils.getBoundingRect(points);
			if (imageRect != null) {
				// Photo size after the user's scale, in editing-rect pixels, then converted to
				// output pixels per axis.
				int imgW = Math.round(mixPolygonImageInfo.getScale() * bmpSize.x);
				int imgH = Math.round(bmpSize.y * mixPolygonImageInfo.getScale());

				float curImageW = (float) imgW * (picSize1) / mixInfo.getRect().width();
				float curImageH = (float) imgH * picSize2 / mixInfo.getRect().height();

				int finalBmpW = 0;
				int finalBmpH = 0;

				// The shorter side snaps to the bounding rect's matching side when it is within
				// one pixel, so rounding leaves no sub-pixel gap. Example: curW 499.6 with rect
				// width 500 gives 500.
				if (curImageW < curImageH) {
					if (Math.abs(curImageW - imageRect.width()) < 1) {
						finalBmpW = imageRect.width();
					} else {
						finalBmpW = Math.round(curImageW);
					}
					finalBmpH = Math.round(curImageH);
				} else {
					finalBmpW = Math.round(curImageW);
					if (Math.abs(curImageH - imageRect.height()) < 1) {
						finalBmpH = imageRect.height();
					} else {
						finalBmpH = Math.round(curImageH);
					}
				}

				// The longer target side, capped by mixInfo.getSize(), serves as both decode
				// bounds, so the decoded photo is not larger than needed.
				int loadSize = finalBmpW > finalBmpH ? finalBmpW : finalBmpH;

				if (loadSize > mixInfo.getSize()) {
					loadSize = mixInfo.getSize();
				}

				//加载的图片
				XqBitmap xqBitmap = XqBitmapManager.loadFileSized(TAG, mixPolygonImageInfo.getPic(), loadSize, loadSize);
				// A photo that fails to decode skips only this polygon.
				if (xqBitmap == null || xqBitmap.bitmap == null) {
					continue;
				}


				//根据参数进行相关的变换
				if (Math.abs(mixPolygonImageInfo.getRotation() % 360) != 0) {
					Matrix matrix = new Matrix();
					matrix.setRotate(mixPolygonImageInfo.getRotation() % 360);

					XqBitmap rotateLeftBitmap = XqBitmapManager.cropBitmap(TAG, xqBitmap.bitmap, 0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), matrix, false);
					XqBitmapManager.recycleBitmap(xqBitmap);
					xqBitmap = rotateLeftBitmap;
				}

				if (mixPolygonImageInfo.isXinvert() && xqBitmap != null && xqBitmap.bitmap != null) {
					Matrix matrix = new Matrix();
					matrix.setScale(-1, 1);
					XqBitmap horizontalBitmap = XqBitmapManager.cropBitmap(TAG, xqBitmap.bitmap, 0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), matrix, false);
					XqBitmapManager.recycleBitmap(xqBitmap);
					xqBitmap = horizontalBitmap;
				}

				if (Math.abs(mixPolygonImageInfo.getImgRotation() % 360) != 0 && xqBitmap != null && xqBitmap.bitmap != null) {
					Matrix matrix = new Matrix();
					matrix.setRotate(mixPolygonImageInfo.getImgRotation() % 360);

					XqBitmap rotateBitmap = XqBitmapManager.cropBitmap(TAG, xqBitmap.bitmap, 0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), matrix, true);
					XqBitmapManager.recycleBitmap(xqBitmap);
					xqBitmap = rotateBitmap;
				}

				XqBitmap alphaMask = null;
				// For an effect index above zero, an RGB_565 copy of the transformed photo goes to
				// MakeMixAndEffect.createMaskBitmap, and the bitmap it returns feeds
				// ImageProcessor.applyFilter below.
				if (xqBitmap != null && xqBitmap.bitmap != null && mixPolygonImageInfo.getEffectIndex() > 0) {
					Bitmap alphaBitmap = MakeMixAndEffect.createMaskBitmap(context, xqBitmap.bitmap.copy(Bitmap.Config.RGB_565, true), mixPolygonImageInfo.getEffectIndex(), true);
					XqBitmapManager.recycleBitmap(alphaMask);
					alphaMask = XqBitmapManager.cacheBitmap(TAG, alphaBitmap);
				}

				if (xqBitmap == null || xqBitmap.bitmap == null) {
					continue;
				}

				// The scale compares the target width with the transformed bitmap's real width,
				// which a 90° rotation may have swapped with its height.
				float scale = (float) finalBmpW / (xqBitmap.bitmap.getWidth());

				Log.e(TAG, "scale :" + scale + "      neww:" + (float) (finalBmpW) + "         width: " + (float) (xqBitmap.bitmap.getWidth()));


				// Offsets go from editing-rect to output pixels in integer math, multiplying first
				// and truncating after. Example: xOffset 15, picSize1 1080, rect width 720 gives
				// 22.
				int offsetX = mixPolygonImageInfo.getXOffset() * picSize1 / mixInfo.getRect().width();
				int offsetY = mixPolygonImageInfo.getYOffset() * picSize2 / mixInfo.getRect().height();

				//给图片加滤镜
				if (alphaMask != null && !alphaMask.bitmap.isRecycled() && mixPolygonImageInfo.getEffectAlph() > 0) {
					// The filtered image is used only when the effect alpha is positive. Then the
					// photo and the effect bitmap are recycled, and only the filtered image is
					// clipped.
					Bitmap bm = ImageProcessor.applyFilter(xqBitmap.bitmap, alphaMask.bitmap, mixPolygonImageInfo.getEffectAlph(), Bitmap.Config.RGB_565);
					XqBitmapManager.recycleBitmap(xqBitmap);
					if (alphaMask != null && !alphaMask.bitmap.isRecycled()) {
						alphaMask.bitmap.recycle();
					}

					Log.e(TAG, "scale :" + scale);

					Bitmap mask = BitmapUtils.clipBitmapByPoints(bm, points, offsetX, offsetY, mixPolygonImageInfo.getRotation(), scale);

					if (bm != null && !bm.isRecycled()) {
						bm.recycle();
						bm = null;
					}

					if (mask != null && !mask.isRecycled()) {
						mixCanvas.drawBitmap(mask, null, imageRect, null);

						mask.recycle();
						mask = null;
					}
				} else {
					// Without a filter, the clipped photo goes through
					// MakeMixAndEffect.convertBitmap before it is drawn into the bounding rect.
					Bitmap resultBitmap = BitmapUtils.clipBitmapByPoints(xqBitmap.bitmap, points, offsetX, offsetY, mixPolygonImageInfo.getRotation(), scale);
					XqBitmapManager.recycleBitmap(xqBitmap);

					if (resultBitmap != null && !resultBitmap.isRecycled()) {
						resultBitmap = MakeMixAndEffect.convertBitmap(resultBitmap);

						mixCanvas.drawBitmap(resultBitmap, null, imageRect, null);

						resultBitmap.recycle();
						xqBitmap = null;
					}
				}
			}
		}
	}

	//画第二背景
	private void drawSecondBackground(MixInfo mixInfo, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		// The second background is decoded within a getSize() square and stretched over the whole
		// output, whatever its aspect ratio. Nothing is drawn when there is no background path or
		// when it fails to decode.
		MixTemplate template = mixInfo.getTemplate();
		XqBitmap xqBitmap = null;
		if (template.getBackground() != null) {
			// resType 0 means the background string is a resource id; a non-numeric string then
			// throws NumberFormatException, which turns the whole result into null.
			if (template.getResType() == 0) {
				xqBitmap = XqBitmapManager.loadResourceSized(TAG, context, Integer.parseInt(template.getBackground()), mixInfo.getSize(), mixInfo.getSize());
			} else {
				String path = template.getBackground();//第二背景
				if (path.contains(FileUtils.getStoragePath())) {
					xqBitmap = XqBitmapManager.loadFileSized(TAG, path, mixInfo.getSize(), mixInfo.getSize());
				} else {
					AssetManager am = context.getAssets();
					try {
						InputStream inputStream = am.open(path);
						xqBitmap = XqBitmapManager.decodeStream(TAG, inputStream, mixInfo.getSize(), mixInfo.getSize());
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (xqBitmap != null) {
			if (xqBitmap.bitmap != null) {
				if (!xqBitmap.bitmap.isRecycled()) {


					Rect rects = new Rect(0, 0, picSize1, picSize2);
					mixCanvas.drawBitmap(xqBitmap.bitmap, null, rects, null);

					XqBitmapManager.recycleBitmap(xqBitmap);
				}
			}
		}
	}

	//画遮罩
	private void drawMask(MixInfo mixInfo, int picSize1, int picSize2, Canvas mixCanvas, XqBitmap copyBitmap) throws Exception {
		// The mask picture is scaled to exactly the output size and given with the early
		// background snapshot to filter.applyMask; the snapshot is then drawn at the origin. Both
		// bitmaps are recycled on every branch once a mask path exists.
		MixTemplate template = mixInfo.getTemplate();
		if (template.getMaskFgPic() != null) {
			XqBitmap xqBitmap = null;
			String path = template.getMaskFgPic();
			if (path.contains(FileUtils.getStoragePath())) {
				xqBitmap = XqBitmapManager.loadFileSized(TAG, path, mixInfo.getSize(), mixInfo.getSize());
			} else {
				AssetManager am = context.getAssets();
				try {
					InputStream is = am.open(path);
					xqBitmap = XqBitmapManager.decodeStream(TAG, is, mixInfo.getSize(), mixInfo.getSize());
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
				XqBitmap maskBitmap = XqBitmapManager.scaleBitmapToSize(TAG, xqBitmap.bitmap, picSize1, picSize2, true);
				XqBitmapManager.recycleBitmap(xqBitmap);
				if (maskBitmap != null && maskBitmap.bitmap != null && !maskBitmap.bitmap.isRecycled()
						&& copyBitmap != null && copyBitmap.bitmap != null && !copyBitmap.bitmap.isRecycled()) {
					// applyMask changes the snapshot in place, and the snapshot is what gets drawn
					// at the origin.
					filter.applyMask(copyBitmap.bitmap, maskBitmap.bitmap);

					mixCanvas.drawBitmap(copyBitmap.bitmap, 0, 0, null);

					XqBitmapManager.recycleBitmap(copyBitmap);
					XqBitmapManager.recycleBitmap(maskBitmap);
				} else {
					XqBitmapManager.recycleBitmap(copyBitmap);
					XqBitmapManager.recycleBitmap(maskBitmap);
				}
			} else {
				XqBitmapManager.recycleBitmap(xqBitmap);
				XqBitmapManager.recycleBitmap(copyBitmap);
			}
		}
	}

	//画前景
	private void drawBeforeBackground(MixInfo mixInfo, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		// The foreground is scaled to the output width and drawn from the top-left, its height
		// following its own aspect ratio. Only its bounds are read first, to compare its aspect
		// ratio with the output's.
		MixTemplate template = mixInfo.getTemplate();
		if (template.getPic34() != null) {
			XqBitmap xqBitmap = null;
			float picScal = -1;
			// Ratios within 0.001 count as equal. Example: a 1080×1920 image on a 540×960 output
			// gives 0.5625 both times, so the image is loaded at exactly the output size;
			// otherwise it is loaded along one axis with picSize1.
			float rectScal = (float) picSize1 / picSize2;
			Log.i(TAG, "drawBeforeBackground: w= " + picSize1);
			Log.i(TAG, "drawBeforeBackground: h= " + picSize2);
			Log.i(TAG, "drawBeforeBackground: rectScal= " + rectScal);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			if (template.getResType() == 0) {
				BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(template.getPic34()), opts);
				picScal = (float) opts.outWidth / (float) opts.outHeight;
				if (Math.abs(picScal - rectScal) < 0.001f) {
					xqBitmap = XqBitmapManager.loadResourceSized(TAG, context, Integer.parseInt(template.getPic34()), picSize1, picSize2);
				} else {
					xqBitmap = XqBitmapManager.loadResourceByAxis(TAG, context, Integer.parseInt(template.getPic34()), picSize1, true);
				}
			} else {
				String path = template.getPic34();
				if (path.contains(FileUtils.getStoragePath())) {
					BitmapFactory.decodeFile(path, opts);
					picScal = (float) opts.outWidth / (float) opts.outHeight;
					Log.i(TAG, "drawBeforeBackground: opts.outWidth= " + opts.outWidth);
					Log.i(TAG, "drawBeforeBackground: opts.outHeight= " + opts.outHeight);
					Log.i(TAG, "drawBeforeBackground: picScal= " + picScal);
					Log.i(TAG, "drawBeforeBackground: Math.abs(picScal - rectScal) = " + Math.abs(picScal - rectScal));
					if (Math.abs(picScal - rectScal) < 0.001f) {
						Log.i(TAG, "drawBeforeBackground: Math.abs(picScal - rectScal) < 0.001f ");
						xqBitmap = XqBitmapManager.loadFileSized(TAG, path, picSize1, picSize2);
					} else {
						Log.i(TAG, "drawBeforeBackground: photoSize1 = " + picSize1);
						xqBitmap = XqBitmapManager.loadFileByAxis(TAG, path, picSize1, true);
					}
					if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
						Log.i(TAG, "drawBeforeBackground: w = " + xqBitmap.bitmap.getWidth() + "  h=" + xqBitmap.bitmap.getHeight());
					}
				} else {
					AssetManager am = context.getAssets();
					InputStream inputStream = null;
					try {
						inputStream = am.open(path);
						BitmapFactory.decodeStream(inputStream, null, opts);
						// Reading the bounds used up part of the asset stream; reset rewinds it so
						// the same stream can be decoded in full.
						inputStream.reset();
						opts.inJustDecodeBounds = false;
						picScal = (float) opts.outWidth / (float) opts.outHeight;
						if (Math.abs(picScal - rectScal) < 0.001f) {
							xqBitmap = XqBitmapManager.decodeStream(TAG, inputStream, picSize1, picSize2);
						} else {
							xqBitmap = XqBitmapManager.decodeStreamAxisDefault(TAG, inputStream, picSize1, true);
						}

						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException ignored) {
							}
						}
					}
				}
			}
			// With matching ratios and a decoded width above picSize2, the bitmap is shrunk by
			// Utils.scaleToMax to mixInfo.getSize(); the original is recycled only when a
			// replacement exists.
			if (picScal > 0 && Math.abs(picScal - rectScal) < 0.001f && xqBitmap != null && xqBitmap.bitmap != null
					&& xqBitmap.bitmap.getWidth() > picSize2) {
				Bitmap bitmap = Utils.scaleToMax(xqBitmap.bitmap, mixInfo.getSize());
				if (bitmap != null) {
					XqBitmapManager.recycleBitmap(xqBitmap);
				}
				xqBitmap = XqBitmapManager.cacheBitmap(TAG, bitmap);
			}
			if (xqBitmap != null) {
				if (xqBitmap.bitmap != null) {
					int widthTrip = xqBitmap.bitmap.getWidth();
					Matrix matrix = new Matrix();
					// The scale brings the width to the output width. Example: a 540-pixel-wide
					// bitmap on a 1080 output gives scale 2, and the height doubles with it.
					float scal = picSize1 / (float) widthTrip;
					matrix.setScale(scal, scal);
					XqBitmap scaledBitmap = XqBitmapManager.scaleCachedBitmap(xqBitmap, scal, matrix, Bitmap.Config.ARGB_8888);
					XqBitmapManager.recycleBitmap(xqBitmap);
					if (scaledBitmap != null) {
						if (scaledBitmap.bitmap != null) {
							if (!scaledBitmap.bitmap.isRecycled()) {

								mixCanvas.drawBitmap(scaledBitmap.bitmap, 0, 0, null);
							}
						}
					}
					XqBitmapManager.recycleBitmap(scaledBitmap);
				}
			}
		}
	}

	//画可变前景
	private void drawVariableForeground(MixInfo mixInfo, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		// Each entry's image is decoded to its rect, optionally tinted, and drawn stretched into
		// that rect; an entry without points or with no valid rect is skipped.
		if (mixInfo.getPolygonVarFgInfos() == null) {
			return;
		}

		if (mixInfo.getPolygonVarFgInfos().length <= 0) {
			return;
		}

		for (int i = 0; i < mixInfo.getPolygonVarFgInfos().length; i++) {
			MixPolygonVariableFgData mixPolygonVariableFgData = mixInfo.getPolygonVarFgInfos()[i];
			if (mixPolygonVariableFgData == null) {
				continue;
			}

			if (mixPolygonVariableFgData.getRectPoint() == null) {
				continue;
			}

			Point[] points = ShapeUtils.toPoints(mixPolygonVariableFgData.getRectPoint(), picSize1, picSize2);
			Rect rect = ShapeUtils.getValidBoundingRect(points, true);

			if (rect == null) {
				continue;
			}

			// A zero-height or zero-width rect is widened by one pixel so the decode bounds and
			// the target rect are never empty.
			if (rect.bottom == rect.top) {
				rect.bottom++;
			}

			if (rect.right == rect.left) {
				rect.right++;
			}

			XqBitmap xqBitmap = null;
			String path = mixPolygonVariableFgData.getFilePath();
			if (path.contains(FileUtils.getStoragePath())) {
				xqBitmap = XqBitmapManager.loadFileSized(TAG, path, rect.width(), rect.height());
			} else {
				AssetManager am = context.getAssets();
				try {
					InputStream inputStream = am.open(path);
					xqBitmap = XqBitmapManager.decodeStream(TAG, inputStream, rect.width(), rect.height());
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// A color of −1 means no tint. Because −1 is also opaque white (0xFFFFFFFF), white
			// cannot be used as a tint here.
			if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()
					&& mixPolygonVariableFgData.getColorInt() != -1) {
				Bitmap bitmap = MakeMixAndEffect.applyColor(xqBitmap.bitmap, mixPolygonVariableFgData.getColorInt());
				XqBitmapManager.recycleBitmap(xqBitmap);
				xqBitmap = XqBitmapManager.cacheBitmap(TAG, bitmap);
			}

			if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
				mixCanvas.drawBitmap(xqBitmap.bitmap, null, rect, null);
			}

			XqBitmapManager.recycleBitmap(xqBitmap);

		}
	}

	//画水印
	private void drawWaterMarks(MixInfo mixInfo, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		MixTemplate template = mixInfo.getTemplate();
		if (mixInfo.getPolygonWaterInfos() == null) {
			return;
		}

		int alpha = 0;
		boolean flag = false;
		// The try block is this if's only statement. An unparsable hex value leaves flag false, so
		// watermarks are drawn untinted. As on screen, a 6-digit value is opaque: "ff0000" gives 0xffff0000.
		if (template.getWaterColor() != null)
			try {
				alpha = (int) Long.parseLong(template.getWaterColor(), 16) | (template.getWaterColor().length() == 8 ? 0 : 0xff000000);
				flag = true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		// Watermarks use the same path rules and decode-size formula as the QR layer. The tint is
		// applied only after a color has parsed.
		for (int i = 0; i < mixInfo.getPolygonWaterInfos().length; i++) {
			MixPolygonWaterInfo mixPolygonWaterInfo = mixInfo.getPolygonWaterInfos()[i];
			if (mixPolygonWaterInfo == null) {
				continue;
			}
			if (mixPolygonWaterInfo.getPicImg() == null) {
				continue;
			}
			if (mixPolygonWaterInfo.getPolygonPts() == null) {
				continue;
			}

			Point[] points = ShapeUtils.toPoints(mixPolygonWaterInfo.getPolygonPts(), picSize1, picSize2);
			//设置剪切范围
			Rect waterRect = ShapeUtils.getBoundingRect(points);

			int size = mixInfo.getPolygonWaterInfos().length / 2;
			size = size < 1 ? 1 : size;
			int photoSize = picSize2 > picSize1 ? picSize2 : picSize1;
			photoSize = photoSize / size;

			XqBitmap waterXqBitmap = null;
			String path = mixPolygonWaterInfo.getPicImg();
			if (path.matches("^[1-9]\\d*$")) {
				waterXqBitmap = XqBitmapManager.loadResourceSizedDefault(TAG, context, Integer.parseInt(path), photoSize);
			} else if (path.contains(FileUtils.getStoragePath())) {
				waterXqBitmap = XqBitmapManager.loadFile(TAG, path, photoSize);
			} else {
				AssetManager am = context.getAssets();
				try {
					InputStream inputStream = am.open(path);
					waterXqBitmap = XqBitmapManager.decodeStreamFixed(TAG, inputStream, photoSize);
					inputStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The tinted copy replaces the watermark only when applyColor returns a bitmap;
			// otherwise the untinted image is drawn.
			if (waterXqBitmap != null && waterXqBitmap.bitmap != null && !waterXqBitmap.bitmap.isRecycled() && flag) {
				Bitmap waterMark = MakeMixAndEffect.applyColor(waterXqBitmap.bitmap, alpha);
				if (waterMark != null) {
					XqBitmapManager.recycleBitmap(waterXqBitmap);
					waterXqBitmap = XqBitmapManager.cacheBitmap(TAG, waterMark);
				}
			}
			if (waterXqBitmap != null && waterXqBitmap.bitmap != null && !waterXqBitmap.bitmap.isRecycled()) {
				mixCanvas.drawBitmap(waterXqBitmap.bitmap, null, waterRect, null);
			}
			XqBitmapManager.recycleBitmap(waterXqBitmap);
		}
	}

	//画文字
	private void drawTexts(MixInfo mixInfo, int photoSize1, int photoSize2, Canvas mixCanvas) throws Exception {
		// Each text block is laid out inside the axis-aligned box around its four fractional
		// corner points, so polygons must have at least four points. The font size is auto-fitted
		// in up to three steps, the text is wrapped to the box width, and lines are drawn with the
		// block's alignment.
		if (mixInfo.getTextInfos() != null && mixInfo.getTextInfos().size() > 0) {
			for (int i = 0; i < mixInfo.getTextInfos().size(); i++) {
				MixTextInfo textinfo = mixInfo.getTextInfos().get(i);
				String fontColor = textinfo.FontColor;
				int labelH = textinfo.LayoutHeight;
				int layoutWidth = textinfo.LayoutWidth;
				int maxFontSize = textinfo.MaxFontSize;
				int minFontSize = textinfo.MinFontSize;

				PointF[] arr = textinfo.polygons;

				String fontName = textinfo.Font;

				String alignment = textinfo.fontAlign;
				float x[] = {0.0f, 0.0f, 0.0f, 0.0f};
				x[0] = textinfo.polygons[0].x;
				x[1] = textinfo.polygons[1].x;
				x[2] = textinfo.polygons[2].x;
				x[3] = textinfo.polygons[3].x;

				float y[] = {0.0f, 0.0f, 0.0f, 0.0f};
				y[0] = textinfo.polygons[0].y;
				y[1] = textinfo.polygons[1].y;
				y[2] = textinfo.polygons[2].y;
				y[3] = textinfo.polygons[3].y;

				float minX = MaxMinUtils.min(x);
				float minY = MaxMinUtils.min(y);

				float maxX = MaxMinUtils.max(x);
				float maxY = MaxMinUtils.max(y);


				// Saved user text wins. Otherwise, when Time2StringUtils turns saveTextAlign into
				// a string, that string is used and written back to autoStr; if not, the cleaned
				// autoStr is used.
				String text;
				if (textinfo.saveStr != null) {
					text = textinfo.saveStr;
				} else {
					String defaultText = drawTextInfo.replaceSpecialText(textinfo.autoStr);
					text = Time2StringUtils.toTimeString(textinfo.saveTextAlign);
					if (text != null) {
						textinfo.autoStr = text;
					} else {
						text = defaultText;
					}
				}

				// A text equal to a hint entry is a placeholder, and the whole block is skipped,
				// not drawn empty.
				boolean hasHint = false;
				for (int j = 0; j < hintTexts.size(); j++) {
					if (!text.equals(hintTexts.get(j))) continue;
					text = "";
					hasHint = true;
					break;
				}

				if (hasHint) continue;

				Log.e(TAG, "drawText: autoStr = " + text);
				Log.e(TAG, "drawText: FontColor = " + fontColor);
				Utils.isWordChar(text);
				// createTextPaint already sets the paint to half of its computed size; every size
				// below keeps that 0.5 factor.
				final Paint FontPaint = createTextPaint(context, textinfo, photoSize2, mixInfo.getRect().height(), text);
				// Box width in output pixels; both wrapping passes break a line once the summed
				// character widths go past it.
				float tmpMaxWidth = photoSize1 * maxX - photoSize1 * minX;
				float lineH = -FontPaint.ascent();

				Paint.FontMetrics fm = FontPaint.getFontMetrics();//获取字体度量对象
				float lineHeight = fm.bottom - fm.top;
				float lineLen = 0;
				// With a non-zero lineSpace, each line gets 20% of its height as extra spacing,
				// except for the four listed font files, which get none.
				if (textinfo.lineSpace != 0) {
					if (fontName.indexOf("ZpixEX2_EX.ttf") != -1
							|| fontName.indexOf("Default") != -1
							|| fontName.indexOf("zzgfjyrstybcgt.otf") != -1
							|| fontName.indexOf("BNHRDFAN.TTF") != -1) {
						lineLen = 0;
					} else {
						lineLen = (float) (lineHeight * 0.2);
					}
				}
				// The number of lines that fit the box height. Values under one are rounded
				// half-up, so 0.5 gives one line and 0.4 gives none; larger values are truncated,
				// so 3.9 gives 3.
				float width = (photoSize2 * maxY - photoSize2 * minY) / (lineHeight + lineLen);
				int n;
				if (width < 1) {
					BigDecimal b = new BigDecimal(width + "");
					n = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				} else {
					n = (int) width;
				}

				// Largest font size scaled from layout height to output height. Example: max 60,
				// layout 600, output height 1920 gives 192, so the largest paint size is 96.
				float fontH = (float) maxFontSize / labelH * photoSize2;
				// When the user has set the size, this check stands: one line taller than the box
				// at more than half of fontH sets n to 0, and nothing of the block is drawn.
				if (lineHeight > (photoSize2 * maxY - photoSize2 * minY) && FontPaint.getTextSize() > fontH * 0.5) {
					n = 0;
				}
				// Each shrink step is a third of the gap between largest and smallest size, so
				// three shrinks reach the smallest size. Example: fontH 192, min 96 gives step 32,
				// and paint sizes 96, 80, 64, 48.
				float step = (fontH - (float) minFontSize / labelH * photoSize2) / 3f;
				// Auto-fit runs only while the user has not changed the size; a user-set size from
				// createTextPaint is kept as it is.
				if (!textinfo.isSizeChenged) {
					FontPaint.setTextSize(0.5f * fontH);
					//最多缩小三次字号，直到行数放得下
					for (int k = 0; k < 3; k++) {
						// At the current size, lines are counted with the same rules the building
						// pass uses below, without building them; the loop stops at the first size
						// whose count fits n.
						Paint.FontMetrics fm1 = FontPaint.getFontMetrics();//获取字体度量对象
						lineHeight = fm1.bottom - fm1.top;

						float width1 = (photoSize2 * maxY - photoSize2 * minY) / (lineHeight + lineLen);
						if (width1 < 1) {
							BigDecimal b = new BigDecimal(width1 + "");
							n = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						} else {
							n = (int) width1;
						}
						float maxW = 0;
						int lineSum = 1;
						final int len = text.length();
						float[] widths = new float[len];
						FontPaint.getTextWidths(text, widths);
						int lenth = -1;
						int flag = -1;

						// Widths are summed as ceilings, matching the building pass, so both
						// passes break at the same places. A newline starts a new line and forgets
						// the last space; a space is remembered as a possible break.
						for (int l = 0; l < len; l++) {
							lenth++;
							char c = text.charAt(l);
							maxW += (float) Math.ceil(widths[l]);
							if (maxW <= tmpMaxWidth) {
								if (c == '\r' || c == '\n') {
									lineSum++;
									maxW = 0f;
									lenth = 0;
									flag = -1;
								} else if (c == ' ') {
									flag = lenth;
								}
							} else {
								if (c == '\r' || c == '\n') {
									lineSum++;
									maxW = 0;
									lenth = 0;
									flag = -1;
								} else {
									// For a letter that overflows right after another word
									// character, with a space already seen on this line, the line
									// breaks back at that space and the next line starts with the
									// carried-over width. Any other overflow starts the next line
									// at the overflowing character.
									if (Utils.isWordChar(String.valueOf(c))) {
										String letter = text.charAt(l - 1) + "";    // 上一个是单词
										if (Utils.isWordChar(letter) && flag != -1) {    // 是单词，是<=maxW的首单词，所以要回退
											lineSum++;
											maxW = 0;
											int temp = l - (lenth - flag);
											for (; temp <= l; temp++) maxW += widths[temp];
											lenth = 0;
											flag = -1;
										} else {
											lineSum++;
											maxW = widths[l];
											lenth = 0;
										}
									} else {
										lineSum++;
										maxW = widths[l];
										lenth = 0;
									}
								}
							}
						}
						// After the third shrink the size is left at the smallest even if the text
						// still has more lines than fit; extra lines are dropped when drawing.
						if (lineSum <= n) {
							break;
						}
						if (lineSum > n) {
							FontPaint.setTextSize((fontH - (k + 1) * step) * 0.5f);
							fm1 = FontPaint.getFontMetrics();//获取字体度量对象
							lineHeight = fm1.bottom - fm1.top;

							float width11 = (photoSize2 * maxY - photoSize2 * minY) / (lineHeight + lineLen);
							if (width11 < 1) {
								BigDecimal b = new BigDecimal(width11 + "");
								n = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
							} else {
								n = (int) width11;
							}
						}
					}
					// The baseline offset is taken again from the final auto-fitted size.
					lineH = -FontPaint.ascent();
				}

				// Builds the actual lines by the same rules as the counting pass, collecting one
				// StringBuilder per line.
				float w = 0;
				int lineIndex = 1;
				StringBuilder buf = new StringBuilder();
				ArrayList<StringBuilder> linesFlag = new ArrayList<StringBuilder>();
				String tempString = text;
				int len = tempString.length();
				float[] widths = new float[len];
				FontPaint.getTextWidths(tempString, widths);//自带函数可返回一串字符的宽度的float数组。
				int flag1 = -1;

				for (int j = 0; j < len; j++) {
					char c = tempString.charAt(j);
					w += (float) Math.ceil(widths[j]);

					if (w <= tmpMaxWidth) {
						if (c == '\r' || c == '\n') {
							lineIndex++;
							linesFlag.add(buf);
							buf = new StringBuilder();
							w = 0f;
							flag1 = -1;
						} else {
							buf.append(c);
							if (c == ' ') {
								flag1 = buf.length() - 1;
							}
						}
					} else {
						if (c == '\r' || c == '\n') {
							lineIndex++;
							linesFlag.add(buf);
							buf = new StringBuilder();
							w = 0;
							flag1 = -1;
						} else {
							if (Utils.isWordChar(String.valueOf(c))) {
								String st = buf.toString();
								String lastC = st.substring(st.length() - 1, st.length());
								if (Utils.isWordChar(lastC) && flag1 != -1) {    // 是单词，是<=maxW的首单词，所以要回退
									lineIndex++;
									int temp = j - (st.length() - flag1);
									w = 0;
									for (; temp <= j; temp++) {
										w = widths[temp] + w;
									}
									// Carry-over example: the line holds "hello wor" and 'l'
									// overflows, with the space at index 5; " wor" moves down,
									// "hello" is stored, and the next line starts as " worl",
									// keeping the leading space.
									String more = st.substring(flag1, st.length());
									buf.replace(flag1, buf.length(), "");
									linesFlag.add(buf);
									buf = new StringBuilder();
									buf.append(more);
									buf.append(c);
									flag1 = -1;
								} else {
									lineIndex++;
									linesFlag.add(buf);
									buf = new StringBuilder();
									buf.append(c);
									w = widths[j];
								}
							} else {
								lineIndex++;
								linesFlag.add(buf);
								buf = new StringBuilder();
								buf.append(c);
								w = widths[j];
							}
						}
					}
				}

				// Adds the last, unfinished line, which has no newline or overflow to close it.
				if (!linesFlag.contains(buf)) {
					linesFlag.add(buf);
				}

				// Box edges and top in output pixels; every line's x and y is measured from them.
				float lineoFstartX = minX * photoSize1;
				float lineoLendX = maxX * photoSize1;
				float lineoFstartY = minY * photoSize2;

				for (int k = 0; k < linesFlag.size(); k++) {
					// With room for exactly one line, only the first line is drawn, aligned and
					// placed one ascent below the box top, and the loop stops. Alignments other
					// than Left, Center or Right draw left-aligned.
					if (n == 1) {
						String curLine = linesFlag.get(0).toString();
						int le = curLine.length();
						float ww[] = new float[le];
						FontPaint.getTextWidths(curLine, ww);
						float wt = 0;
						for (int l = 0; l < le; l++) {
							wt += (float) Math.ceil(ww[l]);
						}

						if (alignment.equals("Left")) {
							lineoFstartX = lineoFstartX;
						} else if (alignment.equals("Center")) {
							lineoFstartX = lineoFstartX + (lineoLendX - lineoFstartX) / 2 - wt / 2;

						} else if (alignment.equals("Right")) {
							lineoFstartX = lineoFstartX + (lineoLendX - lineoFstartX) - wt;
						}
						mixCanvas.drawText(curLine, lineoFstartX, lineH + lineoFstartY, FontPaint);

						break;
					} else {
						// Lines beyond the fitting count are not drawn. Line k sits k ×
						// (lineHeight + lineLen) below the first. Centering example: box x 100 to
						// 500 and line width 200 give x = 100 + 200 − 100 = 200.
						if (k < n) {
							String curLine = linesFlag.get(k).toString();
							int le = curLine.length();
							float ww[] = new float[le];
							FontPaint.getTextWidths(curLine, ww);
							float wt = 0;
							for (int l = 0; l < le; l++) {
								wt += (float) Math.ceil(ww[l]);
							}
							float x1 = 0;

							if (alignment.equals("Left")) {
								x1 = x1;
							} else if (alignment.equals("Center")) {
								x1 = x1 + (lineoLendX - lineoFstartX) / 2 - wt / 2;
							} else if (alignment.equals("Right")) {
								x1 = x1 + (lineoLendX - lineoFstartX) - wt;
							}
							mixCanvas.drawText(curLine, x1 + lineoFstartX, lineH + lineoFstartY + k * lineHeight + k * lineLen, FontPaint);
						}
					}

				}

			}
		}
	}

	//生成纯色位图
	private XqBitmap createColorBitmap(int color, int width, int height) {
		// Returns a blank bitmap filled entirely with the color, or null when allocation fails or
		// gives no bitmap; drawTexture then draws a solid background.
		XqBitmap result = XqBitmapManager.createBlankBitmap(TAG, width, height, Bitmap.Config.ARGB_8888);
		if (result != null) {
			if (result.bitmap != null) {
				Canvas canvas = new Canvas(result.bitmap);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawColor(color);
			} else {
				result = null;
			}
		}
		return result;
	}

	//画纹理背景
	private void drawTexture(MixInfo mixInfo, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		// When the template has a texture index, a mix alpha and a mix string, the texture is
		// blended with the background color and tiled across the output; otherwise the output is
		// filled with the background color alone.
		MixTemplate template = mixInfo.getTemplate();
		if (template.getWenliIndex() != -1 && template.getMixAlpha() != -1 && template.getMixStr() != null) {
			int size = picSize2 > picSize1 ? picSize2 : picSize1;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Reads only the texture's bounds, to keep its original width for the tile scale,
			// before decoding it at half the larger output side.
			BitmapFactory.decodeResource(context.getResources(), template.getWenliIndex(), opts);
			int originSize = opts.outWidth;
			XqBitmap wenliBackground = XqBitmapManager.loadResourceSizedDefault(TAG, context, template.getWenliIndex(), size / 2);
			if (wenliBackground != null) {
				if (wenliBackground.bitmap != null) {
					int wlWidth = wenliBackground.bitmap.getWidth();
					int wlHeight = wenliBackground.bitmap.getHeight();
					XqBitmap colorBackground = createColorBitmap(template.getClrBackground(), wlWidth, wlHeight);
					// A solid bitmap of the texture's decoded size in the background color is
					// blended with the texture by mixBitmaps.
					Bitmap mixColorWenli = colorBackground == null ? null : MakeMixAndEffect.mixBitmaps(colorBackground.bitmap, wenliBackground.bitmap, 0, template.getMixStr(), template.getMixAlpha());
					// The source bitmaps are released in one of two ways depending on whether
					// mixBitmaps returned a new bitmap or one of its inputs, and the blended
					// bitmap is kept for tiling.
					if (wenliBackground != null && wenliBackground.bitmap != null && !wenliBackground.bitmap.isRecycled()
							&& mixColorWenli != null && !mixColorWenli.equals(wenliBackground.bitmap)) {
						XqBitmapManager.releaseBitmap(wenliBackground, true);
					} else {
						XqBitmapManager.releaseBitmap(wenliBackground, false);
					}

					if (colorBackground != null && colorBackground.bitmap != null && !colorBackground.bitmap.isRecycled()
							&& mixColorWenli != null && !mixColorWenli.equals(colorBackground.bitmap)) {
						XqBitmapManager.recycleBitmap(colorBackground);
					} else {
						XqBitmapManager.releaseBitmap(colorBackground, false);
					}

					if (mixColorWenli != null && !mixColorWenli.isRecycled()) {
						// save and restore keep the offsetY shift from reaching any later layer.
						mixCanvas.save();
						if (clipRect != null) {
							Log.e(TAG, "canvas 上移了" + offsetY);
							mixCanvas.translate(0, -offsetY);
						}
						// One tile covers the share of the width that the original texture covers
						// of the stand size: scale = original width / blended width × picSize1 /
						// standSize. A 768-wide output gets an extra factor of standSize / 1152.
						float scal = (float) originSize / mixColorWenli.getWidth();
						float rate = (float) picSize1 / mixInfo.getStandSize();
						if (picSize1 == 768) {
							scal = scal * mixInfo.getStandSize() / 1152f;
						}
						int smallWidth = (int) (mixColorWenli.getWidth() * scal * rate);
						int smallHeight = (int) (mixColorWenli.getHeight() * scal * rate);
						// Columns and rows are found by ceiling division. Example: output 1080
						// wide with 300-pixel tiles gives 4 columns. Rows also count offsetY, so
						// the upward-shifted grid still reaches the bottom edge.
						int column = (picSize1 + smallWidth - 1) / smallWidth;
						int line = (offsetY + picSize2 + smallHeight - 1) / smallHeight;
						Matrix matrix = new Matrix();
						for (int i = 0; i < line; i++) {
							for (int j = 0; j < column; j++) {
								matrix.reset();
								matrix.setScale(scal * rate, scal * rate);
								matrix.postTranslate(j * smallWidth, i * smallHeight);
								mixCanvas.drawBitmap(mixColorWenli, matrix, null);
							}
						}
						if (!mixColorWenli.isRecycled()) {
							mixColorWenli.recycle();
							mixColorWenli = null;
						}
						mixCanvas.restore();
					} else {
						mixCanvas.drawColor(template.getClrBackground());
					}

				}
			}
			Log.e(TAG, "走合成纹理流程");
		} else {
			mixCanvas.drawColor(template.getClrBackground());
		}
	}

	//画添加的文本框
	public void drawShapeTexts(MixInfo mixInfo, Rect clipRect, int picSize1, int picSize2, Canvas mixCanvas) throws Exception {
		// Stored coordinates are scaled from clipRect to the output. A null clipRect throws here,
		// which turns the whole result into null.
		float rateWidth = (float) picSize1 / clipRect.width();
		float rateHeight = (float) picSize2 / clipRect.height();

		// Shape i pairs with text info i, so the text list must be at least as long as the shape
		// list. Each line is centered in a box 0.9 of the rect's width, rotated by the shape's
		// degree about that box's center, and shifted up by lastHeight.
		if (mixInfo.getDrawAddShapeInfo() != null && mixInfo.getDrawAddTextInfo() != null) {
			int count = mixInfo.getDrawAddShapeInfo().size();
			for (int i = 0; i < count; i++) {

				MixShapeEx mxx = mixInfo.getDrawAddShapeInfo().get(i);
				Paint paint = createFontPaint(context, mixInfo.getDrawAddTextInfo().get(i), rateWidth);

				Paint.FontMetrics fm = paint.getFontMetrics();//获取字体度量对象
				float lineHeight = fm.bottom - fm.top;
				StringBuilder buf = new StringBuilder();
				ArrayList<StringBuilder> linesFlag = new ArrayList<>();
				String tempString = mixInfo.getDrawAddTextInfo().get(i).saveStr;
				// bottom − top − descent is the distance from a line's top to its baseline, so the
				// first baseline lies that far below the shape's y.
				float newlineHeight = lineHeight - paint.descent();

				int len = tempString.length();
				float[] widths = new float[len];
				paint.getTextWidths(mixInfo.getDrawAddTextInfo().get(i).saveStr, widths);//自带函数可返回一串字符的宽度的float数组。
				// Wrapping uses raw widths and breaks only on '\n' or overflow, with no going back
				// to a word boundary. Example: picSize1 1080 gives a limit of 971.
				float newMaxWidth = picSize1 * 9 / 10f - 1f;
				float w = 0;
				for (int f = 0; f < len; f++) {
					char c = mixInfo.getDrawAddTextInfo().get(i).saveStr.charAt(f);
					w += widths[f];
					if (w < newMaxWidth) {
						if (c == '\n') {
							linesFlag.add(buf);
							buf = new StringBuilder();
							w = 0f;
						} else {
							buf.append(c);
						}
					} else {
						if (c == '\n') {
							linesFlag.add(buf);
							buf = new StringBuilder();
							w = 0f;
						} else {
							linesFlag.add(buf);
							buf = new StringBuilder();
							buf.append(c);
							w = widths[f];
						}
					}
				}

				if (!linesFlag.contains(buf)) {
					linesFlag.add(buf);
				}

				// The shape's stored width, height and center are overwritten below from this
				// layout, so the MixShapeEx objects carry the drawn size after this call.
				float lableX1 = mxx.m_x * rateWidth;
				float lableY1 = mxx.m_y * rateHeight;
				lableY1 -= mixInfo.getLastHeight() * rateHeight;
				for (int ip = 0; ip < linesFlag.size(); ip++) {
					String curLine = linesFlag.get(ip).toString();
					int le = curLine.length();
					float ww[] = new float[le];
					paint.getTextWidths(curLine, ww);
					float wt = 0;
					for (int l = 0; l < le; l++) {
						wt += ww[l];
					}

					// The editing-rect width × 9/10 is integer math before halving. Example: width
					// 720, rate 1.5, line width 300 gives 324 × 1.5 − 150 = 336.
					float x1 = mixInfo.getRect().width() * 9 / 10 / 2f * rateWidth - wt / 2;
					mxx.m_w = picSize1 * 9 / 10;
					mxx.m_h = linesFlag.size() * lineHeight;

					mxx.m_centerX = mxx.m_w / 2f;
					mxx.m_centerY = mxx.m_h / 2f;

					mixCanvas.save();
					// The pivot is the box center plus the shape's origin; the canvas is saved and
					// restored around each line.
					mixCanvas.rotate(mxx.m_degree, mxx.m_centerX + lableX1, mxx.m_centerY + lableY1);

					mixCanvas.drawText(curLine, x1 + lableX1, newlineHeight + lableY1 + ip * lineHeight, paint);
					mixCanvas.restore();
				}
			}
		}
	}

	/**
	 * The size is DefaultSize times the given ratio. The color adds 0xff000000 to the parsed hex
	 * value, so a six-digit value becomes opaque: "00ff00" gives 0xff00ff00. FontColor must be
	 * valid hex, or parseLong throws.
	 */
	public Paint createFontPaint(Context ctx, MixTextInfo item, float oh) {
		String font = item.Font.trim();
		boolean down = item.downFont;

		String fontclr = item.FontColor;
		float defaultSize = item.DefaultSize * oh;
		int color = -1;
		int len = fontclr.length();
		long b = Long.parseLong("ff000000", 16);//android颜色中第一个字节是alpha所以要加上ff
		long c = Long.parseLong(fontclr, 16);
		color = (int) (b + c);

		Paint paint = new Paint();
		Paint.FontMetrics fm = paint.getFontMetrics();//获取字体度量对象
		float lineHeight = fm.bottom - fm.top;
		paint.setColor(color);
		paint.setTextSize(defaultSize);


		Typeface typeFace = Typeface.DEFAULT;

		// A font loaded once is taken from the cache on every later call, in both paint factories.
		if (typefaceCache.containsKey(font)) {
			typeFace = typefaceCache.get(font);
		} else {
			typeFace = Painter.loadTypeface(ctx, font, down);
			typefaceCache.put(font, typeFace);
		}

		paint.setTypeface(typeFace);

		paint.setAntiAlias(true);
		return paint;
	}

	public Paint createTextPaint(Context ctx, MixTextInfo item, float pH, float oh, String text) {
		String font = item.Font.trim();
		int defaultSize = item.MaxFontSize;
		int minFontSize = item.MinFontSize;
		String fontclr = item.FontColor;
		Log.e(TAG, "getFontPaint 画完文字咯  === fontColor " + fontclr);
		int labelH = item.LayoutHeight;
		String alignment = item.alignment;
		boolean down = item.downFont;
		// The base size scales DefaultSize from editing height oh to output height pH. A
		// DefaultSize of −1 is recognised by comparing against −1 scaled the same way, and then
		// MaxFontSize scaled from layout height is used.
		float defaultsize = item.DefaultSize / oh * pH;
		//DefaultSize 为 -1 时按最大字号计算
		float fontSize = defaultsize != -1f / oh * pH ? defaultsize : (float) defaultSize / labelH * pH;

		int color = Color.WHITE;
		Paint paint = new Paint();
		paint.reset();
		// A null or empty color gives white; any other value is parsed as hex with an opaque alpha
		// byte added.
		if (fontclr != null && !fontclr.isEmpty()) {
			long b = Long.parseLong("ff000000", 16);//android颜色中第一个字节是alpha所以要加上ff
			long c = Long.parseLong(fontclr, 16);
			color = (int) (b + c);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float FontH = fm.bottom - fm.top;
		paint.setColor(color);
		// The paint gets half the base size. Example: DefaultSize 40, oh 1000, pH 2000 gives 80,
		// so 40 is set.
		paint.setTextSize(0.5f * fontSize);
		Typeface typeFace = Typeface.DEFAULT;
		if (typefaceCache.containsKey(font)) {
			typeFace = typefaceCache.get(font);
		} else {
			typeFace = Painter.loadTypeface(ctx, font, down);
			typefaceCache.put(font, typeFace);
		}

		paint.setTypeface(typeFace);
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * Used only for the useRect placement of the signature, text boxes and labels.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Used only for the useRect placement of the signature, text boxes and labels.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Besides the useRect layout, a non-null rect here makes drawTexture shift its tiles up by
	 * offsetY.
	 */
	public void setClipRect(Rect clipRect) {

		this.clipRect = clipRect;
	}

	/**
	 * After release, any composition that reaches a layer reading context throws, and
	 * createMixBitmap returns null.
	 */
	public void release() {
		context = null;
		if (hintTexts != null) {
			hintTexts.clear();
		}
		if (typefaceCache != null) {
			typefaceCache.clear();
		}
	}

	/**
	 * Takes effect only together with a non-null clip rect, in drawTexture.
	 */
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
}
