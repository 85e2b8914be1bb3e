package cn.garmevio.apiManage;

/**
 * Outcome of a cloud-album request: the parsed reply, a refused token, or any other failure.
 * A refused token counts as a failure unless the receiver handles it.
 */
public interface AlbumDataCallBack<T>
{
	void onSuccess(T info);

	void onFailure();

	default void onAuthFailed()
	{
		onFailure();
	}

	default void onFinish()
	{
	}
}
