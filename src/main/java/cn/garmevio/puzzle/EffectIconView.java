/*
 * A tile that shows one ItemInfos entry as layered views: its icon, an optional thumbnail, a name
 * strip and a preview overlay, plus a frame-animation overlay while useAnim is set. bindItem
 * stores the item and the useAnim and checked flags, and refreshView turns them into bitmaps
 * decoded from resIds. Index 0 is the icon, index 1 is the preview for the item named ORIGINAL or
 * for an animated item, and index 2 is the checked preview for other items. setCheck, isChecked
 * and resetOriginal change those flags later and redraw only the preview layer. The view owns
 * iconBitmap and previewBitmap and recycles them when it replaces them or in releaseBitmaps.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.utils.Utils;

public class EffectIconView extends FrameLayout
{
	/**
	 * Null until bindItem; each method that reads it does nothing while it is null.
	 */
	private ItemInfos itemInfo;
	private Bitmap iconBitmap;
	public ImageView imageView;
	public ImageView thumbView;
	public ImageView previewView;
	/**
	 * Frame-animation overlay. It exists only while an animated item not named ORIGINAL is shown,
	 * and it is removed by setCheck or by a non-animated refresh.
	 */
	public ImageView animView;
	private Bitmap previewBitmap;
	public TextView nameView;
	private boolean checked = false;
	/**
	 * Set through bindItem. It makes isChecked report true and makes refreshView add the animation
	 * overlay.
	 */
	private boolean useAnim = false;



	public EffectIconView(Context context)
	{
		super(context);
		initViews();
	}

	public EffectIconView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		initViews();

	}

	public EffectIconView(Context context, AttributeSet attributeSet, int ival)
	{
		super(context, attributeSet, ival);
		initViews();
	}

	public String getViewText()
	{
		if(itemInfo!=null){
			return itemInfo.name;
		}else {
			return null;
		}
	}

	public void initViews()
	{
		// Children are added bottom to top, so previewView, added last, covers the icon, thumbnail
		// and name; animView, added later, sits above all of them.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.gravity = Gravity.CENTER;
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(imageView, params);

		params = new FrameLayout.LayoutParams(Utils.getRealPixel(94), Utils.getRealPixel(90));
		thumbView = new ImageView(getContext());
		thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		addView(thumbView, params);

		params = new FrameLayout.LayoutParams(Utils.getRealPixel(94), Utils.getRealPixel(20));
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;//名字
		nameView = new TextView(getContext());
		nameView.setSingleLine();
		nameView.setGravity(Gravity.CENTER);
		nameView.setTextColor(0xFFFFFFFF);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
		addView(nameView, params);

		params = new FrameLayout.LayoutParams(-1, -1);
		previewView = new ImageView(getContext());
		params.gravity = Gravity.CENTER;
		previewView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(previewView, params);
	}

	/**
	 * 是否勾选；处于动画状态时先设为选中
	 */
	public boolean isChecked(){
		boolean isChecked = false;
		if(useAnim){
			isChecked = true;
			// setCheck clears useAnim only when animView exists. An ORIGINAL item bound with
			// useAnim gets no overlay, so useAnim stays true, and every later call returns true
			// and redraws the preview again.
			setCheck(true);
		}else {
			isChecked = this.checked;
		}
		return isChecked;
	}


	/**重置原图项的效果，
	 * 选中时显示选中图片，
	 * 未选中时释放图片
	 */
	public void  resetOriginal(){
		if(itemInfo!=null) {
			int[] imgid = this.itemInfo.resIds;
			// Only the ORIGINAL item is affected; other items keep their preview.
			if (itemInfo.name.equals("ORIGINAL")) {
				// Clearing the flag is enough here because refreshView never builds an overlay for
				// ORIGINAL.
				if(useAnim){
					useAnim = false;
				}
				if (checked) {
					// The old preview is recycled before the new one is decoded, so the two are
					// not held at the same time.
					if(this.previewBitmap != null && !this.previewBitmap.isRecycled()){
						this.previewBitmap.recycle();
						this.previewBitmap = null;
					}
					previewBitmap = BitmapFactory.decodeResource(getContext().getResources(), imgid[1]);
					previewView.setImageBitmap(previewBitmap);
				} else {
					if(this.previewBitmap != null && !this.previewBitmap.isRecycled()){
						this.previewBitmap.recycle();
						this.previewBitmap = null;
					}
				}
			}
		}
	}

	/**
	 * Stops and drops any animation overlay and clears the preview view. When checked, it then
	 * loads resIds[1] for ORIGINAL or resIds[2] for other items; when unchecked, it only recycles
	 * the old preview.
	 */
	public void setCheck(boolean flag)
	{
		this.checked = flag;
		if(itemInfo!=null) {
			int[] imgid = this.itemInfo.resIds;
			if (animView != null) {
				// The background comes from the animation resource set in refreshView, so this
				// cast holds for overlays this class adds.
				AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
				if (anim.isRunning()) {
					anim.stop();
				}
				useAnim = false;
				removeView(animView);
				animView = null;
			}
			// The preview view lets go of its bitmap before that bitmap is recycled, so the view
			// never draws a recycled bitmap.
			previewView.setImageBitmap(null);
			if (itemInfo.name.equals("ORIGINAL")) {
				if (flag) {
					BitmapUtils.recycleBitmap(previewBitmap);
					previewBitmap = BitmapFactory.decodeResource(getContext().getResources(), imgid[1]);
					previewView.setImageBitmap(previewBitmap);
				} else {
					BitmapUtils.recycleBitmap(previewBitmap);
				}
			} else {
				if (flag) {
					BitmapUtils.recycleBitmap(previewBitmap);
					previewBitmap = BitmapFactory.decodeResource(getContext().getResources(), imgid[2]);
					previewView.setImageBitmap(previewBitmap);
				} else {
					BitmapUtils.recycleBitmap(previewBitmap);
				}
			}
		}
	}

	/**
	 * flag1 becomes useAnim and flag2 becomes checked; both take effect at once through
	 * refreshView.
	 */
	public void bindItem(ItemInfos type,boolean flag1,boolean flag2)
	{
		this.itemInfo = type;
		this.useAnim = flag1;
		this.checked = flag2;
		this.refreshView();
	}

	/**
	 * The two-argument form binds without animation and uses its flag as the checked state.
	 */
	public void bindItem(ItemInfos type,boolean flag1)
	{
		this.bindItem(type,false,flag1);
	}

	public void releaseBitmaps()
	{
		// Each view lets go of its bitmap first, so none draws one after it is recycled.
		imageView.setImageBitmap(null);
		thumbView.setImageBitmap(null);
		previewView.setImageBitmap(null);
		if(itemInfo != null){
			if (itemInfo.thumb != null && !itemInfo.thumb.isRecycled())
			{
				// The thumbnail belongs to the bound ItemInfos, so recycling and nulling it here
				// also affects other code that holds the same item.
				itemInfo.thumb.recycle();
				itemInfo.thumb = null;
			}
		}
		BitmapUtils.recycleBitmap(iconBitmap);
        BitmapUtils.recycleBitmap(previewBitmap);
	}

	public void refreshView()
	{
		if(itemInfo != null){
			int[] imgid = this.itemInfo.resIds;
			// Without resIds nothing is redrawn, not even the name.
			if(imgid != null) {
				//将imageView的图片设置为第一个图片默认效果
				BitmapUtils.recycleBitmap(this.iconBitmap);
				// Index 0 is the base icon, shown under the other layers.
				this.iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), imgid[0]);
				if (this.iconBitmap != null) {
					this.imageView.setImageBitmap(this.iconBitmap);
				}

				if (itemInfo.name != null)
				{
					this.nameView.setText(itemInfo.name);
				}

				if (itemInfo.thumb != null)
				{
					this.thumbView.setImageBitmap(itemInfo.thumb);
				}

				// Animated items not named ORIGINAL show resIds[1] plus the overlay whatever
				// checked is. An animated ORIGINAL shows resIds[1] only when checked. Without
				// animation, a checked item shows resIds[1] if it is ORIGINAL and resIds[2]
				// otherwise. For example, bindItem(an item named "X", true, false) gives preview
				// resIds[1] with the overlay running.
				if (this.useAnim) {
					//只要不是原图，则显示
					if (!this.itemInfo.name.equals("ORIGINAL")) {
						BitmapUtils.recycleBitmap(this.previewBitmap);
						this.previewBitmap = BitmapFactory.decodeResource(getContext().getResources(), imgid[1]);
						if (this.previewBitmap != null) {
							this.previewView.setImageBitmap(this.previewBitmap);
						}

						// The overlay is created only when none exists, so repeated refreshes do
						// not stack animations.
						if (this.animView == null) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
							this.animView = new ImageView(getContext());
							params.gravity = Gravity.CENTER;
							this.animView.setBackgroundResource(R.drawable.choose_effect_button_anim);
							AnimationDrawable anim = (AnimationDrawable) this.animView.getBackground();
							if (!anim.isRunning()) {
								anim.start();
							}
							this.addView(this.animView, params);
						}
					}else{
						//是原图时，只显示选中效果
						if (this.checked) {
							BitmapUtils.recycleBitmap(this.previewBitmap);
							this.previewBitmap = BitmapFactory.decodeResource(getContext().getResources(), imgid[1]);
							if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
								this.previewView.setImageBitmap(this.previewBitmap);
							}
						} else {
							this.previewView.setImageBitmap(null);
							BitmapUtils.recycleBitmap(this.previewBitmap);
						}
					}
				} else {
					// Leaving animation mode removes any overlay left from an earlier animated
					// bind.
					if (this.animView != null) {
						AnimationDrawable anim = (AnimationDrawable) this.animView.getBackground();
						if (anim.isRunning()) {
							anim.stop();
						}
						this.removeView(this.animView);
						this.animView = null;
					}

					this.previewView.setImageBitmap(null);
					if (this.itemInfo.name.equals("ORIGINAL")) {
						if (this.checked) {
							BitmapUtils.recycleBitmap(this.previewBitmap);
							this.previewBitmap = BitmapFactory.decodeResource(getContext().getResources(), imgid[1]);
							if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
								this.previewView.setImageBitmap(this.previewBitmap);
							}
						} else {
							BitmapUtils.recycleBitmap(this.previewBitmap);
						}
					} else {
						if (this.checked) {
							BitmapUtils.recycleBitmap(this.previewBitmap);
							this.previewBitmap = BitmapFactory.decodeResource(getContext().getResources(), imgid[2]);
							if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
								this.previewView.setImageBitmap(this.previewBitmap);
							}
						} else {
							BitmapUtils.recycleBitmap(this.previewBitmap);
						}
					}
				}
			}

		}
	}
}
