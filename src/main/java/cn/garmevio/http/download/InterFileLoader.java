/*
 * Contract for a loader that can be started, stopped, paused and given a callback.
 */
package cn.garmevio.http.download;

public interface InterFileLoader
{

	public void setPaused(boolean State);

	public void setCallBack(HttpCallBack httpCallBack);

	public boolean isRunning();

	public void start();

	public void stop();
}
