/*
 * Callbacks that WXEntryActivity2 calls: one for each errCode outcome, plus login success.
 */
package cn.garmevio.jane.wxapi;

public  interface WXShareInterface {

    void onSuccess();

    void onCancel();

    void onFailed();

    void onError();

    void onLoginSuccess();

}
