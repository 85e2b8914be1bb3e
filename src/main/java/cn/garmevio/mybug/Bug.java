/*
 * Loads the native library named sf once, when this class is first initialized.
 */
package cn.garmevio.mybug;

public class Bug 
{
	static {
		System.loadLibrary("sf");
	}
}
