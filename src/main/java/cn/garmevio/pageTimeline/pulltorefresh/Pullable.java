package cn.garmevio.pageTimeline.pulltorefresh;

/**
 * A view that PullToRefreshLayout can pull: it says when it stands at its top or bottom end.
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
