package cn.garmevio.statisticlibs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

/**
 * Statistics service: each start builds one record with StatUtils and posts it to the IStat's
 * upload URL on a worker thread. Subclasses say where the record data comes from. Starts and run
 * times are kept in the SharedPreferences "stat_record" for the run number and interval.
 */
public abstract class AbsStatService extends Service
{
	private static final int LIVE = 1;
	private static final int DEAD = 2;
	private static final int ACTION = 3;
	private static final int RESOURCE = 4;
	private static final int PRODUCT = 5;
	private static final int COUNT = 6;

	protected abstract IStat createStat(Context context);

	/** Start of a run: an on_live record. */
	public static void startStat(Context context, Class<?> cls, int w, int h)
	{
		start(context, new Intent(context, cls).putExtra("kind", LIVE).putExtra("w", w).putExtra("h", h));
	}

	/** End of a run: an on_dead record with the page shown last. */
	public static void startPageStat(Context context, Class<?> cls, int w, int h, String curPageId)
	{
		start(context, new Intent(context, cls).putExtra("kind", DEAD).putExtra("w", w).putExtra("h", h).putExtra("cur", curPageId));
	}

	public static void startActionStat(Context context, Class<?> cls, String eventId, String curPageId, int count)
	{
		start(context, new Intent(context, cls).putExtra("kind", ACTION).putExtra("event", eventId).putExtra("cur", curPageId).putExtra("count", count));
	}

	public static void startResourceStat(Context context, Class<?> cls, String materialId, String eventId, String curPageId)
	{
		start(context, new Intent(context, cls).putExtra("kind", RESOURCE).putExtra("material", materialId).putExtra("event", eventId).putExtra("cur", curPageId));
	}

	public static void startProductStat(Context context, Class<?> cls, String productId, String materialId, String eventId)
	{
		start(context, new Intent(context, cls).putExtra("kind", PRODUCT).putExtra("product", productId).putExtra("material", materialId).putExtra("event", eventId));
	}

	/** A page count: action 1 when the page starts, 2 when it ends. */
	public static void startCountStat(Context context, Class<?> cls, String pageId, String curPageId, int type, int action)
	{
		start(context, new Intent(context, cls).putExtra("kind", COUNT).putExtra("event", pageId).putExtra("cur", curPageId).putExtra("type", type).putExtra("count", action));
	}

	private static void start(Context context, Intent intent)
	{
		if(context != null)
		{
			context.startService(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		if(intent == null)
		{
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final IStat stat = createStat(this);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean sent = StatUtils.uploadLogs(stat, buildLog(intent, stat));
				Log.i("AbsStatService", "kind " + intent.getIntExtra("kind", 0) + " sent: " + sent);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private Object buildLog(Intent intent, IStat stat)
	{
		long now = System.currentTimeMillis();
		String time = String.valueOf(now / 1000);
		String event = intent.getStringExtra("event");
		String cur = intent.getStringExtra("cur");
		switch(intent.getIntExtra("kind", 0))
		{
			case LIVE:
			case DEAD:
			{
				boolean live = intent.getIntExtra("kind", 0) == LIVE;
				SharedPreferences sp = getSharedPreferences("stat_record", Context.MODE_PRIVATE);
				int num = sp.getInt("run_num", 0);
				long last = sp.getLong("run_time", 0);
				int interval = last > 0 ? (int)((now - last) / 1000) : 0;
				if(live)
				{
					num++;
					sp.edit().putInt("run_num", num).putLong("run_time", now).commit();
				}
				return StatUtils.onLiveLog(this, live, intent.getIntExtra("w", 0), intent.getIntExtra("h", 0), null, null, num, interval, cur, time, stat);
			}
			case ACTION:
				return StatUtils.offClickLog(this, event + ":" + intent.getIntExtra("count", 1) + ":" + time, stat);
			case RESOURCE:
				return StatUtils.onClickLog(this, intent.getStringExtra("material"), event, cur, time, stat);
			case PRODUCT:
				return StatUtils.onSaveLog(this, 0, 0, intent.getStringExtra("product"), intent.getStringExtra("material"), event, time, stat);
			case COUNT:
				return StatUtils.offPageLog(this, event + ":" + intent.getIntExtra("type", 0) + ":" + intent.getIntExtra("count", 0) + ":" + time, stat);
		}
		return null;
	}
}
