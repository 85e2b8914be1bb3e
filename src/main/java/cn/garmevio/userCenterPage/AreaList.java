/*
 * Loads a tree of areas from a JSON asset and looks areas up in it. loadAreas reads the asset into
 * a JSONArray, and parseAreas builds the nodes recursively, linking each node to its parent and
 * its children. findArea searches the tree depth-first by id, and getAreaPath climbs the parent
 * links to join names from the root down.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.res.AssetManager;

import cn.garmevio.tianutils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

public class AreaList
{
	public static String locationFile = "cities/location.json";

	public static class AreaInfo
	{
		public long id;
		public String name;
	}

	public static class AreaInfo2 extends AreaInfo
	{
		public AreaInfo2 parent;
		public AreaInfo2[] children;
	}

	/**
	 * A null or empty array yields null, not an empty array. An element that fails to parse leaves
	 * a null slot at its index, and its siblings still parse.
	 */
	private static AreaInfo2[] parseAreas(AreaInfo2 parent, JSONArray jsonArr)
	{
		AreaInfo2[] infos = null;
		if(jsonArr != null && jsonArr.length() > 0)
		{
			int i;
			int len = jsonArr.length();
			infos = new AreaInfo2[len];
			JSONObject jsonObj;
			for(i = 0; i < len; i++)
			{
				try
				{
					AreaInfo2 tmp = new AreaInfo2();
					jsonObj = jsonArr.getJSONObject(i);
					tmp.parent = parent;
					tmp.id = jsonObj.getLong("location_id");
					tmp.name = jsonObj.getString("location_name");
					if(jsonObj.has("child"))
					{
						tmp.children = parseAreas(tmp, jsonObj.getJSONArray("child"));
					}
					infos[i] = tmp;
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
		return infos;
	}

	/**
	 * This returns null when the asset cannot be opened or parsed.
	 */
	public static AreaInfo2[] loadAreas(Context context)
	{
		AreaInfo2[] infos = null;

		try
		{
			AssetManager am = context.getAssets();
			InputStream is = am.open(locationFile);
			byte[] jsonBytes = CommonUtils.readStream(is);
			JSONArray jsonArr = new JSONArray(new String(jsonBytes));
			infos = parseAreas(null, jsonArr);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}

		return infos;
	}

	/**
	 * Each node is checked first, then its whole subtree, before moving to the next sibling; the
	 * first match wins.
	 */
	public static AreaInfo2 findArea(AreaInfo2[] areas, long id)
	{
		AreaInfo2 info = null;
		if(areas != null && areas.length > 0)
		{
			int i;
			for(i = 0; i < areas.length; i++)
			{
				if(areas[i].id == id)
				{
					info = areas[i];
					break;
				}
				else
				{
					info = findArea(areas[i].children, id);
					if(info != null)
					{
						break;
					}
				}
			}
		}
		return info;
	}

	/**
	 * For example, a city under a province with split "-" gives "province-city". An unknown id
	 * gives an empty string.
	 */
	public static String getAreaPath(AreaInfo2[] areas, long id, String split)
	{
		String path = "";
		final AreaInfo2 area = findArea(areas, id);
		if(area != null)
		{
			path = area.name;
			AreaInfo2 parent = area.parent;
			while(parent != null)
			{
				path = parent.name + split + path;
				parent = parent.parent;
			}
		}
		return path;
	}
}
