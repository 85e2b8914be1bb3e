/*
 * Keeps the app's settings and stored account data in one shared ConfigInfo held in a static
 * field, and moves it to and from config.xml in the app's private "config" directory. loadConfig
 * walks the file with a pull parser, remembers which section tag it is inside, and copies each
 * child tag's text into the matching field. saveConfig rebuilds the same sections with XmlTag and
 * overwrites the file. The getters and setters only touch that object in memory, so a change
 * outlives the process only once saveConfig runs after it. The login helpers check token expiry,
 * refresh tokens on a worker thread, and clear and save the account on logout.
 */
package cn.garmevio.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;

/**
 * 作用：配置文件操作类
 */
public class Configure
{
	/**
	 * The live object that every accessor below reads and writes. loadConfig fills its fields in
	 * place and saveConfig serialises it, so any holder of this reference sees later loads.
	 * Assigning a new object to this field would leave settings pointing at the old one.
	 */
	public static ConfigInfo config = new ConfigInfo();
	/**
	 * The same object as config, under the name the template list uses.
	 */
	public static final ConfigInfo settings = config;
	/**
	 * Set only from the app_ver tag during loadConfig, so it holds the version written by the last
	 * save. saveConfig writes Utils.getAppVersion(context), not this field.
	 */
	public static String appVersion;
	private static String TAG = "Configure";
	/**
	 * Starts at 1. loadConfig replaces it only when the app_code tag has non-empty text, which it
	 * passes through MyStringUtils.decodeAppCode and parses. saveConfig writes it back through
	 * UtilsIni.encodeAppCode.
	 */
	public static int appCode = 1;

