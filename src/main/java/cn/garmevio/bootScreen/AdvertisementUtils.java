/*
 * Picks a boot-screen advertisement and keeps its list, its materials and its play counts on local
 * storage. updateAdvertisements fetches an XML ad list into a temporary folder and compares it
 * with the stored JaneAd.xml. When the list has changed, it downloads each ad's images, video and
 * replay icon through downloadAdResource and downloadFile, then moves the list into place.
 * parseAdvertisements turns these lists into AdvertisementInfo objects. pickAdvertisement draws
 * one ad by weight and checks its remaining count in SharedPreferences, its files on disk and, for
 * ads not in mode 1, a time window. refreshPlayRecords must run first, since it is the only place
 * that sets the shared context the other methods use.
 */
package cn.garmevio.bootScreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AdvertisementUtils {

	// 广告信息的解析文件路径
	private static final String advertisementDir = FileUtils.getSdcardPath() + "PocoJane/appdata/Advertisement" + File.separator;

	// 广告临时解析文件路径
	private static final String advertisementTempDir = FileUtils.getSdcardPath()+ "PocoJane/appdata/AdvertisementTemp" + File.separator;
	public static AdvertisementInfo currentAd=null;
	
	/**
	 * Assigned only in refreshPlayRecords, while pickWeightedAdvertisement, updateAdvertisements
	 * and resetAdPlayCount read it, so refreshPlayRecords has to be called before any of them.
	 */
	private static Context context;
	
	/*
	 * 新的一天时，重置广告的显示次数和时间
	 * */
	public static void refreshPlayRecords(Context context){
		// These are the files Android writes for the preference stores of the same names, so their
		// existence tells whether the counts were ever initialised.
		String advPlayRecordPath="/data/data/"+context.getPackageName()+File.separator+"shared_prefs"+File.separator + "Ad_play_record.xml";
		String advNoTimePlayRecordPath="/data/data/"+context.getPackageName()+File.separator+"shared_prefs"+File.separator + "Ad_no_time_play_record.xml";
		
		AdvertisementUtils.context = context;
		//重设广告信息的xml文件
		if(new File(advPlayRecordPath).exists()){
			// Runs only when the count store already exists; creating it is left to
			// updateAdvertisements.
			SharedPreferences sp=context.getSharedPreferences("Ad_play_record",Context.MODE_PRIVATE);
			// When refresh_time is missing, the default is now, which counts as the same day, so
			// no reset happens.
			Long last_time=sp.getLong("refresh_time",System.currentTimeMillis()); 
			Date Local_date=new Date(last_time);
			Date moment_date=new Date();
			Log.d("AdvertisementUtils", "Local_date = "+Local_date.getDay()+", moment_date = "+moment_date.getDay());
			// Compares calendar year, month and day of month in the local time zone, so 23:59 and
			// 00:01 the next day trigger a reset, while two times on one day do not.
			if(Local_date.getYear() != moment_date.getYear() || Local_date.getMonth() != moment_date.getMonth() || Local_date.getDate() != moment_date.getDate()){
				Log.d("AdvertisementUtils", "重新设置广告次数和时间");
				List<AdvertisementInfo> advertisements = parseAdvertisements(advertisementDir,"JaneAd.xml");
				for(int i = 0; (advertisements != null && i < advertisements.size()); ++i){
					AdvertisementInfo advertisement = advertisements.get(i);
					// Only mode 0 ads get daily counts, and each is refilled with the value parsed
					// from video_play_times, which is held via setPriority.
					if(advertisement.getMode() == 0){
							/*
			        		 * 把广告信息序列化到文件 记录广告刚开始的时间和播放的次数
			        		 * */
							SharedPreferences.Editor edit=sp.edit();
							edit.putInt(String.valueOf(advertisement.getAdId()), advertisement.getPriority());
							// refresh_time is written only inside this branch, so if no ad has
							// mode 0 the stored day never advances and the reset repeats on every
							// call.
							edit.putLong("refresh_time", System.currentTimeMillis());
			        		edit.commit();
					}
				}
			}else{
				Log.d("AdvertisementUtils", "无需设置广告时间");
			}
	    }
	    
	}

	// 随机选择一个广告信息
	public static AdvertisementInfo pickAdvertisement(){
		AdvertisementInfo advertisement = null;
		// 解析广告列表
		List<AdvertisementInfo> advertisements = parseAdvertisements(advertisementDir, "JaneAd.xml");
		
		// The list is null when the file cannot be parsed and empty when the file is absent or
		// holds no ad.
		if(advertisements == null || (advertisements != null && advertisements.size() == 0)){
			return null;
		}

		if(advertisements != null){
			// 选出一个广告
			advertisement = pickWeightedAdvertisement(advertisements);
		}
		return advertisement;
	}
	
	/**
	 * Draws an ad with probability proportional to getShowTimes, then checks whether it may play.
	 * When it may not, the ad is dropped, the other weights are rescaled and the draw repeats, so
	 * each recursion shortens the list by one. The result is null for an empty list or a total
	 * weight of zero. The stored count of the returned ad is decremented.
	 */
	public static AdvertisementInfo pickWeightedAdvertisement(List<AdvertisementInfo> advertisements){
		if(advertisements.size() > 0){
			// Builds consecutive ranges, where each ad gets [running total, running total +
			// weight) via setDisplayWidth and setDisplayHeight. With weights 30, 50 and 20 the
			// ranges are [0,30), [30,80) and [80,100), and m ends at 100. An ad with weight 0 gets
			// an empty range and is never drawn.
			int m = 0;

			for(int i = 0; i < advertisements.size(); ++i){
				AdvertisementInfo advertisement = advertisements.get(i);
				advertisement.setDisplayWidth(m);
				m += advertisement.getShowTimes();
	    		advertisement.setDisplayHeight(m);
			}
			
			// randomScaled(0) yields a value in [0,1), since 10 to the power 0 is 1.
			float value = randomScaled(0);
			if(m > 0){
				// Scales the draw into [0, m) and truncates it; for example 0.42 with m = 100
				// gives 42, which falls in the second range of the example above.
				value = (int) (value * m);
				for(int i = 0; i < advertisements.size(); ++i){
					AdvertisementInfo advertisement = advertisements.get(i);
					if(value >= advertisement.getDisplayWidth() && value < advertisement.getDisplayHeight()){
						long currentTime =  System.currentTimeMillis();
						if(advertisement.getMode() == 1){//无特定时间段(仅播放一次)
							// Mode 1 ads have no time window, so only their count in
							// Ad_no_time_play_record is checked; a missing key reads as 0, and
							// such an ad is never played.
							SharedPreferences sp = context.getSharedPreferences("Ad_no_time_play_record",Context.MODE_PRIVATE);
							int playCount = sp.getInt(String.valueOf(advertisement.getAdId()), 0);
							//如果播放次数还有剩余，则检查广告资源
							if(playCount > 0){
								// If the files are missing, isResourceReady starts a background
								// download and this draw moves on to another ad; the ad can win a
								// later call once the download has finished.
								if(isResourceReady(advertisement)){
									SharedPreferences.Editor editor = sp.edit();
						    		//设置完播放次数后，把次数保存到文件中
									editor.putInt(String.valueOf(advertisement.getAdId()), playCount-1);
									editor.commit();
									return advertisement;
								}else{
									// Rescales the remaining weights so they total about 100, and
									// max(1, ...) avoids dividing by zero when the removed ad
									// carried the whole weight. With weights 30, 50 and 20 and the
									// first one removed, p = 70, so 50 becomes 71 and 20 becomes
									// 28 by integer division.
									int p = Math.max(1, m - advertisement.getShowTimes());
									advertisements.remove(advertisement);
									for(int k = 0; k < advertisements.size(); ++k){
										AdvertisementInfo remaining = advertisements.get(k);
										remaining.setShowTimes(remaining.getShowTimes() * 100 / p);
									}
									return pickWeightedAdvertisement(advertisements);
								}
							}else{
								// The ad has no plays left, so it is dropped and the draw repeats
								// with the same rescaling.
								int pp = Math.max(1, m - advertisement.getShowTimes());
								advertisements.remove(advertisement);
								for(int k = 0; k < advertisements.size(); ++k){
									AdvertisementInfo remaining = advertisements.get(k);
									remaining.setShowTimes(remaining.getShowTimes() * 100 / pp);
								}
								
								return pickWeightedAdvertisement(advertisements);
								}
						}else{//重复播放,仅在满足时间段的情况下播放
							// The bounds come from begin_time, held via setEndTime, and end_time,
							// held via setDuration. The start is inclusive and the end exclusive.
							if(currentTime >= advertisement.getEndTime() && currentTime < advertisement.getDuration()){
								// This is the same count check as for mode 1, but against
								// Ad_play_record, which refreshPlayRecords refills each day.
								SharedPreferences sp = context.getSharedPreferences("Ad_play_record",Context.MODE_PRIVATE);
								int playCount = sp.getInt(String.valueOf(advertisement.getAdId()), 0);
								//如果播放次数还有剩余，则检查广告资源
								if(playCount > 0){
									if(isResourceReady(advertisement)){
										SharedPreferences.Editor editor = sp.edit();
							    		//设置完播放次数后，把次数保存到文件中
										editor.putInt(String.valueOf(advertisement.getAdId()), playCount-1);
										editor.commit();
										return advertisement;
									}else{
										// The files are not ready yet, and a download has been
										// started for them.
										int p = Math.max(1, m - advertisement.getShowTimes());
										advertisements.remove(advertisement);
										for(int k = 0; k < advertisements.size(); ++k){
											AdvertisementInfo remaining = advertisements.get(k);
											remaining.setShowTimes(remaining.getShowTimes() * 100 / p);
										}
										return pickWeightedAdvertisement(advertisements);
									}
								}else{
									// No plays are left today for this ad.
									int pp = Math.max(1, m - advertisement.getShowTimes());
									advertisements.remove(advertisement);
									for(int k = 0; k < advertisements.size(); ++k){
										AdvertisementInfo remaining = advertisements.get(k);
										remaining.setShowTimes(remaining.getShowTimes() * 100 / pp);
									}
									
									return pickWeightedAdvertisement(advertisements);
									}
							}else{
								// The ad is outside its window and is dropped for this call only,
								// since pickAdvertisement parses the list again next time.
								int pp = Math.max(1, m - advertisement.getShowTimes());
								advertisements.remove(advertisement);
								for(int k = 0; k < advertisements.size(); ++k){
									AdvertisementInfo remaining = advertisements.get(k);
									remaining.setShowTimes(remaining.getShowTimes() * 100 / pp);
								}
								
								return pickWeightedAdvertisement(advertisements);
							}
						}
						
					}
				}
			}
		}
		// Reached when the list is empty, when m is 0, or when no range contains the drawn value.
		return null;
	}
	
	/**
	 * Readiness depends on the kind held via setSkipSeconds, which comes from ad_type. Kinds 0 and
	 * 1 need every local image path in getLinkUrls on disk, kind 2 needs the local video path from
	 * getJumpUrl, and any other kind is never ready. At most one background download starts per
	 * call, and false is returned without waiting for it.
	 */
	public static boolean isResourceReady(final AdvertisementInfo info){
		//按广告类型判断广告资源是否已经全部下载完成
		switch(info.getSkipSeconds()){
		case 0:
		case 1:
			// parseAdvertisementXml fills the remote and local image lists in step, so equal sizes
			// let index i of one stand for index i of the other.
			if(info.getImageUrls() != null && info.getLinkUrls() != null && info.getLinkUrls().size() == info.getImageUrls().size()){
				for(int i = 0; i < info.getLinkUrls().size(); ++i){
					if(!FileUtils.isFileExists(info.getLinkUrls().get(i))){
						//广告资源不在本地，启动线程下载
						final int index =i;
						// The loop stops at the first missing file, so an ad with several missing
						// images reports ready only after one call per missing image.
						Thread adResource_download=new Thread(new Runnable() {
							
							@Override
							public void run() {
								//下载广告资源
								downloadAdResource(info.getImageUrls().get(index), info.getAdId(), ".img");		
							}
						});
						adResource_download.start();
						return false;
					}
				}
				// This is also true when both lists are empty.
				return true;
			}else return false;
		case 2:
			// getContent holds the remote video URL, and getJumpUrl holds the local path derived
			// from it during parsing.
			if(info.getJumpUrl() != null && info.getContent() != null){
				if(!FileUtils.isFileExists(info.getJumpUrl())){
					
					//广告资源不在本地，启动线程下载
					Thread adResource_download=new Thread(new Runnable() {
						
						@Override
						public void run() {
							//下载广告资源
							downloadAdResource(info.getContent(), info.getAdId(), null);
						}
					});
					adResource_download.start();
					return false;
				}
				else return true;
			}
			else return false;
		}
		return false;
	}

	// 检测更新和下载广告素材
	public static void updateAdvertisements(){
		// 清除临时文件夹中的文件
		FileUtils.deleteFile(advertisementTempDir);
		// 下载广告列表(存放在临时文件夹中)
			boolean result=false;
			// The request carries the app version and the screen ratio tag. Because the temporary
			// folder was just emptied, downloadFile never finds an old copy and always fetches.
			// The network I/O here, including every material download below, runs on the calling
			// thread, so this method has to run off the Android main thread.
			result=AdvertisementUtils.downloadFile("http://ads.example/topic/interface/topic_list_android.php?v=" + 
					Utils.getAppVersionName(context) + "&size=" + getScreenRatioTag() + "&__no_cache=0", advertisementTempDir, "TempJaneAd.xml");
			if(result){
				//先判断，xml文件是否有改动。
				String TempAdverticementPath=advertisementTempDir+"TempJaneAd.xml";
				String TempJaneAd_string=FileUtils.readFile(TempAdverticementPath);
				String AdverticementPath=advertisementDir+"JaneAd.xml";
				String JaneAd_string=FileUtils.readFile(AdverticementPath);
				// The list counts as unchanged only when both files were read and match exactly;
				// if either read gives null, the else branch rebuilds everything.
				if(TempJaneAd_string!=null && JaneAd_string != null &&(TempJaneAd_string==null || JaneAd_string==null || TempJaneAd_string.equals(JaneAd_string))){//广告列表没有变化，不用更新
					Log.d("AdvertisementUtils", "广告列表无变化, 无需下载广告");	
					
					//次数文件不存在时，按广告列表重新创建
					final String advPlayRecordPath = "/data/data/"+context.getPackageName()+File.separator+"shared_prefs"+File.separator + "Ad_play_record.xml";
					final String advNoTimeRecordPath = "/data/data/"+context.getPackageName()+File.separator+"shared_prefs"+File.separator + "Ad_no_time_play_record.xml";
					// The list is the same, so materials are kept, and only count stores missing
					// on disk are created, which leaves counts already in use untouched.
					if(!new File(advPlayRecordPath).exists()){
						/*若有特定时间段，则播放广告次数控制（广告的初始配置）*/
						List<AdvertisementInfo> advertisementList = parseAdvertisements(AdvertisementUtils.advertisementDir, "JaneAd.xml");
						
						for(int i = 0; (advertisementList != null && i < advertisementList.size()); ++i){
							AdvertisementInfo adv = advertisementList.get(i);
			
							// Entries whose id is -1 get no count.
							if(adv.getAdId() != -1){
								//当广告有效，并且广告存在特定时间段，创建次数文件！							
								if(adv.getMode()==0){
									/*
					        		 * 把广告信息序列化到文件 记录广告刚开始的时间和播放的次数
					        		 * */
									SharedPreferences sp=context.getSharedPreferences("Ad_play_record",Context.MODE_PRIVATE);
									SharedPreferences.Editor edit=sp.edit();
						    		edit.putInt(String.valueOf(adv.getAdId()), adv.getPriority());
						    		edit.putLong("refresh_time",System.currentTimeMillis());
						    		edit.commit();
						    		
						    		Log.d("AdvertisementUtils", "每天广告本地次数文件已被重置");
								}
							}
						}
					}
					
					/*若无特定时间段，则播放广告次数控制（广告的初始配置）*/
					if(!new File(advNoTimeRecordPath).exists()){
						List<AdvertisementInfo> advertisementList = parseAdvertisements(AdvertisementUtils.advertisementDir, "JaneAd.xml");
						for(int i = 0; (advertisementList != null && i < advertisementList.size()); ++i){
							AdvertisementInfo adv = advertisementList.get(i);
			
							if(adv.getAdId() != -1){
								//当广告有效，并且广告不存在特定时间段（仅播放一次），创建次数文件！
								if(adv.getMode()==1){
									/*
					        		 * 把广告信息序列化到文件 记录广告播放的次数
					        		 * */
									SharedPreferences sp=context.getSharedPreferences("Ad_no_time_play_record",Context.MODE_PRIVATE);
									SharedPreferences.Editor edit=sp.edit();
						    		edit.putInt(String.valueOf(adv.getAdId()), adv.getPriority());
						    		edit.commit();
									Log.d("AdvertisementUtils", "一次广告本地次数文件已被重置");
								}
							}
						}
					}
				}else{
					//广告列表有变化,需要更新广告素材资源，并把临时xml赋值给正式xml
					List<AdvertisementInfo> advertisementList = parseAdvertisements(AdvertisementUtils.advertisementTempDir, "TempJaneAd.xml");
					//清除广告素材
					if(advertisementList != null){
						// The stored folder, old list and materials included, is removed only
						// after the new list parses, so a failed parse keeps the old set.
						FileUtils.deleteFile(advertisementDir);
					}
					for(int i = 0; (advertisementList != null && i < advertisementList.size()); ++i){
						AdvertisementInfo advertisement = advertisementList.get(i);
		
						// 只保存有效(值)的广告信息
						if(advertisement.getAdId() != -1){
							final int adId = advertisement.getAdId();
							
							//图片列表和链接列表不为空且大小相等,下载广告图资源
							if(advertisement.getImageUrls() != null && advertisement.getLinkUrls() != null){
								// Images are fetched only when both lists are non-empty and of
								// equal length, which is the same pairing isResourceReady relies
								// on.
								if(advertisement.getImageUrls().size() > 0 && advertisement.getLinkUrls().size() > 0 
										&& advertisement.getImageUrls().size() == advertisement.getLinkUrls().size()){
									for(int j=0; j<advertisement.getImageUrls().size();j++){
										// Each download finishes or fails before the next one
										// starts; a failure is only logged, and isResourceReady
										// retries the missing file later.
										downloadAdResource(advertisement.getImageUrls().get(j), adId, ".img");
									}
								}
							}
							//下载广告视频资源
							if(advertisement.getContent()!=null && !advertisement.getContent().equals("")){
								downloadAdResource(advertisement.getContent(), adId, null);
							}
							//下载重播按钮图标
							if(advertisement.getMd5()!=null && !advertisement.getMd5().equals("")){
								downloadAdResource(advertisement.getMd5(), adId, ".img");
							}
							/**
							 * 把广告信息序列化到文件 记录广告刚开始的时间和播放的次数
							 * */
							if(advertisement.getMode()==0){
								SharedPreferences.Editor edit=context.getSharedPreferences("Ad_play_record",Context.MODE_PRIVATE).edit();
								edit.putInt(String.valueOf(advertisement.getAdId()), advertisement.getPriority());
								edit.putLong("refresh_time",System.currentTimeMillis());
				        		edit.commit();
							}
							//无特定时间段（仅播放一次）
							if(advertisement.getMode()==1){
								SharedPreferences.Editor edit=context.getSharedPreferences("Ad_no_time_play_record",Context.MODE_PRIVATE).edit();
								edit.putInt(String.valueOf(advertisement.getAdId()), advertisement.getPriority());
				        		edit.commit();
							}
						}
					}
					//移动广告列表临时文件取代正式文件
					if(advertisementList != null){
						// The list is moved last, so pickAdvertisement sees the new list only
						// after its materials were fetched.
						AdvertisementUtils.moveFile(advertisementTempDir+"TempJaneAd.xml", advertisementDir, "JaneAd.xml");
					}
					}
				// 清除临时文件夹中的文件
				FileUtils.deleteFile(advertisementTempDir);
				}
	}
	
	// 下载广告资源
	public static void downloadAdResource(final String path, final int id, String restype){
		// Names the local file after the URL's last segment; for ".img" the extension is replaced,
		// so ".../banner/pic.jpg" becomes "pic.img", and the subfolder is the URL's parent
		// segment, here "banner".
		String rsName = path.substring(path.lastIndexOf("/") + 1, path.length());
		if(restype != null && restype.equals(".img")){
			 rsName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + ".img";
		}
		String subDirName =path.substring(0, path.lastIndexOf("/"));
		subDirName = subDirName.substring(subDirName.lastIndexOf("/")+1, subDirName.length());
		// For id 7 the file goes to AdvertisementTemp/AD_7/banner/pic.img and is then moved to
		// Advertisement/AD_7/banner/pic.img, the same path that parseAdvertisementXml computes.
		String tempResourceDir = advertisementTempDir + "AD_" +id + File.separator+subDirName+File.separator;
		// If the file already sits in the temporary folder, downloadFile returns true without
		// fetching, and the move below still relocates it.
		if(AdvertisementUtils.downloadFile(path, tempResourceDir, rsName)){ // 下载广告图资源
			Log.d("AdvertisementUtils","下载成功!");
			String adDir = advertisementDir + "AD_" + id +File.separator+subDirName;
			// 把下载好的广告素材移动到广告文件夹中
			AdvertisementUtils.moveFile(tempResourceDir + rsName, adDir, rsName);
		}
		else{
			Log.d("AdvertisementUtils","下载失败!");
		}
	}
	// 获取当前屏幕尺寸的tag
	private static String getScreenRatioTag(){
		String sizeTag = "";
		// Width over height, so 1080/1920 = 0.5625 gives "9_16" and 768/1024 = 0.75 gives "3_4"; a
		// ratio more than 0.01 from all three yields an empty tag.
		float scrRatio = (float) Utils.getScreenWidth() / (float) Utils.getScreenHeight();								// 当前屏幕的尺寸(宽/高)
		if(Math.abs(scrRatio - 0.5625) <= 0.01){
			sizeTag = "9_16";
		}
		else if(Math.abs(scrRatio - 0.75) <= 0.01){
			sizeTag = "3_4";
		}
		else if(Math.abs(scrRatio - 0.6666) <= 0.01){
			sizeTag = "2_3";
		}
		return sizeTag;
	}
	
	// 解析本地的广告配置文件
	public static ArrayList<AdvertisementInfo> parseAdvertisements(String dir, String name){
		// Any parsing exception, such as a non-numeric id or a date that cannot be parsed, is
		// printed and turns into null, which callers treat like an empty list.
		ArrayList<AdvertisementInfo> advertisementList = null;
		try{
			advertisementList = parseAdvertisementXml(dir, name);
		}catch(Exception e){ 
			e.printStackTrace();
		}
		
		return advertisementList;
	}
	
	// 解析广告信息存放的xml类型文件
	public static ArrayList<AdvertisementInfo> parseAdvertisementXml(String dir, String name) throws Exception{
		ArrayList<AdvertisementInfo> advertisementList = null;
		// Returns null when the folder or the name is empty, and an empty list when the file does
		// not exist.
		if(!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)){
			File file = new File(dir + name);	
			advertisementList = new ArrayList<AdvertisementInfo>();
			if(file.exists()){
				FileInputStream fStream = new FileInputStream(file);
				try{
				InputStreamReader isr = new InputStreamReader(fStream);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(isr);
				int event = parser.getEventType();
				AdvertisementInfo advertisement = null;
				ArrayList<String> linkUrlList = null;
				ArrayList<String> imageUrlList = null;
				// Holds the last id seen, and the local paths for pic, video_url and
				// replay_btn_icon are built from it. So within an ad, id has to come before those
				// elements, or the path uses the previous ad's id or 0.
				int adId = 0;
				while(event != XmlPullParser.END_DOCUMENT){
					// getName is null for text events, which matches no branch.
					String label = parser.getName();					
					switch(event){
					case XmlPullParser.START_TAG:
						if("boot_screen".equals(label)){
							Log.d("AdvertisementUtils", "boot_screen");
						}
						else if("ad".equals(label)){																	// 开始解析新的广告配置
							advertisement = new AdvertisementInfo();
							imageUrlList = new ArrayList<String>();
							linkUrlList = new ArrayList<String>();
						}
						else if("id".equals(label)){																	// 获取广告ID
							adId = Integer.valueOf(parser.nextText());
							advertisement.setAdId(adId);
						}
						else if("pic".equals(label)){																	// 获取广告图片集中的一个图片的地址
							String url = parser.nextText();
							if(!TextUtils.isEmpty(url)){
								imageUrlList.add(url);
								// Uses the same ".img" naming as downloadAdResource, so this local
								// path is where that method moves the file.
								String rsName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")) + ".img";
								String subDirName =url.substring(0, url.lastIndexOf("/"));	
								subDirName = subDirName.substring(subDirName.lastIndexOf("/")+1, subDirName.length());
								final String localPath = dir + "AD_" + adId + File.separator + subDirName + File.separator +
										rsName;
								Log.d("AdvertisementUtils", localPath);
								linkUrlList.add(localPath);
							}
						}
						else if("tj_url".equals(label)){																// 获取监测地址
							String url = parser.nextText();
							advertisement.setImageUrl(url);
						}
						
						else if("click_url".equals(label)){																// 获取广告详情
							String urls = parser.nextText();
							advertisement.setTitle(urls);
						}
						else if("probability".equals(label)){																// 获取广告概率
							int probability = Integer.parseInt(parser.nextText());
							advertisement.setShowTimes(probability);
						}
						else if("show_time".equals(label)){																// 获取广告播放时长
							Long showTime = Long.parseLong(parser.nextText());
							advertisement.setStartTime(showTime);
						}
						else if("begin_time".equals(label)){
							String temp=parser.nextText();
							// The begin time in milliseconds is held via setEndTime and the end
							// time below via setDuration, and pickWeightedAdvertisement and
							// deleteExpiredAds read them back that way.
							advertisement.setEndTime(new Date(temp).getTime());
						}
						else if("end_time".equals(label)){
							String temp=parser.nextText();
							advertisement.setDuration(new Date(temp).getTime());
						}
						else if("video_url".equals(label)){																	// 获取广告视频地址
							String url = parser.nextText();
							if(url == null || !url.equals("")){
								advertisement.setContent(url);				
								// A video keeps its own extension, unlike images and the replay
								// icon.
								String rsName = url.substring(url.lastIndexOf("/") + 1, url.length());
								String subDirName =url.substring(0, url.lastIndexOf("/"));	
								subDirName = subDirName.substring(subDirName.lastIndexOf("/")+1, subDirName.length());
								final String localPath = dir + "AD_" + adId + File.separator + subDirName + File.separator + rsName;
								Log.d("AdvertisementUtils", localPath);
								advertisement.setJumpUrl(localPath);		
							}
						}
						else if("video_play_times".equals(label)){													//	获取广告播放次数设置
							advertisement.setPriority(Integer.valueOf(parser.nextText()));
						}
						else if("play_times_type".equals(label)){													//	获取广告播放模式（Normal/NoTime）
							advertisement.setMode(Integer.valueOf(parser.nextText()));
						}
						else if("replay_btn_icon".equals(label)){													// 获取重播按钮图标
							String text = parser.nextText();
							if(text == null || !text.equals("")){	
								// The icon's remote URL is held via setMd5 and its local ".img"
								// path via setClickUrl, and updateAdvertisements downloads from
								// getMd5.
								advertisement.setMd5(text);	
								String rsName = text.substring(text.lastIndexOf("/") + 1, text.lastIndexOf(".")) + ".img";
								String subDirName =text.substring(0, text.lastIndexOf("/"));	
								subDirName = subDirName.substring(subDirName.lastIndexOf("/")+1, subDirName.length());
								final String localPath = dir + "AD_" + adId + File.separator + subDirName + File.separator + rsName;
								Log.d("AdvertisementUtils", localPath);
								advertisement.setClickUrl(localPath);
							}
						}
						else if("replay_btn_show".equals(label)){							// 获取重播按钮显示设置
							int idx = Integer.valueOf(parser.nextText());
							advertisement.setType(idx);
						}
						else if("ad_type".equals(label)){							// 获取广告类型
							int adTpye = Integer.valueOf(parser.nextText());
							advertisement.setSkipSeconds(adTpye);
						}
						break;
					case XmlPullParser.END_TAG:
						// The URL lists are attached only at the closing tag, so they are complete
						// when the ad joins the result.
						if("ad".equals(label)){																		// 广告配置解析结束
							advertisement.setImageUrls(imageUrlList);				
							advertisement.setLinkUrls(linkUrlList);	
							advertisementList.add(advertisement);
							advertisement = null;
						}
						break;
					}
					event = parser.next();
				}
				}finally{
					// The finally block closes the stream even when parsing throws, before the
					// exception reaches parseAdvertisements.
					fStream.close();
				}
			}
		}		
		return advertisementList;
	}
	
	// 下载文件
	public static boolean downloadFile(String urlPath, String dirPath, String fileName)
	{
		// Returns false when any argument is null or the folder cannot be created.
		if(urlPath != null && dirPath != null && fileName != null)
		{
			File dir  = new File(dirPath);
			if(!dir.exists() && !dir.mkdirs()){
				return false;
			}
			String filePath = dirPath + fileName;
			File ifile = new File(filePath);
			boolean success = false;
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			FileOutputStream org = null;
			// 文件已存在则不再下载
			if (ifile.exists())
			{
				// An existing file counts as done without any request; the cleanup in finally
				// deletes files from failed attempts, so a later call retries them.
				return true;
			}
			try 
			{
				if (!ifile.createNewFile())
				{
					return false;
				}
			} 
			catch (IOException e) 
			{ 
				e.printStackTrace(); 
			}
			try 
			{
				// The placeholder just created has length 0, so the body is copied unless the
				// server reports a length of exactly 0; an unknown length of -1 is still copied.
				long lastTotalReadLength = ifile.length();
				URL url = new URL(urlPath);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET"); 
				// Exceeding the 20 s connect timeout or the 30 s read timeout throws into the
				// catch below, giving false.
				connection.setConnectTimeout(20000);
				connection.setReadTimeout(30000); 
				connection.setDoInput(true);
				connection.connect();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) 
				{
					return false;
				} 
				if(lastTotalReadLength != connection.getContentLength())
				{
					inputStream = connection.getInputStream();
					ByteArrayOutputStream  arrayOutputStream  = new ByteArrayOutputStream();
					int size = 0;
					byte buffer[] = new byte[10240];
					
					org = new FileOutputStream(filePath);
					int totalReadLength = 0;
					// Streams in 10240-byte chunks straight into the file.
					while ((size = inputStream.read(buffer, 0, 10240)) != -1) 
					{
						totalReadLength += size;
						org.write(buffer,0,size);
					}
					org.close();
					arrayOutputStream.close();
					inputStream.close();
				}
				Log.d("AdvertisementUtils", "download success");
				success = true;
				return true;
			} 
			catch (Exception e) 
			{ 
				return false;
			}
			finally
			{
				closeQuietly(org);
				closeQuietly(inputStream);
				if (connection != null)
				{
					connection.disconnect();
				}
				// Every path that did not reach success, including a non-200 response, removes the
				// file, so an empty or partial copy is never taken as a finished download.
				if (!success)
				{
					ifile.delete();
				}
			}
		}
		return false;
	}

	// 关闭流
	private static void closeQuietly(Closeable closeable){
		// Skips null, and a close error is only printed, so it cannot replace the caller's result.
		if(closeable != null){
			try{
				closeable.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	//　移动文件 文件夹
	public static boolean moveFile(String srcPath, String destPath, String destName){
		File file = new File(srcPath);
		// Gives false only when the source is missing; otherwise the target folder is created as
		// needed and the result of renameTo is returned.
		if(!file.exists() && !file.isFile()) return false;
		File dirFile = new File(destPath);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		File desFile = new File(destPath + File.separator + destName);
		return file.renameTo(desFile);
	}
	
	// 产生一个[0, 10 ^ nLen)的随机数
	public static float randomScaled(int nLen){
		// Math.random lies in [0,1), so the result lies in [0, 10^nLen), for example [0,1) for
		// nLen 0.
		double fScal = Math.random();
		return (float) (fScal * Math.pow(10, nLen));
	}
	//重置广告播放次数，在次数文件中设置次数为0，下次不会再播放这个广告
	public static void resetAdPlayCount(AdvertisementInfo adv){
		final String advPlayRecordPath = "/data/data/"+context.getPackageName()+File.separator+"shared_prefs"+File.separator + "Ad_play_record.xml";
		final String advNoTimeRecordPath = "/data/data/"+context.getPackageName()+File.separator+"shared_prefs"+File.separator + "Ad_no_time_play_record.xml";
		// Ads not in mode 1 are zeroed in Ad_play_record, and the others in
		// Ad_no_time_play_record, each only if that store exists. A zero count makes
		// pickWeightedAdvertisement skip the ad until a daily reset or a new list refills it. A
		// null ad changes nothing.
		if((adv!=null) && adv.getMode() != 1 && new File(advPlayRecordPath).exists()){
			SharedPreferences.Editor edit=context.getSharedPreferences("Ad_play_record",Context.MODE_PRIVATE).edit();
    		edit.putInt(String.valueOf(adv.getAdId()), 0);
    		// Setting refresh_time to now makes refreshPlayRecords treat today as already reset,
    		// so the zero holds until the next day.
    		edit.putLong("refresh_time", System.currentTimeMillis());
    		edit.commit();
			Log.d("AdvertisementUtils", "失败广告已经被移除");
		}else if((adv!=null) && new File(advNoTimeRecordPath).exists()){
			SharedPreferences.Editor edit=context.getSharedPreferences("Ad_no_time_play_record",Context.MODE_PRIVATE).edit();
    		edit.putInt(String.valueOf(adv.getAdId()), 0);
    		edit.commit();
			Log.d("AdvertisementUtils", "失败广告已经被移除");
		}
	}

	//删除过期广告的素材：投放期(end_time)已过的广告，删除其 AD_<id> 文件夹
	public static void deleteExpiredAds(){
		List<AdvertisementInfo> advertisements = parseAdvertisements(advertisementDir, "JaneAd.xml");
		long now = System.currentTimeMillis();
		for(int i = 0; (advertisements != null && i < advertisements.size()); ++i){
			AdvertisementInfo advertisement = advertisements.get(i);
			// getDuration holds end_time in milliseconds, so ads without a positive end time are
			// kept. Only the material folder is removed; the entry stays in JaneAd.xml until the
			// next list update.
			if(advertisement.getAdId() != -1 && advertisement.getDuration() > 0 && advertisement.getDuration() < now){
				FileUtils.deleteFile(advertisementDir + "AD_" + advertisement.getAdId());
			}
		}
	}
}
