package cn.garmevio.http.okhttpdownload.core;

/**
 * One file to download and how far it got. state: 0 waiting, 1 loading, 2 failed, 3 done.
 */
public class DownloadingInfo
{
	private final String id;
	private final String url;
	private final String savePath;
	volatile int state;
	volatile long currentSize;
	volatile long totalSize;

	public DownloadingInfo(String id, String url, String savePath)
	{
		this.id = id;
		this.url = url;
		this.savePath = savePath;
	}

	public String getId()
	{
		return id;
	}

	public String getUrl()
	{
		return url;
	}

	/** The saved file's name. */
	public String getName()
	{
		return savePath == null ? null : new java.io.File(savePath).getName();
	}

	public String getSavePath()
	{
		return savePath;
	}

	public int getState()
	{
		return state;
	}

	public long getCurrentSize()
	{
		return currentSize;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	/** Percent done, 0 while the size is unknown. */
	public int getProgress()
	{
		return totalSize > 0 ? (int)(currentSize * 100 / totalSize) : state == 3 ? 100 : 0;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof DownloadingInfo && id != null && id.equals(((DownloadingInfo)o).id);
	}

	@Override
	public int hashCode()
	{
		return id == null ? 0 : id.hashCode();
	}
}
