/*
 * Draws one picked-photo thumbnail as a centred, cropped image inside a larger square, with a
 * delete button pinned to its top-left corner. setImage loads a thumbnail bitmap through
 * ImageStore and recycles the previous one first. clear releases the bitmap and drops all
 * references, and recycleBitmap is shared by both paths.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class ThumbItem extends RelativeLayout
{
	public ImageStore.ImageInfo image;
	public ImageView imageView;
	public ImageButton deleteButton;

	private Bitmap bitmap;

	public ThumbItem(Context context)
	{
		super(context);

		LayoutParams lp;
		RelativeLayout rl;

		// The outer square is 159 units and the image is 135 units and centred, so the image
		// leaves a 12-unit border on every side. The delete button overlaps that border.
		lp = new LayoutParams(UtilsIni.getRealPixel(159), UtilsIni.getRealPixel(159));
		rl = new RelativeLayout(context);
		addView(rl, lp);

		lp = new LayoutParams(UtilsIni.getRealPixel(135), UtilsIni.getRealPixel(135));
		lp.addRule(CENTER_IN_PARENT);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		rl.addView(imageView, lp);

		lp = new LayoutParams(UtilsIni.getRealPixel(62), UtilsIni.getRealPixel(62));
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(ALIGN_PARENT_TOP);
		deleteButton = new ImageButton(context);
		// Right and bottom padding, together with CENTER_INSIDE, shrink the icon toward the
		// top-left, over the image corner, while the full 62-unit area still takes taps.
		deleteButton.setPadding(0, 0, UtilsIni.getRealPixel(20), Utils.getRealPixel(20));
		deleteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		deleteButton.setButtonImage(R.drawable.icon_delete,R.drawable.icon_delete);
		rl.addView(deleteButton, lp);
	}

	public void setImage(ImageStore.ImageInfo image)
	{
		this.image = image;
		// Recycles the old bitmap before loading a new one, so repeated calls keep at most one
		// thumbnail bitmap owned by this item.
		recycleBitmap();
		if(this.image != null)
		{
			this.bitmap = ImageStore.getThumbnail(getContext(), this.image);
			this.imageView.setImageBitmap(bitmap);
		}
		else
		{
			this.imageView.setImageBitmap(null);
		}
	}

	public ImageStore.ImageInfo getImage()
	{
		return image;
	}

	public void clear()
	{
		recycleBitmap();
		imageView = null;
		deleteButton = null;
		image = null;
	}

	private void recycleBitmap()
	{
		// Detaches the bitmap from the view before recycling it, so the view is never left holding
		// a recycled bitmap it might draw.
		imageView.setImageBitmap(null);
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		bitmap = null;
	}
}
