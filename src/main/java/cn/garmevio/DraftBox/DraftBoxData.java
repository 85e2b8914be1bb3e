package cn.garmevio.DraftBox;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.puzzle.LongTemplateDraftData;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft box in memory: the list of saved drafts (DraftBoxUtils reads and writes it to
 * PocoJane/appdata/DraftBox) and the state flags the editor pages share while a draft is open.
 * The JSON keys each field is stored under are in DraftBoxUtils.saveDraftItems/parseDraftData.
 */
public class DraftBoxData
{
	public static ArrayList<SaveDatas> saveDataList = new ArrayList<>();

	public static String currentDraftId = null;
	public static String draftName = null;
	public static String currentDraftKey = null;
	public static boolean isSaving = false;
	public static boolean isDraft = false;
	public static boolean isEditing = false;
	public static boolean saveAsDraft = false;
	public static boolean isUploading = false;
	public static boolean isLoading = false;
	public static boolean needRefresh = false;
	public static boolean labelDrawn = false;
	public static boolean hasEdited = false;
	public static boolean autoSaveEnabled = false;
	public static boolean addTextInited = false;

	public static boolean isDraftMode()
	{
		return isDraft;
	}

	/** A deep copy: the copy's lists and items can be changed without touching the source. */
	public static DraftData copyDraft(DraftData source)
	{
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(source), DraftData.class);
	}

	/** One entry of the draft box: a plain draft (drafts) or an edited long one (templates). */
	public static class SaveDatas
	{
		public String id;
		public String title;
		public boolean modified;
		public int pageCount;
		public int layoutType;
		public int version;
		public String path;
		public String thumbPath;
		public boolean locked;
		public List<LongTemplateDraftData> templates = new ArrayList<>();
		public ArrayList<DraftData> drafts = new ArrayList<>();
	}

	public static class DraftData
	{
		public String id;
		public String name;
		public String author;
		public String cover;
		public String createTime;
		public String updateTime;
		public String type;
		public String tag;
		public String remark;
		public String category;
		public String musicPath;
		public String filterName;
		public String frame;
		public String background;
		public String sticker;
		public String fontName;
		public String sourcePath;
		public String thumbPath;
		public String extra;
		public String note;
		public String tempFlag;
		public String smallFolderName;
		public int width;
		public int height;
		public int status;
		public int selectedIndex;
		public ArrayList<ImgsData> imgs = new ArrayList<>();
		public ArrayList<textData> texts = new ArrayList<>();
		public ArrayList<ArrayList<CardInfo>> cardGroups = new ArrayList<>();
		/** Filled by DraftBoxUtils.readDraftData from imgs. */
		public ArrayList<ImgsData> images = new ArrayList<>();
	}

	public static class ImgsData
	{
		public String picPath;
		public String picName;
		public String oriRotation;
		public String effectIndex;
		public int effectAlph;
		public String xOffset;
		public String yOffset;
		public String rotation;
		public String scale;
		public String minScale;
		public String xinvert;
		/** Set by DraftBoxUtils.readDraftData: picName and rotation. */
		public String pic;
		public String imgRotation;
	}

	/** One text of a draft, each field under the name its JSON key has (saveStr is text, DefaultSize fontSize). */
	public static class textData
	{
		public String fontColor;
		public String autoStr;
		public String font;
		public String layoutHeight;
		public String layoutWidth;
		public String maxFontSize;
		public String minFontSize;
		public String alignment;
		public String textAlign;
		public String lineSpace;
		public String text;
		public String downFont;
		public String fontSize;
		public String isUserName;
	}
}
