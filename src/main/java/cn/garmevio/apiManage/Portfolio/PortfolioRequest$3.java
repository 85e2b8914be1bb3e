/*
 * Fetches one page of plaza portfolios for a category as a cancellable task. It calls
 * PortfolioRequest.getPlazaPortfolios with catId, pageNo and pageSize and passes the
 * GetPlazaPortfolioInfo to callback.
 */
package cn.garmevio.apiManage.Portfolio;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.Portfolio.entity.GetPlazaPortfolioInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

final class PortfolioRequest$3 extends RequestTask {
  APIConfig apiConfig;
  int catId;
  int pageNo;
  int pageSize;
  Handler handler;
  RequestCallback callback;

  @Override
  public void run() {
    if(!isCancelled()) {
      final GetPlazaPortfolioInfo info = PortfolioRequest.getPlazaPortfolios(apiConfig.getPlazaPortfolioUrl(),
              apiConfig.getVersion(),
              apiConfig.getAppKey(),
              catId,
              pageNo,
              pageSize);
      if(handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Checked again inside the posted Runnable because the task may be cancelled between
            // posting and the handler's thread running it; a task cancelled in that gap delivers
            // nothing.
            if(!PortfolioRequest$3.this.isCancelled()) {
              callback.callback(info);
            }
          }
        });
      }else {
        if(!PortfolioRequest$3.this.isCancelled()) {
          callback.callback(info);
        }

      }
    }

  }
}
