package cn.garmevio.api.listener;

import retrofit2.Call;

/**
 * A listener for callers that want one answer: onResult gets the reply, or null on any failure.
 */
public class SimpleReqListener<T> implements ReqListener<T>
{
	@Override
	public void onSuccess(T info)
	{
		onResult(info);
	}

	public void onResult(T info)
	{
	}

	@Override
	public void onNoNetwork()
	{
		onResult(null);
	}

	@Override
	public void onForceLogout()
	{
		onResult(null);
	}

	@Override
	public void onError(int code, String msg)
	{
		onResult(null);
	}

	@Override
	public void onNetworkFailure(Call call, Throwable t)
	{
		onResult(null);
	}
}
