package cn.garmevio.puzzle.label;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.jane.R;

/**
 * The label editor of EditLabelPage: a preview of the label over a text field. A label is its
 * type's icon (brand, location, ...) beside the text, on a bubble of one of four styles; flipped
 * labels have the icon on the right.
 */
public class EditLabeView extends LinearLayout
{
	public enum ICON_TYPE
	{
		BRAND, LOCATION, CHARACTER, PRICE, WEATHER, CUSTOMIZE, DEFAULT
	}

	public enum LABEL_TYPE
	{
		LABEL_TYPE_1, LABEL_TYPE_2, LABEL_TYPE_3, LABEL_TYPE_4, DEFAULT
	}

	/** Icons by ICON_TYPE ordinal (EditLabelPage.labelTypeIcons order). */
	private static final int[] ICONS = {R.drawable.puzzle_label_type_brand, R.drawable.puzzle_label_type_location,
			R.drawable.puzzle_label_type_character, R.drawable.puzzle_label_type_price,
			R.drawable.puzzle_label_type_weather, R.drawable.puzzle_label_type_customize};
	/** Bubble and text colours by LABEL_TYPE ordinal; DEFAULT uses the first style. */
	private static final int[] BUBBLE_COLORS = {0x99000000, 0xE6FFFFFF, 0xCCFF6A5C, 0x00000000};
	private static final int[] TEXT_COLORS = {0xFFFFFFFF, 0xFF333333, 0xFFFFFFFF, 0xFFFFFFFF};

	private ICON_TYPE iconType;
	private LABEL_TYPE labelType;
	private boolean editMode = false;
	private final ImageView preview;
	private final EditText editText;

	public EditLabeView(Context context, LABEL_TYPE labelType, ICON_TYPE iconType)
	{
		super(context);
		this.labelType = labelType != null ? labelType : LABEL_TYPE.DEFAULT;
		this.iconType = iconType != null ? iconType : ICON_TYPE.DEFAULT;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		preview = new ImageView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
		lp.gravity = Gravity.CENTER;
		addView(preview, lp);
		editText = new EditText(context);
		editText.setHint("输入标签文字");
		editText.setSingleLine(true);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		editText.setTextColor(getResources().getColor(R.color.puzzle_label_text_color));
		editText.setHintTextColor(getResources().getColor(R.color.puzzle_label_title_color));
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				updatePreview();
			}
		});
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		updatePreview();
	}

	/** Puts an existing label's text in the field; the editor then edits that label. */
	public void setEditText(String text)
	{
		editMode = true;
		editText.setText(text);
		editText.setSelection(editText.getText().length());
	}

	public String getEditLabelText()
	{
		return editText.getText().toString().trim();
	}

	public boolean isEditMode()
	{
		return editMode;
	}

	public void setIconType(ICON_TYPE type)
	{
		iconType = type != null ? type : ICON_TYPE.DEFAULT;
		updatePreview();
	}

	public void setLabelType(LABEL_TYPE type)
	{
		labelType = type != null ? type : LABEL_TYPE.DEFAULT;
		updatePreview();
	}

	public ICON_TYPE getIcon_type()
	{
		return iconType;
	}

	public LABEL_TYPE getLabel_type()
	{
		return labelType;
	}

	public Bitmap createLabelBitmap(boolean flip)
	{
		return createLabelBitmap(getResources(), getEditLabelText(), iconType, labelType, flip);
	}

	private void updatePreview()
	{
		String text = getEditLabelText();
		Bitmap old = null;
		if(preview.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)
		{
			old = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
		}
		preview.setImageBitmap(createLabelBitmap(getResources(), text.length() > 0 ? text : editText.getHint().toString(), iconType, labelType, false));
		if(old != null && !old.isRecycled())
		{
			old.recycle();
		}
	}

	/**
	 * Draws a label: the type's icon and the text on the style's bubble, the icon on the right
	 * when flipped. The text size follows the screen density.
	 */
	public static Bitmap createLabelBitmap(Resources res, String text, ICON_TYPE iconType, LABEL_TYPE labelType, boolean flip)
	{
		if(text == null)
		{
			text = "";
		}
		float density = res.getDisplayMetrics().density;
		int style = labelType == null || labelType == LABEL_TYPE.DEFAULT ? 0 : labelType.ordinal();
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(14 * density);
		textPaint.setColor(TEXT_COLORS[style]);
		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		int pad = Math.round(8 * density);
		int height = Math.round(28 * density);
		Bitmap icon = null;
		if(iconType != null && iconType != ICON_TYPE.DEFAULT)
		{
			Bitmap raw = BitmapFactory.decodeResource(res, ICONS[iconType.ordinal()]);
			if(raw != null)
			{
				icon = Bitmap.createScaledBitmap(raw, height, height, true);
				if(icon != raw)
				{
					raw.recycle();
				}
			}
		}
		int iconW = icon != null ? height + pad / 2 : 0;
		int textW = Math.round(textPaint.measureText(text)) + pad * 2;
		Bitmap out = Bitmap.createBitmap(Math.max(1, iconW + textW), height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		float bubbleLeft = flip ? 0 : iconW;
		RectF bubble = new RectF(bubbleLeft, 0, bubbleLeft + textW, height);
		Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if(style == 3)
		{
			bubblePaint.setColor(0xFFFFFFFF);
			bubblePaint.setStrokeWidth(2 * density);
			canvas.drawLine(bubble.left, bubble.bottom - density, bubble.right, bubble.bottom - density, bubblePaint);
		}
		else
		{
			bubblePaint.setColor(BUBBLE_COLORS[style]);
			canvas.drawRoundRect(bubble, height / 2f, height / 2f, bubblePaint);
		}
		float baseline = (height - textPaint.descent() - textPaint.ascent()) / 2f;
		canvas.drawText(text, bubble.left + pad, baseline, textPaint);
		if(icon != null)
		{
			canvas.drawBitmap(icon, flip ? textW + pad / 2f : 0, 0, null);
			icon.recycle();
		}
		return out;
	}

	/** Selector position to icon type (EditLabelPage.labelTypeIcons order); DEFAULT outside it. */
	public static ICON_TYPE indexToIconType(int index)
	{
		return index >= 0 && index < ICONS.length ? ICON_TYPE.values()[index] : ICON_TYPE.DEFAULT;
	}

	/** Icon type to selector position; -1 for DEFAULT or none. */
	public static int iconTypeToIndex(ICON_TYPE type)
	{
		return type == null || type == ICON_TYPE.DEFAULT ? -1 : type.ordinal();
	}

	/** Selector position to label style (EditLabelPage.styleIcons order); DEFAULT outside it. */
	public static LABEL_TYPE indexToLabelType(int index)
	{
		return index >= 0 && index < BUBBLE_COLORS.length ? LABEL_TYPE.values()[index] : LABEL_TYPE.DEFAULT;
	}

	/** Label style to selector position; -1 for DEFAULT or none. */
	public static int labelTypeToIndex(LABEL_TYPE type)
	{
		return type == null || type == LABEL_TYPE.DEFAULT ? -1 : type.ordinal();
	}
}
