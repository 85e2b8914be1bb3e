package cn.garmevio.cloudAlbum1;

/**
 * Transfer bookkeeping shared by the pages.
 */
public class TransPortHelper {
    /** True until the home page has put the transfers left over from the last run back in the queue. */
    public static boolean needResume = true;
}
