/*
 * Callbacks a text input panel sends to its host: text and size edits, confirmation, start,
 * finish, cancel, hints and keyboard visibility.
 */
package cn.garmevio.textPage;

/**
 * Callback definition:
 * 1. Input box
 * 2.font style
 */
public interface OnInputListener
{
	public void onTextChanged(String text);
	public void onSizeChanged(float size);
	public void onTextConfirmed(String text, boolean setInput);
	public void onStart();
	public void onFinish();
	public void onCancel();
	public void onHint(String text);
	public void onKeyboardVisibility(boolean flag);
}
