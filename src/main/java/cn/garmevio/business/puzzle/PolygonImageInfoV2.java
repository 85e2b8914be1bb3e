/*
 * Package-private data holder for one puzzle image's polygon, bitmaps and edit state, defaulting
 * to selectedIndex -1, scale 1, border ratio 0.1 and unlocked.
 */
package cn.garmevio.business.puzzle;

import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.puzzle.RotationImg;

public class PolygonImageInfoV2
{
    PointF[] vertices;

    RotationImg image;

    XqBitmap maskBitmap;

    XqBitmap bitmap;

    int selectedIndex = -1;

    int effectIndex = 0;

    int effectAlpha = 0;

    int layerIndex;

    int rotation = 0;

    float scale = 1;

    float borderRatio = 0.1f;

    boolean isLocked = false;

    Rect bounds = null;
}
