package cn.garmevio.imagecore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file reading and writing: bitmaps to files and files to bitmaps.
 */
public class ImageUtils2Java
{
	/**
	 * Writes bmp to path, as PNG where the name ends in .png or .img (these keep transparency), else
	 * as JPEG of the given quality, creating the folder. Returns 0 on success, -1 on failure.
	 */
	public static int writeImage(Bitmap bmp, int quality, String path)
	{
		if(bmp == null || bmp.isRecycled() || path == null)
		{
			return -1;
		}
		File file = new File(path);
		if(file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		String lower = path.toLowerCase();
		Bitmap.CompressFormat format = lower.endsWith(".png") || lower.endsWith(".img") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try(FileOutputStream out = new FileOutputStream(file))
		{
			return bmp.compress(format, quality, out) ? 0 : -1;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	public static int writeBitmap(Bitmap bmp, int quality, String path)
	{
		return writeImage(bmp, quality, path);
	}

	public static int saveImage(Bitmap bmp, int quality, String path)
	{
		return writeImage(bmp, quality, path);
	}

	public static int saveBitmap(Bitmap bmp, int quality, String path)
	{
		return writeImage(bmp, quality, path);
	}

	public static int writeBitmapToFile(Bitmap bmp, int quality, String path)
	{
		return writeImage(bmp, quality, path);
	}

	/** The image at path decoded at 1/sampleSize of its size (as ARGB_8888); null when it can't be read. */
	public static Bitmap decodeImage(String path, int sampleSize)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = Math.max(1, sampleSize);
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, opt);
	}
}
