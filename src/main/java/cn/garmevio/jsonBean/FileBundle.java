/*
 * Pairs an int index, default 0, with a file name.
 */
package cn.garmevio.jsonBean;

public class FileBundle
{
	public int index;
	public String fileName;
}
