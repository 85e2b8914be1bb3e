/*
 * Renders movable, rotatable text items over a base image and turns touch events into selecting,
 * dragging and rotating them. Each text is a pair of entries at the same index: a ShapeEx in
 * shapes holds its position, rotation and layout bounds, and a TextInfo in texts holds its string
 * and style. Edits and touches call requestRedraw, and onDraw then repaints the whole scene into
 * cacheBitmap through renderCache: the base image, every text, and an outline plus an optional
 * handle around the selected text. recreateCache must run before anything shows. drawTextsOnBitmap
 * repeats the same line layout, scaled to an output bitmap.
 */
package cn.garmevio.textPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.View;

import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.ShapeEx;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;

public class TextAddView extends View
{
	protected int width;
	protected int height;
	/**
	 * Geometry for each text. Index z here pairs with index z in texts, so every add or remove
	 * must change both lists.
	 */
	protected ArrayList<ShapeEx> shapes;
	/**
	 * Off-screen copy of the whole scene. onDraw draws nothing until recreateCache has created it.
	 */
	protected Bitmap cacheBitmap;
	protected ArrayList<TextInfo> texts;
	private String logTag = "TextAddView";
	protected ControlCallback callback;
	public ShapeEx lastShape = null;
	protected ShapeEx baseShape;
	protected ShapeEx currentShape;
	/**
	 * Index of the selected text in shapes and texts, or -1 for none. setFont, setDownFont and
	 * setSize use it directly on texts, so callers need it in range first.
	 */
	public int selectedIndex = -1;
	/**
	 * Cap on the number of texts, set once from the heap limit when the view is built.
	 */
	protected int maxShapes = getMaxCountByMemory();
	/**
	 * When true, renderCache still draws the selection outline but skips the handle bitmap.
	 */
	protected boolean isLocked = false;
	/**
	 * Set by requestRedraw and cleared by onDraw after rebuilding the cache, so unchanged frames
	 * reuse cacheBitmap.
	 */
	protected boolean needRedraw = true;
	public int logoResId = 0;

	protected boolean showLogo = true;
	protected boolean isDragging = false;

	protected int textColor = Color.BLACK;
	protected boolean isSelected = false;
	/**
	 * touchAngle is the finger's angle around the shape centre when a rotation starts, and
	 * shapeAngle is the shape's rotation at that moment. computeRotation adds the later change in
	 * finger angle to shapeAngle.
	 */
	protected float touchAngle;
	protected float shapeAngle;
	protected boolean showTopOffset = false;
	/**
	 * Extra height that onMeasure adds to the view. It is 83 scaled units when showTopOffset is
	 * set, otherwise 0.
	 */
	private int topOffset = 0;
	/**
	 * Host notifications: onTextSelected when a text is added or tapped again, onBeginEdit when a
	 * touch starts or moves, and onIndexChanged when a touch clears the selection.
	 */
	public interface ControlCallback
	{
		void onTextSelected(TextInfo item, ShapeEx shape);

		void onBeginEdit();

		void onIndexChanged(int index);
	}

	Matrix matrix = new Matrix();
	/**
	 * Scratch buffers of four x,y corners. points holds shape-local corners and mappedPoints their
	 * transformed positions; renderCache reuses both for the outline and the handle.
	 */
	protected float[] mappedPoints = new float[8];
	protected float[] points = new float[8];
	protected Path path = new Path();
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected Paint paint = new Paint();
	protected ShapeEx selectedShape;
	protected float downX;
	protected float downY;
	protected float originX;
	protected float originY;
	/**
	 * Screen point on which the handle bitmap is centred.
	 */
	protected float[] snapPoint = new float[2];
	protected float[] tempPoint = new float[2];

	public TextAddView(Context context, int width, int height, boolean showTopOffset)
	{
		super(context);

		this.width = width;
		this.height = height;
		this.showTopOffset = showTopOffset;
		if(this.showTopOffset)
		{
			this.topOffset = ShareData.scaleSize(83);
		}
		else
		{
			this.topOffset = 0;
		}
		initLists();
	}

	protected void initLists()
	{
		shapes = new ArrayList<ShapeEx>();
		texts = new ArrayList<TextInfo>();
		selectedShape = null;
	}

	/**
	 * The handle bitmap is loaded here, so logoResId must be set before this call, or no handle is
	 * ever drawn or hit-tested. Its offsets are half its size, so x,y place its centre on a chosen
	 * point.
	 */
	public void setControlCallback(ControlCallback caller)
	{
		callback = caller;

		if (logoResId != 0)
		{
			logoShape = new ShapeEx();
			Bitmap res = BitmapFactory.decodeResource(this.getResources(), logoResId);
			logoShape.bitmap = res;
			logoShape.boundWidth = res.getWidth();
			logoShape.boundHeight = res.getHeight();
			logoShape.offsetX = logoShape.boundWidth / 2;
			logoShape.offsetY = logoShape.boundHeight / 2;
		}
	}

