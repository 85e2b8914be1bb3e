/*
 * Loads a user's portfolios as a cancellable task. run calls PortfolioRequest.getUserPortfolios
 * with the portfolio URL from apiConfig and hands the GetPortfolioInfo to callback.
 */
package cn.garmevio.apiManage.Portfolio;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.Portfolio.entity.GetPortfolioInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

final class PortfolioRequest$4 extends RequestTask {
  APIConfig apiConfig;
  String userId;
  String accessToken;
  Handler handler;
  RequestCallback callback;

  @Override
  public void run() {
    // The request itself executes on the thread calling run; only delivery of the result moves to
    // handler's thread, and only when handler is not null.
    if(!isCancelled()) {
      final GetPortfolioInfo info = PortfolioRequest.getUserPortfolios(apiConfig.getPortfolioUrl(),
              apiConfig.getVersion(),
              apiConfig.getAppKey(),
              userId,
              accessToken);
      if(handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if(!PortfolioRequest$4.this.isCancelled()) {
              callback.callback(info);
            }
          }
        });
      }else {
        if(!PortfolioRequest$4.this.isCancelled()) {
          callback.callback(info);
        }

      }
    }

  }
}
