/*
 * Base transform record for a placed item: position, rotation, per-axis scale, flip and bitmap,
 * plus a class-wide id.
 */
package cn.garmevio.puzzle;

import android.graphics.Bitmap;

public class Shape {

	private static int idCounter = 1;

	/**
	 * The counter is raised before it is read, so the first Shape gets id 2.
	 */
	protected int nextId() {
		idCounter++;
		return idCounter;
	}

	public float x = 0.0f;
	public float y = 0.0f;
	public float rotation = 0, scaleX = 1, scaleY = 1;
	public Flip flip = Flip.NONE;
	public Bitmap bitmap = null;
	public int shapeId = 0;

	public enum Flip {
		NONE(0), HORIZONTAL(1), VERTICAL(2);
		private final int m_value;

		Flip(int value) {
			m_value = value;
		}
	}

	;

	public Shape() {
		this.shapeId = nextId();
	}

}
