/*
 * Holds the settings and live state of one download: source URL, save path, state code, progress
 * counters, unzip options and the HttpConnect now serving it. Callbacks are kept in a list and
 * replayed onto every connection handed to setDownHttp. A listener can therefore be registered
 * before or after the connection is attached. cancel empties that list and stops the current
 * connection.
 */
package cn.garmevio.http.download;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadTask implements Serializable {

	private Long uuid;

	public String id = "";
	/**
	 * 任务类型标示
	 */
	public String type = "";

	/**
	 * 下载地址
	 */
	private String downloadUrl;
	/**
	 * 保存地址
	 */
	private String downloadFilePath;

	/**
	 * 下载状态
	 */
	private Integer downloadState = 0;
	private Long progressCount = 0L;
	private Long currentProgress = 0L;
	//Http请求对象
	private HttpConnect downHttp;
	private boolean isUnZip = false;
	private String unZipPath = null;
	
	/**
	 * Replay buffer of every callback added since the last cancel, in insertion order; setDownHttp
	 * walks it for each new connection.
	 */
	private List<HttpCallBack> httpCallBacks = new ArrayList<>();
	
	/**
	 * The list is cleared first, so a connection attached after cancel gets no old callbacks; the
	 * stopped connection stays referenced.
	 */
	public void cancel(){
		if(httpCallBacks != null) { httpCallBacks.clear(); }
		if(downHttp != null){
			downHttp.cancel();
		}
	}

	public void addCallBack(HttpCallBack callBack){
		//缓存回调事件，下载状态发生改变，由于未开始下载，还未创建请求，先缓存回调事件，后续处理
		if(httpCallBacks != null){
			httpCallBacks.add(callBack);
		}
		// The callback is also forwarded at once when a connection already exists, while staying
		// buffered for any later connection.
		if(downHttp != null){
			downHttp.addCallBack(callBack);
		}
	}

	public HashMap<Integer, Object> getUnZipFilter() {
		return unZipFilter;
	}

	public void setUnZipFilter(HashMap<Integer, Object> unZipFilter) {
		this.unZipFilter = unZipFilter;
	}

	/**
	 * Null by default.
	 */
	private HashMap<Integer,Object> unZipFilter = null;

	public boolean isUnZip() {
		return isUnZip;
	}

	public void setUnZip(boolean unZip) {
		isUnZip = unZip;
	}

	public String getUnZipPath() {
		return unZipPath;
	}

	public void setUnZipPath(String unZipPath) {
		this.unZipPath = unZipPath;
	}

	public Long getUuid() {
		return uuid;
	}

	public void setUuid(Long uuid) {
		this.uuid = uuid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadFilePath() {
		return downloadFilePath;
	}

	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}

	public void setProgressCount(Long progressCount) {
		this.progressCount = progressCount;
	}

	public void setCurrentProgress(Long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public Integer getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(Integer downloadState) {
		this.downloadState = downloadState;
	}

	public HttpConnect getDownHttp() {
		return downHttp;
	}

	/**
	 * Passing null only stops and detaches the current connection. A non-null connection receives
	 * every buffered callback in the order it was added.
	 */
	public void setDownHttp(HttpConnect downHttp) {
		//断开上次的连接
		if(this.downHttp != null){
			this.downHttp.cancel();
			this.downHttp = null;
		}
		this.downHttp = downHttp;
		if(this.downHttp != null && httpCallBacks != null && httpCallBacks.size() > 0){
			for(int i = 0; i < httpCallBacks.size(); i++){
				HttpCallBack callBack = httpCallBacks.get(i);
				this.downHttp.addCallBack(callBack);
			}
		}
	}

	@Override
	public String toString() {
		// The unzip fields and the connection are left out of this text.
		return "DownLoadTask [uuid=" + uuid + ", id=" + id + ",type=" + type + ",downloadUrl=" + downloadUrl +
				",downloadFilePath="  + downloadFilePath + ",downloadState=" + downloadState +"" +
				",progressCount" +progressCount + ",currentProgress=" +currentProgress+"]";
	}
}
