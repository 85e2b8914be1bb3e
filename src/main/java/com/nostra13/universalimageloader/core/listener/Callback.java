package com.nostra13.universalimageloader.core.listener;

/**
 * Told by an ImageViewX when the bitmap it shows has been recycled, so that the image can be
 * loaded again. (The project's own type, kept in Universal-Image-Loader's package where its
 * callers import it.)
 */
public interface Callback
{
	void onBitmapRecycle();
}
