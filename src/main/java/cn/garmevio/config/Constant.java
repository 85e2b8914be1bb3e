/*
 * Holds static paths, sizes and switches shared across the app. The size fields are computed once,
 * when the class is first loaded, from Utils screen size and ShareData.scaleSize, and the (int)
 * casts truncate. The editor heights at the end are built from those margins at the same moment.
 * So they keep the values of that first load even if marginLarge is later reassigned.
 */
package cn.garmevio.config;

import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

import java.io.File;

public class Constant
{

	/**
	 * bundle/ 目录中需要复制到sd卡的Json文件
	 */
	public static final String[] bundleDataFiles = {
			"Bundle/PhotoWallData.json", "Bundle/NoteTemplateData.json", "Bundle/CoverData.json", "Bundle/PhotoSpliceData.json",
			"Bundle/LongData.json", "Bundle/VisitingCardData.json","Bundle/PostCardsData.json","Bundle/LongUniversalData.json"
	};

	/**
	 * Holds the same eight directories, in the same order, as relativeResourceDirs, each with
	 * "PocoJane/appdata/" in front. Their entries line up by index with bundleDataFiles, e.g.
	 * index 0 is PhotoWallData.json and PuzzleWall/.
	 */
	public static final String[] resourceDirs = {
			"PocoJane/appdata/Resource/PuzzleWall/", "PocoJane/appdata/Resource/PuzzleNote/", "PocoJane/appdata/Resource/Cover/",
			"PocoJane/appdata/Resource/PhotoSplice/", "PocoJane/appdata/Resource/Long/", "PocoJane/appdata/Resource/VisitingCard/","PocoJane/appdata/Resource/PostCard/"
			, "PocoJane/appdata/Resource/LongUniversal/"
	};

	/**
	 * assets下存放资源的相对路径目录列表
	 */
	public static final String[] relativeResourceDirs = {
			"Resource/PuzzleWall/", "Resource/PuzzleNote/", "Resource/Cover/",
			"Resource/PhotoSplice/", "Resource/Long/", "Resource/VisitingCard/","Resource/PostCard/"
			, "Resource/LongUniversal/"
	};



	// 一些常量
	public static final int marginTiny = (int)(Utils.getScreenHeight() * 0.054);
	/**
	 * Example with a 1920 px screen height: 1920 × 0.088 = 168.96, truncated to 168.
	 */
	public static final int marginSmall = (int)(Utils.getScreenHeight() * 0.088);
	public static final int marginSmallAlt = (int)(Utils.getScreenHeight() * 0.088);
	public static final int marginMedium = (int)(Utils.getScreenHeight() * 0.146);
	public static final int marginSmallest = (int)(Utils.getScreenHeight() * 0.083);
	/**
	 * Unlike the other margins this one can be reassigned, but defaultListHeight,
	 * textEditBarHeight, shapeEditBarHeight and bottomPanelHeight copied it at class load and do
	 * not follow later changes.
	 */
	public static int marginLarge = (int)(Utils.getScreenHeight() * 0.363);
	public static final int marginLargeAlt = (int)(Utils.getScreenHeight() * 0.363);

	public static final int topBarHeight = ShareData.scaleSize(74);
	public static final int bottomBarHeight = ShareData.scaleSize(100);
	/**
	 * Both canvas sizes come from the screen width: with 1080 px, width = 932 (932.04) and height
	 * = 778 (778.68).
	 */
	public static final int canvasWidth = (int)(Utils.getScreenWidth() * 0.863);

	public static final int canvasHeight = (int)(Utils.getScreenWidth() * 0.721);
    public static int selectedIndex = 0;

	//渠道商商店
	public static final String[] appStoreNames = new String[]{
			"其他", "百度", "应用宝", "360", "小米", "华为", "豌豆荚", "安智", "oppo", "魅族"
	};

	//obj文件名
	public static final String[] objFileNames = {
			"PuzzleWall.obj",
			"PuzzleNote.obj",
			"Cover.obj",
			"PhotoSplice.obj",
			"VisitingCard.obj",
			"PostCard.obj"
	};

	//assertObj目录下的obj文件路径
	public static final String[] assertObjPaths = {
			"PocoJane/appdata/objs/assertObj/"+objFileNames[0],
			"PocoJane/appdata/objs/assertObj/"+objFileNames[1],
			"PocoJane/appdata/objs/assertObj/"+objFileNames[2],
			"PocoJane/appdata/objs/assertObj/"+objFileNames[3],
			"PocoJane/appdata/objs/assertObj/"+objFileNames[4],
			"PocoJane/appdata/objs/assertObj/"+objFileNames[5]

	};

	//sdZipObj目录下的obj文件路径
	public static final String[] sdZipObjPaths = {
			"PocoJane/appdata/objs/sdZipObj/"+objFileNames[0],
			"PocoJane/appdata/objs/sdZipObj/"+objFileNames[1],
			"PocoJane/appdata/objs/sdZipObj/"+objFileNames[2],
			"PocoJane/appdata/objs/sdZipObj/"+objFileNames[3],
			"PocoJane/appdata/objs/sdZipObj/"+objFileNames[4],
			"PocoJane/appdata/objs/sdZipObj/"+objFileNames[5]
	};

    //是否检查更新
    public static boolean enableUpdate = true;

    //同时获取资源包的线程数
    public static int threadCount = 4;

    //获取资源包的资源尺寸限制
    public static long fileSizeLimit = 1000000L;

    //获取资源包的资源尺寸上限
    public static long maxFileSizeLimit = 2000000L;

    /**
     * 草稿功能开关
     */
    public static boolean draftEnabled = false;

    /**
     * 存放切图的json数据文件（用于草稿功能）
     */
    public static String puzzleTempJsonPath = "PocoJane/appdata/DraftBox" + File.separator + "puzzle_temp.json";

    /**
     * 存放切图的bmp数据文件（用于草稿功能）
     */
    public static String bmpTempPath = "PocoJane/appdata/DraftBox" + File.separator + "bmp.temp";


    /**
     * 打开相册时会显示图片的最大数
     */
    public static int maxImageCount = 100;

    /**
     * 打开相册时的起始页码
     */
    public static int startPage = 1;

    /**
     * Editor panel sizes, from the same margins the text editors use: a bar of marginSmallest
     * above a list of marginLarge. While the keyboard shows, the list takes the keyboard height
     * less the bar, so the panel covers the keyboard.
     */
    public static final int defaultListHeight = marginLarge;
    /**
     * One more than the bar height: with a 1920 px screen height, marginSmallest is 159 (159.36),
     * so this is 160.
     */
    public static final int keyboardOffset = marginSmallest + 1;
    /**
     * Starts equal to defaultListHeight and can be reassigned while a keyboard is shown.
     */
    public static int keyboardListHeight = defaultListHeight;
    public static final int inputBarHeight = marginSmallest;
    /**
     * Text and shape bars have the same height, bar plus list: with a 1920 px screen height, 159 +
     * 696 = 855.
     */
    public static final int textEditBarHeight = marginSmallest + marginLarge;
    public static final int shapeEditBarHeight = marginSmallest + marginLarge;
    public static final int bottomPanelHeight = marginLarge;

    /** When set, the first auto-save of a long puzzle waits 50 s instead of 20 s. */
    public static boolean longDraftDelay = false;

    /**
     * Whether the draft left by an abnormal exit (tempDraft/) is being restored.
     */
    public static boolean isRestoreDraft = false;
    public static boolean isTempDraft = false;
}
