/*
 * Deletes one portfolio as a cancellable task. run passes userId, accessToken and portfolioId,
 * with the delete URL from apiConfig, to PortfolioRequest.deletePortfolio. It then reports the
 * BaseResponseInfo through callback, posted to handler's thread when a handler is given.
 */
package cn.garmevio.apiManage.Portfolio;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

final class PortfolioRequest$2 extends RequestTask {
  APIConfig apiConfig;
  String userId;
  String accessToken;
  /**
   * Kept as text; deletePortfolio parses it as an integer, and a non-numeric value leaves
   * portfolio_id out of the request body.
   */
  String portfolioId;
  Handler handler;
  RequestCallback callback;

  @Override
  public void run() {
    if(!isCancelled()) {
      final BaseResponseInfo responseInfo = PortfolioRequest.deletePortfolio(apiConfig.getDelPortfolioUrl(),
              apiConfig.getVersion(),
              apiConfig.getAppKey(),
              userId,
              accessToken,
              portfolioId);
      if(handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if(!PortfolioRequest$2.this.isCancelled()) {
              callback.callback(responseInfo);
            }
          }
        });
      }else {
        if(!PortfolioRequest$2.this.isCancelled()) {
          callback.callback(responseInfo);
        }

      }
    }

  }
}
