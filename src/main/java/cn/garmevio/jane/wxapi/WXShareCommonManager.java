/*
 * Process-wide holder for one WXShareInterface, created lazily with double-checked locking.
 * release clears the listener and drops the instance under the class lock, so the next getInstance
 * builds a fresh manager with no listener.
 */
package cn.garmevio.jane.wxapi;

public class WXShareCommonManager {

    private static WXShareCommonManager instance;
    private WXShareInterface shareinterface;

    public static WXShareCommonManager getInstance() {
        if (instance == null) {
            synchronized (WXShareCommonManager.class) {
                if (instance == null) {
                    instance = new WXShareCommonManager();
                }
            }
        }
        return instance;
    }

    public WXShareInterface getShareListener() {
        return shareinterface;
    }

    /**
     * Replaces any earlier listener; passing null clears it but keeps the instance.
     */
    public void setShareListener(WXShareInterface _shareinterface) {
        instance.shareinterface = _shareinterface;
    }

    public static void release() {
        synchronized (WXShareCommonManager.class) {
            if (instance != null) {
                instance.shareinterface = null;
                instance = null;
            }
        }
    }
}
