package cn.garmevio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap helpers: masking by alpha, and reading BMP files with their alpha channel (which
 * BitmapFactory drops).
 */
public class JniUtils
{
	/** Keeps the bitmap's pixels only where the mask (stretched over it) is opaque. */
	public static void getMaskedBitmap(Bitmap bitmap, Bitmap mask)
	{
		if(bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || mask == null || mask.isRecycled())
		{
			return;
		}
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		new Canvas(bitmap).drawBitmap(mask, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
	}

	public static boolean isFileExist(String path)
	{
		return path != null && new File(path).isFile();
	}

	/**
	 * Reads a 24 or 32 bit uncompressed BMP ("BM" header) at the path given as bytes, keeping its
	 * alpha, taking every inSampleSize-th pixel; null for any other file.
	 */
	public static Bitmap readAlphaBitmap(byte[] pathBytes, int inSampleSize)
	{
		if(pathBytes == null)
		{
			return null;
		}
		File file = new File(new String(pathBytes));
		if(!file.isFile() || file.length() < 54 || file.length() > Integer.MAX_VALUE)
		{
			return null;
		}
		byte[] data = new byte[(int)file.length()];
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(file);
			int read = 0;
			while(read < data.length)
			{
				int n = in.read(data, read, data.length - read);
				if(n < 0)
				{
					return null;
				}
				read += n;
			}
		}
		catch(IOException e)
		{
			return null;
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if(data[0] != 'B' || data[1] != 'M')
		{
			return null;
		}
		int offset = le32(data, 10);
		int width = le32(data, 18);
		int height = le32(data, 22);
		int bpp = (data[28] & 0xff) | ((data[29] & 0xff) << 8);
		int compression = le32(data, 30);
		boolean topDown = height < 0;
		height = Math.abs(height);
		// BI_RGB, or BI_BITFIELDS with the usual BGRA masks for 32 bit
		if(width <= 0 || height == 0 || (bpp != 24 && bpp != 32) || (compression != 0 && compression != 3))
		{
			return null;
		}
		int bytesPerPixel = bpp / 8;
		int rowSize = (width * bytesPerPixel + 3) & ~3;
		if(offset < 0 || (long)offset + (long)rowSize * height > data.length)
		{
			return null;
		}
		int sample = Math.max(1, inSampleSize);
		int outW = Math.max(1, width / sample);
		int outH = Math.max(1, height / sample);
		int[] pixels = new int[outW * outH];
		for(int y = 0; y < outH; y++)
		{
			int srcY = y * sample;
			int row = topDown ? srcY : height - 1 - srcY;
			int rowStart = offset + row * rowSize;
			for(int x = 0; x < outW; x++)
			{
				int p = rowStart + x * sample * bytesPerPixel;
				int b = data[p] & 0xff;
				int g = data[p + 1] & 0xff;
				int r = data[p + 2] & 0xff;
				int a = bytesPerPixel == 4 ? data[p + 3] & 0xff : 0xff;
				pixels[y * outW + x] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
		try
		{
			return Bitmap.createBitmap(pixels, outW, outH, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
		}
		catch(OutOfMemoryError e)
		{
			return null;
		}
	}

	private static int le32(byte[] d, int i)
	{
		return (d[i] & 0xff) | ((d[i + 1] & 0xff) << 8) | ((d[i + 2] & 0xff) << 16) | ((d[i + 3] & 0xff) << 24);
	}
}