	/**
	 * Reads config.xml when it exists, then calls ConfigIni.loadConfig with the app resources. A
	 * parse error, or a NumberFormatException from a numeric tag, reaches the caller after the
	 * streams close, and the ConfigIni step is then skipped. Fields read before the failure keep
	 * their new values. Fields with no tag in the file keep whatever they held before the call.
	 */
	public static void loadConfig(Context context) throws Exception
	{
		// Same directory and file name as saveConfig writes, so the two must change together.
		File dir = context.getDir("config", Context.MODE_PRIVATE);
		File file = new File(dir.getAbsolutePath(), "config.xml");
		// With no file, config keeps its current values and only ConfigIni is loaded.
		if(file.exists())
		{
			FileInputStream istream = new FileInputStream(file);
			InputStreamReader reader = new InputStreamReader(istream);
			try
			{
			org.xmlpull.v1.XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);

			String name;
			// 当前所在的配置段，跨标签保持
			String flag = "";
			// Only START_TAG does any work. Every other event, including text and END_TAG, just
			// advances through parser.next() at the bottom of the loop.
			int type = parser.getEventType();
			while(type != XmlPullParser.END_DOCUMENT)
			{
				switch(type)
				{
					case XmlPullParser.START_TAG:
						name = parser.getName();
						// A section tag only changes flag, and flag stays set for every later tag
						// until another section tag appears. Child tags are therefore routed by
						// the last section seen, not by their real parent. The root tag and
						// unknown tags leave flag as it was.
						if(name.equals("login_info"))
						{
							flag = name;
						}else if(name.equals("app_info"))
						{
							flag = name;
						}else if(name.equals("effect_infos"))
						{
							flag = name;
						}else if(name.equals("weibo_info"))
						{
							flag = name;
						}else if(name.equals("ad_info"))
						{
							flag = name;
						}else if(name.equals("appconfig"))
						{
							// Logs only when the appconfig section tag is met; no child of that
							// section is read below.
							PLog.verbose(TAG, "name --" + name);
							flag = name;
						}else if(name.equals("model_state_info"))
						{
							flag = name;
						}else if(name.equals("cloud_album_info"))
						{
							flag = name;
						}
						// The login_info tag itself matches none of the names below, so nextText
						// is never called on it.
						if(flag.equals("login_info"))
						{
							if(name.equals("poco_uid"))
							{
								// nextText returns the element's text, which is "" for an empty
								// element, and leaves the parser on the matching END_TAG. The
								// parser.next() at the loop's end then moves on to the following
								// tag.
								config.pocoUid = parser.nextText();
							}else if(name.equals("poco_psw"))
							{
								config.pocoPsw = parser.nextText();
							}else if(name.equals("poco_nick"))
							{
								config.pocoNick = parser.nextText();
							}else if(name.equals("poco_build_type"))
							{
								config.pocoBuildType = parser.nextText();
							}else if(name.equals("poco_accessToken"))
							{
								config.pocoAccessToken = parser.nextText();
							}else if(name.equals("poco_refreshToken"))
							{
								config.pocoRefreshToken = parser.nextText();
							}else if(name.equals("poco_expireTime"))
							{
								config.pocoExpireTime = parser.nextText();
							}else if(name.equals("poco_screen"))
							{
								config.pocoScreen = parser.nextText();
							}else if(name.equals("poco_run_num"))
							{
								config.pocoRunNum = parser.nextText();
							}else if(name.equals("video_play_times"))
							{
								config.videoPlayTimes = parser.nextText();
							}else if(name.equals("ad_last_show_time"))
							{
								config.adShowTime = parser.nextText();
							}else if(name.equals("poco_head_icon"))
							{
								// saveConfig stores the icon URLs URL-encoded. If the text is
								// "null", the field keeps its previous value; equalsIgnoreCase
								// means "NULL" is skipped too. Otherwise URLDecoder restores the
								// original, for example "a%2Fb" becomes "a/b".
								String temp = parser.nextText();
								if(temp != null && !temp.equalsIgnoreCase("null"))
									config.pocoHeadIcon = URLDecoder.decode(temp);
							}else if(name.equals("poco_cover_icon"))
							{
								// Same as the head icon, but with a case-sensitive comparison
								// against "null".
								String temp = parser.nextText();
								if(temp != null && !temp.equals("null"))
									config.pocoCoverIcon = URLDecoder.decode(temp);
							}else if(name.equals("poco_integral"))
							{
								config.pocoIntegral = parser.nextText();
							}else if(name.equals("poco_sex"))
							{
								config.pocoSex = parser.nextText();
							}else if(name.equals("poco_signature"))
							{
								config.pocoSignature = parser.nextText();
							}else if(name.equals("poco_phone"))
							{
								config.pocoPhone = parser.nextText();
							}else if(name.equals("poco_area"))
							{
								config.pocoArea = parser.nextText();
							}else if(name.equals("poco_area_name"))
							{
								config.pocoAreaName = parser.nextText();
							}else if(name.equals("poco_birthday"))
							{
								config.pocoBirthday = parser.nextText();
							}else if(name.equals("poco_location"))
							{
								config.pocoLocation = parser.nextText();
							}else if(name.equals("poco_square_id"))
							{
								config.squareId = parser.nextText();
							}else if(name.equals("poco_square_pwd_hash"))
							{
								config.squarePwdHash = parser.nextText();
							}else if(name.equals("poco_square_access_token"))
							{
								config.squareAccessToken = parser.nextText();
							}else if(name.equals("poco_square_refresh_token"))
							{
								config.squareRefreshToken = parser.nextText();
							}else if(name.equals("poco_square_expire_time"))
							{
								config.squareExpireTime = parser.nextText();
							}else if(name.equals("strSqurareAccountStatus"))
							{
								config.squareAccountStatus = parser.nextText();
							}
						}
						if(flag.equals("model_state_info"))
						{
							if(name.equals("model_theme"))
							{
								// Integer.parseInt throws on non-numeric text, which aborts the
								// whole load. This holds for every parseInt in these sections.
								config.savedThemeIndex = Integer.parseInt(parser.nextText());
							}else if(name.equals("model_isvertical"))
							{
								// Any text other than "0" reads as true, so "1" and "yes" both
								// give true.
								config.savedSelectable = (!"0".equals(parser.nextText()));
							}else if(name.equals("model_gridcurselitem0"))
							{
								// Only indexes 0 and 1 of these arrays are read, matching the four
								// tags saveConfig writes.
								config.modelGridCurSelItem[0] = Integer.parseInt(parser.nextText());
							}else if(name.equals("model_gridcurselitem1"))
							{
								config.modelGridCurSelItem[1] = Integer.parseInt(parser.nextText());
							}else if(name.equals("model_gridcuroffset0"))
							{
								config.modelGridCurOffset[0] = Integer.parseInt(parser.nextText());
							}else if(name.equals("model_gridcuroffset1"))
							{
								config.modelGridCurOffset[1] = Integer.parseInt(parser.nextText());
							}else if(name.equals("draft_count"))
							{
								config.draftCount = Integer.parseInt(parser.nextText());
							}
						}
						config.wifiTransportOnly = true;
						if(flag.equals("cloud_album_info"))
						{
							// This is the only tag read in this section, and any text but "0"
							// gives true.
							if(name.equals("is_wifi_transport_imgs"))
							{
								config.wifiTransportOnly = (!"0".equals(parser.nextText()));
							}
						}
						if(flag.equals("ad_info"))
						{
							if(name.equals("pop_ad_date"))
							{
								// The date is kept as raw text. The two tags after it must be
								// integers.
								config.popAdDate = parser.nextText();
							}else if(name.equals("pop_ad_id"))
							{
								config.popAdId = Integer.parseInt(parser.nextText());
							}else if(name.equals("enter_savepage_times"))
							{
								config.enterSavePageTimes = Integer.parseInt(parser.nextText());
							}
						}
						if(flag.equals("app_info"))
						{
							// The section tag itself must be skipped here. Its content is child
							// elements, so nextText on it would throw, and app_info and weibo_info
							// read the text before they check the name.
							if(!name.equals(flag))
							{
								String value = parser.nextText();
								if(name.equals("first_run"))
								{
									// first_run, first_run_sqlite and play_jane treat anything but
									// "0" as true. The flags from show_help onward are true only
									// for exactly "1". So the text "true" would load as true for
									// the first group and false for the second.
									config.firstRun = ! value.equals("0");
								}else if(name.equals("first_run_sqlite"))
								{
									config.firstRunSqlite = ! value.equals("0");
								}else if(name.equals("template_version"))
								{
									config.templateVersion = value;
								}else if(name.equals("play_jane"))
								{
									config.playJane = ! value.equals("0");
								}else if(name.equals("pop_up"))
								{
									config.popUp = value;
								}else if(name.equals("app_ver"))
								{
									// This goes into the static appVersion, not into config.
									appVersion = value;
								}else if(name.equals("debug_api_version"))
								{
									config.debugApiVersion = value;
								}else if(name.equals("app_code"))
								{
									// An empty app_code keeps the current appCode. Otherwise the
									// decoded text must parse as an int.
									if(value != null && !value.equals(""))
									{
										appCode = Integer.parseInt(MyStringUtils.decodeAppCode(value));
									}
								}else if(name.equals("show_help"))
								{
									config.showHelp = value.equals("1");
								}else if(name.equals("show_beautifyhelp"))
								{
									config.showBeautifyHelp = value.equals("1");
								}else if(name.equals("is_easy_outmomery"))
								{
									config.easyOutOfMemory = value.equals("1");
								}else if(name.equals("isRecommendSwitchOn"))
								{
									config.recommendSwitchOn = value.equals("1");
								}else if(name.equals("isTemplateSwitchOn"))
								{
									config.templateSwitchOn = value.equals("1");
								}else if(name.equals("isAppIconSwitchOn"))
								{
									config.appIconSwitchOn = value.equals("1");
								}else if(name.equals("isTranslateSwitchOn"))
								{
									config.translateSwitchOn = value.equals("1");
								}else if(name.equals("isPlazzaSwitchOn"))
								{
									config.plazzaSwitchOn = value.equals("1");
								}else if(name.equals("isActiveSwitchOn"))
								{
									config.activeSwitchOn = value.equals("1");
								}else if(name.equals("isMissionHallSwitchOn"))
								{
									config.missionHallSwitchOn = value.equals("1");
								}else if(name.equals("isShowVideo"))
								{
									config.showVideo = value.equals("1");
								}else if(name.equals("photo_size"))
								{
									// photo_size must be an integer, or the load aborts.
									config.outputSize = Integer.parseInt(value);
								}else if(name.equals("dontupdatever"))
								{
									config.dontUpdateVer = value;
								}else if(name.equals("helpflags"))
								{
									config.helpFlags = value;
								}else if(name.equals("new_tip_flags"))
								{
									config.newTipFlags = value;
								}else if(name.equals("debug_mode"))
								{
									config.debugMode = value.equals("1");
								}else if(name.equals("auto_beauty"))
								{
									config.autoBeauty = value.equals("1");
								}else if(name.equals("show_effTip"))
								{
									config.showEffTip = value.equals("1");
								}else if(name.equals("show_effAllTip"))
								{
									config.showEffAllTip = value.equals("1");
								}else if(name.equals("to_beauty_show_tip"))
								{
									config.toBeautyShowTip = value.equals("1");
								}
							}
						}
						if(flag.equals("weibo_info"))
						{
							if(!name.equals(flag))
							{
								String value = parser.nextText();
								// Each break here leaves the switch itself, skipping the remaining
								// name checks and going straight to parser.next(). The last check
								// needs no break, because the case's own break follows it.
								if(name.equals("qq_token"))
								{
									config.qqToken = value;
									break;
								}
								if(name.equals("qq_tokensecret"))
								{
									config.qqTokenSecret = value;
									break;
								}
								if(name.equals("qq_username"))
								{
									config.qqUserName = value;
									break;
								}
								if(name.equals("qq_usernick"))
								{
									config.qqUserNick = value;
									break;
								}
								if(name.equals("qq_savetime"))
								{
									config.qqSaveTime = value;
									break;
								}
								if(name.equals("qq_expiresin"))
								{
									config.qqExpiresIn = value;
									break;
								}
								if(name.equals("qq_openid"))
								{
									config.qqOpenId = value;
									break;
								}
								if(name.equals("sina_token2"))
								{
									config.sinaToken = value;
									break;
								}
								if(name.equals("sina_tokensecret2"))
								{
									config.sinaTokenSecret = value;
									break;
								}
								if(name.equals("sina_username2"))
								{
									config.sinaUserName = value;
									break;
								}
								if(name.equals("sina_usernick2"))
								{
									config.sinaUserNick = value;
									break;
								}
								if(name.equals("poco_account"))
								{
									config.pocoAccount = value;
									break;
								}
								if(name.equals("sina_id2"))
								{
									config.sinaId = value;
									break;
								}
								if(name.equals("sina_savetime"))
								{
									config.sinaSaveTime = value;
									break;
								}
								if(name.equals("sina_refreshtoken"))
								{
									config.sinaRefreshToken = value;
									break;
								}
								if(name.equals("sina_expiresin"))
								{
									config.sinaExpiresIn = value;
									break;
								}
								if(name.equals("sina_useraccount"))
								{
									config.sinaUserAccount = value;
									break;
								}
								if(name.equals("sina_userpassword"))
								{
									config.sinaUserPassword = value;
									break;
								}
								if(name.equals("sina_profileimageurl"))
								{
									config.sinaProfileImageUrl = value;
									break;
								}
								if(name.equals("qzone_accesstoken"))
								{
									config.qzoneAccessToken = value;
									break;
								}
								if(name.equals("qzone_expiresin"))
								{
									config.qzoneExpiresIn = value;
									break;
								}
								if(name.equals("qzone_openid"))
								{
									config.qzoneOpenId = value;
									break;
								}
								if(name.equals("qzone_savetime"))
								{
									config.qzoneSaveTime = value;
									break;
								}
								if(name.equals("qzone_nickname"))
								{
									config.qzoneNickName = value;
									break;
								}
								if(name.equals("sina_switch"))
								{
									// These switch flags are true only for exactly "1".
									config.sinaSwitch = value.equals("1");
									break;
								}
								if(name.equals("poco_switch"))
								{
									config.pocoSwitch = value.equals("1");
									break;
								}
								if(name.equals("qq_switch"))
								{
									config.qqSwitch = value.equals("1");
									break;
								}
								if(name.equals("WeiXin_switch"))
								{
									config.weiXinSwitch = value.equals("1");
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				// Runs after every event, including after nextText has left the parser on an
				// END_TAG.
				type = parser.next();
			}
			}
			finally
			{
				// The streams are closed here whether parsing reaches END_DOCUMENT or throws.
				reader.close();
				istream.close();
			}
		}

		// Runs whether or not config.xml existed.
		ConfigIni.loadConfig(context.getResources());
	}

	/**
	 * Builds the whole document from config and overwrites config.xml. It returns true once the
	 * write completes. On any exception it closes the stream, drops the error and returns false.
	 * The file is opened and written in place, so an exception after opening leaves whatever bytes
	 * were already written.
	 */
	public static boolean saveConfig(Context context)
	{
		// The local name config hides the static field, which is why the values below are read
		// through Configure.config. The root gets id -1, and each section is built with the root's
		// id and then attached with addChild.
		XmlTag config = new XmlTag(- 1, "config");

		{
			XmlTag login_info = new XmlTag(config.id, "login_info");
			login_info.addItem("poco_uid", Configure.config.pocoUid);
			// Only the nickname gets & replaced by &amp;. The parser's nextText turns the entity
			// back into &, so "A&B" loads back as "A&B".
			login_info.addItem("poco_nick", Configure.config.pocoNick != null ? Configure.config.pocoNick.replace("&", "&amp;") : "");
			login_info.addItem("poco_psw", Configure.config.pocoPsw);
			login_info.addItem("poco_build_type", Configure.config.pocoBuildType);
			login_info.addItem("poco_accessToken", Configure.config.pocoAccessToken);
			login_info.addItem("poco_refreshToken", Configure.config.pocoRefreshToken);
			login_info.addItem("poco_expireTime", Configure.config.pocoExpireTime);
			// URL-encoding keeps characters such as & and < out of the XML text, and loadConfig
			// decodes them. A null icon is written as "", so it loads back as "" rather than null.
			login_info.addItem("poco_head_icon", Configure.config.pocoHeadIcon != null ? URLEncoder.encode(Configure.config.pocoHeadIcon) : "");
			login_info.addItem("poco_cover_icon", Configure.config.pocoCoverIcon != null ? URLEncoder.encode(Configure.config.pocoCoverIcon) : "");
			login_info.addItem("poco_phone", Configure.config.pocoPhone);
			login_info.addItem("poco_area", Configure.config.pocoArea);
			login_info.addItem("poco_area_name", Configure.config.pocoAreaName);
			login_info.addItem("poco_sex", Configure.config.pocoSex);
			login_info.addItem("poco_integral", Configure.config.pocoIntegral);
			login_info.addItem("poco_signature", Configure.config.pocoSignature);
			login_info.addItem("poco_birthday", Configure.config.pocoBirthday);
			login_info.addItem("poco_location", Configure.config.pocoLocation);
			login_info.addItem("poco_screen", Configure.config.pocoScreen);
			login_info.addItem("poco_run_num", Configure.config.pocoRunNum);
			login_info.addItem("video_play_times", Configure.config.videoPlayTimes);
			login_info.addItem("ad_last_show_time", Configure.config.adShowTime);
			login_info.addItem("poco_square_id", Configure.config.squareId);
			login_info.addItem("poco_square_pwd_hash", Configure.config.squarePwdHash);
			login_info.addItem("poco_square_access_token", Configure.config.squareAccessToken);
			login_info.addItem("poco_square_refresh_token", Configure.config.squareRefreshToken);
			login_info.addItem("poco_square_expire_time", Configure.config.squareExpireTime);
			login_info.addItem("strSqurareAccountStatus", Configure.config.squareAccountStatus);
			config.addChild(login_info);
		}

		{
			XmlTag app_info = new XmlTag(config.id, "app_info");

			// loadConfig reads the text "0" for this tag as firstRun false.
			app_info.addItem("first_run", 0);// 保持启动app配置始终为0
			app_info.addItem("first_run_sqlite", Configure.config.firstRunSqlite);
			// Writes the running build's version, not the appVersion field, so the next load sees
			// the version of the build that saved.
			app_info.addItem("app_ver", Utils.getAppVersion(context));//版本号
			app_info.addItem("template_version", Configure.config.templateVersion);
			app_info.addItem("play_jane", Configure.config.playJane);
			app_info.addItem("pop_up", Configure.config.popUp);
			app_info.addItem("debug_api_version", Configure.config.debugApiVersion);
			// Encoded with UtilsIni.encodeAppCode and decoded on load with
			// MyStringUtils.decodeAppCode. The two must stay inverse, or the parseInt in
			// loadConfig throws.
			app_info.addItem("app_code", UtilsIni.encodeAppCode(context, appCode));
			app_info.addItem("show_help", Configure.config.showHelp);
			app_info.addItem("show_beautifyhelp", Configure.config.showBeautifyHelp);
			app_info.addItem("is_easy_outmomery", Configure.config.easyOutOfMemory);
			app_info.addItem("isRecommendSwitchOn", Configure.config.recommendSwitchOn);
			app_info.addItem("isTemplateSwitchOn", Configure.config.templateSwitchOn);
			app_info.addItem("isAppIconSwitchOn", Configure.config.appIconSwitchOn);
			app_info.addItem("isTranslateSwitchOn", Configure.config.translateSwitchOn);
			app_info.addItem("isShowVideo", Configure.config.showVideo);
			app_info.addItem("isPlazzaSwitchOn", Configure.config.plazzaSwitchOn);
			app_info.addItem("isActiveSwitchOn", Configure.config.activeSwitchOn);
			app_info.addItem("isMissionHallSwitchOn", Configure.config.missionHallSwitchOn);
			app_info.addItem("photo_size", Configure.config.outputSize);

			app_info.addItem("dontupdatever", Configure.config.dontUpdateVer);
			app_info.addItem("helpflags", Configure.config.helpFlags);
			app_info.addItem("new_tip_flags", Configure.config.newTipFlags);

			app_info.addItem("debug_mode", Configure.config.debugMode);
			app_info.addItem("to_beauty_show_tip", Configure.config.toBeautyShowTip);
			app_info.addItem("auto_beauty", Configure.config.autoBeauty);
			app_info.addItem("show_effTip", Configure.config.showEffTip);
			app_info.addItem("show_effAllTip", Configure.config.showEffAllTip);
			config.addChild(app_info);
		}

		{
			XmlTag weibo_info = new XmlTag(config.id, "weibo_info");
			weibo_info.addItem("qq_token", Configure.config.qqToken);
			weibo_info.addItem("qq_tokensecret", Configure.config.qqTokenSecret);
			weibo_info.addItem("qq_username", Configure.config.qqUserName);
			weibo_info.addItem("qq_usernick", Configure.config.qqUserNick);
			weibo_info.addItem("qq_savetime", Configure.config.qqSaveTime);
			weibo_info.addItem("qq_openid", Configure.config.qqOpenId);
			weibo_info.addItem("qq_expiresin", Configure.config.qqExpiresIn);
			weibo_info.addItem("sina_token2", Configure.config.sinaToken);
			weibo_info.addItem("sina_tokensecret2", Configure.config.sinaTokenSecret);
			weibo_info.addItem("sina_id2", Configure.config.sinaId);
			weibo_info.addItem("sina_savetime", Configure.config.sinaSaveTime);
			weibo_info.addItem("sina_username2", Configure.config.sinaUserName);
			weibo_info.addItem("sina_usernick2", Configure.config.sinaUserNick);
			weibo_info.addItem("sina_refreshtoken", Configure.config.sinaRefreshToken);
			weibo_info.addItem("sina_expiresin", Configure.config.sinaExpiresIn);
			weibo_info.addItem("sina_useraccount", Configure.config.sinaUserAccount);
			weibo_info.addItem("sina_userpassword", Configure.config.sinaUserPassword);
			weibo_info.addItem("sina_profileimageurl", Configure.config.sinaProfileImageUrl);
			weibo_info.addItem("qzone_accesstoken", Configure.config.qzoneAccessToken);
			weibo_info.addItem("qzone_expiresin", Configure.config.qzoneExpiresIn);
			weibo_info.addItem("qzone_openid", Configure.config.qzoneOpenId);
			weibo_info.addItem("qzone_savetime", Configure.config.qzoneSaveTime);
			weibo_info.addItem("qzone_nickname", Configure.config.qzoneNickName);
			config.addChild(weibo_info);
		}

		{
			// Sections can be written in any order, because the loader routes child tags by the
			// last section tag it met.
			XmlTag ad_info = new XmlTag(config.id, "ad_info");
			ad_info.addItem("pop_ad_date", Configure.config.popAdDate);
			ad_info.addItem("pop_ad_id", Configure.config.popAdId);
			ad_info.addItem("enter_savepage_times", Configure.config.enterSavePageTimes);
			config.addChild(ad_info);
		}

		{
			XmlTag model_state_info = new XmlTag(config.id, "model_state_info");
			model_state_info.addItem("model_theme", Configure.config.savedThemeIndex);
			model_state_info.addItem("draft_count", Configure.config.draftCount);
			model_state_info.addItem("model_isvertical", Configure.config.savedSelectable);
			model_state_info.addItem("model_gridcurselitem0", Configure.config.modelGridCurSelItem[0]);
			model_state_info.addItem("model_gridcurselitem1", Configure.config.modelGridCurSelItem[1]);
			model_state_info.addItem("model_gridcuroffset0", Configure.config.modelGridCurOffset[0]);
			model_state_info.addItem("model_gridcuroffset1", Configure.config.modelGridCurOffset[1]);
			config.addChild(model_state_info);
		}

		{
			XmlTag cloud_album_info = new XmlTag(config.id, "cloud_album_info");
			cloud_album_info.addItem("is_wifi_transport_imgs", Configure.config.wifiTransportOnly);
			config.addChild(cloud_album_info);
		}

		// getBytes() uses the platform default charset, and loadConfig's InputStreamReader reads
		// back with the same default.
		byte[] token = config.toString().getBytes();
		File dir = context.getDir("config", Context.MODE_PRIVATE);
		// Same path loadConfig reads.
		String file_path = dir.getAbsolutePath() + "/config.xml";
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(file_path);
			stream.write(token);
			stream.flush();
			// The stream is closed here on success. The catch closes it only when an exception
			// came after it was opened.
			stream.close();
			return true;
		}catch(Exception ex)
		{
			if(stream != null)
			{
				try
				{
					stream.close();
				}catch(Exception e)
				{
				}
			}
		}
		return false;
	}

	public static void setDebugMode(boolean v)
	{
		// This and the accessors below change memory only; the value reaches the file at the next
		// saveConfig.
		config.debugMode = v;
	}

	public static boolean isDebugMode()
	{
		return config.debugMode;
	}

	public static void setDebugApiVersion(String v)
	{
		config.debugApiVersion = v;
	}

	public static String getDebugApiVersion()
	{
		return config.debugApiVersion;
	}

	public static void setToBeautyShowTip(boolean v)
	{
		config.toBeautyShowTip = v;
	}

	public static boolean isToBeautyShowTip()
	{
		return config.toBeautyShowTip;
	}

	public static boolean isAutoBeauty()
	{
		return config.autoBeauty;
	}

	public static void setAutoBeauty(boolean v)
	{
		config.autoBeauty = v;
	}

	public static boolean isShowEffTip()
	{
		return config.showEffTip;
	}

	public static void setShowEffTip(boolean v)
	{
		config.showEffTip = v;
	}

	public static boolean isShowEffAllTip()
	{
		return config.showEffAllTip;
	}

	public static void setShowEffAllTip(boolean v)
	{
		config.showEffAllTip = v;
	}

	public static ConfigInfo getConfigCopy()
	{
		// Returns a new ConfigInfo built from the live one by its copy constructor, unlike
		// getConfigInfo, which hands out the live object.
		return new ConfigInfo(config);
	}

	public static void setEasyOutOfMemory(boolean v)
	{
		config.easyOutOfMemory = v;
	}

	public static boolean isEasyOutOfMemory()
	{
		return config.easyOutOfMemory;
	}

	public static void setRecommendSwitchOn(boolean v)
	{
		config.recommendSwitchOn = v;
	}

	public static boolean isRecommendSwitchOn()
	{
		return config.recommendSwitchOn;
	}

	public static void setTemplateSwitchOn(boolean v)
	{
		config.templateSwitchOn = v;
	}

	public static boolean isTemplateSwitchOn()
	{
		return config.templateSwitchOn;
	}

	public static void setAppIconSwitchOn(boolean v)
	{
		config.appIconSwitchOn = v;
	}

	public static boolean isAppIconSwitchOn()
	{
		return config.appIconSwitchOn;
	}

	public static void setTranslateSwitchOn(boolean v)
	{
		config.translateSwitchOn = v;
	}

	public static boolean isTranslateSwitchOn()
	{
		return config.translateSwitchOn;
	}

	public static void setPlazzaSwitchOn(boolean v)
	{
		config.plazzaSwitchOn = v;
	}

	public static boolean isPlazzaSwitchOn()
	{
		return config.plazzaSwitchOn;
	}

	public static void setActiveSwitchOn(boolean v)
	{
		config.activeSwitchOn = v;
	}

	public static boolean isActiveSwitchOn()
	{
		return config.activeSwitchOn;
	}

	public static boolean isMissionHallSwitchOn()
	{
		return config.missionHallSwitchOn;
	}

	public static void setMissionHallSwitchOn(boolean v)
	{
		config.missionHallSwitchOn = v;
	}

	public static String getSinaId()
	{
		return config.sinaId;
	}

	public final static String getPocoUid()
	{
		// Returns the same field as getPocoUid2.
		return config.pocoUid;
	}

	public static void setTemplateVersion(String v)
	{
		config.templateVersion = v;
	}

	public static String getTemplateVersion()
	{
		return config.templateVersion;
	}

	public static String getQzoneOpenid()
	{
		return config.qzoneOpenId;
	}

	public final static boolean isFirstRun()
	{
		// False once a saved file with first_run "0" has been loaded.
		return config.firstRun;
	}

	public final static void setFirstRunSqlite(boolean v)
	{
		config.firstRunSqlite = v;
	}

	public final static void setPlayJane(boolean v)
	{
		config.playJane = v;
	}

	public final static boolean isPlayJane()
	{
		return config.playJane;
	}

	public final static void setPopUp(String v)
	{
		config.popUp = v;
	}

	public final static String getPopUp()
	{
		return config.popUp;
	}

	public final static void setDontUpdateVer(String v)
	{
		config.dontUpdateVer = v;
	}

	public static String getDontUpdateVer()
	{
		return config.dontUpdateVer;
	}

	public static boolean isHelpTipUnseen(String tipId)
	{
		// Tip ids are kept in one string, each followed by ":". Marking "a" and then "b" on an
		// empty string gives "a:b:". A tip counts as unseen while "id:" is absent.
		return config.helpFlags.indexOf(tipId + ":") == - 1;
	}

	public static void markHelpTip(String tipId)
	{
		// The check stops an id from being appended twice.
		if(config.helpFlags.indexOf(tipId + ":") == - 1)
			config.helpFlags += (tipId + ":");
	}

	public static boolean isNewTipUnseen(String tipId)
	{
		// Same scheme as the help tips, kept in newTipFlags.
		return config.newTipFlags.indexOf(tipId + ":") == - 1;
	}

	public static void markNewTip(String tipId)
	{
		if(config.newTipFlags.indexOf(tipId + ":") == - 1)
			config.newTipFlags += (tipId + ":");
	}

	public static void setPocoUid(String v)
	{
		config.pocoUid = v;
	}

	public static String getPocoUid2()
	{
		return config.pocoUid;
	}

	public static void setPocoAccessToken(String v)
	{
		config.pocoAccessToken = v;
	}

	public static String getPocoAccessToken()
	{
		return config.pocoAccessToken;
	}

	public static void setPocoBuildType(String v)
	{
		config.pocoBuildType = v;
	}

	public static String getPocoBuildType()
	{
		return config.pocoBuildType;
	}

	public static void setPocoScreen(String v)
	{
		config.pocoScreen = v;
	}

	public static void setPocoRefreshToken(String v)
	{
		config.pocoRefreshToken = v;
	}

	public static String getPocoRefreshToken()
	{
		return config.pocoRefreshToken;
	}

	public static void setPocoExpireTime(String v)
	{
		config.pocoExpireTime = v;
	}

	public static String getPocoExpireTime()
	{
		return config.pocoExpireTime;
	}

	public static void setPocoPsw(String v)
	{
		config.pocoPsw = v;
	}

	public static void setPocoCoverIcon(String v)
	{
		config.pocoCoverIcon = v;
	}

	public static String getPocoCoverIcon()
	{
		return config.pocoCoverIcon;
	}

	public static void setPocoPhone(String v)
	{
		config.pocoPhone = v;
	}

	public static String getPocoPhone()
	{
		return config.pocoPhone;
	}

	public static void setPocoArea(String v)
	{
		config.pocoArea = v;
	}

	public static String getPocoArea()
	{
		return config.pocoArea;
	}

	public static void setPocoAreaName(String v)
	{
		config.pocoAreaName = v;
	}

	public static void setPocoIntegral(String v)
	{
		config.pocoIntegral = v;
	}

	public static String getPocoIntegral()
	{
		return config.pocoIntegral;
	}

	public static void setPocoSex(String v)
	{
		config.pocoSex = v;
	}

	public static String getPocoSex()
	{
		return config.pocoSex;
	}

	public static void setPocoSignature(String v)
	{
		config.pocoSignature = v;
	}

	public static void setPocoBirthday(String v)
	{
		config.pocoBirthday = v;
	}

	public static String getPocoBirthday()
	{
		return config.pocoBirthday;
	}

	public static void setPocoLocation(String v)
	{
		config.pocoLocation = v;
	}

	public static String getPocoLocation()
	{
		return config.pocoLocation;
	}

	public static String getPocoSignature()
	{
		return config.pocoSignature;
	}

	public static void setPocoNick(String v)
	{
		config.pocoNick = v;
	}

	public static String getPocoNick()
	{
		return config.pocoNick;
	}

	public static void setPocoHeadIcon(String v)
	{
		config.pocoHeadIcon = v;
	}

	public static String getPocoHeadIcon()
	{
		return config.pocoHeadIcon;
	}

	public static void saveSquareAccount(BeautyIdToPocoIdInfo info, Context context)
	{
		// Copies all six square fields from info and saves at once, unlike clearSquareAccount,
		// which changes memory only.
		config.squareId = info.mId;
		config.squarePwdHash = info.mPwdHash;
		config.squareAccessToken = info.mAccessToken;
		config.squareRefreshToken = info.mRefreshToken;
		config.squareExpireTime = info.mExpireTime;
		config.squareAccountStatus = info.mAccountStatus;
		Configure.saveConfig(context);
	}

	public static void clearSquareAccount()
	{
		// Empties each square field without saving. isSquareAccountValid then sees an empty id and
		// returns false, but the file keeps the account until the next saveConfig.
		config.squareId = "";
		config.squarePwdHash = "";
		config.squareAccessToken = "";
		config.squareRefreshToken = "";
		config.squareExpireTime = "";
		config.squareAccountStatus = "";
	}

	public static String getSquareId()
	{
		return config.squareId;
	}

	public static String getSquarePwdHash()
	{
		return config.squarePwdHash;
	}

	public static String getSquareAccessToken()
	{
		return config.squareAccessToken;
	}

	public static String getSquareRefreshToken()
	{
		return config.squareRefreshToken;
	}

	public static String getSquareExpireTime()
	{
		return config.squareExpireTime;
	}

	public static void clearPocoAccount()
	{
		// Clears the login identity and profile fields in memory only. pocoAreaName, pocoIntegral,
		// pocoScreen, pocoRunNum, videoPlayTimes and adShowTime keep their values.
		Configure.setPocoUid("");
		Configure.setPocoPsw("");
		Configure.setPocoAccessToken("");
		Configure.setPocoRefreshToken("");
		Configure.setPocoExpireTime("");
		Configure.setPocoNick("");
		Configure.setPocoHeadIcon("");
		Configure.setPocoCoverIcon("");
		Configure.setPocoPhone("");
		Configure.setPocoArea("");
		Configure.setPocoSex("");
		Configure.setPocoBirthday("");
		Configure.setPocoLocation("");
		Configure.setPocoSignature("");
		Configure.setPocoBuildType("");
	}

	/**
	 * Login channels, each carrying the lower-case string that getValue returns; for example,
	 * PHONE gives "phone".
	 */
	public enum PocoType
	{
		POCO("poco"), WEIXIN("weixin"), QQZONE("qqzone"), QQ("qq"),
		SINA("sina"), PHONE("phone"), FACEBOOK("facebook");

		private String value;

		public String getValue()
		{
			return value;
		}

		PocoType(String value)
		{
			this.value = value;
		}
	}

	public static String getCameraDirectory()
	{
		// Returns the DCIM/Camera folder on external storage and creates it if needed. It returns
		// null when storage is not mounted or the folder cannot be created.
		File file = Environment.getExternalStorageDirectory();
		if(file != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String path = file.getAbsolutePath() + "/DCIM/Camera";

			String manufacturer = Build.MANUFACTURER;
			// When Build.MANUFACTURER contains the string checked here, in any case, a top-level
			// Camera folder is used instead, but only if it already exists. Otherwise DCIM/Camera
			// is kept.
			if(manufacturer != null && manufacturer.toLowerCase().contains("meizu"))
			{
				String meizu_path = file.getAbsolutePath() + "/Camera";
				File meizu_file = new File(meizu_path);
				if(meizu_file.exists())
				{
					path = meizu_path;
				}
			}

			file = new File(path);
			if(! file.exists())
			{
				if(! file.mkdirs())
				{
					path = null;
				}
			}

			return path;
		}
		return null;
	}

	public static boolean refreshPocoLogin()
	{
		// The worker thread hands its result back through this. join() makes the worker's write
		// visible before result.get().
		final AtomicBoolean result = new AtomicBoolean(false);
		final String uid = getPocoUid2();
		final String accessToken = getPocoAccessToken();
		final String refreshToken = getPocoRefreshToken();
		String expireTime = getPocoExpireTime();
		// With any of the four values empty, no request is made and the result is false. The
		// expiry is in seconds, so "100" is compared as 100000 ms since the epoch.
		if(uid != null && uid.length() > 0 && accessToken != null && accessToken.length() > 0 && refreshToken != null && refreshToken.length() > 0 && !TextUtils.isEmpty(expireTime))
		{
			// Long.parseLong throws NumberFormatException on non-numeric text, and the caller
			// receives it.
			if(System.currentTimeMillis() < Long.parseLong(expireTime) * 1000L)
			{
				result.set(true);
			}else
			{
				// The context for saving and logout is taken from MainActivity.instance, not from
				// the caller.
				final Context context = MainActivity.instance;
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						LoginInfo info = LoginBiz.refreshTokenDefault(uid, refreshToken);
						if(info != null)
						{
							if(info.mCode == 0)
							{
								// The new tokens are stored and saved only when all three came
								// back non-empty. Otherwise the old ones stay and the result is
								// false.
								if(!TextUtils.isEmpty(info.mAccessToken) && !TextUtils.isEmpty(info.mExpireTime) && !TextUtils.isEmpty(info.mRefreshToken))
								{
									Configure.setPocoAccessToken(info.mAccessToken);
									Configure.setPocoExpireTime(info.mExpireTime);
									Configure.setPocoRefreshToken(info.mRefreshToken);
									Configure.saveConfig(context);
									result.set(true);
								}else
								{
									result.set(false);
								}
							}else if(info.mCode == BaseResponseInfo.CODE_TOKEN_INVALID)
							{
								// The whole account is logged out and saved, and result stays
								// false. Other non-zero codes leave stored data untouched and also
								// give false.
								logout(context);
							}
						}else
						{
							result.set(false);
						}
					}
				});
				t.start();
				try
				{
					// The caller is blocked until the refresh thread finishes, so calling this
					// from the UI thread stalls it for the whole request.
					t.join();
				}catch(InterruptedException e)
				{
					// After an interrupt the worker keeps running. The method returns what result
					// holds at that moment, which is false unless the worker already set it.
					e.printStackTrace();
				}
			}
		}
		return result.get();
	}

	public static boolean isSquareAccountValid()
	{
		boolean result = false;
		String id = getSquareId();
		String pwd_hash = getSquarePwdHash();
		String ak = getSquareAccessToken();
		String rk = getSquareRefreshToken();
		String exp_time = getSquareExpireTime();
		// All five square fields must be non-empty. The expiry is in seconds, as in
		// refreshPocoLogin.
		if(id != null && id.length() > 0 && pwd_hash != null && pwd_hash.length() > 0 && ak != null && ak.length() > 0 && rk != null && rk.length() > 0 && !TextUtils.isEmpty(exp_time))
		{
			if(System.currentTimeMillis() < Long.parseLong(exp_time) * 1000L)
			{
				result = true;
			}else
			{
				// An expired account is cleared in memory only, so this check can change state.
				clearSquareAccount();
			}
		}
		return result;
	}

	public static void logout(Context context)
	{
		ImageLoader loader = ImageLoader.getInstance();
		// The cached head and cover images are removed first, because clearPocoAccount erases the
		// URLs that serve as their disk-cache keys.
		String head_url = Configure.getPocoHeadIcon();
		if(!TextUtils.isEmpty(head_url))
		{
			loader.getDiskCache().remove(head_url);
		}
		String cover_url = Configure.getPocoCoverIcon();
		if(!TextUtils.isEmpty(cover_url))
		{
			loader.getDiskCache().remove(cover_url);
		}
		Configure.clearPocoAccount();
		Configure.clearSquareAccount();
		// The cleared accounts are saved before the browser cookies are removed.
		Configure.saveConfig(context);
		BrowserPage.removeCookies(context);
	}

	// The names below are the ones the pages call; each hands on to the member above that does
	// the job.

	public static void init(Context context) throws Exception
	{
		// Throws whatever loadConfig throws.
		loadConfig(context);
	}

	public static boolean save(Context context)
	{
		return saveConfig(context);
	}

	public static ConfigInfo getConfigInfo()
	{
		// Returns the live shared object, so changes made through it show in every accessor and in
		// the next save.
		return config;
	}

	public static boolean isDebug()
	{
		return isDebugMode();
	}

	public static boolean isTestMode()
	{
		// Test mode and debug mode are the same flag.
		return isDebugMode();
	}

	public static boolean isQuickStart()
	{
		return config.quickStart;
	}

	/**
	 * A device with little heap is marked easy to run out of memory, which the bitmap loaders and
	 * the pagers read.
	 */
	public static void setHighMemory(boolean v)
	{
		// Stores the inverse: setHighMemory(true) makes easyOutOfMemory false, so useLazyPager and
		// useLazyViewPager then return false.
		config.easyOutOfMemory = !v;
	}

	public static boolean useLazyPager()
	{
		return isEasyOutOfMemory();
	}

	public static boolean useLazyViewPager()
	{
		return isEasyOutOfMemory();
	}

	public static boolean refreshLogin()
	{
		// These three checks all run refreshPocoLogin. Each can block on a token refresh and can
		// log the user out.
		return refreshPocoLogin();
	}

	public static boolean isLoggedIn()
	{
		return refreshPocoLogin();
	}

	public static boolean isLogin()
	{
		return refreshPocoLogin();
	}

	public static String getAccessToken()
	{
		return getPocoAccessToken();
	}

	public static String getExpireTime()
	{
		return getPocoExpireTime();
	}

	public static String getUserId()
	{
		// getUserId, getUid2 and getOpenId all return pocoUid.
		return getPocoUid();
	}

	public static String getUid2()
	{
		return getPocoUid();
	}

	public static String getPocoId()
	{
		// Returns the square id, not pocoUid.
		return getSquareId();
	}

	public static String getOpenId()
	{
		return getPocoUid();
	}

	public static String getUserHeadUrl()
	{
		return getPocoHeadIcon();
	}

	public static void setLoginType(String v)
	{
		// The login type is stored in pocoBuildType.
		setPocoBuildType(v);
	}

	public static void setAreaCode(String v)
	{
		setPocoArea(v);
	}

	public static void setAreaName(String v)
	{
		setPocoAreaName(v);
	}

	public static void setPhoneNum(String v)
	{
		setPocoPhone(v);
	}

	public static void saveBeautyIdInfo(BeautyIdToPocoIdInfo info, Context context)
	{
		saveSquareAccount(info, context);
	}

	public static String getIgnoredVersion()
	{
		return getDontUpdateVer();
	}

	public static void setIgnoredVersion(String v)
	{
		setDontUpdateVer(v);
	}

	public static boolean isFirstShow(String tipId)
	{
		// True while the tip id is absent from helpFlags. markShown and setIntroShown record it
		// there.
		return isHelpTipUnseen(tipId);
	}

	public static boolean needShowIntro(String tipId)
	{
		return isHelpTipUnseen(tipId);
	}

	public static void markShown(String tipId)
	{
		markHelpTip(tipId);
	}

	public static void setIntroShown(String tipId)
	{
		markHelpTip(tipId);
	}

	public static boolean isEffectNew()
	{
		// The effect-tip aliases map to showEffTip, and the all-tip and change-all aliases map to
		// showEffAllTip.
		return isShowEffTip();
	}

	public static void setEffectNew(boolean v)
	{
		setShowEffTip(v);
	}

	public static boolean isShowEffectNew()
	{
		return isShowEffTip();
	}

	public static void setShowEffectNew(boolean v)
	{
		setShowEffTip(v);
	}

	public static boolean isShowEffectAllTip()
	{
		return isShowEffAllTip();
	}

	public static void setShowEffectAllTip(boolean v)
	{
		setShowEffAllTip(v);
	}

	public static boolean isShowChangeAllTips()
	{
		return isShowEffAllTip();
	}

	public static void setShowChangeAllTips(boolean v)
	{
		setShowEffAllTip(v);
	}

	public static boolean isUseTemplateEffect()
	{
		// Reads autoBeauty.
		return isAutoBeauty();
	}

	public static boolean isPreviewLockEnabled()
	{
		// Reads templateSwitchOn.
		return isTemplateSwitchOn();
	}

	public static boolean isShowRecommend()
	{
		return isRecommendSwitchOn();
	}

	public static boolean isShowPlaza()
	{
		return isPlazzaSwitchOn();
	}

	public static boolean isActivityOpen()
	{
		return isActiveSwitchOn();
	}

	public static boolean isPromotionEnabled()
	{
		// Reads appIconSwitchOn.
		return isAppIconSwitchOn();
	}
}
