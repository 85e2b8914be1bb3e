/*
 * Butter Knife binder for ThumbViewHolder. Its one bind method returns a new
 * ThumbViewHolder_ViewBinding, whose constructor does the view lookups and listener wiring, and
 * that object is also the Unbinder handed back.
 */
package cn.garmevio.pageModelList;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MultipleItemAdapter$ThumbViewHolder_ViewBinder
  implements ViewBinder<MultipleItemAdapter.ThumbViewHolder>
{
  @Override
  public Unbinder bind(Finder finder, MultipleItemAdapter.ThumbViewHolder target, Object source) {
    return new MultipleItemAdapter$ThumbViewHolder_ViewBinding<>(target, finder, source);
  }
}
