package cn.garmevio.transitions;

import android.os.SystemClock;

/**
 * A value that moves from one number to another over a duration. init() starts it; getValue()
 * reads it at the current time, and isFinished() tells when it has arrived.
 *
 * The ease type is a curve (low four bits: 0 linear, 1 sine, 2 quad, 3 cubic, 4 quart, 5 quint)
 * combined with a direction: ease-out (16), EASE_IN (256) or EASE_IN_OUT (512); 516 is an in-out
 * quart and 18 an ease-out quad.
 */
public class TweenLite
{
	public static final int LINEAR = 0;
	public static final int SINE = 1;
	public static final int QUINT = 5;
	public static final int EASE_IN = 256;
	public static final int EASE_IN_OUT = 512;

	private float from;
	private float to;
	private long duration;
	private long startTime;
	private int easeType = LINEAR;
	private boolean finished = true;

	/** Starts a move from begin to end over duration ms, with the current ease type. */
	public void init(float begin, float end, long duration)
	{
		this.from = begin;
		this.to = end;
		this.duration = duration;
		this.startTime = SystemClock.uptimeMillis();
		this.finished = false;
	}

	public void setEaseType(int easeType)
	{
		this.easeType = easeType;
	}

	/** Restarts the move set by init() with the given ease type. */
	public void start(int easeType)
	{
		this.easeType = easeType;
		this.startTime = SystemClock.uptimeMillis();
		this.finished = false;
	}

	/** Ends the move where it is now. */
	public void stop()
	{
		if(!finished)
		{
			from = getValue();
			to = from;
			finished = true;
		}
	}

	public boolean isFinished()
	{
		if(!finished && SystemClock.uptimeMillis() - startTime >= duration)
		{
			finished = true;
		}
		return finished;
	}

	public float getValue()
	{
		if(isFinished())
		{
			return to;
		}
		float t = (SystemClock.uptimeMillis() - startTime) / (float)duration;
		return from + (to - from) * ease(t);
	}

	private float ease(float t)
	{
		int curve = easeType & 15;
		if(curve == LINEAR)
		{
			return t;
		}
		if((easeType & EASE_IN_OUT) != 0)
		{
			return t < 0.5f ? easeIn(curve, t * 2) / 2 : 1 - easeIn(curve, (1 - t) * 2) / 2;
		}
		if((easeType & EASE_IN) != 0)
		{
			return easeIn(curve, t);
		}
		return 1 - easeIn(curve, 1 - t);
	}

	private static float easeIn(int curve, float t)
	{
		if(curve == SINE)
		{
			return 1 - (float)Math.cos(t * Math.PI / 2);
		}
		return (float)Math.pow(t, Math.min(curve, QUINT));
	}
}
