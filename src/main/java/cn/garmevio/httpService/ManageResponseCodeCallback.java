/*
 * Receives whether a response-code follow-up, such as token refresh, succeeded.
 */
package cn.garmevio.httpService;

public interface ManageResponseCodeCallback {
    public void onResult(boolean success);
}
