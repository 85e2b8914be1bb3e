/*
 * Runs PortfolioRequest.performUserPortfolioAction as a cancellable task. It sends userId and
 * accessToken to the URL returned by apiConfig.getCreateDirIdUrl and passes the resulting
 * BaseResponseInfo to callback.
 */
package cn.garmevio.apiManage.Portfolio;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

final class PortfolioRequest$7 extends RequestTask {
  APIConfig apiConfig;
  String userId;
  String accessToken;
  Handler handler;
  RequestCallback callback;

  @Override
  public void run() {
    if(!isCancelled()) {
      final BaseResponseInfo responseInfo = PortfolioRequest.performUserPortfolioAction(apiConfig.getCreateDirIdUrl(),
              apiConfig.getVersion(),
              apiConfig.getAppKey(),
              userId,
              accessToken);
      // handler is optional: when set, delivery is posted to its thread and cancellation is
      // rechecked there; otherwise callback runs immediately after the request returns.
      if(handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if(!PortfolioRequest$7.this.isCancelled()) {
              callback.callback(responseInfo);
            }
          }
        });
      }else {
        if(!PortfolioRequest$7.this.isCancelled()) {
          callback.callback(responseInfo);
        }

      }
    }

  }
}
