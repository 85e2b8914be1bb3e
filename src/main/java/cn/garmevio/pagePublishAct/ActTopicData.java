/*
 * Holds the shared, process-wide list of activity topics, filled from a cached JSON file or from a
 * network response. loadFromCache and the network runnable both feed text into parseTopics, which
 * checks the envelope and replaces the list. It rewrites the cache file only for network data
 * whose "ver" differs from the last version seen. getTopics and parseTopics lock on the class, so
 * a reader never sees the list mid-swap.
 */
package cn.garmevio.pagePublishAct;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActTopicData
{
	final static String tag = ActTopicData.class.getName();

	/**
	 * Last "ver" value seen, whether from the cache or the network. A cache load therefore sets
	 * the baseline that later network responses are compared against.
	 */
	private static String version;
	private static int counter = 0;

	private static List<ActTopic> topics = new ArrayList<ActTopic>();
	
	private static String cacheDir = FileUtils.getSdcardPath() + "PocoJane/appdata/HomePageRes/";
	private static String cacheFile = cacheDir + "act_topic.json";

	static String apiUrl = "http://api.example/app/api/get_activity_tag_list_api.php";
	
	public static void loadFromCache(Context context)
	{
		String forumBanner = FileUtils.readFile(cacheFile);
		// Passes false so a cache read never rewrites the cache file.
		parseTopics(context, forumBanner,false);
	}

	public static synchronized void parseTopics(final Context context, String content, boolean saveToFile)
	{
		List<ActTopic> items = null;
		if(!TextUtils.isEmpty(content))
		{
			// true when the received version differs from the last one seen
			boolean needUpdate = false;
			try
			{
				JSONObject jo = new JSONObject(content);
				int code = jo.has("code") ? jo.getInt("code") : 0;
				String message = jo.has("message") ? jo.getString("message") : null;

				// Rejects any body whose code is not 200 or whose message is not "success!",
				// ignoring case. For example, code 200 with message "ok" returns here and leaves
				// the topics untouched.
				if(code != 200 || message == null || !message.equalsIgnoreCase("success!"))
				{
					return;
				}

				if(jo.has("ver"))
				{
					String computedVersion = jo.getString("ver");
					needUpdate = (version == null || !version.equals(computedVersion));
					// The version is recorded even if the body later turns out to have no "data".
					// A retry with the same version then counts as not needing an update.
					version = computedVersion;
				}
				if(!jo.has("data"))
				{
					return;
				}
				
				jo = jo.getJSONObject("data");
				
				items = new ArrayList<ActTopic>();
				
				if(jo.has("ret_data"))
				{
					JSONArray actTopics = jo.getJSONArray("ret_data");				
					for(int i = 0; i < actTopics.length(); ++i)
					{
						JSONObject actTopic = actTopics.getJSONObject(i);
						if(actTopic.has("tag_name") && actTopic.has("full_tag_name")) {
							// Entries missing either tag field are skipped rather than failing the
							// whole parse.
							items.add(new ActTopic(actTopic.getString("tag_name"), actTopic.getString("full_tag_name")));
						}
					}
				}
				

			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			// The topics are replaced only when at least one entry parsed. If a JSONException
			// stops the loop part-way, the entries read before it still replace the list. Example:
			// the cache held ver "3" and the network also sends "3", so the list is swapped but
			// the file is not rewritten.
			if(items != null && items.size() > 0)
			{
				topics = items;
				if(saveToFile && needUpdate)
				{
					//保存
					FileUtils.writeFile(content, cacheFile, true);
				}
			}
		}
	}

	public static synchronized List<ActTopic> getTopics(Context context)
	{
		// Returns the shared list itself. Callers see whichever list the most recent successful
		// parse installed.
		return topics;
	}
}
