/*
 * Creates a DownloadHistoryPage_ViewBinding that binds views from the given source into the target
 * page.
 */
package cn.garmevio.userCenterPage;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DownloadHistoryPage_ViewBinder implements ViewBinder<DownloadHistoryPage> {
  @Override
  public Unbinder bind(Finder finder, DownloadHistoryPage target, Object source) {
    return new DownloadHistoryPage_ViewBinding<>(target, finder, source);
  }
}
