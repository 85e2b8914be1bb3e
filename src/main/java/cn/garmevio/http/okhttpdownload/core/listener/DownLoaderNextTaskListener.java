package cn.garmevio.http.okhttpdownload.core.listener;

/**
 * Told when a download has finished, so that the next one may start.
 */
public interface DownLoaderNextTaskListener
{
	void onNextTask();
}
