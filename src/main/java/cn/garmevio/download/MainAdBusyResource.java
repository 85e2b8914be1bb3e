/*
 * Holds the main-page ad bundles in one shared instance. The local bundle is read once from
 * mainad.xml on the SD card. The net bundle is fetched over HTTP and parsed from the same XML
 * format. The pending bundle is set by the downloader once pictures sit in Adv_tmp. parseBundle
 * turns that XML into a MainAdBundle keyed by pos id, and saveBundle writes one back in the same
 * shape. swapNetBundleToLocal promotes the pending bundle by replacing the Adv directory with
 * Adv_tmp and pruning Business templates that no kept ad points to. Most methods that read or
 * change a bundle's contents synchronize on that bundle object.
 */
package cn.garmevio.download;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.MainAdBundle;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MD5Utils;
import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainAdBusyResource
{
	private static MainAdBusyResource m_self;

	public static MainAdBusyResource getInstance()
	{
		if(m_self == null)
		{
			synchronized(MainAdBusyResource.class)
			{
				// The second null check inside the class lock stops two threads that both saw null
				// from each creating an instance.
				if(m_self == null)
				{
					m_self = new MainAdBusyResource();
				}
			}
		}
		return m_self;
	}

	/**
	 * Parsed from the on-device mainad.xml, and later replaced only by swapNetBundleToLocal.
	 */
	private MainAdBundle localBundle;
	/**
	 * Latest server bundle; loadNetBundle keeps the old object unless the new one carries a
	 * different, set date.
	 */
	private MainAdBundle netBundle;
	/**
	 * Describes pictures already downloaded into Adv_tmp that are waiting to become localBundle;
	 * its adEnabled flag gates the swap.
	 */
	private MainAdBundle pendingBundle;
	private boolean ready = false;

	public void loadLocalBundle()
	{
		if(localBundle == null)//只在第一次从本地SD卡上获取
		{
			File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Adv/mainad.xml");
			// If the file is missing, localBundle stays null, so a later call looks again.
			if(file.exists())
			{
				try
				{
					FileInputStream localStream = new FileInputStream(file);//本地的就不用转码了，不然乱码
					// isLocal=true makes parseBundle cut the query suffix off pic paths.
					localBundle = parseBundle(localStream, true);
				}
				catch(FileNotFoundException e)
				{
					PLog.log("文件没找到" + e);
				}
			}
		}
	}

	/**
	 * One-shot switch: when false, the next swap skips pruning templates and then resets it to
	 * true.
	 */
	private boolean deleteTemplates = true;

	public void setDeleteTemplates(boolean deleteTemplates)
	{
		this.deleteTemplates = deleteTemplates;
	}

	/**
	 * Acts only when Adv_tmp and its mainad.xml both exist and the pending bundle is enabled;
	 * otherwise the pending bundle stays for a later call.
	 */
	public void swapNetBundleToLocal(Context context)
	{
		if(pendingBundle != null)
		{
			synchronized(pendingBundle)
			{
				PLog.tagLog("ADOWN", "swapNetBundle2LocalBundle");
				File tmpAdvDir = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Adv_tmp");
				File tmpXmlFile = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Adv_tmp" + File.separator + "mainad.xml");
				File localAdvDir = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Adv/");
				if(tmpAdvDir.exists() && tmpXmlFile.exists() && pendingBundle.adEnabled)
				{
					if(localAdvDir.exists())//旧的广告目录存在
					{
						PLog.tagLog("ADOWN", "删除旧的广告数据");
						// The old Adv tree is cleared so Adv_tmp can take its name.
						FileUtils.deleteFiles(localAdvDir.getPath());
					}
					tmpAdvDir.renameTo(localAdvDir);
					pendingBundle.adEnabled = true;

					if(deleteTemplates)
					{
						PLog.tagLog("ADOWN", "遍历删除模板");
						//可以开始删除旧的模板，和图片了；
						File itemFile = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Business/");
						if(itemFile.exists() && itemFile.isDirectory())
						{
							File[] subList = itemFile.listFiles();
							// A template survives only if its file name equals the MD5 of a
							// request URL built from one of the pending ads.
							List<AdData> adList = new ArrayList(pendingBundle.adMap.values());

							for(int i = 0; i < subList.length; i++)
							{
								File file = subList[i];//每一个模板文件名与广告url生成的请求地址的md5进行比较；
								boolean isDelete = true;
								// Directories never match, so isDelete stays true and every
								// subdirectory is deleted.
								if(file.isFile())
								{
									for(int k = 0; k < adList.size(); k++)
									{
										String urlStr = adList.get(k).url;
										if(urlStr.startsWith("AdvJane://?id="))
										{
											//需要截取?id=后面的部分
											int w = urlStr.indexOf("AdvJane://?id=") + "AdvJane://?id=".length();
											urlStr = urlStr.substring(w, urlStr.length());
											String requestUrl = "http://img-wifi.vendor.example/api/business/android.php?version=" +
												(Configure.isDebugMode() ? "88.8.8" : Utils.getAppVersionName(context)) + "&channel_value=" + urlStr;
											PLog.tagLog("ADOWN", "url --" + requestUrl);
											String fileUrlName = MD5Utils.md5Text(requestUrl);
											PLog.tagLog("ADOWN", "urlKey --" + fileUrlName);
											if(file.getName().equals(fileUrlName))
											{
												isDelete = false;//这是启用的，不能删除模板
											}
										}
									}
								}
								if(isDelete)
									FileUtils.deleteFiles(file.getPath());
							}
						}
					}
					else
					{
						// Skipping the prune once re-arms it for the next swap.
						deleteTemplates = true;
					}
					// Clearing pending means each downloaded bundle is promoted at most once.
					localBundle = pendingBundle;
					pendingBundle = null;
				}
			}
		}


	}

	public MainAdBundle getLocalBundle()
	{
		return localBundle;
	}

	public MainAdBundle getNetBundle()
	{
		return netBundle;
	}

	public MainAdBundle getPendingBundle()
	{
		return pendingBundle;
	}

	public void setReady(boolean ready)
	{
		// adEnabled must be true for swapNetBundleToLocal to promote; with no pending bundle this
		// does nothing.
		if(pendingBundle != null)
		{
			synchronized(pendingBundle)
			{
				pendingBundle.adEnabled = ready;
			}
		}
	}

	public void setPendingBundle(MainAdBundle bundle)
	{
		this.pendingBundle = bundle;
	}

	public AdData getAd(String id)
	{
		AdData ad = null;
		// Copying the field first means the object that is locked is the same one that is read,
		// even if a swap replaces the field meanwhile.
		MainAdBundle localBundle = this.localBundle;
		if(localBundle != null)
		{
			synchronized(localBundle)
			{
				ad = localBundle.adMap.get(id);
			}
		}
		return ad;
	}

	public HashMap<String, AdData> getAdMap()
	{
		HashMap<String, AdData> result = null;
		MainAdBundle localBundle = this.localBundle;
		if(localBundle != null)
		{
			synchronized(localBundle)
			{
				// The live map is returned, not a copy, so callers read it outside the lock.
				result = localBundle.adMap;
			}
		}
		return result;
	}

	public MainAdBundle loadNetBundle(String url)
	{
		// On a failed fetch or parse the previous net bundle is returned unchanged.
		MainAdBundle result = this.netBundle;
		MainAdBundle bundle = null;

		String resultStr = fetchText(url);
		if(resultStr != null)
		{
			bundle = parseBundle(new ByteArrayInputStream(resultStr.getBytes()), false);
		}

		if(bundle != null)
		{
			if(result == null)
			{
				result = bundle;
			}
			else
			{
				if(bundle.lastUpdateTime != -1 && bundle.lastUpdateTime != result.lastUpdateTime)//必须返回的时间不一样
				{
					// A changed server date makes any partial download stale, so Adv_tmp is wiped
					// when the old bundle had a download task.
					if(result.downloadTask != null)
					{
						File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Adv_tmp");
						if(file.exists())
						{
							FileUtils.deleteFiles(file.getPath());
							PLog.tagLog("ADOWN", "网络数据变更需删除下载缓存目录");
						}
					}
					result = bundle;
				}
			}
		}
		this.netBundle = result;
		return this.netBundle;
	}

	/**
	 * 描述：请求数据.
	 */
	public String fetchText(String url)
	{
		// Returns the body as UTF-8 text with each line ended by \n, or null for a malformed URL,
		// a non-200 status or any exception; connect and read each time out after 20000 ms.
		String result = null;
		URL uurl = null;
		try
		{
			uurl = new URL(url);
		}
		catch(MalformedURLException e)
		{
		}

		try
		{
			if(uurl != null)
			{
				HttpURLConnection conn = (HttpURLConnection)uurl.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(1000 * 20);
				conn.setReadTimeout(1000 * 20);
				conn.setDoInput(true);
				conn.connect();
				if(conn.getResponseCode() == 200)
				{
					InputStream is = conn.getInputStream();
					InputStreamReader isr = new InputStreamReader(is, "UTF-8");
					BufferedReader br = new BufferedReader(isr);
					String line;
					StringBuffer buffer = new StringBuffer();
					while((line = br.readLine()) != null)
					{
						buffer.append(line).append("\n");
					}
					br.close();
					isr.close();
					is.close();
					result = buffer.toString();
				}
				else
				{
					result = null;
				}
			}
		}
		catch(Exception e)
		{
			result = null;
		}
		return result;
	}


	public MainAdBundle parseBundle(InputStream inputStream, boolean isLocal)
	{
		PLog.log("                 ");
		PLog.log("                 ");
		PLog.log("isLocal=" + isLocal);

		MainAdBundle result = null;
		try
		{
			//得到XmlPullParser解析器
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			//得到当前的事件状态
			int eventType = xmlPullParser.getEventType();

			// id and ad carry state from a pos start tag through its children to its end tag.
			String id = null;
			AdData ad = null;
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						result = new MainAdBundle();
						break;

					case XmlPullParser.START_TAG:
						String name = xmlPullParser.getName();
						if(name.equals("date"))
						{
							String temp = xmlPullParser.nextText();
							if(temp != null && temp.length() > 0)
							{
								temp = MyStringUtils.getNumberText(temp);
								long time = 0;
								try
								{
									time = Long.parseLong(temp);
								}
								catch(NumberFormatException e)
								{
								}
								// A date that fails to parse or is not positive leaves
								// lastUpdateTime as it was.
								if(time > 0)
								{
									result.lastUpdateTime = time;
								}
							}
						}
						else if(name.equals("pos"))
						{
							ad = new AdData();
							id = xmlPullParser.getAttributeValue((String)null, "id");

							PLog.log("pos id =" + id);
						}
						else if(name.equals("url"))
						{
							if(ad != null)
							{
								String temp = xmlPullParser.nextText();
								if(temp != null && temp.length() > 0)
								{
									ad.url = URLDecoder.decode(temp);
								}

								PLog.log("ad.url =" + ad.url);
							}
						}
						else if(name.equals("pic"))
						{

							if(ad == null)
							{
								break;
							}

							String temp = xmlPullParser.nextText();
							if(temp != null && temp.length() > 0)
							{
								ad.pic = URLDecoder.decode(temp);

								PLog.log("ad.pic=" + ad.pic);

								// A query part sets hidePreItem when it contains YES in any case,
								// e.g. a.jpg?hide=yes; a ? at index 0 is not treated as a query.
								if(ad.pic.indexOf("?") > 0)
								{
									String temp2 = ad.pic.substring(ad.pic.indexOf("?") + 1);
									if(temp2 != null && !temp2.trim().isEmpty())
									{
										if(temp2.toUpperCase().contains("YES"))
										{
											ad.hidePreItem = true;
										}
									}

									// finishDownload saves local pic paths with the query
									// appended, so it is cut here to leave a plain file path.
									if(isLocal == true)
									{
										ad.pic = ad.pic.substring(0, ad.pic.indexOf("?"));
									}
								}
							}
						}
						else if(name.equals("ad_banner"))
						{
							if(ad == null)
							{
								break;
							}

							PLog.log("adBanner temp000= ");
							String temp = xmlPullParser.nextText();
							PLog.log("adBanner temp111= " + temp);
							if(temp != null && temp.length() > 0)
							{
								// Values containing http are URL-decoded; others are kept as
								// written.
								if(temp.contains("http"))
								{
									ad.adBanner = URLDecoder.decode(temp);
								}
								else
								{
									ad.adBanner = temp;
								}

								PLog.log("ad.adBanner=" + ad.adBanner);
							}
						}
						else if(name.equals("ad_show"))
						{
							if(ad == null)
							{
								break;
							}

							String temp = xmlPullParser.nextText();
							if(temp != null && temp.length() > 0)
							{
								if(temp.contains("http"))
								{
									ad.adShow = URLDecoder.decode(temp);
								}
								else
								{
									ad.adShow = temp;
								}
							}
						}
						// 统计数据xml中的值
						else if(name.equals("ad_common_url"))
						{
							// Read at bundle level whether or not inside a pos; all whitespace is
							// removed before it is stored in adVersion.
							String temp = xmlPullParser.nextText();
							temp = temp.replace("\r", "");
							temp = temp.replace("\n", "");
							temp = temp.replace("\t", "");
							temp = temp.replace(" ", "");
							if(temp != null && temp.length() > 0)
							{
								result.adVersion = temp;
							}
						}
						break;

					case XmlPullParser.END_TAG:
						if(xmlPullParser.getName().equals("pos"))
						{
							if(ad != null)
							{
								// A pos without a pic is not added, and ad stays set until the
								// next pos replaces it.
								if(ad.pic != null && ad.pic.length() > 0)
								{
									// A repeated id overwrites the earlier entry.
									result.adMap.put(id, ad);
									ad = null;
								}
							}
						}
						break;
				}
				eventType = xmlPullParser.next();

			}
		}
		catch(XmlPullParserException xmle)
		{
			xmle.printStackTrace();
			PLog.log("解析错误111");
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			PLog.log("解析错误222");
		}
		// After a parse or IO error whatever was built so far is returned.
		return result;
	}

	/**
	 * Writes the XML that parseBundle reads, URL-encoding values so its decode restores them;
	 * nothing is written if parent directories cannot be created.
	 */
	public void saveBundle(String filename, MainAdBundle bundle)
	{
		if(android.os.Environment.getExternalStorageDirectory() != null)
		{
			File file = new File(filename);
			boolean rlst = file.getParentFile().exists();
			if(rlst == false)
			{
				rlst = file.getParentFile().mkdirs();
			}
			if(rlst)
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append("<adv>\r\n");
				synchronized(bundle)
				{
					buffer.append("\t<date>" + bundle.lastUpdateTime + "</date>\r\n");
					for(Map.Entry<String, AdData> entry : bundle.adMap.entrySet())
					{
						String id = entry.getKey();
						AdData ad = entry.getValue();
						buffer.append("\t<pos id=\"" + id + "\">\r\n");
						if(ad.url != null && ad.url.length() > 0)
						{
							buffer.append("\t<url>" + URLEncoder.encode(ad.url) + "</url>\r\n");
						}
						else
						{
							buffer.append("\t<url/>\r\n");
						}

						if(ad.pic != null && ad.pic.length() > 0)
						{
							buffer.append("\t<pic>" + URLEncoder.encode(ad.pic) + "</pic>\r\n");
						}
						else
						{
							buffer.append("\t<pic/>\r\n");
						}

						if(ad.adBanner != null && ad.adBanner.length() > 0)
						{
							buffer.append("\t<ad_banner>" + URLEncoder.encode(ad.adBanner) + "</ad_banner>\r\n");
						}
						else
						{
							buffer.append("\t<ad_banner/>\r\n");
						}

						// Unlike the other fields, an empty adShow is written as an element with
						// empty text rather than a self-closing tag.
						if(ad.adShow != null)
						{
							buffer.append("\t<ad_show>" + URLEncoder.encode(ad.adShow) + "</ad_show>\r\n");
						}
						else
						{
							buffer.append("\t<ad_show/>\r\n");
						}

						buffer.append("\t</pos>\r\n");
					}
					buffer.append("</adv>\r\n");

					FileOutputStream fout = null;
					try
					{
						// UTF-8 matches the encoding parseBundle reads with.
						byte[] bytes = buffer.toString().getBytes("UTF-8");
						fout = new FileOutputStream(file);
						fout.write(bytes);
						fout.flush();
						if(fout != null)
						{
							fout.close();
						}

					}
					catch(FileNotFoundException e)
					{

						e.printStackTrace();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

	}
}
