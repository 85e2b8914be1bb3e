package cn.garmevio.poloader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Chunk and target files of a task, each named by its folder and file name.
 */
public class FileUtils
{
	public static String getChunkPath(String dir, String name)
	{
		return new File(dir, name).getAbsolutePath();
	}

	/**
	 * Makes an empty file, replacing one of the same name, and its folder when missing.
	 */
	public static File createFile(String dir, String name)
	{
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		file.delete();
		try
		{
			file.createNewFile();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return file;
	}

	public static boolean deleteFile(String dir, String name)
	{
		return new File(dir, name).delete();
	}

	/** 0 when the file does not exist. */
	public static long getFileSize(String dir, String name)
	{
		return new File(dir, name).length();
	}

	public static FileInputStream openInputStream(String dir, String name) throws FileNotFoundException
	{
		return new FileInputStream(new File(dir, name));
	}
}
