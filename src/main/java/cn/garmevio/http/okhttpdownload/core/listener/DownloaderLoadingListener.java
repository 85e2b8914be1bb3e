package cn.garmevio.http.okhttpdownload.core.listener;

import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;

/**
 * Events of one download. The onPre* events come on the download thread, the others on the main
 * thread right after: onStart, onProgress (percent, bytes so far, total bytes), then onSuccess or
 * onFail (the HTTP status, or -1 without one), then onFinish.
 */
public interface DownloaderLoadingListener
{
	void onStart(DownloadingInfo info);

	void onPreProgress(DownloadingInfo info, int progress, long current, long total);

	void onProgress(DownloadingInfo info, int progress, long current, long total);

	void onPreSuccess(DownloadingInfo info);

	void onSuccess(DownloadingInfo info);

	void onPreFail(DownloadingInfo info, int code);

	void onFail(DownloadingInfo info, int code);

	void onFinish(DownloadingInfo info);
}
