package cn.garmevio.widget.recyclerviewX.HeaderAndFooter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain holder of one item view, made from a view or from a layout.
 */
public class ViewHolder extends RecyclerView.ViewHolder
{
	public ViewHolder(View itemView)
	{
		super(itemView);
	}

	public static ViewHolder createViewHolder(Context context, View itemView)
	{
		return new ViewHolder(itemView);
	}

	public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId)
	{
		View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		return new ViewHolder(itemView);
	}
}
