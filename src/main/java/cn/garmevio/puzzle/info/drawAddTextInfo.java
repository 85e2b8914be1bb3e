/*
 * Manages the text items placed on a puzzle canvas: adding, drawing, hit-testing, dragging,
 * rotating, restyling and deleting them, and saving them to or restoring them from a draft folder
 * as JSON. Every item is a ShapeEx in TextTempInfo.shapes paired by index with a TextInfo in
 * TextTempInfo.textInfos. These static lists are shared state, so each add or remove touches both
 * at the same index. The host sets the view and calls init first, then forwards onDraw and the
 * touch calls. Edits call refresh, which invalidates the view so the next onDraw redraws every
 * item and the selection frame.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.config.Constant;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.jane.R;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.ShapeEx;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class drawAddTextInfo {
  public Context context;
  /**
   * Set by init; nine tenths of viewWidth is the wrap width of every item, and both view sizes
   * bound where the handle icons may be placed.
   */
  public int viewWidth;
  public int viewHeight;

  /**
   * Must be set through setView before anything calls refresh, which invalidates it.
   */
  private View view;
  private AddtextInfoCallBack callBack;

  public void setView(View view) {
    this.view = view;
  }

  /**
   * Called with the chosen item's TextInfo, its ShapeEx and the view height, right after addText
   * creates an item and when a tap lands again on the already selected item without moving.
   */
  public interface AddtextInfoCallBack {
    void onTextSelected(TextInfo textInfo, ShapeEx shape, int viewHeight);
  }

  /**
   * context is stored before initIcons because decoding the icon bitmaps needs its resources; the
   * icon resource fields and showDeleteIcon are read there, so changing them has effect only
   * before init runs.
   */
  public void init(Context context, int width, int height, AddtextInfoCallBack callback) {
    this.context = context;
    this.callBack = callback;
    viewWidth = width;
    viewHeight = height;
    selectedShape = null;
    initIcons();

    // A temp draft is restored whenever a draft id exists. Otherwise a draft is restored only when
    // the page was opened from a draft (the draft list sets isSaving and currentDraftId) and
    // TextTempInfo.fromDraft is set. addTextInited is set in every case.
    if (!TextUtils.isEmpty(DraftBoxData.currentDraftId) && Constant.isTempDraft) {
      loadDraft(DraftBoxData.currentDraftId);
    } else if (DraftBoxData.isSaving && !TextUtils.isEmpty(DraftBoxData.currentDraftId) && TextTempInfo.fromDraft) {
      loadDraft(DraftBoxData.currentDraftId);
    }
    DraftBoxData.addTextInited = true;
  }

  /**
   * Decodes each handle icon into a ShapeEx whose offsets are half its size, so an icon can be
   * centred on a point by subtracting them; e.g. a 48x48 bitmap gets offsets 24,24. A resource id
   * of 0 skips that icon, and the delete icon is also skipped when showDeleteIcon is false,
   * leaving the field null.
   */
  private void initIcons() {
    if (rotateIconRes != 0) {
      rotateIcon = new ShapeEx();
      Bitmap b = BitmapFactory.decodeResource(context.getResources(), rotateIconRes);
      rotateIcon.bitmap = b;
      rotateIcon.boundWidth = b.getWidth();
      rotateIcon.boundHeight = b.getHeight();
      rotateIcon.offsetX = rotateIcon.boundWidth / 2.0f;
      rotateIcon.offsetY = rotateIcon.boundHeight / 2.0f;
    }
    if (deleteIconRes != 0 && showDeleteIcon) {
      deleteIcon = new ShapeEx();
      Bitmap b = BitmapFactory.decodeResource(context.getResources(), deleteIconRes);
      deleteIcon.bitmap = b;
      deleteIcon.boundWidth = b.getWidth();
      deleteIcon.boundHeight = b.getHeight();
      deleteIcon.offsetX = deleteIcon.boundWidth / 2.0f;
      deleteIcon.offsetY = deleteIcon.boundHeight / 2.0f;
    }
  }

  public int rotateIconRes = R.drawable.rotatezoom;
  public int deleteIconRes = R.drawable.red_delete_btn;
  public boolean showDeleteIcon = true;

  /**
   * Index into both shared lists of the selected item; -1 means none.
   */
  public int selectedIndex = -1;
  /**
   * Fixed once when the object is built, from the heap limit at that moment.
   */
  private int maxCount = computeMaxCount();
  private boolean dirty = true;
  /**
   * While true, drawSelection still draws the frame but not the rotate and delete icons.
   */
  private boolean isLocked = false;
  private boolean showRotateIcon = true;
  private boolean canDrag = true;
  public boolean hideBorder = false;
  public boolean isPreview = false;
  /** False hides the selected text while its font is being chosen. */
  private boolean selectedVisible = true;
  private TextInfo newTextInfo;
  private ShapeEx deleteIcon;
  private ShapeEx rotateIcon;
  /**
   * Set by drawItem to each item it draws, so after onDraw's loop it holds the last one;
   * drawSelection runs only when it is non-null, that is after at least one item was drawn, and
   * then repoints it to the selected item.
   */
  private ShapeEx currentShape;

  /**
   * Adds only while getRemainingCount is positive. The new ShapeEx and TextInfo are appended to
   * the ends of the two lists so they share an index, which becomes selectedIndex. The shape's
   * bound size and offsets stay unset until the next drawItem computes them from the wrapped text.
   */
  public void addText(Object txt, float x, float y) {
    int remaining = getRemainingCount();
    if (remaining > 0) {
      ShapeEx shape = new ShapeEx();
      shape.x = x;
      shape.y = y;
      String text = txt.toString();
      TextTempInfo.shapes.add(shape);
      newTextInfo = new TextInfo();
      newTextInfo.text = text;
      // Default style is black, size 50 and a bundled font file; the Paint is built from these on
      // the first draw because paint is still null.
      newTextInfo.color = "000000";
      newTextInfo.textSize = 50;
      newTextInfo.fontName = "zzgfshG0v1xt.otf";
      TextTempInfo.textInfos.add(newTextInfo);
      selectedIndex = TextTempInfo.shapes.size() - 1;
      if (callBack != null) {
        callBack.onTextSelected(TextTempInfo.textInfos.get(selectedIndex), TextTempInfo.shapes.get(selectedIndex), viewHeight);
      }
    }
  }

  /**
   * Removes the pair at selectedIndex from both lists, each removal guarded by its own size check,
   * then redraws.
   */
  public void deleteSelected() {
    if (selectedIndex != -1) {
      TongJi.trackEvent("添加----删除文本");
      if (selectedIndex < TextTempInfo.textInfos.size()) {
        TextTempInfo.textInfos.remove(selectedIndex);
      }
      if (selectedIndex < TextTempInfo.shapes.size()) {
        TextTempInfo.shapes.remove(selectedIndex);
      }
      refresh();
    }

  }

  /**
   * Negative when the lists already hold more than maxCount items, as a restored draft can;
   * addText then adds nothing.
   */
  public int getRemainingCount() {
    return maxCount - TextTempInfo.shapes.size();
  }

  /**
   * Maps the heap limit in MB to an item cap: 64 or more gives 36, 32 to 63 gives 24, 24 to 31
   * gives 16, anything smaller 12. E.g. a 48 MB limit allows 24 texts.
   */
  public int computeMaxCount() {
    long maxMem = Runtime.getRuntime().maxMemory() / 1048576L;
    if (maxMem >= 64L) return 36;
    if (maxMem >= 32L) return 24;
    if (maxMem >= 24L) return 16;
    return 12;
  }

  /**
   * Every edit goes through here; the drawing itself happens in the onDraw that the invalidate
   * triggers.
   */
  public void refresh() {
    dirty = true;
    view.invalidate();
  }

  Matrix drawMatrix = new Matrix();
  /**
   * Scratch buffers holding four x,y corner pairs, reused by drawSelection on each frame.
   */
  private float[] mappedPoints = new float[8];
  private float[] srcPoints = new float[8];
  private Path borderPath = new Path();
  /**
   * Adds anti-aliasing and bitmap filtering to every draw made on the canvas.
   */
  private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private Paint paint = new Paint();

  /**
   * Draws items in list order, so later ones appear on top; findHitIndex scans in reverse to
   * match. The selected item is skipped while selectedVisible is false. The frame is drawn last so
   * it lies over every item.
   */
  public void onDraw(Canvas canvas) {
    canvas.setDrawFilter(drawFilter);
    for (int i = 0; i < TextTempInfo.shapes.size(); i++) {
      if (selectedVisible || i != selectedIndex) {
        drawItem(canvas, i);
      }
    }
    if (!hideBorder) {
      drawSelection(canvas);
    }
  }

  /**
   * Draws the rotated frame of the selected item and its handle icons. The frame height is the
   * text block plus a quarter of one line; for one line the frame is as wide as the text (alpha)
   * and centred in the bound, for more lines it spans the whole bound width. E.g. three lines of
   * height 60 give boundHeight 180 and a frame 180 + 180/3/4 = 195 high.
   */
  private void drawSelection(Canvas canvas) {
    if (currentShape != null) {
      // Draws nothing unless the index is in range and alpha, the measured text width, is
      // positive, so an item whose text is empty gets no frame.
      if (selectedIndex >= 0 && selectedIndex < TextTempInfo.shapes.size() && TextTempInfo.shapes.get(selectedIndex).alpha > 0) {
        if (selectedIndex >= 0) {
          currentShape = TextTempInfo.shapes.get(selectedIndex);
        }
        // Translates to the item's x,y and rotates about its centre, so the mapped corners land in
        // screen space.
        buildRotateMatrix(drawMatrix, currentShape);
        if (currentShape.type == 1) {
          //设置框的高度
          srcPoints[0] = currentShape.boundWidth / 2 - currentShape.alpha / 2;
          srcPoints[1] = 0;
          srcPoints[2] = currentShape.boundWidth / 2 + currentShape.alpha / 2;
          srcPoints[3] = 0;
          srcPoints[4] = currentShape.boundWidth / 2 + currentShape.alpha / 2;
          srcPoints[5] = currentShape.boundHeight + currentShape.boundHeight / 4;
          srcPoints[6] = currentShape.boundWidth / 2 - currentShape.alpha / 2;
          srcPoints[7] = currentShape.boundHeight + currentShape.boundHeight / 4;
        } else {
          srcPoints[0] = 0;
          srcPoints[1] = 0;
          srcPoints[2] = currentShape.boundWidth;
          srcPoints[3] = 0;
          srcPoints[4] = currentShape.boundWidth;
          srcPoints[5] = currentShape.boundHeight + currentShape.boundHeight / currentShape.type / 4;
          srcPoints[6] = 0;
          srcPoints[7] = currentShape.boundHeight + currentShape.boundHeight / currentShape.type / 4;
        }
        // The four rotated corners are joined into a closed 2 px white outline.
        drawMatrix.mapPoints(mappedPoints, srcPoints);
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        //设置画笔宽度，画布填充效果
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeWidth(2.0f);

        borderPath.reset();
        borderPath.moveTo(mappedPoints[0], mappedPoints[1]);
        borderPath.lineTo(mappedPoints[2], mappedPoints[3]);
        borderPath.lineTo(mappedPoints[4], mappedPoints[5]);
        borderPath.lineTo(mappedPoints[6], mappedPoints[7]);
        borderPath.close();
        canvas.drawPath(borderPath, paint);

        // For the icons the corners are first mapped with translation only, then rotated about the
        // item centre by a separate matrix, which yields the same screen corners as the frame.
        if (!isLocked) {
          drawMatrix.reset();
          drawMatrix.postTranslate(currentShape.x, currentShape.y);
          if (currentShape.type == 1) {
            //设置框的高度
            srcPoints[0] = currentShape.boundWidth / 2 - currentShape.alpha / 2;
            srcPoints[1] = 0;
            srcPoints[2] = currentShape.boundWidth / 2 + currentShape.alpha / 2;
            srcPoints[3] = 0;
            srcPoints[4] = currentShape.boundWidth / 2 + currentShape.alpha / 2;
            srcPoints[5] = currentShape.boundHeight + currentShape.boundHeight / 4;
            srcPoints[6] = currentShape.boundWidth / 2 - currentShape.alpha / 2;
            srcPoints[7] = currentShape.boundHeight + currentShape.boundHeight / 4;
          } else {
            srcPoints[0] = 0;
            srcPoints[1] = 0;
            srcPoints[2] = currentShape.boundWidth;
            srcPoints[3] = 0;
            srcPoints[4] = currentShape.boundWidth;
            srcPoints[5] = currentShape.boundHeight + currentShape.boundHeight / currentShape.type / 4;
            srcPoints[6] = 0;
            srcPoints[7] = currentShape.boundHeight + currentShape.boundHeight / currentShape.type / 4;
          }
          drawMatrix.mapPoints(mappedPoints, srcPoints);
          if (rotateIcon != null && showRotateIcon) {
            float[] rotatedPoints = new float[8];
            srcPoints[0] = mappedPoints[0];
            srcPoints[1] = mappedPoints[1];
            srcPoints[2] = mappedPoints[2];
            srcPoints[3] = mappedPoints[3];
            srcPoints[4] = mappedPoints[4];
            srcPoints[5] = mappedPoints[5];
            srcPoints[6] = mappedPoints[6];
            srcPoints[7] = mappedPoints[7];
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(currentShape.rotation, currentShape.x + currentShape.offsetX, currentShape.y + currentShape.offsetY);
            rotateMatrix.mapPoints(rotatedPoints, srcPoints);
            float[] viewPoints = new float[8];
            srcPoints[0] = 0;
            srcPoints[1] = 0;
            srcPoints[2] = viewWidth;
            srcPoints[3] = 0;
            srcPoints[4] = viewWidth;
            srcPoints[5] = viewHeight;
            srcPoints[6] = 0;
            srcPoints[7] = viewHeight;
            // A fresh Matrix is the identity, so viewPoints are just the view's own corners and
            // the clamps below keep the allowed area inside the view.
            Matrix cacheMatrix = new Matrix();
            cacheMatrix.mapPoints(viewPoints, srcPoints);
            if (viewPoints[0] < viewWidth && viewPoints[1] < viewHeight) {
              if (viewPoints[4] > 0 && viewPoints[5] > 0) {
                float v2x = viewPoints[0] < 0 ? 0 : viewPoints[0];
                float v2y = viewPoints[1] < 0 ? 0 : viewPoints[1];
                float v2x2 = viewPoints[4] > viewWidth ? viewWidth : viewPoints[4];
                float v2y2 = viewPoints[5] > viewHeight ? viewHeight : viewPoints[5];
                // Shrinks the allowed area by half an icon on each side when the view is larger
                // than the icon, so an icon centred on a corner stays fully visible; e.g. width
                // 1080 and a 48 px icon allow x between 24 and 1056.
                if (v2x2 - v2x > rotateIcon.boundWidth) {
                  v2x = v2x + rotateIcon.offsetX;
                  v2x2 = v2x2 - rotateIcon.offsetX;
                }
                if (v2y2 - v2y > rotateIcon.boundHeight) {
                  v2y = v2y + rotateIcon.offsetY;
                  v2y2 = v2y2 - rotateIcon.offsetY;
                }
                // The rotate icon goes on the first corner inside that area, tried as
                // bottom-right, bottom-left, top-left, top-right, falling back to bottom-right.
                // deletePos becomes 1 only for top-left, the delete icon's own corner, and the
                // delete icon is then not drawn.
                int deletePos = 0;
                if (rotatedPoints[4] > v2x && rotatedPoints[4] < v2x2 && rotatedPoints[5] > v2y && rotatedPoints[5] < v2y2) {
                  touchPoint[0] = rotatedPoints[4];
                  touchPoint[1] = rotatedPoints[5];
                } else if (rotatedPoints[6] > v2x && rotatedPoints[6] < v2x2 && rotatedPoints[7] > v2y && rotatedPoints[7] < v2y2) {
                  touchPoint[0] = rotatedPoints[6];
                  touchPoint[1] = rotatedPoints[7];
                } else if (rotatedPoints[0] > v2x && rotatedPoints[0] < v2x2 && rotatedPoints[1] > v2y && rotatedPoints[1] < v2y2) {
                  touchPoint[0] = rotatedPoints[0];
                  touchPoint[1] = rotatedPoints[1];
                  deletePos = 1;
                } else if (rotatedPoints[2] > v2x && rotatedPoints[2] < v2x2 && rotatedPoints[3] > v2y && rotatedPoints[3] < v2y2) {
                  touchPoint[0] = rotatedPoints[2];
                  touchPoint[1] = rotatedPoints[3];
                } else {
                  touchPoint[0] = rotatedPoints[4];
                  touchPoint[1] = rotatedPoints[5];
                }
                // Centres the rotate icon on the chosen corner by subtracting its half size.
                rotateIcon.x = touchPoint[0] - rotateIcon.offsetX;
                rotateIcon.y = touchPoint[1] - rotateIcon.offsetY;
                // The delete icon is placed on the frame's top-left corner, centred there by its
                // offsets.
                deleteIcon.x = rotatedPoints[0] - deleteIcon.offsetX;
                deleteIcon.y = rotatedPoints[1] - deleteIcon.offsetY;
                paint.reset();

                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                buildPlainMatrix(drawMatrix, rotateIcon);
                canvas.drawBitmap(rotateIcon.bitmap, drawMatrix, paint);
                if (deletePos == 0) {
                  buildPlainMatrix(drawMatrix, deleteIcon);
                  canvas.drawBitmap(deleteIcon.bitmap, drawMatrix, paint);
                }
              }
            }
          }
        }
      }

    }
  }

  /**
   * Lays out and draws one item, and writes its measured layout back into the shape: type becomes
   * the line count, boundWidth nine tenths of the view width, boundHeight lines times font height,
   * alpha a line width and the offsets half the bound. Hit testing, the frame and saveDraft read
   * these values, so they are current only after a draw.
   */
  private void drawItem(Canvas canvas, int index) {
    currentShape = TextTempInfo.shapes.get(index);
    buildRotateMatrix(drawMatrix, currentShape);
    Paint paintText;
    // Rebuilds the Paint through Painter when none is cached or when a setter flagged font, size
    // or colour; the flags are then cleared so later frames reuse the cached Paint.
    if (TextTempInfo.textInfos.get(index).paint == null || TextTempInfo.textInfos.get(index).fontChanged || TextTempInfo.textInfos.get(index).sizeChanged || TextTempInfo.textInfos.get(index).colorChanged) {
      paintText = Painter.createPaint(context, TextTempInfo.textInfos.get(index));
      TextTempInfo.textInfos.get(index).paint = paintText;
      TextTempInfo.textInfos.get(index).fontChanged = false;
      TextTempInfo.textInfos.get(index).colorChanged = false;
      TextTempInfo.textInfos.get(index).sizeChanged = false;
    } else {
      paintText = TextTempInfo.textInfos.get(index).paint;
    }
    Paint.FontMetrics fontMetric = paintText.getFontMetrics();
    float fontHeight = fontMetric.bottom - fontMetric.top;
    //行
    StringBuilder line = new StringBuilder();
    ArrayList<StringBuilder> lines = new ArrayList<StringBuilder>();
    //y
    float drawY = fontHeight - paintText.descent();
    int mCount;
    float hPosition = currentShape.x;
    float vPosition = currentShape.y;
    float preLetterWidth = 0;
    char oneChar;
    mCount = TextTempInfo.textInfos.get(index).text.length();
    float[] widths = new float[mCount];
    paintText.getTextWidths(TextTempInfo.textInfos.get(index).text, widths);
    // Greedy wrap on the running character width against viewWidth*9/10 - 1 in integer pixels;
    // e.g. a 1000 px view wraps once a line's running width reaches 899. A newline always ends the
    // line and is dropped, while a character that overflows starts the next line and seeds its
    // width.
    for (int i = 0; i < mCount; ++i) {
      oneChar = TextTempInfo.textInfos.get(index).text.charAt(i);
      preLetterWidth += widths[i];
      if (preLetterWidth < viewWidth * 9 / 10 - 1) {
        if (oneChar == '\n') {
          lines.add(line);
          line = new StringBuilder();
          preLetterWidth = 0;
        } else {
          line.append(oneChar);
        }
      } else {
        if (oneChar == '\n') {
          lines.add(line);
          line = new StringBuilder();
          preLetterWidth = 0;
        } else {
          lines.add(line);
          line = new StringBuilder();
          line.append(oneChar);
          preLetterWidth = widths[i];
        }
      }
    }
    // Appends the last line, which is empty when the text ends in a newline, so every item has at
    // least one line.
    if (!lines.contains(line)) lines.add(line);
    // The line count is stored in type, which drawSelection uses to size the frame and saveDraft
    // stores as lineNum.
    currentShape.type = lines.size();
    for (int i = 0; i < lines.size(); i++) {
      //截取每行字符
      line = lines.get(i);
      String str = line.toString();
      mCount = str.length();
      float[] everyWidth = new float[mCount];
      paintText.getTextWidths(str, everyWidth);
      float lineWidth = 0;
      for (int j = 0; j < mCount; j++) {
        lineWidth += everyWidth[j];
      }
      // horizontal start of the centred line inside the bound
      float lineX = viewWidth * 9 / 10 / 2.0f - lineWidth / 2.0f;
      //赋值边框实际的宽高
      currentShape.alpha = lineWidth;
      // Every line rewrites the same bound fields, so after the loop alpha holds the last line's
      // width. Each line is centred in the bound, e.g. a 900 px bound and a 300 px line start at x
      // + 300.
      currentShape.boundWidth = viewWidth * 9 / 10;//this refers to the Bound width and Bound height
      currentShape.boundHeight = lines.size() * fontHeight;
      currentShape.offsetX = currentShape.boundWidth / 2.0f;
      currentShape.offsetY = currentShape.boundHeight / 2.0f;
      // Each line is drawn on a canvas rotated about the block centre, so all lines turn together;
      // save and restore keep the rotation from carrying over to the next line or item.
      canvas.save();
      canvas.rotate(currentShape.rotation, currentShape.offsetX + hPosition, currentShape.offsetY + vPosition);
      // Line i's baseline lies i font heights below the first one.
      canvas.drawText(str, lineX + hPosition, drawY + vPosition + i * fontHeight, paintText);
      canvas.restore();
    }
  }

  float touchDownX;
  float touchDownY;
  float shapeStartX;
  float shapeStartY;
  ShapeEx selectedShape;
  private boolean dragging = false;
  private int dragMode;
  boolean wasSelected = false;
  boolean hasMoved = false;

  /**
   * Selects the topmost item under the point and records where the touch and that item started,
   * for onTouchMove's drag. wasSelected records whether the hit item was already the selected one,
   * which onTouchUp needs to open editing on a second tap.
   */
  public boolean onTouchDown(float x, float y) {
    touchDownX = x;
    touchDownY = y;
    if (selectedIndex == findHitIndex(TextTempInfo.shapes, touchDownX, touchDownY)) {
      wasSelected = true;
    } else {
      wasSelected = false;
    }
    selectedIndex = findHitIndex(TextTempInfo.shapes, touchDownX, touchDownY);
    selectedShape = TextTempInfo.shapes.get(selectedIndex);
    shapeStartX = selectedShape.x;
    shapeStartY = selectedShape.y;
    dragging = false;
    // The delete icon keeps the position of the last drawn frame, so the touch is tested against
    // where it was shown; a hit removes the item and cancels the tap.
    if (selectedIndex >= 0 && deleteIcon != null && isHit(deleteIcon, touchDownX, touchDownY)) {
      deleteSelected();
      wasSelected = false;
    }
    refresh();
    return true;
  }

  /**
   * Checks the handles of the selected item. A hit on the rotate icon starts a rotation drag
   * around the item centre and returns true, the only case that does; the delete icon removes the
   * item; any other point clears the selection.
   */
  public boolean onTouchDownHandle(float x, float y) {
    wasSelected = false;
    touchDownX = x;
    touchDownY = y;
    if (selectedIndex >= 0) {
      if (rotateIcon != null && isHit(rotateIcon, touchDownX, touchDownY)) {
        if (TextTempInfo.shapes.size() > 0 && selectedIndex < TextTempInfo.shapes.size()) {
          selectedShape = TextTempInfo.shapes.get(selectedIndex);
          dragging = true;
          dragMode = 1;
          float[] center = {selectedShape.x + selectedShape.offsetX, selectedShape.y + selectedShape.offsetY};
          rotateCenterX = center[0];
          rotateCenterY = center[1];
          captureBaseAngle(center[0], center[1], touchDownX, touchDownY);
          return true;
        }
      } else if (deleteIcon != null && isHit(deleteIcon, touchDownX, touchDownY)) {
        deleteSelected();
        return false;
      } else {
        selectedIndex = -1;
        selectedShape = null;
        return false;
      }
    }
    return false;
  }

  /**
   * A move of 10 px or more on either axis from the down point marks the gesture as a move, which
   * keeps onTouchUp from opening the editor. Without a rotation drag the item follows the finger
   * by the same offset: started at (100,200), down at (50,50) and now at (80,40) puts it at
   * (130,190).
   */
  public void onTouchMove(float x, float y) {
    if (Math.abs(x - touchDownX) >= 10 || Math.abs(y - touchDownY) >= 10) {
      hasMoved = true;
    }
    if (selectedShape != null) {
      if (dragging) {
        if (dragMode == MODE_ROTATE) {
          rotateShape(rotateCenterX, rotateCenterY, x, y);
        }
      } else {
        selectedShape.x = x - touchDownX + shapeStartX;
        selectedShape.y = y - touchDownY + shapeStartY;
      }
    } else {
      refresh();
    }
  }

  /**
   * Opens editing only for a tap on the already selected item without movement, then ends any drag
   * and releases selectedShape, while selectedIndex stays so the frame remains.
   */
  public void onTouchUp(float x, float y) {
    if (wasSelected && !hasMoved && (Math.abs(x - touchDownX) < 10 || Math.abs(y - touchDownY) < 10)) {
      TongJi.trackEvent("添加----点击编辑文本");
      callBack.onTextSelected(TextTempInfo.textInfos.get(selectedIndex), TextTempInfo.shapes.get(selectedIndex), viewHeight);
    }
    dragging = false;
    selectedShape = null;
    hasMoved = false;
  }

  public int hitTestIndex(float x, float y) {
    return findHitIndex(TextTempInfo.shapes, x, y);
  }

  /**
   * Scans from the end of the list, where the item drawn last and so on top sits, and returns the
   * first index whose scaled and rotated bound contains the point, or -1. The test itself is
   * ProcessorV2.IsSelectTarget on the matrix's nine values and the bound size.
   */
  private int findHitIndex(ArrayList<ShapeEx> list, float x, float y) {
    float[] cachebuf = new float[9];
    int size = list.size();
    Matrix m = new Matrix();
    for (int i = size - 1; i >= 0; i--) {
      ShapeEx s = list.get(i);
      buildScaleMatrix(m, s);
      m.getValues(cachebuf);
      if (ProcessorV2.IsSelectTarget(cachebuf, s.boundWidth, s.boundHeight, x, y)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The same test for a handle icon, using its bitmap size as the bound and no scale.
   */
  private boolean isHit(ShapeEx s, float x, float y) {
    float[] mat = new float[9];
    Matrix m = new Matrix();
    buildPlainMatrix(m, s);
    m.getValues(mat);
    return ProcessorV2.IsSelectTarget(mat, s.boundWidth, s.boundHeight, x, y);
  }

  /**
   * dragMode value for a drag started on the rotate icon.
   */
  private static final int MODE_ROTATE = 1;
  /**
   * Item centre captured at touch down, so the pivot stays fixed during the drag.
   */
  private float rotateCenterX;
  private float rotateCenterY;
  /**
   * Touch angle and item rotation at the start of a rotation drag; each move adds the change of
   * angle to baseDegree.
   */
  private float baseAngle;
  private float baseDegree;
  /**
   * Screen corner chosen for the rotate icon, rewritten by drawSelection on each frame.
   */
  private float[] touchPoint = {0, 0};
  private float[] centerPoint = {0, 0};

  /**
   * onDraw skips the selected item while this is false and draws it again once set back to true.
   */
  public void setTextVisible(boolean visible) {
    selectedVisible = visible;
    refresh();
  }

  /**
   * sizeChanged makes the next drawItem rebuild the cached Paint.
   */
  public void setDefaultSize(float size) {
    if (selectedIndex >= 0 && selectedIndex < TextTempInfo.textInfos.size()) {
      TextTempInfo.textInfos.get(selectedIndex).textSize = size;
      TextTempInfo.textInfos.get(selectedIndex).sizeChanged = true;
      refresh();
    }
  }

  /**
   * No flag is set: lines are re-wrapped from the text on every draw, and the cached Paint does
   * not depend on it.
   */
  public void setText(String text) {
    if (selectedIndex >= 0 && selectedIndex < TextTempInfo.textInfos.size()) {
      TextTempInfo.textInfos.get(selectedIndex).text = text;
      refresh();
    }
  }

  /**
   * Translates the shape's top-left to x,y and rotates by rotation degrees about x+offsetX,
   * y+offsetY, the bound centre; the first step reduces to a plain translate by x,y.
   */
  private void buildRotateMatrix(Matrix matrix, ShapeEx s) {
    float[] c = new float[]{s.x + s.offsetX, s.y + s.offsetY};
    matrix.reset();
    matrix.postTranslate(c[0] - s.offsetX, c[1] - s.offsetY);
    matrix.postRotate(s.rotation, c[0], c[1]);
  }

  /**
   * Same transform, applied to the handle icons when drawing and hit-testing them.
   */
  private void buildPlainMatrix(Matrix matrix, ShapeEx s) {
    float[] c = new float[]{s.x + s.offsetX, s.y + s.offsetY};
    matrix.reset();
    matrix.postTranslate(c[0] - s.offsetX, c[1] - s.offsetY);
    matrix.postRotate(s.rotation, c[0], c[1]);
  }

  protected void captureBaseAngle(float originX, float originY, float touchX, float touchY) {
    calcBaseAngle(originX, originY, touchX, touchY);
  }

  /**
   * Gives the angle of the touch as seen from the pivot, in degrees: atan of dy/dx, plus 180 when
   * the touch is right of the pivot. E.g. pivot (0,0) and touch (10,10) give 45+180 = 225, touch
   * (-10,10) gives -45. Level with the pivot gives 0 on the left and 180 on the right; straight
   * above gives 90, below -90. Also stores the item's current rotation, so selectedShape must be
   * set first.
   */
  protected void calcBaseAngle(float originX, float originY, float touchX, float touchY) {
    float yDiff = touchY - originY;
    float deltaX = touchX - originX;
    if (touchY - originY != 0) {
      baseAngle = (float) Math.toDegrees(Math.atan((double) (yDiff) / (double) (deltaX)));
      if (originX < touchX) {
        baseAngle += 180f;
      }
    } else if (originX >= touchX) {
      baseAngle = 0;
    } else {
      baseAngle = 180f;
    }
    if (touchX - originX == 0) {
      if (originY >= touchY) {
        baseAngle = 90f;
      } else {
        baseAngle = -90f;
      }
    }
    baseDegree = selectedShape.rotation;
  }

  protected void rotateShape(float originX, float originY, float touchX, float touchY) {
    calcRotationAngle(originX, originY, touchX, touchY);
  }

  /**
   * Same angle formula for the current touch; the new rotation is the start rotation plus how far
   * the angle has turned. E.g. baseAngle 180 (touch right of centre) and baseDegree 0, then a
   * touch at (10,10) from the centre gives 225, so rotation 45.
   */
  protected void calcRotationAngle(float originX, float originY, float touchX, float touchY) {
    float rotateDegree;
    if (touchY - originY != 0) {
      float yDiff = touchY - originY;
      float deltaX = touchX - originX;
      rotateDegree = (float) Math.toDegrees(Math.atan((double) (yDiff) / (double) (deltaX)));
      if (originX < touchX) {
        rotateDegree += 180f;
      }
    } else if (originX >= touchX) {
      rotateDegree = 0;
    } else {
      rotateDegree = 180f;
    }
    if (touchX - originX == 0) {
      if (originY >= touchY) {
        rotateDegree = 90f;
      } else {
        rotateDegree = -90f;
      }
    }
    selectedShape.rotation = rotateDegree + baseDegree - baseAngle;
  }

  /**
   * Like buildRotateMatrix but scales by scaleX, scaleY about the centre before rotating, so hit
   * tests follow a stored scale.
   */
  private void buildScaleMatrix(Matrix matrix, ShapeEx s) {
    float[] c = new float[]{s.x + s.offsetX, s.y + s.offsetY};
    matrix.reset();
    matrix.postTranslate(c[0] - s.offsetX, c[1] - s.offsetY);
    matrix.postScale(s.scaleX, s.scaleY, c[0], c[1]);
    matrix.postRotate(s.rotation, c[0], c[1]);
  }

  /**
   * Unlike the other setters, first clamps selectedIndex into range: with nothing selected the
   * colour goes to item 0, and an index past the end falls back to the last item; on empty lists
   * nothing changes.
   */
  public void setColor(String color) {
    if (selectedIndex < 0) {
      selectedIndex = 0;
    } else if (selectedIndex >= TextTempInfo.textInfos.size()) {
      selectedIndex = TextTempInfo.textInfos.size() - 1;
    }
    if (selectedIndex >= 0 && selectedIndex < TextTempInfo.textInfos.size()) {
      TextTempInfo.textInfos.get(selectedIndex).color = color;
      TextTempInfo.textInfos.get(selectedIndex).colorChanged = true;
      refresh();
    }
  }

  /**
   * fontChanged makes the next drawItem rebuild the cached Paint with the new font.
   */
  public void setFont(String fontName) {
    if (selectedIndex >= 0 && selectedIndex < TextTempInfo.textInfos.size()) {
      TextTempInfo.textInfos.get(selectedIndex).fontName = fontName;
      TextTempInfo.textInfos.get(selectedIndex).fontChanged = true;
      refresh();
    }
  }

  /**
   * downFont is kept in the TextInfo and also flags a Paint rebuild.
   */
  public void setDownFont(boolean downFont) {
    if (selectedIndex >= 0 && selectedIndex < TextTempInfo.textInfos.size()) {
      TextTempInfo.textInfos.get(selectedIndex).downFont = downFont;
      TextTempInfo.textInfos.get(selectedIndex).fontChanged = true;
      refresh();
    }
  }

  /**
   * Reads addtextinfo.json from the draft's folder on the sdcard, with a tempDraft segment when
   * Constant.isTempDraft is set. The shared lists are cleared only if the folder exists, so a
   * missing folder leaves the current items in place. Every key is optional; a missing one keeps
   * the default of the new ShapeEx or TextInfo.
   */
  private void loadDraft(String stringExtra) {
    if (stringExtra != null) {
      boolean isTempDraft = Constant.isTempDraft;
      String draftID = stringExtra;
      String draftpath = "";
      if (isTempDraft) {
        draftpath = "tempDraft/";
      }
      String belongPath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + draftpath + draftID + File.separator + "addtextinfo" + "/";
      File file = new File(belongPath);
      if (file.exists()) {
        TextTempInfo.shapes.clear();
        TextTempInfo.textInfos.clear();
        File addTextInfoPath = new File(belongPath + "addtextinfo.json");
        if (addTextInfoPath.exists()) {
          String drafJson = FileUtils.readFile(belongPath + "addtextinfo.json");
          try {
            JSONObject obj = new JSONObject(drafJson);
            if (obj.has("ShapeExs")) {
              // Keys mirror those written by saveDraft: m_centerX and m_centerY are the offsets,
              // lineNum the line count kept in type, text_w the text width kept in alpha.
              JSONArray shapeexArr = obj.getJSONArray("ShapeExs");
              for (int i = 0; i < shapeexArr.length(); i++) {
                JSONObject shape = shapeexArr.getJSONObject(i);
                ShapeEx shapeEx = new ShapeEx();
                if (shape.has("m_w")) {
                  shapeEx.boundWidth = (float) shape.getDouble("m_w");
                }
                if (shape.has("m_h")) {
                  shapeEx.boundHeight = (float) shape.getDouble("m_h");
                }
                if (shape.has("m_centerX")) {
                  shapeEx.offsetX = (float) shape.getDouble("m_centerX");
                }
                if (shape.has("m_centerY")) {
                  shapeEx.offsetY = (float) shape.getDouble("m_centerY");
                }
                if (shape.has("m_ex")) {
                  shapeEx.tag = shape.getString("m_ex");
                }
                if (shape.has("lineNum")) {
                  shapeEx.type = shape.getInt("lineNum");
                }
                if (shape.has("text_w")) {
                  shapeEx.alpha = (float) shape.getDouble("text_w");
                }
                if (shape.has("m_x")) {
                  shapeEx.x = (float) shape.getDouble("m_x");
                }
                if (shape.has("m_y")) {
                  shapeEx.y = (float) shape.getDouble("m_y");
                }
                if (shape.has("m_degree")) {
                  shapeEx.rotation = (float) shape.getDouble("m_degree");
                }
                if (shape.has("m_scaleX")) {
                  shapeEx.scaleX = (float) shape.getDouble("m_scaleX");
                }
                if (shape.has("m_scaleY")) {
                  shapeEx.scaleY = (float) shape.getDouble("m_scaleY");
                }
                TextTempInfo.shapes.add(shapeEx);
              }
            }
            // Texts are read as a second array and matched to shapes only by position, so both
            // arrays must keep the same order.
            if (obj.has("TextInfos")) {
              JSONArray infosArr = obj.getJSONArray("TextInfos");
              for (int i = 0; i < infosArr.length(); i++) {
                JSONObject info = infosArr.getJSONObject(i);
                TextInfo textInfo = new TextInfo();
                if (info.has("text")) {
                  textInfo.text = info.getString("text");
                }
                if (info.has("color")) {
                  textInfo.color = info.getString("color");
                }
                if (info.has("defaultSize")) {
                  textInfo.textSize = (float) info.getDouble("defaultSize");
                }
                if (info.has("font")) {
                  textInfo.fontName = info.getString("font");
                }
                if (info.has("downFont")) {
                  textInfo.downFont = info.getBoolean("downFont");
                }
                // start_y and mCur_TextHeight fill boundsX and boundsY, the same pairing saveDraft
                // writes.
                if (info.has("start_y")) {
                  textInfo.boundsX = (float) info.getDouble("start_y");
                }
                if (info.has("mCur_TextHeight")) {
                  textInfo.boundsY = (float) info.getDouble("mCur_TextHeight");
                }
                if (info.has("mChangFont")) {
                  textInfo.fontChanged = info.getBoolean("mChangFont");
                }
                if (info.has("mChangSize")) {
                  textInfo.sizeChanged = info.getBoolean("mChangSize");
                }
                if (info.has("mChangeColor")) {
                  textInfo.colorChanged = info.getBoolean("mChangeColor");
                }
                TextTempInfo.textInfos.add(textInfo);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Writes every shape and text of the shared lists to addtextinfo.json under
   * DraftBox/<id>/addtextinfo/, creating the folder when absent. This path has no tempDraft
   * segment, whereas loadDraft adds one when Constant.isTempDraft is set. Nothing is written for a
   * null or empty id or when building the JSON fails.
   */
  public void saveDraft(String stringExtra) {
    if (stringExtra != null && !stringExtra.isEmpty()) {
      String belongPath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + stringExtra + File.separator + "addtextinfo" + "/";
      File belongfile = new File(belongPath);
      if (!FileUtils.isFileExists(belongPath)) {
        belongfile.mkdirs();
      }
      String drafJson = null;
      try {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArrayShapeEx = new JSONArray();
        for (int i = 0; i < TextTempInfo.shapes.size(); i++) {
          JSONObject shape = new JSONObject();
          shape.put("m_w", TextTempInfo.shapes.get(i).boundWidth);
          shape.put("m_h", TextTempInfo.shapes.get(i).boundHeight);
          shape.put("m_centerX", TextTempInfo.shapes.get(i).offsetX);
          shape.put("m_centerY", TextTempInfo.shapes.get(i).offsetY);
          shape.put("m_ex", TextTempInfo.shapes.get(i).tag);
          shape.put("lineNum", TextTempInfo.shapes.get(i).type);
          shape.put("text_w", TextTempInfo.shapes.get(i).alpha);
          shape.put("m_x", TextTempInfo.shapes.get(i).x);
          shape.put("m_y", TextTempInfo.shapes.get(i).y);
          shape.put("m_degree", TextTempInfo.shapes.get(i).rotation);
          shape.put("m_scaleX", TextTempInfo.shapes.get(i).scaleX);
          shape.put("m_scaleY", TextTempInfo.shapes.get(i).scaleY);
          jsonArrayShapeEx.put(shape);
        }
        jsonObj.put("ShapeExs", jsonArrayShapeEx);
        JSONArray jsonArrayTextInfo = new JSONArray();
        for (int i = 0; i < TextTempInfo.textInfos.size(); i++) {
          JSONObject info = new JSONObject();
          info.put("text", TextTempInfo.textInfos.get(i).text);
          info.put("color", TextTempInfo.textInfos.get(i).color);
          info.put("defaultSize", TextTempInfo.textInfos.get(i).textSize);
          info.put("font", TextTempInfo.textInfos.get(i).fontName);
          info.put("downFont", TextTempInfo.textInfos.get(i).downFont);
          info.put("start_y", TextTempInfo.textInfos.get(i).boundsX);
          info.put("mCur_TextHeight", TextTempInfo.textInfos.get(i).boundsY);
          info.put("mChangFont", TextTempInfo.textInfos.get(i).fontChanged);
          info.put("mChangSize", TextTempInfo.textInfos.get(i).sizeChanged);
          info.put("mChangeColor", TextTempInfo.textInfos.get(i).colorChanged);
          jsonArrayTextInfo.put(info);
        }
        jsonObj.put("TextInfos", jsonArrayTextInfo);
        drafJson = jsonObj.toString();
      } catch (JSONException e) {
        e.printStackTrace();
        drafJson = null;
      }
      if (drafJson != null && !drafJson.isEmpty()) {
        FileUtils.saveFile(drafJson, belongPath + "addtextinfo.json");
      }
    }
  }
}
