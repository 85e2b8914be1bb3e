/*
 * Holds ad entries keyed by string, plus a version, an update time, an enabled flag and a download
 * task.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.http.download.MutilDownLoadTask;

import java.util.HashMap;

public class MainAdBundle
{
	public String adVersion;
	public long lastUpdateTime = 0;
	public HashMap<String, AdData> adMap = new HashMap<>();
	public boolean adEnabled = true;
	public MutilDownLoadTask downloadTask = null;
}
