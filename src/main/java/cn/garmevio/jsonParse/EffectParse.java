/*
 * Reads two JSON asset files and turns them into beans. One file is an array of effect rows, which
 * becomes a list of EffectItem. The other is an object of arrays, which becomes a map from key to
 * EffectInfo lists. Both loaders read the whole asset into one string, parse it with org.json, and
 * copy only the keys that are present. On an I/O or JSON error they stop and return what was built
 * so far, or null if parsing had not started.
 */
package cn.garmevio.jsonParse;

import android.content.Context;
import android.content.res.AssetManager;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jsonBean.EffectInfo;
import cn.garmevio.jsonBean.EffectItem;
import cn.garmevio.utils.MyStringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectParse
{
	public static List<EffectItem> loadEffectItems(Context context)
	{
		List<EffectItem> effectItems = null;
		AssetManager am = context.getAssets();
		try
		{
			InputStream is = am.open("Effect/PuzzleEffect.json");
			StringBuilder sb = new StringBuilder();
			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			String line = "";
			// Lines are joined without their line breaks, which JSON tolerates because newlines
			// are only whitespace between tokens.
			while ((line = buf.readLine()) != null)
			{
				sb.append(line);
			}
			if(buf != null)
			{
				buf.close();
			}
			String jsonStr = sb.toString();
			// An empty asset leaves the result null rather than an empty list.
			if(jsonStr != null && jsonStr.length() > 0)
			{
				// The list exists before parsing starts, so a later JSONException returns it empty
				// or partly filled instead of null.
				effectItems = new ArrayList<>();
				JSONArray objArray = new JSONArray(jsonStr);
				for(int i = 0; i < objArray.length(); i++)
				{
					JSONObject obj = objArray.getJSONObject(i);
					if(obj != null)
					{
						EffectItem item = new EffectItem();
						// Each field is set only when its key is present, otherwise it keeps its
						// default. The picture key is matched exactly as coloc_pic, so any other
						// spelling in the asset leaves pic unset.
						if(obj.has("color_pushid"))
						{
							item.pushId = obj.getString("color_pushid");
						}
						if(obj.has("coloc_pic"))
						{
							item.pic = obj.getString("coloc_pic");
						}
						if(obj.has("color_pos"))
						{
							item.pos = obj.getString("color_pos");
						}
						if(obj.has("color_alpha"))
						{
							item.alpha = obj.getString("color_alpha");
						}
						if(obj.has("color_name"))
						{
							item.name = obj.getString("color_name");
						}
						if(obj.has("color_type"))
						{
							item.type = obj.getString("color_type");
						}
						if(obj.has("color_id"))
						{
							item.id = obj.getString("color_id");
						}
						effectItems.add(item);
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		return effectItems;
	}

	/**
	 * For example, {"k":[{"effect":"a"}]} yields a map with key k and a list of one EffectInfo
	 * whose effect is "a" and whose opacity is 0.
	 */
	public static HashMap<String, List<EffectInfo>> loadEffectInfoMap(Context context)
	{
		HashMap<String, List<EffectInfo>> effectInfoMap = null;
		AssetManager am = context.getAssets();
		try
		{
			InputStream is = am.open("Effect/PuzzleAddInfo.json");
			StringBuilder sb = new StringBuilder();
			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			String line = "";
			while ((line = buf.readLine()) != null)
			{
				sb.append(line);
			}
			if(buf != null)
			{
				buf.close();
			}
			String jsonStr = sb.toString();
			if(jsonStr != null && jsonStr.length() > 0)
			{
				effectInfoMap = new HashMap<>();
				JSONObject obj = new JSONObject(jsonStr);
				// Keys are visited in the JSON object's order, but the result is a HashMap, so
				// that order is not kept.
				Iterator<String> iterator = obj.keys();
				while (iterator.hasNext())
				{
					String key = iterator.next();
					// getJSONArray throws if a value is not an array, which ends the load with
					// only the keys read so far in the map.
					JSONArray objArray = obj.getJSONArray(key);
					if(objArray != null)
					{
						List<EffectInfo> effectInfos = new ArrayList<>();
						for(int i = 0; i < objArray.length(); i++)
						{
							JSONObject item = objArray.getJSONObject(i);
							if(item != null)
							{
								EffectInfo info = new EffectInfo();
								if(item.has("effect"))
								{
									info.effect = item.getString("effect");
								}
								if(item.has("opacity"))
								{
									// Opacity is read as text and passed through
									// MyStringUtils.toIntegerString before parseInt. A
									// NumberFormatException is not caught by this method and
									// reaches the caller.
									info.opacity = Integer.parseInt(MyStringUtils.toIntegerString(item.getString("opacity")));

								}
								effectInfos.add(info);
							}
						}
						// Each key gets its own list; an empty array gives an empty list.
						effectInfoMap.put(key, effectInfos);
					}
				}
			}
		}
		catch (IOException e)
		{
			// This loader reports errors through PLog with the EFFECT tag, while loadEffectItems
			// prints stack traces instead.
			PLog.info("EFFECT", "IOException=>" + e);
		}
		catch (JSONException e1)
		{
			PLog.info("EFFECT", "JSONException=>"+ e1);
		}
		return effectInfoMap;
	}

	/** The effect table: loadEffectItems. */
	public static List<EffectItem> parseEffect(Context context)
	{
		return loadEffectItems(context);
	}

	/** The per-key effect lists: loadEffectInfoMap. */
	public static HashMap<String, List<EffectInfo>> parseCartoon(Context context)
	{
		return loadEffectInfoMap(context);
	}
}
