package cn.garmevio.config;

import java.lang.reflect.Field;

/**
 * The app's settings, held by Configure.config (also reached as Configure.settings) and kept in
 * config.xml by Configure.loadConfig/saveConfig. Unsaved fields live for the run only.
 */
public class ConfigInfo
{
	// login_info
	public String pocoUid = "";
	public String pocoPsw = "";
	public String pocoNick = "";
	public String pocoBuildType = "";
	public String pocoAccessToken = "";
	public String pocoRefreshToken = "";
	public String pocoExpireTime = "";
	public String pocoHeadIcon = "";
	public String pocoCoverIcon = "";
	public String pocoPhone = "";
	public String pocoArea = "";
	public String pocoAreaName = "";
	public String pocoSex = "";
	public String pocoIntegral = "";
	public String pocoSignature = "";
	public String pocoBirthday = "";
	public String pocoLocation = "";
	public String pocoScreen = "";
	public String pocoRunNum = "";
	public String videoPlayTimes = "";
	public String adShowTime = "";
	public String squareId = "";
	public String squarePwdHash = "";
	public String squareAccessToken = "";
	public String squareRefreshToken = "";
	public String squareExpireTime = "";
	public String squareAccountStatus = "";

	// app_info
	public boolean firstRun = true;
	public boolean firstRunSqlite = true;
	public String templateVersion = "";
	public boolean playJane = true;
	public String popUp = "";
	public String debugApiVersion = "";
	public boolean showHelp = true;
	public boolean showBeautifyHelp = true;
	public boolean easyOutOfMemory = false;
	public boolean recommendSwitchOn = true;
	public boolean templateSwitchOn = true;
	public boolean appIconSwitchOn = true;
	public boolean translateSwitchOn = true;
	public boolean plazzaSwitchOn = true;
	public boolean activeSwitchOn = true;
	public boolean missionHallSwitchOn = true;
	public boolean showVideo = false;
	/** Longest side, in pixels, of each photo in a composed collage. */
	public int outputSize = 1024;
	public String dontUpdateVer = "";
	/** Ids of tips already shown, each followed by ':'. Never null. */
	public String helpFlags = "";
	public String newTipFlags = "";
	public boolean debugMode = false;
	public boolean autoBeauty = true;
	public boolean showEffTip = true;
	public boolean showEffAllTip = true;
	public boolean toBeautyShowTip = true;

	// weibo_info
	public String qqToken = "";
	public String qqTokenSecret = "";
	public String qqUserName = "";
	public String qqUserNick = "";
	public String qqSaveTime = "";
	public String qqExpiresIn = "";
	public String qqOpenId = "";
	public String sinaToken = "";
	public String sinaTokenSecret = "";
	public String sinaUserName = "";
	public String sinaUserNick = "";
	public String sinaId = "";
	public String sinaSaveTime = "";
	public String sinaRefreshToken = "";
	public String sinaExpiresIn = "";
	public String sinaUserAccount = "";
	public String sinaUserPassword = "";
	public String sinaProfileImageUrl = "";
	public String qzoneAccessToken = "";
	public String qzoneExpiresIn = "";
	public String qzoneOpenId = "";
	public String qzoneSaveTime = "";
	public String qzoneNickName = "";
	public String pocoAccount = "";
	public boolean sinaSwitch = false;
	public boolean pocoSwitch = false;
	public boolean qqSwitch = false;
	public boolean weiXinSwitch = false;

	// ad_info
	public String popAdDate = "";
	public int popAdId = 0;
	public int enterSavePageTimes = 0;

	// model_state_info: the template list's last theme and orientation (vertical is true)
	public int savedThemeIndex = 0;
	public boolean savedSelectable = true;
	public int draftCount = 0;
	public int[] modelGridCurSelItem = new int[2];
	public int[] modelGridCurOffset = new int[2];

	// cloud_album_info
	public boolean wifiTransportOnly = true;

	// kept for the run only
	public boolean quickStart = false;
	public boolean modelListTitleFlag = true;
	public boolean modelListHomeFlag = false;
	public int[] lastSelections = new int[2];
	public int[] lastOffsets = new int[2];
	public int lastThemeType = 0;
	public boolean lastLocalMode = false;
	public String templateCacheInfo = "";
	public Integer lastAddedTheme = null;
	public boolean lastAddedVertical = true;

	public ConfigInfo()
	{
	}

	/**
	 * A copy of every field; the int arrays are copied too, so the copy does not follow later
	 * changes.
	 */
	public ConfigInfo(ConfigInfo other)
	{
		for(Field f : ConfigInfo.class.getFields())
		{
			try
			{
				Object v = f.get(other);
				f.set(this, v instanceof int[] ? ((int[])v).clone() : v);
			}
			catch(IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
