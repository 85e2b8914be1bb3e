/*
 * Extends Shape with scale limits: 0.5 minimum, 1 default, 2 maximum.
 */
package cn.garmevio.business.puzzle;

import cn.garmevio.puzzle.Shape;

public class ShapeEx extends Shape
{
    public float maxScale = 2.0f;
    public float defaultScale = 1;
    public float minScale = 0.5f;
}
