package cn.garmevio.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip files of resources.
 */
public class ZipUtils
{
	/** Gives the name a file of the zip is written under. */
	public interface OnChangeUnZipFileTypeListener
	{
		String changeFileType(String fileName);
	}

	/** Gives the name a folder of the zip is written under. */
	public interface OnChangeUnZipFileDirListener
	{
		String changeDirName(String dirName);
	}

	/**
	 * Unpacks the zip into destDir. dirNames maps a folder depth (0 = top) to the name folders of
	 * that depth get; "" drops that level, so a map of 0..6 to "" puts every file straight into
	 * destDir. Existing files are replaced when overwrite is set. Returns false when the zip can't
	 * be read.
	 */
	public static boolean decompressZip(String zipPath, String destDir, Map<Integer, Object> dirNames, boolean overwrite, OnChangeUnZipFileTypeListener typeListener)
	{
		ZipFile zip = null;
		try
		{
			zip = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while(entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				if(entry.isDirectory())
				{
					continue;
				}
				String[] parts = entry.getName().split("/");
				StringBuilder path = new StringBuilder(destDir);
				for(int i = 0; i < parts.length - 1; i++)
				{
					String dir = parts[i];
					if(dirNames != null && dirNames.containsKey(i))
					{
						dir = String.valueOf(dirNames.get(i));
					}
					if(dir.length() > 0)
					{
						path.append(File.separator).append(dir);
					}
				}
				String name = parts[parts.length - 1];
				if(typeListener != null)
				{
					name = typeListener.changeFileType(name);
				}
				File out = new File(path.toString(), name);
				String destRoot = new File(destDir).getCanonicalPath() + File.separator;
				if(!out.getCanonicalPath().startsWith(destRoot))
				{
					continue;
				}
				if(out.exists() && !overwrite)
				{
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try
				{
					byte[] buf = new byte[8192];
					int n;
					while((n = in.read(buf)) != -1)
					{
						os.write(buf, 0, n);
					}
				}
				finally
				{
					in.close();
					os.close();
				}
			}
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(zip != null)
			{
				try
				{
					zip.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean unzip(String zipPath, String destDir, Map<Integer, Object> dirNames, boolean overwrite, OnChangeUnZipFileTypeListener typeListener)
	{
		return decompressZip(zipPath, destDir, dirNames, overwrite, typeListener);
	}
}
