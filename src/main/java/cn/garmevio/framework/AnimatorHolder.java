/*
 * Defines the AnimatorListener callback pair, onStart and onEnd, that animation adapters forward
 * to.
 */
package cn.garmevio.framework;

public abstract class AnimatorHolder
{
	public interface AnimatorListener
{
        void onStart();
        void onEnd();
	}

}