	/**
	 * Fits the base image inside width x height while keeping its aspect ratio, by using the
	 * smaller axis scale for both axes. For example, a 2000x1000 image in a 1000x1000 view gives
	 * 0.5 and 1.0, so both scales become 0.5.
	 */
	public void setBaseBitmap(Object obj, Bitmap bitmap)
	{
		baseShape = new ShapeEx();
		if(bitmap != null)
		{
			baseShape.bitmap = bitmap;
		}
		baseShape.boundWidth = baseShape.bitmap.getWidth();
		baseShape.boundHeight = baseShape.bitmap.getHeight();
		baseShape.offsetX = baseShape.boundWidth / 2;
		baseShape.offsetY = baseShape.boundHeight / 2;
		baseShape.x = 0;
		baseShape.y = 0;
		float scale = this.width / baseShape.boundWidth;
		float scaleY = this.height / baseShape.boundHeight;
		if (scale > scaleY)
		{
			scale = scaleY;
		}
		baseShape.scaleX = scale;
		baseShape.scaleY = scale;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Nothing is drawn until recreateCache has made the cache bitmap.
		if (cacheBitmap == null) {
			return;
		}
		if (needRedraw)
		{
			renderCache(cacheBitmap);
			needRedraw = false;
		}
		canvas.save();
		canvas.setDrawFilter(drawFilter);

		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		if(cacheBitmap != null && !cacheBitmap.isRecycled()) {
			canvas.drawBitmap(cacheBitmap, 0, 0, paint);
			canvas.restore();
		}
	}

	/**
	 * Rebuilds the full scene from scratch. It draws the base image with its fit scale, then each
	 * text in list order, so later texts cover earlier ones. Last, for the selected text, it draws
	 * a white outline and, unless locked, the handle bitmap.
	 */
	protected void renderCache(Bitmap bitmap)
	{
		Canvas c = new Canvas(bitmap);
		c.setDrawFilter(drawFilter);

		// Clearing first stops a text that has moved from leaving its old pixels behind.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if (baseShape != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			buildScaledMatrix(matrix, baseShape);
			c.drawBitmap(baseShape.bitmap, matrix, paint);
		}

		for (int z = 0; z < shapes.size(); z++)
		{
			drawText(c,z);
		}

