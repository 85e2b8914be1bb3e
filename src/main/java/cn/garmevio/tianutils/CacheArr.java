/*
 * Abstract holder of two typed lists, items and spareItems, for subclasses.
 */
package cn.garmevio.tianutils;

import java.util.ArrayList;

public abstract class CacheArr<T>
{
	protected ArrayList<T> items = new ArrayList<T>();
	protected ArrayList<T> spareItems = new ArrayList<T>();
}
