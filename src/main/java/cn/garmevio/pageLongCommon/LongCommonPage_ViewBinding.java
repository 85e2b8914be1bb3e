/*
 * Fills LongCommonPage's back button and grid fields by looking up their required view ids with
 * the finder, and sets them to null on unbind. Unbind also drops the target reference, so it can
 * run only once; a second call throws IllegalStateException.
 */
package cn.garmevio.pageLongCommon;

import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;
import cn.garmevio.widget.stagger.StaggeredGridView;

public class LongCommonPage_ViewBinding<T extends LongCommonPage> implements Unbinder {
  protected T target;

  public LongCommonPage_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mBackBtn = finder.findRequiredViewAsType(source, R.id.longcommon_back, "field 'mBackBtn'", ImageButton.class);
    target.mGridView = finder.findRequiredViewAsType(source, R.id.longcommon__gv, "field 'mGridView'", StaggeredGridView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackBtn = null;
    target.mGridView = null;

    this.target = null;
  }
}