		// drawText sets alpha to the width of the last laid-out line. So when that line is empty
		// (for example, text ending in a newline), no outline or handle is drawn.
		if (selectedIndex >= 0 && selectedIndex < shapes.size() && shapes.get(selectedIndex).alpha > 0)
		{
			if(selectedIndex >= 0) {
				currentShape = shapes.get(selectedIndex);
			}
			buildTransform(matrix, currentShape);
			// type is the line count set by drawText. A single line gets an outline just around
			// its measured width: with boundWidth 900 and width 300, it spans x 300 to 600.
			// Several lines get the full box width. In both cases the outline extends a quarter of
			// a line height below the text block.
			if (currentShape.type == 1)
			{
				points[0] = currentShape.boundWidth / 2 - currentShape.alpha / 2;
				points[1] = 0;
				points[2] = currentShape.boundWidth / 2 + currentShape.alpha / 2;
				points[3] = 0;
				points[4] = currentShape.boundWidth / 2 + currentShape.alpha / 2;
				points[5] = currentShape.boundHeight + currentShape.boundHeight / 4;
				points[6] = currentShape.boundWidth / 2 - currentShape.alpha / 2;
				points[7] = currentShape.boundHeight + currentShape.boundHeight / 4;
			}
			else
			{
				points[0] = 0;
				points[1] = 0;
				points[2] = currentShape.boundWidth;
				points[3] = 0;
				points[4] = currentShape.boundWidth;
				points[5] = currentShape.boundHeight + currentShape.boundHeight / currentShape.type / 4;
				points[6] = 0;
				points[7] = currentShape.boundHeight + currentShape.boundHeight / currentShape.type / 4;
			}
			// Moves the local corners through the text's translation and rotation into view
			// coordinates.
			matrix.mapPoints(mappedPoints, points);
			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeCap(Paint.Cap.SQUARE);
			paint.setStrokeJoin(Paint.Join.MITER);
			paint.setStrokeWidth(2.0f);
			path.reset();
			path.moveTo(mappedPoints[0], mappedPoints[1]);
			path.lineTo(mappedPoints[2], mappedPoints[3]);
			path.lineTo(mappedPoints[4], mappedPoints[5]);
			path.lineTo(mappedPoints[6], mappedPoints[7]);
			path.close();
			c.drawPath(path, paint);

			if (!isLocked)
			{
				// The corners are rebuilt with translation only. tempMatrix below then rotates
				// them about the shape centre, so rotatedPoints match the outline's screen
				// corners.
				matrix.reset();
				matrix.postTranslate(currentShape.x, currentShape.y);

				if (currentShape.type == 1)
				{
					points[0] = currentShape.boundWidth / 2 - currentShape.alpha / 2;
					points[1] = 0;
					points[2] = currentShape.boundWidth / 2 + currentShape.alpha / 2;
					points[3] = 0;
					points[4] = currentShape.boundWidth / 2 + currentShape.alpha / 2;
					points[5] = currentShape.boundHeight + currentShape.boundHeight / 4;
					points[6] = currentShape.boundWidth / 2 - currentShape.alpha / 2;
					points[7] = currentShape.boundHeight + currentShape.boundHeight / 4;
				}
				else
				{
					points[0] = 0;
					points[1] = 0;
					points[2] = currentShape.boundWidth;
					points[3] = 0;
					points[4] = currentShape.boundWidth;
					points[5] = currentShape.boundHeight + currentShape.boundHeight / currentShape.type / 4;
					points[6] = 0;
					points[7] = currentShape.boundHeight + currentShape.boundHeight / currentShape.type / 4;
				}
				matrix.mapPoints(mappedPoints, points);
				if (logoShape != null && showLogo)
				{
					float[] rotatedPoints = new float[8];
					points[0] = mappedPoints[0];
					points[1] = mappedPoints[1];
					points[2] = mappedPoints[2];
					points[3] = mappedPoints[3];
					points[4] = mappedPoints[4];
					points[5] = mappedPoints[5];
					points[6] = mappedPoints[6];
					points[7] = mappedPoints[7];
					Matrix tempMatrix = new Matrix();
					tempMatrix.postRotate(currentShape.rotation, currentShape.x + currentShape.offsetX, currentShape.y + currentShape.offsetY);
					tempMatrix.mapPoints(rotatedPoints, points);
					float[] displayPoints = new float[8];
					points[0] = 0;
					points[1] = 0;
					points[2] = this.width;
					points[3] = 0;
					points[4] = this.width;
					points[5] = this.height;
					points[6] = 0;
					points[7] = this.height;
					// An identity matrix leaves the view rectangle unchanged, so displayPoints are
					// the view corners (0,0) to (width,height).
					Matrix temp3Matrix = new Matrix();
					temp3Matrix.mapPoints(displayPoints, points);

					if (displayPoints[0] < this.width && displayPoints[1] < this.height && displayPoints[4] > 0 && displayPoints[5] > 0)
					{
						// Clamps the visible area to the view. Where there is room, it then
						// shrinks that area by half the handle size on each side, so a centred
						// handle stays fully inside. For example, a view 1000 wide with an 80-wide
						// handle gives x limits 40 to 960.
						float minX = (displayPoints[0] < 0)? 0:displayPoints[0];
						float minY = (displayPoints[1] < 0)? 0:displayPoints[1];
						float maxX = (displayPoints[4] > this.width)? this.width:displayPoints[4];
						float maxY = (displayPoints[5] > this.height)? this.height:displayPoints[5];
						if(maxX - minX > logoShape.boundWidth)
						{
							minX += logoShape.offsetX;
							maxX -= logoShape.offsetX;
						}
						if(maxY - minY > logoShape.boundHeight)
						{
							minY += logoShape.offsetY;
							maxY -= logoShape.offsetY;
						}

						float midX = (minX + maxX) / 2;
						float midY = (minY + maxY) / 2;

						// place the logo on the first frame corner that lies inside the visible area
						if (rotatedPoints[4] > minX && rotatedPoints[4] < maxX && rotatedPoints[5] > minY && rotatedPoints[5] < maxY)
						{
							snapPoint[0] = rotatedPoints[4];
							snapPoint[1] = rotatedPoints[5];
						}
						else if (rotatedPoints[6] > minX && rotatedPoints[6] < maxX && rotatedPoints[7] > minY && rotatedPoints[7] < maxY)
						{
							snapPoint[0] = rotatedPoints[6];
							snapPoint[1] = rotatedPoints[7];
						}
						else if (rotatedPoints[0] > minX && rotatedPoints[0] < maxX && rotatedPoints[1] > minY && rotatedPoints[1] < maxY)
						{
							snapPoint[0] = rotatedPoints[0];
							snapPoint[1] = rotatedPoints[1];
						}
						else if (rotatedPoints[2] > minX && rotatedPoints[2] < maxX && rotatedPoints[3] > minY && rotatedPoints[3] < maxY)
						{
							snapPoint[0] = rotatedPoints[2];
							snapPoint[1] = rotatedPoints[3];
						}
						else
						{
							// If no corner is inside, the handle falls back to the bottom-right
							// corner, even if that is partly off screen.
							snapPoint[0] = rotatedPoints[4];
							snapPoint[1] = rotatedPoints[5];
						}
						logoShape.x = snapPoint[0] - logoShape.offsetX;
						logoShape.y = snapPoint[1] - logoShape.offsetY;
						paint.reset();
						paint.setAntiAlias(true);
						paint.setFilterBitmap(true);
						// The handle's own rotation is used, not the text's, so the handle stays
						// upright while the text rotates.
						buildRotateMatrix(matrix, logoShape);
						c.drawBitmap(logoShape.bitmap, matrix, paint);
					}
				}
			}
		}
	}

	/**
	 * Lays out and draws text z. It rebuilds the cached Paint only when style flags say so and
	 * wraps the string into lines. It then writes the layout back into the shape (type = line
	 * count, boundWidth, boundHeight, offsets, alpha), which renderCache, hit testing and rotation
	 * later read.
	 */
	private void drawText(Canvas c,int z)
	{
		ArrayList<StringBuilder> lines;
		currentShape = shapes.get(z);
		buildTransform(matrix, currentShape);
		Paint textPaint;
		// After the Paint is rebuilt the change flags are cleared, so later frames reuse it until
		// a setter flags a change again.
		if (texts.get(z).paint == null || texts.get(z).fontChanged == true || texts.get(z).sizeChanged == true || texts.get(z).colorChanged == true)
		{
			textPaint = Painter.createPaint(getContext(), texts.get(z));
			texts.get(z).paint = textPaint;
			texts.get(z).fontChanged = false;
			texts.get(z).colorChanged = false;
			texts.get(z).sizeChanged = false;
		}
		else
		{
			textPaint = texts.get(z).paint;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = fm.bottom - fm.top;
		StringBuilder lineBuilder = new StringBuilder();
		lines = new ArrayList<StringBuilder>();
		// Baseline of the first line: full line height minus descent, so descenders stay inside
		// the box.
		float y = textHeight - textPaint.descent();
		int charCount = texts.get(z).text.length();
		float[] widths = new float[charCount];
		textPaint.getTextWidths(texts.get(z).text, widths);
		float tmpWith = 0;
		// break lines at '\n' and wherever a line would exceed 90% of the view width
		for (int charIndex = 0; charIndex < charCount; charIndex++)
		{
			char charAt = texts.get(z).text.charAt(charIndex);
			tmpWith += widths[charIndex];
			if (tmpWith < ((this.width) * 9 / 10) - 1.0f)
			{
				if (charAt == '\n')
				{
					lines.add(lineBuilder);
					lineBuilder = new StringBuilder();
					tmpWith = 0;
				} else
				{
					lineBuilder.append(charAt);
				}
			} else
			{
				// A character that crosses the limit starts the next line, and its width starts
				// the new running total. A newline just ends the line and is dropped.
				if (charAt == '\n')
				{
					lines.add(lineBuilder);
					lineBuilder = new StringBuilder();
					tmpWith = 0;
				} else
				{
					lines.add(lineBuilder);
					lineBuilder = new StringBuilder();
					lineBuilder.append(charAt);
					tmpWith = widths[charIndex];
				}
			}
		}
		// StringBuilder compares by identity and the builder in progress is never in the list yet,
		// so this appends the last line, even when empty. For example, "ab\n" yields "ab" and "".
		if (lines.contains(lineBuilder) == false)
		{
			lines.add(lineBuilder);
		}
		float x = currentShape.x;
		float y1 = currentShape.y;
		currentShape.type = lines.size();
		for (int line = 0; line < lines.size(); line++)
		{
			String string = lines.get(line).toString();
			float[] widths2 = new float[string.length()];
			textPaint.getTextWidths(string, widths2);
			float measureText = 0.0f;
			for (int i = 0; i < widths2.length; i++)
			{
				measureText += widths2[i];
			}
			// Each line overwrites alpha, so after the loop it holds the last line's width.
			currentShape.alpha = measureText;
			measureText = (this.width) * 9 / 10/2.0f-measureText/2;
			currentShape.boundWidth = (this.width) * 9 / 10;
			currentShape.boundHeight = lines.size() * textHeight;
			currentShape.offsetX = currentShape.boundWidth / 2;
			currentShape.offsetY = currentShape.boundHeight / 2;
			c.save();

			// All lines rotate about the same box centre, so a multi-line text turns as one block.
			c.rotate(currentShape.rotation, currentShape.offsetX+x, currentShape.offsetY + y1);
			c.drawText(string, measureText + x, y + y1 + line * textHeight, textPaint);
			c.restore();
		}
	}

	/**
	 * Renders every text onto a mutable ARGB_8888 copy of bitmap, mapping view coordinates to the
	 * output size. The input bitmap is recycled, so callers must not use it afterwards. It also
	 * overwrites each shape's bounds and offsets with output-sized values, which the next drawText
	 * call replaces with view-sized ones.
	 */
	public Bitmap drawTextsOnBitmap(Bitmap bitmap)
	{

		Bitmap result =bitmap.copy(Bitmap.Config.ARGB_8888, true);
		bitmap.recycle();
		// Horizontal scale sizes the font and x positions, and scaleY only moves y. For example, a
		// view 1000 wide and an output 3000 wide give scale 3.
		float scale = result.getWidth() / (float) this.width;
		float scaleY = result.getHeight() / (float) this.height;
		Canvas c = new Canvas(result);
		c.setDrawFilter(drawFilter);
		ArrayList<StringBuilder> lines;
		for (int z = 0, s = shapes.size(); z < s; z++)
		{
			currentShape = shapes.get(z);
			Paint textPaint;
			textPaint = Painter.createScaledPaint(getContext(), texts.get(z), scale);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			float textHeight = fm.bottom - fm.top;
			StringBuilder lineBuilder = new StringBuilder();
			lines = new ArrayList<StringBuilder>();
			float y = textHeight - textPaint.descent();
			int charCount = texts.get(z).text.length();
			float[] widths = new float[charCount];
			textPaint.getTextWidths(texts.get(z).text, widths);
			float tmpWith = 0;
			for (int charIndex = 0; charIndex < charCount; charIndex++)
			{
				char charAt = texts.get(z).text.charAt(charIndex);
				tmpWith += widths[charIndex];
				// Wraps at 90% of the output width, matching the on-screen limit after scaling.
				if (tmpWith < 9.0f * result.getWidth() / 10.0f - 1.0f)
				{
					if (charAt == '\n')
					{
						lines.add(lineBuilder);
						lineBuilder = new StringBuilder();
						tmpWith = 0;
					} else
					{
						lineBuilder.append(charAt);
					}
				} else
				{
					if (charAt == '\n')
					{
						lines.add(lineBuilder);
						lineBuilder = new StringBuilder();
						tmpWith = 0;
					} else
					{
						lines.add(lineBuilder);
						lineBuilder = new StringBuilder();
						lineBuilder.append(charAt);
						tmpWith = widths[charIndex];
					}
				}
			}
			if (lines.contains(lineBuilder) == false)
			{
				lines.add(lineBuilder);
			}
			float x = currentShape.x*scale;
			float y1 = currentShape.y*scaleY;
			for (int line = 0; line < lines.size(); line++)
			{
				String string = lines.get(line).toString();
				float[] widths2 = new float[string.length()];
				textPaint.getTextWidths(string, widths2);
				float measureText = 0.0f;
				for (int i = 0; i < widths2.length; i++)
				{
					measureText += widths2[i];
				}
				// Same centring as drawText, with the view-sized box converted to output pixels.
				measureText = (this.width) * 9 / 10/2.0f*scale-measureText/2;
				currentShape.boundWidth = 9.0f * result.getWidth() / 10.0f;
				currentShape.boundHeight = lines.size() * textHeight;
				currentShape.offsetX = currentShape.boundWidth / 2;
				currentShape.offsetY = currentShape.boundHeight / 2;
				c.save();
				c.rotate(currentShape.rotation, currentShape.offsetX+x, currentShape.offsetY+y1);
				c.drawText(string, measureText + x, y + y1+ line * textHeight, textPaint);
				c.restore();
			}
		}
		return result;
	}


	/**
	 * Touch-down step that picks a text. Hitting the already selected text again marks a possible
	 * click for onTouchUp. Any other hit, or a miss, tells the host via onBeginEdit. It then
	 * selects the topmost text under the point, or none, and records its position as the drag
	 * origin. callback must be set before touches arrive.
	 */
	public boolean onTouchSelect(float x, float y)
	{
		downX = x;
		downY = y;
		if (selectedIndex == findShapeIndex(shapes, downX, downY))
		{
			isClick = true;
		} else
		{
			isClick = false;
			callback.onBeginEdit();
		}
		selectedIndex = findShapeIndex(shapes, downX, downY);
		if (selectedIndex >= 0)
		{
			selectedShape = shapes.get(selectedIndex);
			originX = selectedShape.x;
			originY = selectedShape.y;
			isDragging = false;
			if (selectedIndex >= 0 && logoShape != null) {
				if (hitTest(logoShape, downX, downY))
				{

				}
			}
		}
		else
		{
			selectedShape = null;
			isClick = false;
		}

		this.requestRedraw();
		return true;
	}

	/**
	 * Starts a rotation and returns true when the touch lands on the handle of the selected text.
	 * Any other touch while a text is selected clears the selection and reports -1 through
	 * onIndexChanged. It returns false when nothing was handled, including when no text is
	 * selected.
	 */
	public boolean onTouchDown(float x, float y)
	{
		isClick = false;
		callback.onBeginEdit();
		downX = x;
		downY = y;
		boolean handled = false;
		if (selectedIndex >= 0)
		{
			if (logoShape != null && hitTest(logoShape, downX, downY))
			{
				if (shapes.size() > 0 && selectedIndex < shapes.size()) {
					selectedShape = shapes.get(selectedIndex);
					isDragging = true;
					dragMode = 1;
					// The rotation pivot is the text's centre, taken from the offsets drawText
					// last stored.
					float[] center = new float[]{selectedShape.x + selectedShape.offsetX, selectedShape.y + selectedShape.offsetY};
					rotateStartX = center[0];
					rotateStartY = center[1];
					startRotation(center[0], center[1], downX, downY);
					handled = true;
				}
			}
			else
			{
				selectedIndex = -1;
				callback.onIndexChanged(selectedIndex);
				this.requestRedraw();
				selectedShape = null;
			}
		}
		return handled;
	}

	boolean isClick = false;
	boolean hasMoved = false;

	/**
	 * A move of 10 px or more on either axis counts as real movement and cancels the click in
	 * onTouchUp. Outside rotation, the shape follows the finger by offset: origin 100, down at
	 * 200, now at 230 gives x 130.
	 */
	public void onTouchMove(float x, float y)
	{
		if (Math.abs(x - downX) >= 10 || Math.abs(y - downY) >= 10)
		{
			callback.onBeginEdit();
			hasMoved = true;
		}
		if(selectedShape != null) {
			if (isDragging) {
				// Only dragMode 1, set by a touch on the handle, is acted on while dragging.
				if (dragMode == 1) {
					rotateShape(rotateStartX, rotateStartY, x, y);
				}
			} else {
				if (selectedShape != null) {
					selectedShape.x = x - downX + originX;
					selectedShape.y = y - downY + originY;
				}
			}
			this.requestRedraw();
		}
		else
		{
			this.requestRedraw();
		}
	}
	private float rotateStartX;
	private float rotateStartY;
	public void onTouchUp(float x, float y)
	{
		// Reports a click only when the touch began on the already selected text and never moved
		// 10 px. The final check passes when either axis moved less than 10 px.
		if (isClick && !hasMoved && (Math.abs(x - downX) < 10 || Math.abs(y - downY) < 10))
		{
			callback.onTextSelected(texts.get(selectedIndex), shapes.get(selectedIndex));
		}
		if(isDragging)
		{
			isDragging = false;
		}
		// Clearing selectedShape stops later moves from dragging it, but selectedIndex keeps the
		// selection.
		selectedShape = null;
		hasMoved = false;
	}

	/**
	 * Tests against the shape's translation and rotation without scale; onTouchSelect and
	 * onTouchDown use it for the handle.
	 */
	protected boolean hitTest(ShapeEx shape, float x, float y)
	{
		float[] flots = new float[9];
		Matrix m = new Matrix();
		buildRotateMatrix(m, shape);
		m.getValues(flots);
		return ProcessorV2.IsSelectTarget(flots, shape.boundWidth, shape.boundHeight, x, y);
	}

	/**
	 * Appends a text made from obj.toString() at x,y, with default size 50, colour "000000" and a
	 * fixed font file. It does nothing once the cap is reached. The new text becomes selected and
	 * is reported to the host. Its bounds stay unset until drawText lays it out.
	 */
	public void addText(Object obj, float x, float y)
	{
		int count = getAvailableCount();
		if (count <= 0)
			return;
		ShapeEx temp = new ShapeEx();
		temp.x = x;
		temp.y = y;
		String text = obj.toString();
		shapes.add(temp);
		newTextInfo = new TextInfo();
		newTextInfo.text = text;
		newTextInfo.textSize = 50;
		newTextInfo.color = "000000";
		newTextInfo.fontName = "zzgfshG0v1xt.otf";
		texts.add(newTextInfo);
		selectedIndex = shapes.size() - 1;
		if(this.callback != null)
		{
			this.callback.onTextSelected(texts.get(selectedIndex),shapes.get(selectedIndex));
		}
	}
	protected ShapeEx logoShape;
	private TextInfo newTextInfo;
	protected int dragMode;
	/**
	 * Translates to x,y, then rotates about the centre x+offsetX, y+offsetY.
	 */
	protected void buildRotateMatrix(Matrix matrix, ShapeEx shape)
	{
		float[] src = new float[2];
		src[0] = shape.x + shape.offsetX;
		src[1] = shape.y + shape.offsetY;
		matrix.reset();
		matrix.postTranslate(src[0] - shape.offsetX, src[1] - shape.offsetY);
		matrix.postRotate(shape.rotation, src[0], src[1]);
	}
	/**
	 * maxShapes minus the current count; addText treats zero or less as full.
	 */
	public int getAvailableCount()
	{
		return maxShapes - shapes.size();
	}

	/**
	 * Picks the text cap from the heap limit in MB: 64 or more gives 36, 32 or more gives 24, 24
	 * or more gives 16, and anything else 12. For example, 48 MB gives 24.
	 */
	public int getMaxCountByMemory()
	{
		int max = 12;
		long mem = Runtime.getRuntime().maxMemory();
		long memM = mem / (1024 * 1024);
		if (memM >= 64)
		{
			max = 36;
		}
		else if (memM >= 32)
		{
			max = 24;
		}
		else if (memM >= 24)
		{
			max = 16;
		}
		return max;
	}
	public int findShapeAt(float x, float y)
	{
		return findShapeIndex(shapes, x, y);
	}
	/**
	 * Walks from the end of the list, so the last-drawn (topmost) text wins where texts overlap.
	 * Returns -1 when none matches.
	 */
	protected int findShapeIndex(ArrayList<ShapeEx> arr,float x, float y)
	{
		int tapIndex = -1;
		float[] flots = new float[9];
		Matrix matrix = new Matrix();
		// search from the topmost shape down
		for (int z = arr.size() - 1; z >= 0; z--)
		{
			ShapeEx temp = arr.get(z);
			buildScaledMatrix(matrix, temp);
			matrix.getValues(flots);
			if (ProcessorV2.IsSelectTarget(flots, temp.boundWidth, temp.boundHeight, x, y))
			{
				tapIndex = z;
				break;
			}
		}
		return tapIndex;
	}

	/**
	 * Order matters: translate to x,y, scale about the centre, then rotate about the same centre,
	 * so scaling never shifts the centre.
	 */
	protected void buildScaledMatrix(Matrix matrix, ShapeEx shape)
	{
		float[] src = new float[2];
		src[0] = shape.x + shape.offsetX;
		src[1] = shape.y + shape.offsetY;
		matrix.reset();
		matrix.postTranslate(src[0] - shape.offsetX, src[1] - shape.offsetY);
		matrix.postScale(shape.scaleX, shape.scaleY, src[0], src[1]);
		matrix.postRotate(shape.rotation, src[0], src[1]);
	}

	/**
	 * Translation plus rotation about the centre; drawText and renderCache use it for text
	 * outlines.
	 */
	protected void buildTransform(Matrix matrix, ShapeEx shape)
	{
		float[] src = new float[2];
		src[0] = shape.x + shape.offsetX;
		src[1] = shape.y + shape.offsetY;
		matrix.reset();
		matrix.postTranslate(src[0] - shape.offsetX, src[1] - shape.offsetY);
		matrix.postRotate(shape.rotation, src[0], src[1]);
	}
	/**
	 * Only marks the cache dirty and schedules onDraw; the actual rebuild happens there.
	 */
	public void requestRedraw() {
		needRedraw = true;
		this.invalidate();
	}
	protected void startRotation(float xPos, float yPos, float touchX,
								 float touchY)
	{
		recordRotateStart(xPos, yPos, touchX, touchY);
	}
	protected void rotateShape(float xPosition, float yPosition,
							   float touchX, float touchY)
	{
		computeRotation(xPosition, yPosition, touchX, touchY);
	}

	/**
	 * Computes the direction from the touch to the pivot in degrees, as recordRotateStart does,
	 * and sets the rotation to the start rotation plus the change in that angle. For example, a
	 * start directly right of the pivot gives 180, and moving directly below gives -90. The shape
	 * turns by -270, the same as 90 clockwise on screen.
	 */
	protected void computeRotation(float xPosition, float yPosition,
								   float touchX, float touchY)
	{
		float rotate;
		if (touchY - yPosition != 0)
		{
			rotate = (float) Math.toDegrees(Math.atan((double) (touchY - yPosition) / (touchX - xPosition)));
			if (xPosition < touchX)
			{
				rotate += 180;
			}
		}
		else if (xPosition - touchX < 0)
		{
			rotate = 180;
		}
		else
		{
			rotate = 0.0F;
		}

		if (touchX - xPosition == 0)
		{
			if (yPosition >= touchY)
			{
				rotate = 90;
			}
			else
			{
				rotate = -90;
			}
		}
		selectedShape.rotation = shapeAngle + rotate - touchAngle;
	}

	/**
	 * Must run on the same pivot before computeRotation, with selectedShape set, because it saves
	 * the reference angles that computeRotation subtracts.
	 */
	protected void recordRotateStart(float xPosition, float yPosition,
			float touchX, float touchY)
	{
		if (touchY - yPosition != 0)
		{
			touchAngle = (float) Math.toDegrees(Math.atan((double) (touchY - yPosition) / (touchX - xPosition)));
			if (xPosition < touchX)
			{
				touchAngle += 180;
			}
		}
		else if (xPosition - touchX < 0)
		{
			touchAngle = 180;
		}
		else
		{
			touchAngle = 0.0F;
		}

		if (touchX - xPosition == 0)
		{
			if (yPosition >= touchY)
			{
				touchAngle = 90;
			}
			else
			{
				touchAngle = -90;
			}
		}

		shapeAngle = selectedShape.rotation;
	}


	/**
	 * Replaces the cache with a new width x height bitmap. It leaves none when either size is zero
	 * or less.
	 */
	public void recreateCache() {
		releaseCache();
		if(width > 0 && height > 0) {
			cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
	}

	public void releaseCache() {
		if(cacheBitmap != null) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs. The height grows by topOffset, plus 10 more scaled units
		// whenever topOffset is non-zero.
		int nTopOffset = this.topOffset==0?0:Utils.scaleSize(10);
		setMeasuredDimension(width, height + topOffset + nTopOffset);
	}

	/**
	 * When nothing is selected, this selects and recolours the first text. An index past the end
	 * is pulled back to the last text.
	 */
	public void setColor(String color)
	{
		if(selectedIndex < 0)
		{
			selectedIndex = 0;
		}
		else if(selectedIndex >= texts.size())
		{
			selectedIndex = texts.size()-1;
		}
		texts.get(selectedIndex).color = color;
		texts.get(selectedIndex).colorChanged = true;
		this.requestRedraw();
	}

	public void setFont(String font)
	{
		texts.get(selectedIndex).fontName = font;
		// The font flag makes drawText rebuild the Paint on the next redraw.
		texts.get(selectedIndex).fontChanged = true;
		this.requestRedraw();
	}
	

	public void setDownFont(boolean down)
	{
		texts.get(selectedIndex).downFont = down;
		texts.get(selectedIndex).fontChanged = true;
		this.requestRedraw();
	}
	

	public void setSize(float size)
	{
		texts.get(selectedIndex).textSize = size;
		texts.get(selectedIndex).sizeChanged = true;
		this.requestRedraw();
	}
	

	/**
	 * No change flag is needed, because drawText wraps the text again on every redraw.
	 */
	public void setText(String str)
	{
		if(selectedIndex >= 0 && selectedIndex < texts.size())
		{
			texts.get(selectedIndex).text = str;
			this.requestRedraw();
		}
	}

	/**
	 * Removes from both lists at one index so the pairing holds. Selection moves to the text that
	 * followed, or to the last text, and becomes -1 when the list is now empty.
	 */
	public void removeSelected()
	{
		if(selectedIndex != -1)
		{
			texts.remove(selectedIndex);
			shapes.remove(selectedIndex);
			if(selectedIndex >= texts.size())
			{
				selectedIndex = texts.size() - 1;
			}
			this.requestRedraw();
		}
	}


	/**
	 * baseShape must have been set. After this, recreateCache is needed before anything draws
	 * again.
	 */
	public void releaseBitmaps()
	{

		if(baseShape.bitmap != null && !baseShape.bitmap.isRecycled())
		{
			baseShape.bitmap.recycle();
			baseShape.bitmap = null;
		}
		if(logoShape != null && logoShape.bitmap != null && !logoShape.bitmap.isRecycled())
		{
			logoShape.bitmap.recycle();
			logoShape.bitmap = null;
		}
		if(cacheBitmap != null && !cacheBitmap.isRecycled())
		{
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
	}

	public void clearAll()
	{
		// Clears both lists together so they stay paired.
		shapes.clear();
		texts.clear();
	}

	private float layoutWidth;
	private int layoutHeight;
	public void setLayoutSize(int layoutWidth, int layoutHeight) {
		this.layoutWidth = layoutWidth;
		this.layoutHeight = layoutHeight;
	}

}
