/*
 * Runnable that hands its stored code to its stored WXCallListener when run.
 */
package cn.garmevio.jane.wxapi;

final class WXCallRunnable implements Runnable {
    SendWXAPI.WXCallListener listener;
    int code;

    @Override
    public void run() {
        listener.onResult(code);
    }
}
