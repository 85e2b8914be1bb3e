/*
 * ButterKnife entry point that binds a LongCommonPage by creating a LongCommonPage_ViewBinding for
 * the given finder and source.
 */
package cn.garmevio.pageLongCommon;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LongCommonPage_ViewBinder implements ViewBinder<LongCommonPage> {
  @Override
  public Unbinder bind(final Finder finder, final LongCommonPage target, Object source) {
    return new LongCommonPage_ViewBinding<>(target, finder, source);
  }
}
