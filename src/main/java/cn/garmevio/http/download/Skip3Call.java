/*
 * Group callback whose progress hook only forwards to the empty default.
 */
package cn.garmevio.http.download;

class Skip3Call extends MultiHttpCallBack
{
	@Override
	public void onProgress(long total, long current)
	{
		super.onProgress(total, current);
	}

}
