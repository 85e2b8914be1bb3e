/*
 * Builds a static, in-memory catalog of the device's images and makes square thumbnails for them.
 * loadImages queries MediaStore once, or recursively scans the sdcard path when the query yields
 * no cursor. It sorts the list newest first, groups it into folders with "Camera" moved to the
 * front, and records the system thumbnail paths. getFolders and getFolderImages call it before
 * reading the shared caches. Thumbnails come from in-memory bytes, then a .thumb file in thumbDir,
 * then a decode of the system thumbnail or the original. New ones are JPEG-compressed into
 * thumbBytes under a heap budget and queued for a single background saver thread.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class ImageStore
{
	/**
	 * One catalogued image; lastModified is kept in seconds so every source of dates sorts on the
	 * same scale.
	 */
	public static class ImageInfo
	{
		public String path;
		public String thumbPath;
		public int rotation;
		public long fileSize;
		public String folder;
		public int imageId;
		public boolean selected;
		/**
		 * Compressed JPEG thumbnail bytes; set by cacheBitmap, prepareThumb and readThumbFile, and
		 * nulled by eviction and clearThumbs.
		 */
		public byte[] thumbBytes;
		public long lastModified;
		public boolean deleted = false;
		
		@Override
		public String toString()
		{
			return "ImageInfo{" +
					"image='" + path + '\'' +
					", thumb='" + thumbPath + '\'' +
					", rotation=" + rotation +
					", fileSize=" + fileSize +
					", folder='" + folder + '\'' +
					", id=" + imageId +
					", lastModified=" + lastModified +
					", selected=" + selected +
					", deleted=" + deleted +
					'}';
		}
	}
	
	/**
	 * A folder's images keep the order of the sorted list, and lastModified is that of its first
	 * image, which is the newest once the list is newest first.
	 */
	public static class FolderInfo
	{
		public String name;
		public ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
		public long lastModified;
	}
	
	/**
	 * Loads only while imageCache is null; later calls return the cached list until clearCache
	 * nulls it, and thumbInfos is appended to on each load.
	 */
	public static ArrayList<ImageInfo> loadImages(Context context)
	{
		if(imageCache == null)
		{
			// The positions in this projection are relied on below: columnIndex[0] is the path and
			// columnIndex[7] is DATE_ADDED, so reordering it breaks every read.
			String[] STORE_IMAGES = {
					MediaStore.Images.Media.DATA,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Images.ImageColumns.DATE_MODIFIED,
					MediaStore.Images.ImageColumns.ORIENTATION,
					MediaStore.Images.ImageColumns.SIZE,
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATE_TAKEN,
					MediaStore.Images.ImageColumns.DATE_ADDED,
			};
			
			Cursor cursor = null;
			try
			{
				ContentResolver cr = context.getContentResolver();
				if(cr != null)
				{
					// No selection and no sort order, so every external image row comes back in
					// the provider's order; the ordering check further down deals with that.
					cursor = cr.query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							STORE_IMAGES,
							null,
							null,
							null);
				}
			}
			catch(SQLiteException e)
			{
				e.printStackTrace();
			}
			
			ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
			if(cursor != null)
			{
				ImageInfo image;
				
				String[] columns = STORE_IMAGES;
				int columnCount = columns.length;
				int[] columnIndex = new int[columnCount];
				for(int i = 0; i < columnCount; i++)
				{
					columnIndex[i] = cursor.getColumnIndex(columns[i]);
				}
				
				while(cursor.moveToNext())
				{
					image = new ImageInfo();
					
					image.path = cursor.getString(columnIndex[0]);
					File file = new File(image.path);
					// Rows whose file is missing or empty are skipped before any other column is
					// read.
					if(file.exists() && file.length() > 0)
					{
						image.folder = cursor.getString(columnIndex[1]);
						image.lastModified = cursor.getLong(columnIndex[2]);
						image.rotation = cursor.getInt(columnIndex[3]);
						image.fileSize = cursor.getLong(columnIndex[4]);
						image.imageId = cursor.getInt(columnIndex[5]);
						
						// no modification date: fall back to date taken, then date added
						if(image.lastModified == 0)
						{
							// DATE_TAKEN is in milliseconds while DATE_MODIFIED and DATE_ADDED are
							// in seconds, hence the division.
							image.lastModified = cursor.getLong(columnIndex[6]) / 1000;
							
							if(image.lastModified == 0)
							{
								image.lastModified = cursor.getLong(columnIndex[7]);
							}
						}
						
						// derive the folder name from the path
						if(image.folder == null && image.path != null)
						{
							// Example: "/sdcard/DCIM/Camera/a.jpg" gives slashIndex at "/a.jpg"
							// and preIndex at "/Camera", so the folder is "Camera"; a path like
							// "/a.jpg" has no earlier slash, the folder stays null and the image
							// is dropped below.
							int slashIndex = image.path.lastIndexOf('/');
							int preIndex = -1;
							if(slashIndex != -1)
							{
								preIndex = image.path.lastIndexOf('/', slashIndex - 1);
							}
							if(preIndex != -1 && slashIndex != -1 && preIndex < slashIndex)
							{
								image.folder = image.path.substring(preIndex + 1, slashIndex);
							}
						}
						
						if(image.folder != null && image.path != null)
						{
							// An image is kept only with a non-null folder and when the native
							// existence check also succeeds.
							if(JniUtils.isFileExist(image.path))
							{
								images.add(image);
							}
						}
					}
				}
				cursor.close();
			}

			// The directory scan runs only when no cursor was obtained, not when the query
			// returned rows that were all filtered out.
			if (cursor == null && images != null && images.size() <= 0)
			{
				images = scanDirectory(UtilsIni.getSdcardPath());
			}
			
			// check whether the list is ordered by date, newest first
			ImageInfo[] imageArray = images.toArray(new ImageInfo[images.size()]);
			int length = imageArray.length;
			int pairCount = length / 2;
			if(pairCount > 50)
			{
				pairCount = 50;
			}
			boolean needReverse = false;
			int preCompare = 0;
			int thisCompare = 0;
			for(int i = 0; i < pairCount; i++)
			{
				ImageInfo image1 = imageArray[i];
				ImageInfo image2 = imageArray[length - i - 1];
				if(image1.lastModified > image2.lastModified)
				{
					thisCompare = 1;
				}
				else if(image1.lastModified < image2.lastModified)
				{
					thisCompare = -1;
				}

				if(preCompare != 0)
				{
					if(thisCompare != preCompare)
					{
						needReverse = true;
						break;
					}
				}
				preCompare = thisCompare;
			}
			if(needReverse == true)
			{
				// Newer dates sort first and equal dates compare as 0; Arrays.sort on objects is
				// stable, so ties keep their query order.
				Arrays.sort(imageArray, new Comparator<ImageInfo>()
				{
					@Override
					public int compare(ImageInfo a1, ImageInfo a2)
					{
						return compareByDate(a1, a2);
					}
					
					// newer ones are always in front
					public int compareByDate(ImageInfo a1, ImageInfo a2)
					{
						if(a1.lastModified == a2.lastModified)
						{
							return 0;
						}
						return a1.lastModified < a2.lastModified ? 1 : -1;
					}
				});
				images.clear();
				for(int i = 0; i < imageArray.length; i++)
				{
					images.add(imageArray[i]);
				}
			}
			else if(thisCompare == -1)
			{
				int midIndex = length / 2;
				for(int i = 0; i < midIndex; i++)
				{
					ImageInfo tmp = imageArray[i];
					imageArray[i] = imageArray[length - i - 1];
					imageArray[length - i - 1] = tmp;
				}
				
				images.clear();
				for(int i = 0; i < imageArray.length; i++)
				{
					images.add(imageArray[i]);
				}
			}
			
			// folders keeps first-seen order and folderMap finds a folder by name; lastFolder
			// skips the map lookup while consecutive images share a folder.
			ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
			HashMap<String, FolderInfo> folderMap = new HashMap<String, FolderInfo>();
			
			int camIndex = 0;
			FolderInfo folder = null;
			ImageInfo image;
			String lastFolder = null;
			for(int i = 0; i < length; i++)
			{
				image = imageArray[i];
				if(lastFolder == null || !lastFolder.equals(image.folder))
				{
					folder = folderMap.get(image.folder);
					if(folder == null)
					{
						folder = new FolderInfo();
						folder.name = image.folder;
						folder.lastModified = image.lastModified;
						folderMap.put(image.folder, folder);
						folders.add(folder);
						
						// Remembers where "Camera" was created so it can be moved to index 0
						// afterwards; at index 0 already, nothing moves.
						if(folder.name.equals("Camera"))
						{
							camIndex = folders.size() - 1;
						}
					}
					
					lastFolder = image.folder;
				}
				
				folder.images.add(image);
			}
			
			if(camIndex > 0)
			{
				FolderInfo tmp = folders.get(camIndex);
				folders.remove(camIndex);
				folders.add(0, tmp);
			}
			
			// Both caches are published before the thumbnail query, and the cleanup thread below
			// reads imageCache, so this assignment must come first.
			imageCache = images;
			folderCache = folders;

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					deleteStaleThumbs();
				}
			}).start();
			
			// make note for thumbs
			
			String[] STORE_THUMBS = {
					MediaStore.Images.Thumbnails.DATA,
					MediaStore.Images.Thumbnails.IMAGE_ID,
			};
			// Second query maps MediaStore image ids to system thumbnail files; findThumbPath
			// searches the result.
			cursor = null;
			try
			{
				ContentResolver cr = context.getContentResolver();
				if(cr != null)
				{
					cursor = cr.query(
							MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
							STORE_THUMBS,
							null,
							null,
							null);
				}
			}
			catch(SQLiteException e)
			{
				e.printStackTrace();
			}
			
			if(cursor != null)
			{
				ThumbInfo thumb;
				
				String[] columns = STORE_THUMBS;
				int columnCount = columns.length;
				int[] columnIndex = new int[columnCount];
				for(int i = 0; i < columnCount; i++)
				{
					columnIndex[i] = cursor.getColumnIndex(columns[i]);
				}
				
				while(cursor.moveToNext())
				{
					thumb = new ThumbInfo();
					thumb.thumbPath = cursor.getString(columnIndex[0]);
					thumb.imageId = cursor.getInt(columnIndex[1]);
					thumbInfos.add(thumb);
				}
				cursor.close();
			}
			
			return images;
		}
		else
		{
			return imageCache;
		}
	}

	/**
	 * Returns an empty list when srcPath is null or missing; otherwise recurses into each
	 * top-level entry.
	 */
	public static ArrayList<ImageInfo> scanDirectory(String srcPath)
	{
		ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
		if(srcPath != null && new File(srcPath).exists())
		{
			File file = new File(srcPath);
			File[] files;
			File f;
			if (file != null && file.listFiles() != null)
			{
				files = file.listFiles();
				for (int i = 0; i < files.length; i++)
				{
					f = files[i];
					scanFile(f, "", images);
				}
			}
		}
		return images;
	}

	/**
	 * Names starting with "." or "Android", or containing "cache", "Cache", "tencent", "temp" or
	 * "Temp", are skipped for both folders and files. Extensions .jpg, .jpeg and .png match in any
	 * case, .bmp only in lower case. The folder argument grows with each level, but image.folder
	 * is taken from the path below.
	 */
	private static void scanFile(File file, String folder, ArrayList<ImageInfo> images)
	{
		String fileName = file.getName();
		if(!fileName.startsWith(".") && !fileName.startsWith("Android") && !fileName.contains("cache") && !fileName.contains("Cache") &&
				!fileName.contains("tencent")&& !fileName.contains("temp")&& !fileName.contains("Temp"))
		{
			folder = folder + fileName;
			if(file.isDirectory())
			{
				File[] children = file.listFiles();
				if(children != null)
				{
					for (File f : children)
					{
						scanFile(f, folder, images);
					}
				}
			}
			else
			{
				if(fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")
						|| fileName.toLowerCase().endsWith(".png") || fileName.endsWith(".bmp"))
				{
					ImageInfo image = new ImageInfo();
					image = new ImageInfo();
					image.path = file.getPath();
					// Converted to seconds to match the MediaStore dates.
					image.lastModified = file.lastModified() / 1000;
					image.fileSize = file.length();
					if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg"))
					{
						try
						{
							// Only the three rotate orientations map to degrees; any other tag
							// value, a missing tag or a read or parse failure leaves rotation at
							// 0.
							ExifInterface exif = new ExifInterface(image.path);
							String ss = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
							int rotation = 0;
							if (ss != null && ss.length() > 0)
							{
								int nOrientation = Integer.parseInt(ss);
								switch (nOrientation)
								{
									case ExifInterface.ORIENTATION_ROTATE_180:
										rotation = 180;
										break;
									case ExifInterface.ORIENTATION_ROTATE_90:
										rotation = 90;
										break;
									case ExifInterface.ORIENTATION_ROTATE_270:
										rotation = 270;
										break;
									default:
										break;
								}
							}
							image.rotation = rotation;
						} catch (Exception e)
						{

						}
					}
					if(image.folder == null && image.path != null)
					{
						int slashIndex = image.path.lastIndexOf('/');
						int preIndex = -1;
						if(slashIndex != -1)
						{
							preIndex = image.path.lastIndexOf('/', slashIndex - 1);
						}
						if(preIndex != -1 && slashIndex != -1 && preIndex < slashIndex)
						{
							image.folder = image.path.substring(preIndex + 1, slashIndex);
						}
					}

					if(image.folder != null && image.path != null)
					{
						if(JniUtils.isFileExist(image.path))
						{
							images.add(image);
						}
					}
				}
			}
		}
	}
	
	public static interface ProgressListener
	{
	}
	
	/**
	 * A null folder returns the whole cached list; a name returns that FolderInfo's own images
	 * list, not a copy; an unknown name returns null.
	 */
	public static ArrayList<ImageInfo> getFolderImages(Context context, String folder)
	{
		loadImages(context);
		
		// a null folder means all images
		ArrayList<ImageInfo> images = imageCache;
		if(images == null || folder != null)
		{
			if(images != null && folderCache != null)
			{
				int size = folderCache.size();
				FolderInfo f;
				for(int i = 0; i < size; i++)
				{
					f = folderCache.get(i);
					if(f != null && f.name.equals(folder) == true)
					{
						return f.images;
					}
				}
			}
			images = null;
		}
		
		return images;
	}
	
	/**
	 * Triggers loading first, then hands out the shared folder list itself.
	 */
	public static ArrayList<FolderInfo> getFolders(Context context)
	{
		if(loadImages(context) != null && folderCache != null)
		{
			return folderCache;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Tries thumbBytes, then the .thumb file, then a fresh decode; only the fresh decode needs a
	 * non-null context, and only its result is cached and queued for disk.
	 */
	public static Bitmap getThumbnail(Context context, ImageInfo image)
	{
		Bitmap bitmap = null;
		
		if(image.thumbBytes != null)
		{
			// check byte array size for out-of-memory risk
			if(image.thumbBytes.length > 30 * 1024)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(image.thumbBytes, 0, image.thumbBytes.length, opts);
				opts.inJustDecodeBounds = false;
				if(opts.outWidth > 0 && opts.outHeight > 0)
				{
					if(thumbSize > 0)
					{
						int longSide = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
						opts.inSampleSize = longSide / thumbSize;
					}
				}
				bitmap = BitmapFactory.decodeByteArray(image.thumbBytes, 0, image.thumbBytes.length, opts);
			}
			else
			{
				bitmap = BitmapFactory.decodeByteArray(image.thumbBytes, 0, image.thumbBytes.length);
			}
		}
		else
		{
			bitmap = readThumbFile(image);
			if(bitmap == null)
			{
				if(context != null)
				{
					bitmap = decodeImage(image);

					if(thumbSize > 0)
					{
						Bitmap bmp = bitmap;

						if (bmp != null)
						{
							// Center-crops the largest square and scales it to thumbSize; e.g.
							// 400x300 takes source x 50..350 over the full height and draws it as
							// 150x150 RGB_565.
							bitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.RGB_565);
							Canvas canvas = new Canvas(bitmap);
							canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

							int width = bmp.getWidth();
							int height = bmp.getHeight();
							Rect src = new Rect();
							if (width < height)
							{
								src.set(0, (height - width) / 2, width, (height - width) / 2 + width);
							}
							else
							{
								src.set((width - height) / 2, 0, (width - height) / 2 + height, height);
							}
							Rect rect = new Rect(0, 0, thumbSize, thumbSize);

							canvas.drawBitmap(bmp, src, rect, null);
						}
					}

					if(bitmap != null)
					{
						// Stores compressed bytes first so the saver thread has something to
						// write, then queues the image and makes sure a saver is running.
						cacheBitmap(bitmap, image);
						synchronized (pendingSaves)
						{
							pendingSaves.add(image);
						}
						startSaveThread();
					}
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * saveRunning is read and set under the pendingSaves lock, so at most one saver thread runs;
	 * the saver clears it under the same lock when the queue empties, and a later add starts a new
	 * one.
	 */
	private static void startSaveThread()
	{
		synchronized (pendingSaves)
		{
			if(saveRunning == false)
			{
				saveRunning = true;
				(new Thread(saveTask)).start();
			}
		}
	}
	
	/**
	 * Preloads thumbnail bytes without returning a bitmap. It does nothing unless thumbDir is
	 * already set, since it does not call ensureThumbDir.
	 */
	public static void prepareThumb(Context context, ImageInfo image)
	{
		if(thumbDir != null)
		{
			if(image != null && image.path != null)
			{
				String cacheName = getBaseName(image.path);
				if(cacheName != null && cacheName.length() > 0)
				{
					// Cache file naming shared with writeThumbFile, readThumbFile and
					// deleteStaleThumbs: "/x/IMG_1.jpg" of 2048 bytes maps to thumbDir +
					// "/IMG_1_thumb_2048.thumb", so a file whose size changes gets a new cache
					// entry.
					cacheName = thumbDir + "/" + cacheName + "_thumb_" + image.fileSize + ".thumb";
					File file = new File(cacheName);
					if(file.exists() == true)
					{
						int len = (int)file.length();
						if(len > 0 && image.thumbBytes == null)
						{
							if(memoryLimit > 0)
							{
								// Evicts in insertion order from the front of memoryImages until
								// usage is back under the limit, subtracting each evicted byte
								// count.
								while(memoryUsed > memoryLimit)
								{
									synchronized (memoryImages)
									{
										ImageInfo oldest = memoryImages.get(0);
										if(oldest.thumbBytes != null)
										{
											memoryUsed -= oldest.thumbBytes.length;
											oldest.thumbBytes = null;
										}
										memoryImages.remove(0);
									}
								}
							}
							
							try
							{
								byte[] bytes = new byte[len];
								
								FileInputStream stream = new FileInputStream(file);
								stream.read(bytes);
								stream.close();
								
								memoryUsed += bytes.length;
								image.thumbBytes = bytes;
								synchronized (memoryImages)
								{
									memoryImages.add(image);
								}
							}
							catch(Exception e)
							{
							}
						}
						// An existing cache file always ends the call, even when it was empty or
						// already loaded, so no new thumbnail is generated for it.
						return;
					}
				}
				
				// no cached thumb file, build one from the image
				if(context != null && context.getContentResolver() != null)
				{
					Bitmap bitmap = decodeImage(image);
			
					if (thumbSize > 0)
					{
						Bitmap bmp = bitmap;
			
						if (bmp != null)
						{
							bitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.RGB_565);
							Canvas canvas = new Canvas(bitmap);
							canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			
							int width = bmp.getWidth();
							int height = bmp.getHeight();
							Rect src = new Rect();
							if (width < height)
							{
								src.set(0, (height - width) / 2, width, (height - width) / 2 + width);
							}
							else
							{
								src.set((width - height) / 2, 0, (width - height) / 2 + height, height);
							}
							Rect rect = new Rect(0, 0, thumbSize, thumbSize);
			
							canvas.drawBitmap(bmp, src, rect, null);
						}
					}
			
					if (bitmap != null)
					{
						cacheBitmap(bitmap, image);
						synchronized (pendingSaves)
						{
							pendingSaves.add(image);
						}
						// Starting the save thread is posted to the main looper instead of being
						// done on the calling thread.
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								startSaveThread();
							}
						});
						bitmap.recycle();
					}
				}
			}
		}
	}
	
	/**
	 * Nulls the image list only when one is cached so the next loadImages queries again, and
	 * resets memory accounting with it.
	 */
	public static void clearCache()
	{
		if(imageCache != null)
		{
			imageCache = null;
			memoryUsed = 0;
			synchronized (memoryImages)
			{
				memoryImages.clear();
			}
		}
	}
	
	/**
	 * Drops every in-memory thumbnail; with all set it also clears selection. Accounting resets
	 * even when no list is cached.
	 */
	public static void clearThumbs(boolean all)
	{
		if(imageCache != null)
		{
			ImageInfo image;
			int size = imageCache.size();
			if(all)
			{
				for(int i = 0; i < size; i++)
				{
					image = imageCache.get(i);
					if(image != null)
					{
						image.thumbBytes = null;
						image.selected = false;
					}
				}
			}
			else
			{
				for(int i = 0; i < size; i++)
				{
					image = imageCache.get(i);
					if(image != null)
					{
						image.thumbBytes = null;
					}
				}
			}
		}
		memoryUsed = 0;
		synchronized (memoryImages)
		{
			memoryImages.clear();
		}
	}
	
	/**
	 * A positive stored rotation overrides the rotation reported by Utils.getImageRotation.
	 */
	private static Bitmap decodeImage(ImageInfo image)
	{
		Bitmap bitmap = null;
		
		// try the system thumbnail first
		String thumbPath = findThumbPath(image.imageId);
		int rotation = Utils.getImageRotation(image.path);
		if(image != null && image.rotation > 0)
		{
			rotation = image.rotation;
		}
		
		// check once whether system thumbnails must be rotated
		if(thumbPath != null && !ratioChecked && rotation % 360 != 0)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(thumbPath, opts);
			
			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			opts2.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(image.path, opts2);
			if(opts.outWidth > 0 && opts.outHeight > 0 && opts2.outHeight > 0 && opts2.outWidth > 0)
			{
				float ratioThumb = (float)opts.outWidth / opts.outHeight;
				float ratioLong = (float)opts2.outHeight / opts2.outWidth;
				float ra = Math.abs(ratioLong - 1.0f);
				if(ra > 0.05f)
				{
					ra = Math.abs(ratioThumb - ratioLong);
					if(ra > 0.05f)
					{
						ratioMismatch = true;
					}
					ratioChecked = true;
				}
			}
		}
		
		// The system thumbnail is used only once the probe has settled or when no rotation is
		// needed, and it is rotated here only when the probe found a mismatch.
		if(thumbPath != null && (ratioChecked || (rotation % 360) == 0))
		{
			bitmap = BitmapFactory.decodeFile(thumbPath);
			if(bitmap != null && ratioMismatch && (rotation % 360) != 0)
			{
				Matrix m = new Matrix();
				m.setRotate(rotation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
			}
		}
		
		// thumb may not exist
		if(bitmap == null)
		{
			bitmap = decodeSampled(image, rotation);
		}
		
		return bitmap;
	}
	
	/**
	 * Returns the file name without its extension, e.g. "/a/b/IMG_1.jpg" becomes "IMG_1"; paths
	 * without a usable dot after the last slash are returned unchanged.
	 */
	private static String getBaseName(String path)
	{
		String result = path;
		if(result != null)
		{
			int slashIndex = result.lastIndexOf('/');
			int dotIndex = result.lastIndexOf('.');
			if(slashIndex != -1 && dotIndex != -1 && slashIndex + 1 < dotIndex)
			{
				result = result.substring(slashIndex + 1, dotIndex);
			}
		}
		return result;
	}
	
	/**
	 * Subsamples by short side / thumbSize so the short side stays at least near thumbSize for the
	 * square crop. Example: 4000x3000 gives 3000/150 = 20, which the decoder rounds down to 16,
	 * giving 250x187. Narrow images use longSide/(rate*20) instead: 5000x1000 has rate 0.2, so
	 * shortSide becomes 1250 and inSampleSize 8 rather than 6.
	 */
	private static Bitmap decodeSampled(ImageInfo image, int rotation)
	{
		Bitmap bitmap = null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.path, opts);
		opts.inJustDecodeBounds = false;
		if(opts.outWidth > 0 && opts.outHeight > 0)
		{
			int shortSide = opts.outWidth < opts.outHeight ? opts.outWidth : opts.outHeight;
			float rate = (float)opts.outWidth / opts.outHeight;
			if(rate > 1)
			{
				rate = 1 / rate;
			}
			int longSide = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
			// for narrow images
			if(longSide > 1024 && rate < 0.3)
			{
				shortSide = (int)(longSide / (rate * 20));
			}
			opts.inSampleSize = shortSide / thumbSize;
			bitmap = BitmapFactory.decodeFile(image.path, opts);
			
			if(bitmap != null && (rotation % 360) != 0)
			{
				Matrix m = new Matrix();
				m.setRotate(rotation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Linear search; the first matching id wins, and null comes back when the id has no system
	 * thumbnail.
	 */
	private static String findThumbPath(int imageId)
	{
		String result = null;
		ThumbInfo thumb;
		int size = thumbInfos.size();
		for(int i = 0; i < size; i++)
		{
			thumb = thumbInfos.get(i);
			if(thumb.imageId == imageId)
			{
				result = thumb.thumbPath;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Skipped when bytes already exist so memoryUsed is not counted twice; compresses as JPEG at
	 * jpegQuality and appends the image to memoryImages after evicting.
	 */
	private static void cacheBitmap(Bitmap bitmap, ImageInfo image)
	{
		if(bitmap != null && image.thumbBytes == null)
		{
			try
			{
				if(memoryLimit > 0)
				{
					while(memoryUsed > memoryLimit)
					{
						synchronized (memoryImages)
						{
							ImageInfo oldest = memoryImages.get(0);
							if(oldest != null && oldest.thumbBytes != null)
							{
								memoryUsed -= oldest.thumbBytes.length;
								oldest.thumbBytes = null;
							}
							memoryImages.remove(0);
						}
					}
				}
				
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream);
				image.thumbBytes = stream.toByteArray();
				memoryUsed += image.thumbBytes.length;
				stream.close();
				synchronized (memoryImages)
				{
					memoryImages.add(image);
				}
			}
			catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * Runs on the saver thread; write errors are ignored after closing the stream.
	 */
	private static void writeThumbFile(ImageInfo image)
	{
		if(image.thumbBytes != null && image.path != null)
		{
			ensureThumbDir();
			if(thumbDir != null)
			{
				String cacheName = getBaseName(image.path);
				if(cacheName != null && cacheName.length() > 0)
				{
					cacheName = thumbDir + "/" + cacheName + "_thumb_" + image.fileSize + ".thumb";
					FileOutputStream stream = null;
					try
					{
						stream = new FileOutputStream(cacheName);
						stream.write(image.thumbBytes);
						stream.close();
					}
					catch(Exception e)
					{
						if(stream != null)
						{
							try
							{
								stream.close();
							}
							catch(Exception e2)
							{
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads the whole file, decodes it with the same 30 KB subsampling rule as getThumbnail, and
	 * keeps the raw bytes in thumbBytes. These bytes are neither added to memoryUsed nor listed in
	 * memoryImages.
	 */
	private static Bitmap readThumbFile(ImageInfo image)
	{
		Bitmap bitmap = null;
		
		ensureThumbDir();
		if(thumbDir != null)
		{
			String cacheName = getBaseName(image.path);
			if(cacheName != null && cacheName.length() > 0)
			{
				cacheName = thumbDir + "/" + cacheName + "_thumb_" + image.fileSize + ".thumb";
				try
				{
					File file = new File(cacheName);
					if(file.exists() == true)
					{
						int len = (int)file.length();
						if(len > 0)
						{
							byte[] bytes = new byte[len];
							
							FileInputStream stream = new FileInputStream(file);
							stream.read(bytes);
							stream.close();
							// check byte array size for out-of-memory risk
							if(bytes.length > 30 * 1024)
							{
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true;
								BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
								opts.inJustDecodeBounds = false;
								if(opts.outWidth > 0 && opts.outHeight > 0)
								{
									if(thumbSize > 0)
									{
										int longSide = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
										opts.inSampleSize = longSide / thumbSize;
									}
								}
								bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
							}
							else
							{
								bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
							}
							image.thumbBytes = bytes;
						}
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Runs on its own thread after loading and only when the thumb folder holds more files than
	 * there are images. Expected cache paths are joined with commas, and a file is deleted when
	 * its absolute path is not a substring of that text, with at most 30 deletions per run.
	 */
	private static void deleteStaleThumbs()
	{
		ensureThumbDir();
		
		ArrayList<ImageInfo> images = ImageStore.imageCache;
		String dir = ImageStore.thumbDir;
		if(dir != null && images != null)
		{
			File file = new File(dir);
			File[] files = file.listFiles();
			if(files != null && images.size() < files.length)
			{
				StringBuffer buf = new StringBuffer();
				
				String cacheName;
				ImageInfo image;
				ImageInfo[] imageArray = images.toArray(new ImageInfo[images.size()]);
				for(int j = 0; j < imageArray.length; j++)
				{
					image = imageArray[j];
					cacheName = getBaseName(image.path);
					if(cacheName != null && cacheName.length() > 0)
					{
						cacheName = dir + "/" + cacheName + "_thumb_" + image.fileSize + ".thumb";
						buf.append(cacheName);
						buf.append(",");
					}
				}
				
				String name;
				int count = 0;
				int boundary = 30;
				for(int i = 0; i < files.length; i++)
				{
					name = files[i].getAbsolutePath();
					if(buf.indexOf(name) == -1)
					{
						if(count < boundary)
						{
							files[i].delete();
							count++;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Lazily sets thumbDir under the sdcard path and creates it; it stays null when there is no
	 * sdcard path or mkdirs fails, so the next call retries.
	 */
	private static String ensureThumbDir()
	{
		if(thumbDir == null)
		{
			if(UtilsIni.getSdcardPath() != null)
			{
				thumbDir = UtilsIni.getSdcardPath() + "/Photolab/Thumbs";
				File file = new File(thumbDir);
				if(!file.exists())
				{
					if(!file.mkdirs())
					{
						thumbDir = null;
					}
				}
			}
		}
		return thumbDir;
	}
	
	private static class ThumbInfo
	{
		public String thumbPath;
		public int imageId;
	}
	
	/**
	 * Images whose thumbBytes count toward memoryUsed, in insertion order; index 0 is evicted
	 * first.
	 */
	private static ArrayList<ImageInfo> memoryImages = new ArrayList<ImageInfo>();
	private static ArrayList<ThumbInfo> thumbInfos = new ArrayList<ThumbInfo>();
	/**
	 * Edge length in pixels of the square thumbnails and the divisor for every inSampleSize
	 * computed here.
	 */
	private static int thumbSize = 150;
	/**
	 * A quarter of the maximum heap, e.g. a 256 MB heap allows 64 MB of thumbnail bytes before
	 * eviction starts.
	 */
	private static long memoryLimit = Runtime.getRuntime().maxMemory() / 4;
	private static long memoryUsed = 0;
	private static int jpegQuality = 85;
	/**
	 * Set by the one-time aspect-ratio probe in decodeImage; ratioMismatch means system thumbnails
	 * of rotated images need rotating here.
	 */
	private static boolean ratioChecked = false;
	private static boolean ratioMismatch = false;
	private static String thumbDir;
	private static String TAG = "ImageStore";

	/**
	 * Queue of images waiting to be written; its monitor also guards saveRunning.
	 */
	private static ArrayList<ImageInfo> pendingSaves = new ArrayList<ImageInfo>();
	private static boolean saveRunning = false;
	/**
	 * Takes one image per pass under the lock and writes it outside the lock so producers are not
	 * blocked; it clears saveRunning and exits when the queue is empty or the sleep is
	 * interrupted.
	 */
	private static Runnable saveTask = new Runnable()
	{
		@Override
		public void run()
		{
			ImageInfo image;
			while(true)
			{
				synchronized (pendingSaves)
				{
					if(pendingSaves.size() == 0)
					{
						saveRunning = false;
						break;
					}
					image = pendingSaves.get(0);
					pendingSaves.remove(0);
				}
				if(image != null && image.thumbBytes != null)
				{
					writeThumbFile(image);
				}
				try
				{
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
					synchronized (pendingSaves)
					{
						saveRunning = false;
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Both stay null until loadImages runs; clearCache resets only imageCache, and folderCache is
	 * replaced on the next load.
	 */
	private static ArrayList<ImageInfo> imageCache;
	private static ArrayList<FolderInfo> folderCache;
}
