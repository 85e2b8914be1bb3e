/*
 * Runs one upload-token request as a RequestTask and hands the result to a callback, honouring
 * cancellation. run takes the token URL, version and app key from the stored APIConfig and calls
 * CommonRequest.requestQiniuUploadToken. It then delivers the QiniuOssUploadTokenInfo on the
 * Handler's thread, or directly on the thread running run when there is no Handler. isCanceled is
 * checked before the request and again right before delivery.
 */
package cn.garmevio.apiManage.common;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.apiManage.common.entity.QiniuOssUploadTokenInfo;

final class QiniuUploadTokenTask
        extends RequestTask
{
  APIConfig config;
  String userId;
  String accessToken;
  Handler handler;
  RequestCallback callback;

  QiniuUploadTokenTask(Handler handler, RequestCallback callback, APIConfig config, String userId, String accessToken)
  {
    super(handler, callback);
    this.handler = handler;
    this.callback = callback;
    this.config = config;
    this.userId = userId;
    this.accessToken = accessToken;
  }
  
  @Override
  public void run()
  {
    if (isCanceled()) {
      return;
    }
    // Cancelling while this request is in progress does not stop it; only the delivery below is
    // skipped.
    final QiniuOssUploadTokenInfo tmpInfo = CommonRequest.requestQiniuUploadToken(this.config.getQiniuOssUploadTokenUrl(), this.config.getVersion(), this.config.getAppKey(), this.userId, this.accessToken);
    if (this.handler != null)
    {
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          // Checked again inside the posted Runnable because cancel may happen between posting and
          // the Handler running it; a cancelled task then never calls back.
          if (QiniuUploadTokenTask.this.isCanceled()) {
            return;
          }
          QiniuUploadTokenTask.this.callback.callback(tmpInfo);
        }
      });
      return;
    }
    if (isCanceled()) {
      return;
    }
    this.callback.callback(tmpInfo);
  }
}
