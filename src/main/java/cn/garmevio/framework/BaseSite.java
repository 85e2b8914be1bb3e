/*
 * Empty abstract base whose instances fill the lists held in Framework.pageStacks.
 */
package cn.garmevio.framework;

public abstract class BaseSite
{}
