/*
 * Updates a portfolio's URLs, name, category name and cover image as a cancellable task. run
 * forwards its fields, with the update URL from apiConfig, to PortfolioRequest.updatePortfolio and
 * reports the BaseResponseInfo through callback.
 */
package cn.garmevio.apiManage.Portfolio;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

final class PortfolioRequest$5 extends RequestTask {
  APIConfig apiConfig;
  String userId;
  /**
   * Sent as action_id; unlike the other tasks here that carry a userId, this one has no
   * accessToken field.
   */
  String actionId;
  String portfolioId;
  String portfolioUrl;
  String portfolioUrlNoCdn;
  String portfolioName;
  String catName;
  String coverImgUrl;
  Handler handler;
  RequestCallback callback;

  @Override
  public void run() {
    if(!isCancelled()) {
      final BaseResponseInfo responseInfo = PortfolioRequest.updatePortfolio(apiConfig.getUpdatePortfolioUrl(),
              apiConfig.getVersion(),
              apiConfig.getAppKey(),
              userId,
              actionId,
              portfolioId,
              portfolioUrl,
              portfolioUrlNoCdn,
              portfolioName, catName, coverImgUrl);

      if(handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if(!PortfolioRequest$5.this.isCancelled()) {
              callback.callback(responseInfo);
            }
          }
        });
      }else {
        if(!PortfolioRequest$5.this.isCancelled()) {
          callback.callback(responseInfo);
        }

      }
    }

  }
}
