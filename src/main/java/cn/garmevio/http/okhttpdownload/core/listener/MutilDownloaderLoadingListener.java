package cn.garmevio.http.okhttpdownload.core.listener;

import cn.garmevio.http.okhttpdownload.model.MutilDownloadSample;

/**
 * Events of a set of downloads: the overall percent, and at the end the finished or failed count
 * of the total (code: why it failed).
 */
public interface MutilDownloaderLoadingListener
{
	void onProgress(MutilDownloadSample sample, int progress);

	void onSuccess(MutilDownloadSample sample, int finished, int total);

	void onFail(MutilDownloadSample sample, int failed, int total, int code);
}
