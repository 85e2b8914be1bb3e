/*
 * Callbacks for a back click and its outcome, with message and md5 value.
 */
package cn.garmevio.userCenterPage;

/**
 * 回退监听
 */

public interface OnBackClickListener {
    void onBackClick();

    void onBackResult(boolean isSuccess, String msg);

    void onBackResultDetailed(boolean isSuccess, String msg, String md5);
}
