/*
 * Fetches the square category list as a cancellable task. The request needs no user data, so
 * apiConfig alone supplies the URL, version and app key passed to
 * PortfolioRequest.getSquareCategories.
 */
package cn.garmevio.apiManage.Portfolio;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.Portfolio.entity.GetSquareCategoryInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

final class PortfolioRequest$6 extends RequestTask {
  APIConfig apiConfig;
  Handler handler;
  RequestCallback callback;

  @Override
  public void run() {
    if(!isCancelled()) {
      final GetSquareCategoryInfo info = PortfolioRequest.getSquareCategories(apiConfig.getSquareCategoryUrl(),
              apiConfig.getVersion(),
              apiConfig.getAppKey());
      // With a handler, the GetSquareCategoryInfo is posted to that handler's thread; without one,
      // callback is invoked at once on the current thread.
      if(handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if(!PortfolioRequest$6.this.isCancelled()) {
              callback.callback(info);
            }
          }
        });
      }else {
        if(!PortfolioRequest$6.this.isCancelled()) {
          callback.callback(info);
        }

      }
    }

  }
}
