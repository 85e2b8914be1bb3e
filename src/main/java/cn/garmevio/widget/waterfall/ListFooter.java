/*
 * Footer row below the grid's items that the grid stretches while the user drags up past the
 * bottom. The grid sets the row's height directly. finishLoading clears the loading flag and
 * returns the state to idle.
 */
package cn.garmevio.widget.waterfall;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * 往上拉的刷新类
 *
 */
public class ListFooter extends SVList
{
	private AbsListView listView;
	public int pullThreshold = 150; //往上拉的阀值
	public final int loadingHeight = 300; //Loading 测量高度

	private String pullHintText = " 向左滑动还有更多模板哦";
	private String releaseHintText = "松开加载更多...";
	private String loadingText = "正在加载...";

	private View contentView2 = null;

	private View progressView = null;

	public ListFooter(Context context, AbsListView list)
	{
		super(context);
		this.getResources();

		if (context == null || list == null)
		{
			throw new NullPointerException(this.getClass().getName() + "初始化传入的Conetxt参数和AbsListView参数不能为null!");
		}
		this.listView = list;
		// The row starts at wrap-content height, and its params are AbsListView.LayoutParams
		// because setVisibleHeight casts them to that type.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setVisibleHeight(int height)
	{
		// The grid passes clamped drag heights and scroller frames here; a height of 0 collapses
		// the row.
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void reset()
	{
		if (headerState != SVList.STATE_IDLE)
		{

			headerState = SVList.STATE_IDLE;
		}


	}

	public void finishLoading()
	{

		loading = false;
		reset();
	}
}
