/*
 * Wires a ThumbViewHolder to its item layout for Butter Knife: the constructor looks up each
 * required view into the holder's fields and attaches click handlers, and unbind reverses it. The
 * image view forwards debounced clicks to onClick and long presses to OnLongClick. The copy and
 * delete buttons forward debounced clicks to onClick, while the container, text and two download
 * icons are only assigned. The three clickable views are kept in fields so unbind can remove their
 * listeners, and unbind may run only once per binding.
 */
package cn.garmevio.pageModelList;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

public class MultipleItemAdapter$ThumbViewHolder_ViewBinding<T extends MultipleItemAdapter.ThumbViewHolder> implements Unbinder {
  protected T target;

  private View imageView;

  private View deleteView;

  private View copyView;

  /**
   * Each lookup throws if the view is missing from source, quoting the field description in the
   * message, so the layout must contain every ID used here. The image and text IDs come from
   * cn.pocoapp.R and the rest from the app's R class.
   */
  public MultipleItemAdapter$ThumbViewHolder_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mContainer = finder.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);
    view = finder.findRequiredView(source, cn.pocoapp.R.id.image, "field 'mImage', method 'onClick', and method 'OnLongClick'");
    target.mImage = finder.castView(view, cn.pocoapp.R.id.image, "field 'mImage'", ImageViewX.class);
    imageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The long-click result is passed through, so when OnLongClick returns false the press is
        // not consumed and a click can still follow.
        return target.OnLongClick(p0);
      }
    });
    target.mText = finder.findRequiredViewAsType(source, cn.pocoapp.R.id.text, "field 'mText'", TextView.class);
    target.mDownTip = finder.findRequiredViewAsType(source, R.id.down_tip, "field 'mDownTip'", ImageView.class);
    target.mDownLoader = finder.findRequiredViewAsType(source, R.id.down_loader, "field 'mDownLoader'", ImageView.class);
    target.mCopyDelelteBtns = finder.findRequiredViewAsType(source, R.id.copy_delelte_btns_layout, "field 'mCopyDelelteBtns'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.template_list_copy_btn, "field 'mCopy' and method 'onClick'");
    target.mCopy = finder.castView(view, R.id.template_list_copy_btn, "field 'mCopy'", ImageView.class);
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.template_list_delete_btn, "field 'mDelete' and method 'onClick'");
    target.mDelete = finder.castView(view, R.id.template_list_delete_btn, "field 'mDelete'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContainer = null;
    target.mImage = null;
    target.mText = null;
    target.mDownLoader = null;
    target.mDownTip = null;
    target.mCopyDelelteBtns = null;
    target.mCopy = null;
    target.mDelete = null;

    // Listeners are removed through the saved view fields because the holder's own fields were
    // nulled just above.
    imageView.setOnClickListener(null);
    imageView.setOnLongClickListener(null);
    imageView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    this.target = null;
  }
}
