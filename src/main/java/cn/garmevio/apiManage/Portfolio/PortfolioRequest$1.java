/*
 * Runs the create-portfolio call as a cancellable task. run reads the stored fields and apiConfig,
 * calls PortfolioRequest.createPortfolio, and hands the resulting PortfolioInfo to callback.
 * Cancellation is checked before the request and again just before delivery. Delivery happens on
 * handler's thread when handler is set, otherwise on the thread running the task.
 */
package cn.garmevio.apiManage.Portfolio;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

final class PortfolioRequest$1 extends RequestTask {
  APIConfig apiConfig;
  String userId;
  String accessToken;
  String portfolioUrl;
  String portfolioUrlNoCdn;
  String prefix;
  String portfolioName;
  String coverImgUrl;
  int catId;
  int isPrivate;
  int isApply;
  /**
   * Optional; when null, callback is invoked directly on whichever thread executes run, right
   * after the request returns.
   */
  Handler handler;
  RequestCallback callback;

  @Override
  public void run() {
    if(!isCancelled()) {
      final PortfolioInfo info = PortfolioRequest.createPortfolio(
              apiConfig.getAddPortfolioUrl(),
              apiConfig.getVersion(),
              apiConfig.getAppKey(),
              userId,
              accessToken,
              portfolioUrl,
              portfolioUrlNoCdn,
              prefix,
              portfolioName, coverImgUrl,
              catId, isPrivate, isApply);

      if(handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if(!PortfolioRequest$1.this.isCancelled()) {
              callback.callback(info);
            }
          }
        });
      }else {
        if(!PortfolioRequest$1.this.isCancelled()) {
          callback.callback(info);
        }

      }
    }

  }
}
