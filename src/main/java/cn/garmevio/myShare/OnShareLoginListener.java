/*
 * Callback pair a login page uses to report success or cancellation.
 */
package cn.garmevio.myShare;

public interface OnShareLoginListener {

	void onLoginSuccess();

	void onCancel();
}
