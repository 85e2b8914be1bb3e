/*
 * Keeps the card's entries in the shared static cardList and persists them as a JSON array.
 * loadCardInfo reads the file into cardList and then makes sure every key of getKeyNameMap is
 * present, either by building the full default list or by appending the missing keys. saveCardInfo
 * writes cardList back in the shape the loader reads: one field key mapped to its value, plus an
 * isSel flag. cardList is null until a load runs, and a null list saves nothing.
 */
package cn.garmevio.cardpage;

import android.os.Build;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardResource
{
	/**
	 * Shared by every caller. It is replaced only when a file parses to a non-empty array;
	 * otherwise a list from an earlier load is kept and topped up.
	 */
	public static List<CardInfo> cardList;
	
	private static final String TAG = CardResource.class.getSimpleName();
	
	//获得key对应的中文名
	public static String getItemName(String key)
	{
		// Builds a fresh 13-entry map on every call; a key outside the map yields null.
		HashMap<String, String> map = getKeyNameMap();
		return map.get(key);
	}
	
	public static HashMap<String, String> getKeyNameMap()
	{
		HashMap<String, String> keyNameMap = new HashMap<String, String>();
		keyNameMap.put("card_name1", "姓名");
		keyNameMap.put("card_mobile1", "手机");
		keyNameMap.put("card_weibo1", "微博号");
		keyNameMap.put("card_weixin1", "微信号");
		keyNameMap.put("card_qq1", "QQ");
		keyNameMap.put("card_mail1", "邮箱");
		keyNameMap.put("card_web1", "个人主页");
		keyNameMap.put("card_taobao1", "淘宝主页");
		keyNameMap.put("card_weidian1", "微店主页");
		keyNameMap.put("card_company1", "公司");
		keyNameMap.put("card_address1", "地址");
		keyNameMap.put("card_phone1", "固话");
		keyNameMap.put("card_fax1", "传真");
		
		return keyNameMap;
	}
	
	
	/**
	 * Uses a fixed path under FileUtils.getStoragePath(), the same path saveCardInfo writes.
	 */
	public static void loadCardInfo()//读取名片信息
	{
		String filename = FileUtils.getStoragePath() + "PocoJane/appdata/CardIcon/card.json";
		
		loadCardInfoFromFile(filename);
		
	}
	
	public static void loadCardInfoFromFile(String filename)
	{
		if(filename != null)
		{
			File file = new File(filename);
			if(file.exists())
			{
				String jsonString = FileUtils.readFileText(filename);
				
				if(jsonString != null)
				{
					// A leading U+FEFF byte order mark is stripped only below API level 14
					// (ICE_CREAM_SANDWICH).
					if(jsonString.startsWith("\ufeff") && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						jsonString = jsonString.substring(1);
					}
				}
				
				if(jsonString != null && jsonString.length() > 0)
				{
					try
					{
						JSONArray array = new JSONArray(jsonString);
						if(array != null && array.length() > 0)
						{
							
							JSONObject arrayItem;
							// The list is replaced only when the file holds a non-empty array. A
							// JSONException partway through leaves the entries parsed so far.
							cardList = new ArrayList<CardInfo>();
							
							List<String> allKeys = new ArrayList<String>();
							for(int i = 0; i < array.length(); i++)
							{
								arrayItem = array.getJSONObject(i);
								if(arrayItem != null)
								{
									String key = null;
									String itemValue = null;
									boolean isSelected = false;
									
									//每个对象除"isSel"外只取最后一个键值对
									Iterator it =arrayItem.keys();
									// Every key other than isSel overwrites key and itemValue, so
									// an object with several field keys keeps only the one the
									// iterator returns last. For example,
									// {"card_qq1":"1","isSel":true} gives key card_qq1, value 1,
									// selected.
									while(it.hasNext())
									{
										String item = (String) it.next();
										if(item.equals("isSel"))
										{
											isSelected = arrayItem.getBoolean("isSel");
										}
										else
										{
											key = item;
											itemValue = arrayItem.getString(key);
										}
									}
									
									// Objects with no field key, or an empty one, are skipped.
									// Loaded entries keep the empty default itemName.
									if(!TextUtils.isEmpty(key) && itemValue != null)
									{
										// If two objects carry the same key, the first one wins.
										if(allKeys.contains(key)==false)
										{
											CardInfo cardInfo = new CardInfo();
											cardInfo.key = key;
											cardInfo.itemValue = itemValue;
											cardInfo.isSel = isSelected;
											cardList.add(cardInfo);
											allKeys.add(key);
										}
									}
								}
							}
							
							allKeys.clear();
						}
					}
					catch(JSONException e)
					{
						PLog.verbose(TAG, "parseCardJson erro"+e);
					}
					
					
				}
			}
		}
		
		//初始化
		if(cardList == null)
		{
			// With no usable file, the 13 keys are seeded in this fixed order, each with its
			// display name, an empty value and unselected.
			cardList = new ArrayList<CardInfo>();
			
			CardInfo info = new CardInfo();
			info.key = "card_name1";
			info.itemName = "姓名";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_mobile1";
			info.itemName = "手机";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_weibo1";
			info.itemName = "微博号";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_weixin1";
			info.itemName = "微信号";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_qq1";
			info.itemName = "QQ";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_mail1";
			info.itemName = "邮箱";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_web1";
			info.itemName = "个人主页";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_taobao1";
			info.itemName = "淘宝主页";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_weidian1";
			info.itemName = "微店主页";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_company1";
			info.itemName = "公司";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_address1";
			info.itemName = "地址";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_phone1";
			info.itemName = "固话";
			cardList.add(info);
			
			info = new CardInfo();
			info.key = "card_fax1";
			info.itemName = "传真";
			cardList.add(info);
			
		}
		else//补全缺失的名片项
		{
			// Finds each map key missing from cardList by a linear scan, then appends an empty,
			// unselected entry with its display name. The appended entries follow HashMap
			// iteration order, which is unspecified.
			HashMap<String, String> map = getKeyNameMap();
			Iterator iterator = map.entrySet().iterator();
			List<String> keys = new ArrayList<String>();
			while(iterator.hasNext())
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				if(entry != null)
				{
					String key = (String) entry.getKey();
					boolean exist = false;
					for(int i = 0; i < cardList.size(); i++)
					{
						CardInfo info = cardList.get(i);
						if(info.key.equals(key))
						{
							exist = true;
							break;
						}
					}
					
					if(exist == false)
					{
						keys.add(key);
					}
				}
			}
			
			if(keys != null && keys.size() > 0)
			{
				String key;
				String itemName;
				for(int i = 0; i < keys.size(); i++)
				{
					key = keys.get(i);
					itemName = map.get(key);
					CardInfo info = new CardInfo();
					info.key = key;
					info.itemName = itemName;
					cardList.add(info);
					
				}
				
				keys.clear();
			}
			
		}
	}
	
	public static void saveCardInfo()
	{
		// Same path as loadCardInfo, so the next load reads what this call writes.
		String filename = FileUtils.getStoragePath() + "PocoJane/appdata/CardIcon/card.json";
		
		saveCardInfoToFile(filename);

	}
	
	public static void saveCardInfoToFile(String filename)
	{
		if(filename != null && !filename.equals(""))
		{
			// A null or empty list writes nothing and leaves any existing file untouched.
			if(cardList != null && cardList.size() > 0)
			{
				JSONArray jsonArray = new JSONArray();
				CardInfo info;
				JSONObject item;
				for(int i = 0; i < cardList.size(); i++)
				{
					info = cardList.get(i);
					if(info != null)
					{
						// Each entry becomes its own object holding key to itemValue plus isSel,
						// the shape the loader expects. An entry whose put fails is logged and
						// left out.
						item = new JSONObject();
						try
						{
							item.put(info.key, info.itemValue);
							item.put("isSel", info.isSel);
							jsonArray.put(item);
						}
						catch(JSONException e)
						{
							PLog.verbose(TAG, "saveCardInfo2Json putJsonObject erro"+e);
						}
					}
				}
				
				if(jsonArray != null)
				{
					String s = jsonArray.toString();
					
					File file = new File(filename);
					// Creates any missing parent folders so FileOutputStream can open the file.
					if(!file.getParentFile().exists())
					{
						file.getParentFile().mkdirs();
					}
					
					try
					{
						FileOutputStream outputStream = new FileOutputStream(file);
						try
						{
							// Overwrites the whole file using the platform default charset. The
							// finally block closes the stream even if the write fails, and
							// failures are only logged.
							outputStream.write(s.getBytes());
							outputStream.flush();
						}
						finally
						{
							if(outputStream != null)
							{
								outputStream.close();
							}
						}
					}
					catch(FileNotFoundException e)
					{
						PLog.verbose(TAG, "saveCardInfo2Json FileNotFoundException erro"+e);
					}
					catch(IOException e)
					{
						PLog.verbose(TAG, "saveCardInfo2Json IOException erro"+e);
					}
					
				}	
			}
		}
	}

}
