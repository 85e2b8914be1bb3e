package cn.garmevio.bootScreen;

/**
 * Callbacks of AdvertisementView. It reports through onTick (the ad is over or left; the value
 * is the display mode) and onProgress (the view is dragged by that many pixels). Listeners
 * override those, or the names they hand on to: onAdStateChanged and onSlide.
 */
public abstract class AdvertiseListener {
	public void onTick(int what) {
		onAdStateChanged(what);
	}

	public void onProgress(float progress) {
		onSlide(progress);
	}

	public void onAdStateChanged(int what) {
	}

	public void onSlide(float factor) {
	}
}
