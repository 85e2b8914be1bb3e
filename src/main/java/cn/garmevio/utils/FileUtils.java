package cn.garmevio.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import cn.garmevio.tianutils.CommonUtils;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Files on the SD card: the root path (ending in "/"), reading, writing, copying and deleting.
 */
public class FileUtils
{
	//SD卡根目录, 以"/"结尾
	public static String getSdcardPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public static String getRootPath()
	{
		return getSdcardPath();
	}

	public static String getStoragePath()
	{
		return getSdcardPath();
	}

	public static String getStorageRoot()
	{
		return getSdcardPath();
	}

	public static String getStorageRootPath()
	{
		return getSdcardPath();
	}

	public static String getSDPath()
	{
		return getSdcardPath();
	}

	public static String getJsonDir()
	{
		return getSdcardPath();
	}

	/** Free bytes on the SD card. */
	public static long getSdcardAvailableSize()
	{
		try
		{
			return new StatFs(getSdcardPath()).getAvailableBytes();
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	//是否存在
	public static boolean isFileExists(String path)
	{
		return path != null && path.length() > 0 && new File(path).exists();
	}

	public static boolean isFileExist(String path)
	{
		return isFileExists(path);
	}

	public static boolean fileExists(String path)
	{
		return isFileExists(path);
	}

	public static boolean exists(String path)
	{
		return isFileExists(path);
	}

	public static boolean isExists(String path)
	{
		return isFileExists(path);
	}

	public static boolean isDirExists(String path)
	{
		return path != null && new File(path).isDirectory();
	}

	public static boolean isFolderExists(String path)
	{
		return isDirExists(path);
	}

	public static boolean isFileReadable(String path)
	{
		return path != null && new File(path).canRead();
	}

	//删除
	/** Deletes a file, or a folder with all it holds; true when nothing is left at the path. */
	public static boolean deleteFile(File file)
	{
		if(file == null)
		{
			return false;
		}
		if(file.isDirectory())
		{
			File[] children = file.listFiles();
			if(children != null)
			{
				for(File child : children)
				{
					deleteFile(child);
				}
			}
		}
		return file.delete() || !file.exists();
	}

	public static boolean deleteFile(String path)
	{
		return path != null && deleteFile(new File(path));
	}

	public static boolean deletePath(String path)
	{
		return deleteFile(path);
	}

	public static boolean deleteDir(String path)
	{
		return deleteFile(path);
	}

	public static boolean deleteFiles(String path)
	{
		return deleteFile(path);
	}

	public static boolean deleteFolder(String path)
	{
		return deleteFile(path);
	}

	public static boolean delete(String path)
	{
		return deleteFile(path);
	}

	public static boolean removeFile(String path)
	{
		return deleteFile(path);
	}

	public static boolean deleteImage(String path)
	{
		return deleteFile(path);
	}

	/** Empties the folder, or makes it when missing. */
	public static void resetDir(String path)
	{
		deleteFile(path);
		new File(path).mkdirs();
	}

	//目录
	public static boolean makeDirs(String path)
	{
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean createDirs(String path)
	{
		return makeDirs(path);
	}

	/** Makes a folder under the SD root, e.g. "PocoJane/appdata/DraftBox/x". */
	public static boolean createFolder(String relativePath)
	{
		return makeDirs(getSdcardPath() + relativePath);
	}

	public static boolean createRootSubDir(String relativePath)
	{
		return createFolder(relativePath);
	}

	public static boolean renameFile(String from, String to)
	{
		File src = new File(from);
		File dst = new File(to);
		if(!src.exists())
		{
			return false;
		}
		if(dst.getParentFile() != null)
		{
			dst.getParentFile().mkdirs();
		}
		if(src.renameTo(dst))
		{
			return true;
		}
		String[] kids = dst.list();
		if(dst.exists() && (kids == null || kids.length == 0))
		{
			File old = new File(dst.getPath() + "." + System.currentTimeMillis());
			if(!dst.renameTo(old))
			{
				return false;
			}
			if(src.renameTo(dst))
			{
				old.delete();
				return true;
			}
			old.renameTo(dst);
		}
		return false;
	}

	public static long getFileSize(String path)
	{
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	/** Name of the first file in the folder whose name ends with the suffix, or null. */
	public static String findFileWithSuffix(String dir, String suffix)
	{
		if(dir == null)
		{
			return null;
		}
		String[] names = new File(dir).list();
		if(names != null)
		{
			Arrays.sort(names);
			for(String name : names)
			{
				if(name.endsWith(suffix))
				{
					return name;
				}
			}
		}
		return null;
	}

	public static String getFileBySuffix(String dir, String suffix)
	{
		return findFileWithSuffix(dir, suffix);
	}

	//复制
	/** Writes the stream to the file (making its folder) and closes the stream. */
	public static boolean writeStreamToFile(InputStream in, String path)
	{
		if(in == null || path == null)
		{
			return false;
		}
		OutputStream out = null;
		try
		{
			File file = new File(path);
			if(file.getParentFile() != null)
			{
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
			out.flush();
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
		finally
		{
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static boolean copyFile(String from, String to)
	{
		if(from == null || to == null || from.equals(to))
		{
			return false;
		}
		try
		{
			return writeStreamToFile(new FileInputStream(from), to);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/** Copies a file, or a folder with all it holds. */
	public static boolean copyPath(String from, String to)
	{
		File src = new File(from);
		if(!src.isDirectory())
		{
			return copyFile(from, to);
		}
		File dst = new File(to);
		dst.mkdirs();
		boolean ok = true;
		File[] children = src.listFiles();
		if(children != null)
		{
			for(File child : children)
			{
				ok &= copyPath(child.getPath(), new File(dst, child.getName()).getPath());
			}
		}
		return ok;
	}

	/** Copies the file into the folder under its own name; returns the new path, or null. */
	public static String copyFileToFolder(String from, String folder)
	{
		if(from == null || folder == null)
		{
			return null;
		}
		String to = new File(folder, new File(from).getName()).getPath();
		return copyFile(from, to) ? to : null;
	}

	/**
	 * Copies one folder into another, its sub folders whole; of its files whose names end with the
	 * suffix, only those named (all when names is null).
	 */
	public static void copyFolderFiles(String fromDir, String toDir, String suffix, String[] names)
	{
		File[] files = new File(fromDir).listFiles();
		if(files == null)
		{
			return;
		}
		List<String> only = names != null ? Arrays.asList(names) : null;
		for(File file : files)
		{
			if(file.isDirectory())
			{
				copyPath(file.getPath(), new File(toDir, file.getName()).getPath());
			}
			else if(suffix == null || !file.getName().endsWith(suffix) || only == null || only.contains(file.getName()))
			{
				copyFile(file.getPath(), new File(toDir, file.getName()).getPath());
			}
		}
	}

	/** The names of the app's private data files. */
	public static String[] getDataFileNames(Context context)
	{
		return context.fileList();
	}

	/** Copies the app's private data file of that name to the SD path. */
	public static boolean copyDataFileToSD(Context context, String name, String sdPath)
	{
		try
		{
			return writeStreamToFile(context.openFileInput(name), sdPath);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	//读
	public static String readStream(InputStream in)
	{
		try
		{
			byte[] data = CommonUtils.readStream(in);
			return data == null ? null : new String(data, "UTF-8");
		}
		catch(IOException e)
		{
			return null;
		}
		finally
		{
			closeQuietly(in);
		}
	}

	public static String readStreamToString(InputStream in)
	{
		return readStream(in);
	}

	/** The file's text (UTF-8), or null when it can't be read. */
	public static String readFile(String path)
	{
		if(path == null || !new File(path).isFile())
		{
			return null;
		}
		try
		{
			return readStream(new FileInputStream(path));
		}
		catch(IOException e)
		{
			return null;
		}
	}

	public static String readText(String path)
	{
		return readFile(path);
	}

	public static String readFileToString(String path)
	{
		return readFile(path);
	}

	public static String readFileText(String path)
	{
		return readFile(path);
	}

	public static String readStringFromFile(String path)
	{
		return readFile(path);
	}

	//写
	/** Writes the text (UTF-8) to the file, making its folder; an existing file is replaced only when overwrite is set. */
	public static boolean writeFile(String text, String path, boolean overwrite)
	{
		try
		{
			return text != null && writeFile(text.getBytes("UTF-8"), path, overwrite);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	public static boolean writeFile(byte[] data, String path, boolean overwrite)
	{
		if(data == null || path == null || (!overwrite && new File(path).exists()))
		{
			return false;
		}
		OutputStream out = null;
		try
		{
			File file = new File(path);
			if(file.getParentFile() != null)
			{
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
		finally
		{
			closeQuietly(out);
		}
	}

	public static boolean writeFile(String text, String path)
	{
		return writeFile(text, path, true);
	}

	public static boolean writeStringToFile(String text, String path)
	{
		return writeFile(text, path, true);
	}

	public static boolean saveStringToFile(String text, String path)
	{
		return writeFile(text, path, true);
	}

	public static boolean saveFile(String text, String path)
	{
		return writeFile(text, path, true);
	}

	public static void close(DataOutputStream out, DataInputStream in)
	{
		closeQuietly(out);
		closeQuietly(in);
	}

	private static void closeQuietly(Closeable c)
	{
		if(c != null)
		{
			try
			{
				c.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
