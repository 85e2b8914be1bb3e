/*
 * Supplies AbsStatService with its IStat, taken from AppInterface.getInstance for the given
 * context.
 */
package cn.garmevio.statistics;

import android.content.Context;

import cn.garmevio.statisticlibs.AbsStatService;
import cn.garmevio.statisticlibs.IStat;

public class MyStatService extends AbsStatService
{
	@Override
	protected synchronized IStat createStat(Context context)
	{
		return AppInterface.getInstance(context);
	}
}
