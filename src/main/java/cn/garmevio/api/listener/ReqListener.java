package cn.garmevio.api.listener;

import retrofit2.Call;

/**
 * Outcome of an API request. ReqCallbackHost calls onStart, then one of onSuccess, onNoNetwork,
 * onForceLogout, onError or onNetworkFailure. Receivers handle the outcomes under the names they
 * know: by default each of the last four is passed on to its more specific handler (onNetworkError,
 * onTokenError, onFailure, onError(Call, ..)) and then to onFinish.
 */
public interface ReqListener<T>
{
	void onSuccess(T info);

	default void onStart()
	{
	}

	default void onFinish()
	{
	}

	default void onCancel()
	{
	}

	default void onTimeout()
	{
	}

	default void onNoNetwork()
	{
		onNetworkError();
		onFinish();
	}

	default void onNetworkError()
	{
	}

	default void onForceLogout()
	{
		onTokenError();
		onFinish();
	}

	default void onTokenError()
	{
	}

	/** The server answered with a ret_code other than 0, or its reply could not be read. */
	default void onError(int code, String msg)
	{
		onFailure(code, msg);
		onFinish();
	}

	default void onFailure(int code, String msg)
	{
		onFail(code, msg);
	}

	default void onFail(int code, String msg)
	{
		onError();
	}

	default void onError()
	{
	}

	/** The request did not reach the server or got no answer. */
	default void onNetworkFailure(Call call, Throwable t)
	{
		onError(call, t);
		onFinish();
	}

	default void onError(Call call, Throwable t)
	{
		onFailure(call, t);
	}

	default void onFailure(Call call, Throwable t)
	{
		onException(call, t);
	}

	default void onException(Call call, Throwable t)
	{
	}

	default void onParamError()
	{
	}

	default void onSignError()
	{
	}
}
