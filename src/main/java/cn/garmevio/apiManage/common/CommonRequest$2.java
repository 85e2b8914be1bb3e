package cn.garmevio.apiManage.common;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

/**
 * Posts prefix and key to the unzip URL from APIConfig. Delivery and cancel rules match
 * QiniuUploadTokenTask.
 */
final class UploadKeyTask
        extends RequestTask
{
  APIConfig config;
  String userId;
  String accessToken;
  String prefix;
  String key;
  Handler handler;
  RequestCallback callback;

  UploadKeyTask(Handler paramHandler1, RequestCallback paramRequestCallback1, APIConfig paramAPIConfig1, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    super(paramHandler1, paramRequestCallback1);
    this.handler = paramHandler1;
    this.callback = paramRequestCallback1;
    this.config = paramAPIConfig1;
    this.userId = paramString1;
    this.accessToken = paramString2;
    this.prefix = paramString3;
    this.key = paramString4;
  }
  
  @Override
  public void run()
  {
    if (isCanceled()) {
      return;
    }
    // Cancel is not checked during the request itself. A cancel that arrives meanwhile is caught
    // by the checks below.
    final BaseResponseInfo info = CommonRequest.requestUploadKey(this.config.getQiniuOssUnzipUrl(), this.config.getVersion(), this.config.getAppKey(), this.userId, this.accessToken, this.prefix, this.key);
    if (this.handler != null)
    {
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          // A cancel between post() and this point still suppresses the callback.
          if (UploadKeyTask.this.isCanceled()) {
            return;
          }
          UploadKeyTask.this.callback.callback(info);
        }
      });
      return;
    }
    // With no handler, the callback runs on whatever thread executes this task.
    if (isCanceled()) {
      return;
    }
    this.callback.callback(info);
  }
}
