/*
 * Lays out and draws a vertical stack of option cards inside a polygon template area, each row
 * holding a tinted icon from assets and one or two lines of text. setCardOptions picks which
 * options show and how many, drops old icons and text, then calls layoutCards. layoutCards clamps
 * the count to rows that fit, rewrites the area's corner points, loads and scales icons, and
 * breaks text into lines. drawCards paints from the state layoutCards leaves in cardRect,
 * drawCount, cardBitmaps, logoBmpMaxW and selTextLens; setThumbColor re-tints icons in place, and
 * releaseBitmaps frees them.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.puzzle.CardFontInfo;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.utils.ArrayListToDeepClone;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PolygonCardInfo extends PolygonInfoBase implements Serializable, Cloneable{
    public PolygonCardData cardData;
    /**
     * Icons for the drawn rows, indexed by row; an entry is null when its asset failed to open, so
     * indexes stay aligned with selOptionKey. Not serialized.
     */
    public transient List<XqBitmap> cardBitmaps;
    /**
     * Line-broken text per card key, built by layoutCards; cards with empty text get no entry, and
     * a repeated key keeps the later card's layout.
     */
    public HashMap<String, CardFontInfo> selTextLens;
    /**
     * Width in pixels of the icon column: the widest icon scaled to the icon row height, or 0 when
     * no icon size was read. drawCards shifts text right by this plus the gap.
     */
    public int logoBmpMaxW = 0;
    /**
     * Pixel bounds of the card area inside the container, refreshed at the start of each
     * layoutCards; drawCards does nothing while it is null.
     */
    private transient Rect cardRect;
    /**
     * Rows that actually fit after layoutCards clamps checkCount to the container height;
     * drawCards draws this many.
     */
    public int drawCount;

    /**
     * Copies the object shallowly, then gives the copy its own cardData object from
     * cardData.clone(); cardBitmaps, selTextLens and the other references are still shared with
     * the original.
     */
    @Override
    public Object clone() {
        PolygonCardInfo o = null;
        try {
            o = (PolygonCardInfo) super.clone();
            if (o != null && this.cardData != null) {
                o.cardData = (PolygonCardData) this.cardData.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public PolygonCardInfo(Context context) {
        super(context);
    }

    /**
     * Chooses the options to show and the card count, then rebuilds the layout. realcheckCount is
     * accepted only when it equals the position of the last selected option plus one. Otherwise,
     * or when selOptions is null or empty, the template's autoOptionKey is copied in and its size
     * becomes the count. Copy failures are only printed.
     */
    public void setCardOptions(List<CardInfo> selOptions, int realcheckCount) {
        if (this != null && this.cardData != null) {
            if (selOptions != null && selOptions.size() > 0) {
                if (cardData.selOptionKey != null && cardData.selOptionKey.size() > 0) {
                    cardData.selOptionKey.clear();
                }
                int size = selOptions.size();
                int lastSel = -1;
                // Scans from the end for the last option with isSel set; lastSel stays -1 when
                // none is selected.
                for (int i = size - 1; i >= 0; i--) {
                    if (selOptions.get(i).isSel) {
                        lastSel = i;
                        break;
                    }
                }
                try {
                    cardData.selOptionKey = ArrayListToDeepClone.deepClone(selOptions);
                    // Example: five options with indexes 0 to 2 selected give lastSel 2, so
                    // realcheckCount 3 is kept, while 2 or 4 falls back to the automatic options.
                    if (lastSel >= 0 && realcheckCount == lastSel + 1) {
                        cardData.checkCount = realcheckCount;
                    } else {
                        cardData.selOptionKey = ArrayListToDeepClone.deepClone(cardData.autoOptionKey);
                        cardData.checkCount = cardData.autoOptionKey.size();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    cardData.selOptionKey = ArrayListToDeepClone.deepClone(cardData.autoOptionKey);
                    cardData.checkCount = cardData.autoOptionKey.size();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Icons and text layouts belong to the old option list, so they are recycled and
            // dropped before layoutCards rebuilds them.
            if (this.cardBitmaps != null) {
                for (int i = 0; i < cardBitmaps.size(); i++) {
                    XqBitmapManager.recycleBitmap(cardBitmaps.get(i));
                }
                cardBitmaps.clear();
                cardBitmaps = null;
            }
            if (this.selTextLens != null) {
                selTextLens.clear();
                selTextLens = null;
            }
            this.setContainerRect(this.containerRect);
            layoutCards();
        }
    }

    /**
     * Recomputes every layout value from cardData and containerRect, which must be set. It needs
     * card_point and a non-empty selOptionKey; otherwise only cardRect is refreshed. Pixel sizes
     * are design values scaled by container height over standHeight, so the same template reads
     * alike at any size.
     */
    public void layoutCards() {
        this.updateCardRect();
        if (this != null && this.cardData != null && this.cardData.card_point != null && this.cardData.selOptionKey != null && this.cardData.selOptionKey.size() > 0) {
            int checkCount = this.cardData.checkCount;
            PolygonCardData cardData = this.cardData;
            Rect cardRect = ShapeUtils.getBoundingRect(ShapeUtils.toPoints(cardData.card_point, this.containerRect.width(), this.containerRect.height()));

            // Example: container height 1500 and standHeight 1000 give a scale of 1.5. That yields
            // rows of 135, icons 120 high, text 75, a gap of 60, a minimum text size of 33 and a
            // vertical margin of (135 - 120) / 2 = 7.
            int cellCardHeight = (int) (90 * ((float) this.containerRect.height() / cardData.standHeight));//每个卡片区域的高度
            int cellIconHeight = (int) (80 * ((float) this.containerRect.height() / cardData.standHeight));//每个icon图的缩放高度
            int signleTextSize = (int) (50 * ((float) this.containerRect.height() / cardData.standHeight));//字体大小
            int gapVal = (int) (40 * ((float) this.containerRect.height() / cardData.standHeight));//gap 值
            int minTextSize = (int) (22 * ((float) this.containerRect.height() / cardData.standHeight));//最小的文字大小
            int verticalGapVal = (cellCardHeight - cellIconHeight) / 2;

            //如果模板中心点 高度 + 数选中的cound 个数的长度超出模板边界,从最靠近边缘的 开始减少
            int cardTop = cardRect.top;
            cardTop += cellCardHeight * checkCount;
            // Drops bottom rows until the stack ends at least verticalGapVal above the container
            // bottom. Example: top 1200, rows of 135 and checkCount 3 reach 1605, which is over
            // 1493, so one row goes and the stack ends at 1470 with two rows.
            while (cardTop > this.containerRect.height() - verticalGapVal) {
                cardTop -= cellCardHeight;
                checkCount -= 1;
            }
            this.drawCount = checkCount;

            //该卡片区域的实际高度;
            int newCradHeight = cardTop - cardRect.top;

            //设置新区域的点标准
            cardData.card_point = new PointF[4];
            // Replaces the area's corners with fractions of the container size, keeping left,
            // right and top and setting the bottom to exactly drawCount rows. Later layouts read
            // only left, right and top back, so repeated calls give the same rows.
            cardData.card_point[0] = new PointF((float) cardRect.left / this.containerRect.width(), (float) cardRect.top / this.containerRect.height());
            cardData.card_point[1] = new PointF((float) cardRect.right / this.containerRect.width(), (float) cardRect.top / this.containerRect.height());
            cardData.card_point[2] = new PointF((float) cardRect.right / this.containerRect.width(), (float) (cardRect.top + newCradHeight) / this.containerRect.height());
            cardData.card_point[3] = new PointF((float) cardRect.left / this.containerRect.width(), (float) (newCradHeight + cardRect.top) / this.containerRect.height());

            List<Point> iconSizes = new ArrayList<>();
            // The first pass reads only each icon's pixel size: inJustDecodeBounds fills outWidth
            // and outHeight without allocating a bitmap. A card whose asset cannot be opened adds
            // no size.
            for (int i = 0; i < checkCount; i++) {
                CardInfo cardInfo = cardData.selOptionKey.get(i);
                if (cardData == null)
                    continue;
                String assets_path = "CardIcon" + "/" + cardData.thumbImageType + "_" + cardInfo.key + ".png";
                AssetManager am = this.context.getAssets();
                try {
                    InputStream is = am.open(assets_path);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    Point temp = new Point();
                    temp.x = options.outWidth;
                    temp.y = options.outHeight;
                    iconSizes.add(temp);
                } catch (IOException e) {
                }
            }
            // Example: a widest icon of 200 by 100 scaled to a 120-high row becomes 240 wide, and
            // that width sizes the icon column for every row.
            Point maxPoint = maxWidthPoint(iconSizes);
            int realMaxWidth = maxPoint.x;
            if (realMaxWidth != 0) {
                realMaxWidth = (int) (realMaxWidth * ((float) cellIconHeight / maxPoint.y));
            }
            logoBmpMaxW = realMaxWidth;
            // Text gets the card width less the icon column and one gap, e.g. 900 - 240 - 60 =
            // 600, or the full width when no icon size was read.
            int cardTextMaxW = realMaxWidth > 0 ? cardRect.width() - realMaxWidth - gapVal : cardRect.width();

            //生成logo
            if (realMaxWidth > 0 && checkCount > 0) {
                // The second pass decodes each icon at the column width and row height, then tints
                // it when thumberColor is not zero, recycling the untinted copy. When realMaxWidth
                // is 0 this block is skipped and cardBitmaps keeps its previous value.
                List<XqBitmap> tempCardBitmaps = new ArrayList<>();
                for (int i = 0; i < checkCount; i++) {
                    CardInfo cardInfo = cardData.selOptionKey.get(i);
                    XqBitmap tempBmp = null;
                    if (cardData != null) {
                        String assets_path = "CardIcon" + "/" + cardData.thumbImageType + "_" + cardInfo.key + ".png";
                        AssetManager am = this.context.getAssets();
                        try {
                            InputStream is = am.open(assets_path);
                            tempBmp = XqBitmapManager.decodeStream("PuzzlesPage", is, realMaxWidth, cellIconHeight);
                            if (tempBmp != null && tempBmp.bitmap != null && !tempBmp.bitmap.isRecycled() && cardData.thumberColor != 0x00000000) {
                                Bitmap tempBitmap = MakeMixAndEffect.mixColor(tempBmp.bitmap, cardData.thumberColor);
                                XqBitmapManager.recycleBitmap(tempBmp);
                                tempBmp = XqBitmapManager.cacheBitmap("PuzzlesPage", tempBitmap);
                            }
                            if (tempBmp != null) {
                                tempBmp.setActive(true);
                            }
                        } catch (IOException e) {
                        }
                    }
                    // A null is still added for a missing asset so that entry i keeps matching row
                    // i in drawCards.
                    tempCardBitmaps.add(tempBmp);
                }
                this.cardBitmaps = tempCardBitmaps;
            }

            //生成text
            //存放已选的文字长度,<卡片key,选中的文字信息>
            if (this.cardData.selOptionKey != null && this.cardData.selOptionKey.size() > 0) {
                if (checkCount > 0) {
                    // Builds each card's text layout into a new map, which replaces selTextLens
                    // only when complete.
                    HashMap<String, CardFontInfo> tempSelTextLens = new HashMap<>();
                    for (int i = 0; i < checkCount; i++) {
                        CardInfo cardInfo = this.cardData.selOptionKey.get(i);
                        //选中数据为空
                        if (cardInfo == null || TextUtils.isEmpty(cardInfo.itemValue))
                            continue;
                        CardFontInfo cardtext = new CardFontInfo();
                        Paint tempPaint = new Paint();
                        tempPaint.setTextSize(signleTextSize);
                        tempPaint.setAntiAlias(true);

                        //强制换行
                        String[] strings = null;
                        String strUnEnter = cardInfo.itemValue;
                        int index = strUnEnter.indexOf('\n');
                        //windows和mac 系统下的文本换行符
                        int indexEnter = strUnEnter.indexOf('\r');
                        // Picks the earlier of the first '\n' and the first '\r', or -1 when
                        // neither occurs. For example, text with a CR followed by LF splits at the
                        // CR, and the LF is then stripped from the second part.
                        index = (index == -1 && indexEnter != -1) ? indexEnter : ((index != -1 && indexEnter == -1) ? index : ((index != -1 && indexEnter != -1) ? (index >= indexEnter ? indexEnter : index) : -1));
                        if (index != -1) {
                            strings = new String[2];
                            strings[0] = strUnEnter.substring(0, index);
                            // Everything after the first break forms one second part, with further
                            // breaks removed, so forced text has at most two source lines.
                            strings[1] = strUnEnter.substring(++index, strUnEnter.length());
                            strings[1] = strings[1].replace("\n", "");
                            strings[1] = strings[1].replace("\r", "");
                        } else {
                            strings = new String[]{strUnEnter};
                        }

                        List<StringBuilder> tempLinesString = new ArrayList<>();
                        int curTextSize;
                        // Forced two-line text is always set at minTextSize; the first part is
                        // wrapped greedily at cardTextMaxW and stops once a third line begins.
                        if (strings.length != 1) {
                            int lineCount = 1;
                            String firstLine = strings[0];

                            //把前行缩放到最小的字号的测量lin
                            tempPaint.setTextSize(minTextSize);
                            float[] widths = new float[firstLine.length()];
                            tempPaint.getTextWidths(firstLine, widths);
                            float strLen = 0;
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; j < widths.length; j++) {
                                char character = firstLine.charAt(j);
                                float fontSize = widths[j];
                                strLen += fontSize;
                                if (strLen <= cardTextMaxW) {
                                    builder.append(character);
                                } else {
                                    lineCount++;
                                    tempLinesString.add(builder);
                                    builder = new StringBuilder();
                                    strLen = fontSize;
                                    builder.append(character);
                                }
                                if (lineCount > 2)
                                    break;
                            }

                            if (builder != null && builder.length() > 0) {
                                tempLinesString.add(builder);
                            }

                            String betweenLine = strings[1];
                            // If the first part wrapped, its second chunk is moved to the front of
                            // the second part, so the overflow continues on line two instead of
                            // taking a line of its own.
                            if (tempLinesString.size() > 1) {
                                betweenLine = tempLinesString.get(1).toString() + betweenLine;
                                tempLinesString.remove(1);
                            }
                            StringBuilder secBuilder = new StringBuilder();
                            widths = new float[betweenLine.length()];
                            tempPaint.getTextWidths(betweenLine, widths);
                            strLen = 0;
                            for (int j = 0; j < widths.length; j++) {
                                char character = betweenLine.charAt(j);
                                float fontSize = widths[j];
                                strLen += fontSize;
                                if (strLen <= cardTextMaxW) {
                                    secBuilder.append(character);
                                } else {
                                    tempLinesString.add(secBuilder);
                                    lineCount++;
                                    break;
                                }
                                if (lineCount > 2)
                                    break;
                            }
                            if (lineCount < 3) {
                                if (!tempLinesString.contains(secBuilder)) {
                                    if (secBuilder.length() > 0) {
                                        tempLinesString.add(secBuilder);
                                    }
                                }
                            }
                            curTextSize = minTextSize;
                        } else {
                            curTextSize = signleTextSize;
                            int lineCount = 1;
                            String firstLine = strings[0];
                            float strLen = tempPaint.measureText(firstLine);
                            // Single-part text starts at signleTextSize and shrinks one pixel at a
                            // time until it fits on one line, stopping at minTextSize. Example:
                            // sizes run from 75 down to 33, and text still too wide at 33 stays at
                            // 33 and wraps below.
                            while (strLen > cardTextMaxW) {
                                if ((--curTextSize) < minTextSize) {
                                    curTextSize = minTextSize;
                                    break;
                                }
                                tempPaint.setTextSize(curTextSize);
                                strLen = tempPaint.measureText(firstLine);
                            }
                            tempPaint.setTextSize(curTextSize);
                            float[] widths = new float[firstLine.length()];
                            tempPaint.getTextWidths(firstLine, widths);
                            strLen = 0;
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; j < widths.length; j++) {
                                char character = firstLine.charAt(j);
                                float fontSize = widths[j];
                                strLen += fontSize;
                                if (strLen <= cardTextMaxW) {
                                    builder.append(character);
                                } else {
                                    lineCount++;
                                    tempLinesString.add(builder);
                                    builder = new StringBuilder();
                                    strLen = fontSize;
                                    builder.append(character);
                                }
                                if (lineCount > 2)
                                    break;
                            }
                            // A lineCount of 3 means a third chunk was started and cut off by the
                            // break; only the first two lines are kept.
                            if (lineCount < 3) {
                                if (builder != null && builder.length() > 0) {
                                    tempLinesString.add(builder);
                                }
                            }
                        }
                        // Only the size and the lines are stored; drawCards derives positions from
                        // them.
                        cardtext.singleTextSize = curTextSize;
                        cardtext.linesString = tempLinesString;
                        tempSelTextLens.put(cardInfo.key, cardtext);
                    }
                    this.selTextLens = tempSelTextLens;
                }
            }
        }
    }

    /**
     * Converts the normalized card_point corners into a pixel bounding rect within the container;
     * it is skipped while cardData or containerRect is null.
     */
    private void updateCardRect() {
        if (cardData != null && this.containerRect != null) {
            this.cardRect = ShapeUtils.getBoundingRect(ShapeUtils.toPoints(cardData.card_point, this.containerRect.width(), this.containerRect.height()));
        }
    }

    /**
     * Paints icons and text from the last layoutCards result. selTextKey is an output: it is
     * cleared and refilled with the keys of drawn cards that have text, each once.
     */
    public void drawCards(Canvas canvas, List<String> selTextKey) {
        if (this.cardData == null || this.cardRect == null) {
            return;
        }
        PolygonCardData cardData = this.cardData;
        // These sizes repeat the formulas in layoutCards and must stay equal to them, or the rows
        // drawn here will not match the count and text widths computed there.
        int cellCardHeight = (int) (90 * ((float) this.containerRect.height() / cardData.standHeight));//每个卡片区域的高度
        int cellIconHeight = (int) (80 * ((float) this.containerRect.height() / cardData.standHeight));//每个icon图的缩放高度
        int gapVal = (int) (40 * ((float) this.containerRect.height() / cardData.standHeight));//gap 值
        int verticalGapVal = (cellCardHeight - cellIconHeight) / 2;

        Matrix matrix = new Matrix();
        // Icons are drawn only when their count equals drawCount; after releaseBitmaps empties the
        // list, or when no icon size was read, only text is drawn.
        if (this.drawCount > 0 && this.cardBitmaps != null && this.cardBitmaps.size() == this.drawCount) {
            for (int i = 0; i < this.cardBitmaps.size(); i++) {
                XqBitmap xqBitmap = this.cardBitmaps.get(i);
                if (xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) {
                    continue;
                }
                matrix.reset();
                // Uniform scale to the row's icon height; each icon sits at the area's left edge,
                // i rows down plus the vertical margin.
                float sy = (float) cellIconHeight / xqBitmap.bitmap.getHeight();
                matrix.setScale(sy, sy);
                matrix.postTranslate(this.cardRect.left, this.cardRect.top + cellCardHeight * i + verticalGapVal);
                canvas.drawBitmap(xqBitmap.bitmap, matrix, null);
            }
        }

        if (this.drawCount > 0 && this.selTextLens != null) {
            Paint tempPaint = new Paint();
            if (this.cardData != null) {
                tempPaint.setColor(this.cardData.textColor);
            }
            tempPaint.setAntiAlias(true);

            if (this.cardData.selOptionKey != null) {
                if (this.selTextLens != null) {
                    selTextKey.clear();
                    for (int i = 0; i < drawCount; i++) {
                        CardInfo cardInfo = this.cardData.selOptionKey.get(i);
                        //选中数据为空
                        if (cardInfo == null || TextUtils.isEmpty(cardInfo.itemValue))
                            continue;
                        if (!selTextKey.contains(cardInfo.key)) {
                            selTextKey.add(cardInfo.key);
                        }
                        // Text starts after the icon column and one gap whenever an icon width was
                        // read.
                        int logoOffsetX = (logoBmpMaxW > 0) ? logoBmpMaxW + gapVal : 0;
                        CardFontInfo cardFontInfo = selTextLens.get(cardInfo.key);
                        if (cardFontInfo != null) {
                            if (cardFontInfo.linesString != null && cardFontInfo.linesString.size() > 0) {
                                tempPaint.setTextSize(cardFontInfo.singleTextSize);
                                //绘制字体的基准位置
                                float fontBasePos = -tempPaint.ascent();
                                int lineCount = cardFontInfo.linesString.size();
                                // Lines are centered in the row with a gap of a fifth of the text
                                // size. Example: size 33 and two lines give a gap of 6 and a total
                                // of 72, so a 135 row has an offset of 31; baselines then sit the
                                // ascent below that, 39 apart.
                                int gapYVal = (int) (0.2f * cardFontInfo.singleTextSize);
                                int fontTotalHeight = cardFontInfo.singleTextSize * lineCount + (lineCount - 1) * gapYVal;
                                int offsetYVal = (cellCardHeight - fontTotalHeight) / 2;
                                for (int j = 0; j < lineCount; j++) {
                                    StringBuilder builder = cardFontInfo.linesString.get(j);
                                    if (builder != null && builder.length() > 0) {
                                        String curLine = builder.toString();
                                        int len = builder.length();
                                        float tempx = this.cardRect.left + logoOffsetX;
                                        float tempy = this.cardRect.top + cellCardHeight * i + offsetYVal + fontBasePos + (cardFontInfo.singleTextSize + gapYVal) * j;
                                        canvas.drawText(curLine, 0, len, tempx, tempy, tempPaint);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets one color for both icon tint and text, then re-tints each live icon from its current
     * bitmap and puts a newly cached one at the same index. Text layout is not redone. Returns at
     * once when both colors already match.
     */
    public void setThumbColor(int color) {
        if (this.cardData.thumberColor == color && this.cardData.textColor == color) return;
        if (this.cardData != null) {
            this.cardData.thumberColor = color;
            this.cardData.textColor = color;
        }
        if (this.cardBitmaps != null && this.cardBitmaps.size() > 0) {
            for (int i = 0; i < cardBitmaps.size(); i++) {
                XqBitmap xqBitmap = cardBitmaps.get(i);
                if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
                    Bitmap tempBitmap = MakeMixAndEffect.mixColor(xqBitmap.bitmap, color);
                    // mixColor may hand back the same bitmap; only a distinct result replaces the
                    // old one, which is recycled first.
                    if (tempBitmap != null && !tempBitmap.isRecycled() && !tempBitmap.equals(xqBitmap.bitmap)) {
                        XqBitmapManager.recycleBitmap(xqBitmap);
                        XqBitmap newBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", tempBitmap);
                        if (newBitmap != null) {
                            newBitmap.setActive(true);
                        }
                        cardBitmaps.remove(i);
                        cardBitmaps.add(i, newBitmap);
                    }
                }
            }
        }
    }

    /**
     * Recycles the icons and empties the list but keeps the list object; drawCards then skips
     * icons because the size no longer equals drawCount, until layoutCards builds a new list.
     */
    public void releaseBitmaps() {
        if (this != null) {
            if (this.cardBitmaps != null) {
                for (int i = 0; i < cardBitmaps.size(); i++) {
                    XqBitmapManager.recycleBitmap(cardBitmaps.get(i));
                }
                cardBitmaps.clear();
            }
        }
    }

    /**
     * Returns the point with the largest x, the first one on ties, or (0, 0) for a null or empty
     * list. The returned point is the list's own object.
     */
    private Point maxWidthPoint(List<Point> poins) {
        Point point = new Point();
        if (poins == null || poins.size() == 0) {
            point.x = 0;
            point.y = 0;
        } else {
            point = poins.get(0);
            for (int i = 1; i < poins.size(); i++) {
                if (poins.get(i).x > point.x) {
                    point = poins.get(i);
                }
            }
            // BitmapFactory leaves -1 in outWidth when bounds decoding fails; clamping to 0 turns
            // that into no icon column.
            if (point.x < 0) {
                point.x = 0;
            }
        }
        return point;
    }

}
