/*
 * Tracks cached file paths per page, keyed by the page's hashCode, and gathers released paths in a
 * shared trash list. releasePageCache, synchronized on the class, removes a page's entry and
 * passes its paths to clearFiles, which either deletes them from disk or queues them in trashFiles
 * without duplicates.
 */
package cn.garmevio.framework;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;

public class FileCacheMgr
{
	protected static String cacheDir = null;
	protected final static ArrayList<String> trashFiles = new ArrayList<String>();
	protected final static ArrayList<String> savedFiles = new ArrayList<String>();
	protected final static SparseArray<ArrayList<String>> pageFileMap = new SparseArray<ArrayList<String>>();
	/**
	 * Math.random() returns a value in [0, 1), so the seed falls between 0 and 9999.
	 */
	protected static int randomSeed = (int)(Math.random() * 10000);

	protected static void addUnique(ArrayList<String> list, String file)
	{
		int len = list.size();
		for(int i = 0; i < len; i++)
		{
			String item = list.get(i);
			if(item.equals(file))
			{
				return;
			}
		}
		list.add(file);
	}

	protected static void clearFiles(ArrayList<String> list, boolean checkSaver)
	{
		if(checkSaver)
		{
			int len = list.size();
			for(int i = 0; i < len; i++)
			{
				try
				{
					// A throw ends the loop, but the list is still cleared afterwards, so the
					// remaining paths are dropped without being deleted.
					new File(list.get(i)).delete();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
					break;
				}
			}
			list.clear();
		}
		else
		{
			int len = list.size();
			for(int i = 0; i < len; i++)
			{
				addUnique(trashFiles, list.get(i));
			}
			list.clear();
		}
	}

	public static synchronized void releasePageCache(IPage page)
	{
		if(page != null)
		{
			ArrayList<String> files = pageFileMap.get(page.hashCode(), null);
			if(files != null)
			{
				pageFileMap.remove(page.hashCode());
				// Example: paths [a, b] with trash [b] leave trash as [b, a] and remove the map
				// entry.
				clearFiles(files, false);
			}
		}
	}

}
