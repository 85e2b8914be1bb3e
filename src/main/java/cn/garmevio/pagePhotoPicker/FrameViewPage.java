package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garmevio.ImageBrowserPage.SimplePreviewV2;
import cn.garmevio.utils.UtilsIni;

/**
 * One page of the photo picker's preview pager: the picture, which can be panned and zoomed, and
 * a button that chooses it. The button flips the picture's selected mark and asks the listener;
 * when the listener refuses, the mark is flipped back.
 */
public class FrameViewPage extends FrameLayout
{
	public interface Listener
	{
		/** Returns false to refuse the choice. */
		boolean onImageChoose(ImageStore.ImageInfo image);
	}

	private final SimplePreviewV2 preview;
	private final TextView chooseButton;
	private ImageStore.ImageInfo image;
	private Listener listener;

	public FrameViewPage(Context context)
	{
		super(context);
		preview = new SimplePreviewV2(context);
		addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		chooseButton = new TextView(context);
		chooseButton.setTextColor(Color.WHITE);
		chooseButton.setBackgroundColor(0xff2d8cf0);
		int pad = UtilsIni.toPixel(20);
		chooseButton.setPadding(pad, pad / 2, pad, pad / 2);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		lp.rightMargin = pad;
		lp.bottomMargin = pad;
		addView(chooseButton, lp);
		chooseButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (image == null)
				{
					return;
				}
				image.selected = !image.selected;
				if (listener != null && !listener.onImageChoose(image))
				{
					image.selected = !image.selected;
				}
				updateButton();
			}
		});
	}

	public void setImage(ImageStore.ImageInfo image, Listener listener)
	{
		this.image = image;
		this.listener = listener;
		if (image != null && image.path != null)
		{
			preview.setSource(image.path);
		}
		updateButton();
	}

	private void updateButton()
	{
		chooseButton.setText(image != null && image.selected ? "已选择" : "选择");
	}

	/** Frees the picture before the page leaves the pager. */
	public void clear()
	{
		preview.recycleResources();
		image = null;
		listener = null;
	}
}
