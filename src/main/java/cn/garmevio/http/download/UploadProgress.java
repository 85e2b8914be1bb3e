package cn.garmevio.http.download;

/**
 * Progress of a file sent in a request body: total and sent bytes.
 */
public interface UploadProgress
{
	void onProgress(long total, long uploaded);
}
