package cn.garmevio.http.okhttpdownload.core;

/**
 * A download under way.
 */
public class DownLoaderTask
{
}
