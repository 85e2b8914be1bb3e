/*
 * Changes a portfolio's status as a cancellable task. run sends userId, accessToken, portfolioId
 * and status to the URL from apiConfig.getChangeIsPublicStatusUrl via
 * PortfolioRequest.updatePortfolioStatus, then reports the BaseResponseInfo through callback.
 */
package cn.garmevio.apiManage.Portfolio;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

final class PortfolioRequest$8 extends RequestTask {
  APIConfig apiConfig;
  String userId;
  String accessToken;
  String portfolioId;
  /**
   * Passed through unchanged as a string under the status key.
   */
  String status;
  Handler handler;
  RequestCallback callback;

  @Override
  public void run() {
    // If the task is cancelled before run starts, no request is sent and callback is never called.
    if(!isCancelled()) {
      final BaseResponseInfo responseInfo = PortfolioRequest.updatePortfolioStatus(apiConfig.getChangeIsPublicStatusUrl(),
              apiConfig.getVersion(),
              apiConfig.getAppKey(),
              userId,
              accessToken,
              portfolioId,
              status);
      if(handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if(!PortfolioRequest$8.this.isCancelled()) {
              callback.callback(responseInfo);
            }
          }
        });
      }else {
        if(!PortfolioRequest$8.this.isCancelled()) {
          callback.callback(responseInfo);
        }

      }
    }

  }
}
