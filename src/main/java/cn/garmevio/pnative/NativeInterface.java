/*
 * Loads the ffmpeg and PocoV native libraries when the class initializes.
 */
package cn.garmevio.pnative;

public class NativeInterface
{
    static
    {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("PocoV");
    }
}
