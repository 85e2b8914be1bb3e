package cn.garmevio.myShare;

/**
 * What the login pages report once a phone number is bound, or a phone login succeeded.
 */
public interface BindCallback
{
	void onBindSuccess();

	void onMobileLoginSuccess();
}
