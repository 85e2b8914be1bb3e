package cn.garmevio.resource;

/**
 * The listener a ResourceDownloader.Task carries for whoever queued it; the downloader itself
 * reports through its CallbackHandler.
 */
public interface IDownload
{
}
