/*
 * Concrete AnimatorHolder subclass that adds no fields or behaviour of its own.
 */
package cn.garmevio.framework;

final class Framework$27
		extends AnimatorHolder
{}
