/*
 * Adds type, tag, bounds, offsets, alpha, and scale limits from 0.5 to 2 with a default of 1.
 */
package cn.garmevio.puzzle;

public class ShapeEx extends Shape {

	public int type;
	public Object tag;

	/**
	 * bound width / bound height
	 */
	public float boundWidth, boundHeight;

	public float offsetX, offsetY;

	public float alpha;

	//缩放参数
	public float maxScale = 2.0f;
	public float defaultScale = 1.0f;
	public float minScale = 0.5f;

	public ShapeEx() {
		super();
	}
}
