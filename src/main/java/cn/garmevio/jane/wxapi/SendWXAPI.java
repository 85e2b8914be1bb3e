/*
 * Declares WXCallListener, a callback taking one int, and a static list for such listeners.
 */
package cn.garmevio.jane.wxapi;

import java.util.ArrayList;

public class SendWXAPI {


    private static ArrayList<WXCallListener> listeners = new ArrayList<WXCallListener>();

    public interface WXCallListener {

        public abstract void onResult(int resp);
    }

}
