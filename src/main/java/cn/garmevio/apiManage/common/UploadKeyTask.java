/*
 * Runs one upload-key request as a RequestTask and passes the BaseResponseInfo reply to a
 * callback. run calls CommonRequest.requestUploadKey with the URL from getQiniuOssUnzipUrl plus
 * the stored user, token, prefix and key. The result is posted to the Handler when there is one,
 * and otherwise delivered on the thread executing run. Cancellation is checked before the request
 * and again just before the callback.
 */
package cn.garmevio.apiManage.common;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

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

  UploadKeyTask(Handler handler, RequestCallback callback, APIConfig config, String userId, String accessToken, String prefix, String key)
  {
    super(handler, callback);
    this.handler = handler;
    this.callback = callback;
    this.config = config;
    this.userId = userId;
    this.accessToken = accessToken;
    this.prefix = prefix;
    this.key = key;
  }
  
  @Override
  public void run()
  {
    if (isCanceled()) {
      return;
    }
    // The request itself is not interrupted by a later cancel; only the delivery checks below
    // honour it.
    final BaseResponseInfo info = CommonRequest.requestUploadKey(this.config.getQiniuOssUnzipUrl(), this.config.getVersion(), this.config.getAppKey(), this.userId, this.accessToken, this.prefix, this.key);
    if (this.handler != null)
    {
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          // A cancel that arrives after posting but before the Handler runs this still suppresses
          // the callback.
          if (UploadKeyTask.this.isCanceled()) {
            return;
          }
          UploadKeyTask.this.callback.callback(info);
        }
      });
      return;
    }
    // Without a Handler, the callback runs on the thread executing run, after one more cancel
    // check.
    if (isCanceled()) {
      return;
    }
    this.callback.callback(info);
  }
}
