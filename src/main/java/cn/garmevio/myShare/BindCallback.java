package cn.garmevio.myShare;

/**
 * What the login pages report: a phone number bound to the account (SetPswPage), or a login with
 * a phone number that was already registered (LoginStyle), which not every caller waits for.
 */
public interface BindCallback
{
	void onBindSuccess();

	default void onMobileLoginSuccess()
	{
		onLoginSuccess();
	}

	default void onLoginSuccess()
	{
	}
}
