package cn.garmevio.ImageBrowserPage;

public class MakeBmpV2
{
	private static String TAG = "MakeBmpV2";
	public static float cacheScale = 1.0f / 16.0f;
	static{
		// Heaps of 64 MB or less get a smaller cache fraction, 1/24 instead of 1/16.
		long memorySize = Runtime.getRuntime().maxMemory() / ( 1024*1024 );
		if(memorySize <= 64){
			cacheScale = 1.0f / 24.0f;
		}
	}
	public static class MyRect
	{
	}
}
