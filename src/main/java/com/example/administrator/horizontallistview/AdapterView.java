package com.example.administrator.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an Adapter, for the horizontal list: it keeps the first
 * shown position and the item count, and hands item clicks to its listener.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	/** Adapter position of child 0. */
	protected int firstPosition;
	/** Items in the adapter (headers and footers included). */
	protected int itemCount;

	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public AdapterView(Context context) {
		super(context);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract void setSelection(int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Plays the click sound and calls the listener; false when none is set.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public int getCount() {
		return itemCount;
	}

	public int getFirstVisiblePosition() {
		return firstPosition;
	}
}
