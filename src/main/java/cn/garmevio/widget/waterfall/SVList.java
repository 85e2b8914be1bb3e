/*
 * Base for the stretchable header and footer rows. It is a LinearLayout holding a state value, a
 * content view and a loading flag, and each subclass decides how a height is applied.
 */
package cn.garmevio.widget.waterfall;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 刷新头部与尾部的基类
 *
 */
public abstract class SVList extends LinearLayout {
	protected static final int STATE_IDLE = 0;
	protected int headerState = STATE_IDLE;
	protected View contentView;
	protected boolean loading = false;

	protected SVList(Context context) {
		super(context);

	}

	/**
	 * 設置可視高度
	 *
	 * @param height
	 */
	public abstract void setVisibleHeight(int height);

}
