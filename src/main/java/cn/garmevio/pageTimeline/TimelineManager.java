/*
 * Uploads one image to OSS and then posts it as a timeline entry, with results sent back through
 * TLListener. uploadTimeline first asks the server how many posts exist this month, and stops if
 * today's count has reached 50. Otherwise uploadToOss fetches upload credentials and object names
 * on a worker thread and starts an asynchronous put. Progress, success and failure come back as
 * messages to a main-looper MyHandler. On success, MyHandler calls submitTimeline to create the
 * article. userId, accessToken and imagePath are shared fields, refreshed by each uploadTimeline
 * call; getFederationToken reads them when it builds a token.
 */
package cn.garmevio.pageTimeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.api.BaseRespInfo;
import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.timeline.TimelineReq;
import cn.garmevio.api.timeline.info.TimeDataInfo;
import cn.garmevio.api.timeline.info.TimeDataInfos;
import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.ConfigIni;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage.AbsAliyunBase;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.utils.CalendarUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class TimelineManager extends AbsAliyunBase
{
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static TimelineManager instance;
	private Context context;
	private String userId;
	private String accessToken;
	private String imagePath;//本地文件路径

	public static TimelineManager getInstance(Context _context)
	{
		if(instance == null)
		{
			// The application context is stored so the singleton does not hold on to whichever
			// Activity called first.
			instance = new TimelineManager(_context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * APIConfig must be initialised here, because getApiHost reads its token URL for every
	 * credential request.
	 */
	public TimelineManager(Context _context)
	{
		context = _context;
		loadAccount();
		APIConfig.initForEnvironment(context, Utils.getAppVersionCode(context), ConfigIni.buildEnv);
	}

	//获取用户账号信息
	private void loadAccount()
	{
		// Reloaded at the start of every upload, so an account change after construction is picked
		// up by the next upload.
		userId = Configure.getPocoUid2();
		accessToken = Configure.getPocoAccessToken();
	}

	public String getApiHost()
	{
		return APIConfig.getInstance().getAliyunOssTokenUrl();
	}

	public String getAppVersion()
	{
		return Utils.getAppVersionName(context);
	}

	public String getPlatformCode()
	{
		// Sent with every credential request as the platform identifier.
		return "jianpin_app_android";
	}

	/**
	 * The check and OSS stages report through MyHandler on the main looper. The submit stage calls
	 * these methods directly from the createArticle callbacks.
	 */
	public interface TLListener
	{
		void onFailure2(int code);//失败 onFailure2(0)提交失败，onFailure2(-1)token失败，onFailure2(250) 当天上传数量超标(code==250)

		void onProgress2(int _progress);//进度

		void onSuccess2();//成功
	}

	/**
	 * Per-upload state passed from uploadTimeline through the OSS put to submitTimeline. fileKey
	 * stays null until the credential response gives a URL base name.
	 */
	public class UploadStruct
	{
		public String userId;
		public String accessToken;
		public int category;
		public String content;
		/**
		 * Width and height joined by a comma, for example 1080 and 1920 give "1080,1920".
		 */
		public String size;
		public String location;
		public String fileKey;
		public String imagePath;
	}

	/**
	 * Starts the three-stage flow: daily-count check, OSS upload, then article creation. It
	 * returns at once, and every outcome arrives later through the listener.
	 */
	public void uploadTimeline(String _imagePath, int _category, String _content, int _imgWidth, int _imgHeight, String _sight, final TLListener _listener)
	{
		final UploadStruct struct = new UploadStruct();
		loadAccount();
		struct.userId = userId;
		struct.accessToken = accessToken;
		struct.category = _category;
		struct.content = _content;
		struct.size = _imgWidth + "," + _imgHeight;
		struct.location = _sight;
		// The shared field is set as well as the struct copy, because getFederationToken has no
		// struct and reads this field.
		imagePath = _imagePath;
		struct.imagePath = _imagePath;
		// Count-check failures are posted here so the listener is called on the main thread.
		final MyHandler handler = new MyHandler(Looper.getMainLooper(), _listener);//线程控制
		String endDate = CalendarUtils.getMonthEndDate(CalendarUtils.getYear(), CalendarUtils.getMonth());//取本月最后一天的日期
		//分享动作前先请求一个后台当天的分享个数
		TimelineReq.getTimeData(userId, accessToken, endDate, new ReqListener<TimeDataInfos>()
		{
			@Override
			public void onNetworkError()//无网络处理
			{
				Message message = new Message();
				message.what = 16719875;
				message.arg1 = 0;
				handler.sendMessage(message);
			}

			@Override
			public void onTokenError()
			{
				Message message = new Message();
				message.what = 16719875;
				message.arg1 = -1;
				handler.sendMessage(message);
			}
			@Override
			public void onFinish()
			{
			}
			//请求成功处理
			@Override
			public void onSuccess(TimeDataInfos _infos)
			{
				// If today's date is not in the month's list, able stays true and the upload goes
				// ahead.
				boolean able = true;//是否可以提交
				//遍历本月数据
				List<TimeDataInfo> list = _infos.getTimeDataList();
				for(int i=0;i<list.size();i++)
				{
					TimeDataInfo info = list.get(i);
					// Only the first entry matching today is checked, because the loop breaks once
					// the date matches. A count of 49 allows the upload; a count of 50 or more
					// sends code 250.
					if(CalendarUtils.getToday().equals(info.getTimeline()))//判断日期
					{
						if(info.getCount() >= 50)//判断数量
						{
							able = false;
						}
						break;
					}
				}
				if(able)
				{//若次数够
					// Called straight from this callback; uploadToOss starts its own thread for
					// the blocking credential request.
					uploadToOss(struct, _listener);
				}
				else
				{
					Message message = new Message();
					message.what = 16719875;
					message.arg1 = 250;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int _statusCode, String _msg)//其他原因分享失败处理
			{
				Message message = new Message();
				message.what = 16719875;
				message.arg1 = 0;
				handler.sendMessage(message);
			}

			@Override
			public void onError(Call _call, Throwable _t)//失败处理
			{
				Message message = new Message();
				message.what = 16719875;
				message.arg1 = 0;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Runs on a new thread because requestUploadInfo makes a synchronous HTTP call.
	 */
	private void uploadToOss(final UploadStruct _struct, final TLListener _listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final UploadInfo info = requestUploadInfo(userId, accessToken, getApiHost(), NetCore2.getFileSuffix(_struct.imagePath));
				// A separate handler from the one in uploadTimeline, but it wraps the same
				// listener on the main looper.
				final MyHandler handler = new MyHandler(Looper.getMainLooper(), _listener);//线程控制

				if(info != null)
				{
					// requestUploadInfo sets code -1 for any non-200 reply, and that becomes a
					// token failure (-1) below. A null info means the request or parse threw, and
					// is reported as 0.
					if(info.code == 200)
					{
						OSSClient oss = getOssClient(context, info.endpoint);
						if(oss != null)
						{
							// imagePath is the copy held by this upload's struct, set by its
							// own uploadTimeline call.
							synchronized(TimelineManager.this)
							{
								// The storage key is the first returned base name followed by the
								// suffix of the local file.
								String key = info.fileKeys[0] + NetCore2.getFileSuffix(_struct.imagePath);
								PutObjectRequest put = new PutObjectRequest(info.bucketName, key, _struct.imagePath);

								// The key sent to createArticle comes from the URL base names and
								// always ends in ".jpg", whatever the local file's suffix.
								String fileKey = info.fileUrlKeys[0] + ".jpg";
								_struct.fileKey = fileKey;
								//上传进度
								put.setProgressCallback(new OSSProgressCallback()
								{
									@Override
									public void onProgress(Object request, long currentSize, long totalSize)
									{
										reportProgress((PutObjectRequest)request, currentSize, totalSize);
									}

									public void reportProgress(PutObjectRequest _putObjectRequest, long _currentSize, long _totalSize)
									{
										Message message = handler.obtainMessage();
										message.what = 16719874;
										// Percentage of bytes sent, truncated; for example 512 of
										// 2048 bytes gives 25.
										int progress = (int)((float)_currentSize / (float)_totalSize * 100);
										message.arg1 = progress;
										// The struct is attached because MyHandler drops progress
										// messages that have no obj.
										message.obj = _struct;
										handler.sendMessage(message);
									}
								});

								oss.asyncPutObject(put, new OSSCompletedCallback()
								{
									@Override
									public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException)
									{
										handleFailure((PutObjectRequest)request, clientException, serviceException);
									}

									@Override
									public void onSuccess(OSSRequest request, OSSResult result)
									{
										handleSuccess((PutObjectRequest)request, (PutObjectResult)result);
									}

									public void handleSuccess(PutObjectRequest _putObjectRequest, PutObjectResult _result)
									{
										//这里切换view线程里面
										Message message = handler.obtainMessage();
										message.what = 16719876;
										// MyHandler takes this struct and calls submitTimeline on
										// the main thread.
										message.obj = _struct;
										handler.sendMessage(message);
									}

									public void handleFailure(PutObjectRequest _putObjectRequest, ClientException _clientException, ServiceException _serviceException)
									{
										Message message = handler.obtainMessage();
										// arg1 is not set, so it keeps obtainMessage's default of
										// 0 and the listener receives onFailure2(0).
										message.what = 16719875;
										message.obj = _struct;
										handler.sendMessage(message);
									}
								});
							}
						}
						else
						{
							//OSS客户端获取失败
							Message message = handler.obtainMessage();
							message.what = 16719875;
							message.arg1 = 0;
							handler.sendMessage(message);
						}
					}
					else
					{
						Message message = handler.obtainMessage();
						message.what = 16719875;
						message.arg1 = -1;
						handler.sendMessage(message);
					}
				}
				else
				{
					Message message = handler.obtainMessage();
					message.what = 16719875;
					message.arg1 = 0;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Creates the article from the uploaded file key. A null struct does nothing, and the listener
	 * is not called.
	 */
	private void submitTimeline(final UploadStruct _struct, final TLListener _listener)
	{
		if(_struct != null)
		{
			TimelineReq.createArticle(_struct.userId, _struct.accessToken, _struct.fileKey, _struct.category, _struct.content, _struct.size, _struct.location, new ReqListener<BaseRespInfo>()
			{
				@Override
				public void onNetworkError()
				{
					ToastUtils.showToast(context, "无网络连接,请检查网络状态");
					if(_listener != null)
						_listener.onFailure2(0);
				}

				@Override
				public void onFinish()
				{
				}

				@Override
				public void onTokenError()
				{
					if(_listener != null)
						_listener.onFailure2(-1);
				}

				@Override
				public void onSuccess(BaseRespInfo _baseRespInfo)
				{
					// Only the success path resets these static flags.
					TimelineHelper.dismissedFlag = false;//按钮显示状态
					TongJi.enabled = true;//是否能统计
					if(_listener != null)
					{
						_listener.onSuccess2();
					}
				}

				@Override
				public void onFailure(int _statusCode, String _msg)
				{
					if(_listener != null)
					{
						_listener.onFailure2(0);
					}
				}

				@Override
				public void onError(Call _call, Throwable _t)
				{
					ToastUtils.showToast(context, "上传失败");
					if(_listener != null)
					{
						_listener.onFailure2(0);
					}
				}
			});
		}
	}

	/**
	 * Fields are copied one by one from the ret_data object in requestUploadInfo.
	 */
	protected static class TokenInfo
	{
		public String accessKeyId;
		public String accessKeySecret;
		public String securityToken;
		public String bucketName;
		public String endpoint;
		public String expireIn;
	}

	protected static class UploadInfo extends TokenInfo
	{
		public String[] fileKeys;
		public String[] fileUrlKeys;
		public int code;
	}

	/**
	 * Turns background results into listener calls on the looper it was built with. The three
	 * message kinds are progress, success and failure.
	 */
	@SuppressLint("HandlerLeak")
	protected class MyHandler extends Handler
	{
		private TLListener listener;
		public MyHandler(Looper _looper, TLListener _listener)
		{
			super(_looper);
			listener = _listener;
		}
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Success here only means the OSS put finished; the listener's onSuccess2 comes
				// later, from submitTimeline.
				case 16719876:
				{
					UploadStruct struct = (UploadStruct)msg.obj;
					if(struct != null)
					{
						submitTimeline(struct, listener);
						System.out.println("!!!!!!!!!Timeline upload success!!!!!!!!!");
					}
				}
				break;
				case 16719875:
				{
					// Failures from the count check carry no struct, so only the log line is
					// skipped; the listener still receives the code from arg1.
					UploadStruct struct = (UploadStruct)msg.obj;
					int code = msg.arg1;
					if(struct != null)
					{
						System.out.println("!!!!!!!!!Timeline upload fail!!!!!!!!!");
					}
					if(listener != null)
					{
						listener.onFailure2(code);
						if(code == 250)
						{
							// The daily-limit toast is shown only when a listener exists.
							ToastUtils.showToast(context, "今天不能上传咯，明天再来吧");
						}
					}
				}
				break;
				case 16719874:
				{
					UploadStruct struct = (UploadStruct)msg.obj;
					int progress = msg.arg1;
					// Progress is forwarded only when both the struct and the listener are
					// present.
					if(struct != null && listener != null)
					{
						listener.onProgress2(progress);
						System.out.println("Progress -----------" + progress);
					}
				}
				break;
			}
		}
	}

	/**
	 * Makes a blocking POST for temporary OSS credentials and object names. It returns a filled
	 * info for code 200, an info with code -1 for other codes, and null when building or parsing
	 * the reply throws.
	 */
	protected UploadInfo requestUploadInfo(String _userID, String _accessToken, String _host, String _fileLast)
	{
		UploadInfo info = null;

		JSONObject dataObject = new JSONObject();
		try
		{
			dataObject.put("user_id", _userID);
			dataObject.put("access_token", _accessToken);
			// Asks for one base name, so the arrays normally hold a single entry, and uploadToOss
			// reads index 0.
			dataObject.put("file_base_name_count", 1);
			dataObject.put("b_beauty_space", false);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String http = ServiceUtils.postRequest(_host, getAppVersion(), getPlatformCode(), dataObject);
		try
		{
			// Any parse failure, such as a missing field or a non-JSON reply, is caught below and
			// makes the result null.
			JSONObject obj = new JSONObject(http);
			int code = obj.getInt("code");
			if(code == 200)
			{
				obj = obj.getJSONObject("data");
				obj = obj.getJSONObject("ret_data");
				info = new UploadInfo();
				info.code = code;
				info.accessKeyId = obj.getString("access_key_id");
				info.accessKeySecret = obj.getString("access_key_secret");
				info.securityToken = obj.getString("security_token");
				info.bucketName = obj.getString("bucket_name");
				info.endpoint = obj.getString("endpoint");
				info.expireIn = obj.getString("expire_in");
				// If either array is absent from the reply, its field stays null.
				if(obj.has("file_base_name_arr"))
				{
					JSONArray array = obj.getJSONArray("file_base_name_arr");
					int len = array.length();
					info.fileKeys = new String[len];
					for(int i = 0; i < len; i++)
					{
						info.fileKeys[i] = array.getString(i);
						System.out.println("OnComplete info.m_keys[" + i + "] = " + info.fileKeys[i]);
					}
				}
				if(obj.has("file_base_name_url_arr"))
				{
					JSONArray array = obj.getJSONArray("file_base_name_url_arr");
					int len = array.length();
					info.fileUrlKeys = new String[len];
					for(int i = 0; i < len; i++)
					{
						info.fileUrlKeys[i] = array.getString(i);
						System.out.println("OnComplete info.m_url_keys[" + i + "] = " + info.fileUrlKeys[i]);
					}
				}
			}
			else
			{
				info = new UploadInfo();
				info.code = -1;
			}
		}
		catch(Throwable e)
		{
			info = null;
			e.printStackTrace();
		}
		return info;
	}

	@Override
	protected OSSFederationToken getFederationToken()
	{
		// Requests a fresh set of credentials for each token, using the account and image path
		// from the most recent uploadTimeline call.
		final UploadInfo info = requestUploadInfo(userId, accessToken, getApiHost(), NetCore2.getFileSuffix(imagePath));
		OSSFederationToken token = null;
		if(info != null)
		{
			// When the request fails, no token is built and null is returned.
			token = new OSSFederationToken(info.accessKeyId, info.accessKeySecret, info.securityToken, info.expireIn);
		}

		return token;
	}
}
