package cn.garmevio.cloudAlbum1.albumPullToRefresh;

/**
 * Marks a cloud album list that can be pulled to refresh; the pages' onPullRefresh hooks receive
 * it.
 */
public interface CloudAlbumRefreshInterface {
}
