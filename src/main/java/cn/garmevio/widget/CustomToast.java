/*
 * Extends Toast so a toast can stay up for any number of milliseconds. A non-standard duration is
 * stored, the platform toast is set to LENGTH_SHORT, and show() starts a CountDownTimer that
 * re-shows the toast every second until the time is up and then cancels it. timerPending links the
 * calls: setDuration sets it, show() consumes it to start the timer, and a finished timer, or a
 * cancel while one runs, sets it again so the next show() restarts the countdown.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

public class CustomToast extends Toast
{
	private static final String TAG = CustomToast.class.getName();

	/**
	 * Reads a field declared on the given class itself, not an inherited one. getDeclaredField
	 * throws NoSuchFieldException when the field is absent.
	 */
	private static Object getPrivateField(Class<?> clazz, String name, Object obj) throws NoSuchFieldException, IllegalAccessException
	{
		Object val = null;
		Field field;
		field = clazz.getDeclaredField(name);
		if (field != null)
		{
			field.setAccessible(true);
			val = field.get(obj);
		}
		return val;
	}

	private CountDownTimer timer;
	private boolean timerPending;
	private int durationMs = 2000;

	// Custom animation, use the current system, the default
	private int defaultWindowAnim = android.R.style.Animation_Toast;
	private int windowAnim = defaultWindowAnim;

	public CustomToast(final Context context)
	{
		super(context);
	}

	private int getWindowAnim()
	{
		return windowAnim;
	}

	@Override
	public final void setDuration(final int duration)
	{
		// LENGTH_SHORT and LENGTH_LONG are 0 and 1, so durations of 0 or 1 are taken as the
		// platform constants. Any other positive value, e.g. 3000, becomes durationMs. A negative
		// value keeps the previous durationMs, which is 2000 by default.
		if (duration == LENGTH_LONG || duration == LENGTH_SHORT)
		{
			super.setDuration(duration);
			timerPending = false;
		}
		else
		{
			super.setDuration(LENGTH_SHORT);
			if (duration > 0)
			{
				this.durationMs = duration;
			}
			timerPending = true;
			if (windowAnim != defaultWindowAnim)
			{
				try
				{
					Object mTN = getPrivateField(this.getClass().getSuperclass(), "mTN", this);
					if (mTN != null)
					{
						Object mParams = getPrivateField(mTN.getClass(), "mParams", mTN);
						if (mParams != null && mParams instanceof WindowManager.LayoutParams)
						{
							WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
							params.windowAnimations = getWindowAnim();
						}
					}
				}
				catch (final Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void show()
	{
		super.show();
		if (timerPending)
		{
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
			if (timer == null)
			{
				// 每秒重新显示一次，直到设定的时长结束
				timer = new CountDownTimer(durationMs, 1000)
				{
					@Override
					public void onTick(final long millisUntilFinished)
					{
						// timerPending is already false by now, so this only re-shows the toast
						// and does not start another timer.
						CustomToast.this.show();
						return;
					}

					@Override
					public void onFinish()
					{
						CustomToast.this.cancelAndReset();
					}
				};
				timer.start();
			}
			timerPending = false;
		}
	}

	private final void cancelAndReset()
	{
		cancel();
		timerPending = true; // ready for next show();
	}

	@Override
	public final void cancel()
	{
		super.cancel();
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			timerPending = true;
		}
	}
}
