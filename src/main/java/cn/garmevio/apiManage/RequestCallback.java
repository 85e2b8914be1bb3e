package cn.garmevio.apiManage;

/**
 * Receives the parsed reply of one request; the value is null when the request or its parsing failed.
 */
public interface RequestCallback<T>
{
	void callback(T result);
}
