/*
 * Holds editor state as static fields shared across the process: text entries and names, selection
 * and edit indexes, colour and texture choices, watermark text, card groups, a cached template and
 * text, and signature data. Every reader and writer shares one copy, so a change made by one
 * screen is seen by the next. resetState returns only the selection and editing fields to their
 * start values, while clearCache drops the card groups and cached template and text and resets
 * pageIndex.
 */
package cn.garmevio.puzzle;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.puzzle.signature.SignatureInfo;
import cn.garmevio.textPage.TextInfo;

import java.util.ArrayList;
import java.util.List;

public class TextTempInfo {
	public static ArrayList<MemoryTextInfo> memoryTexts = new ArrayList<>();
	public static ArrayList<String> textNames = new ArrayList<>();
	public static String currentText = "";
	public static String defaultText = "";
	/**
	 * -1 means nothing is chosen, the value resetState restores.
	 */
	public static int selectedIndex = -1;
	public static int editIndex = -1;
	public static int styleIndex = -1;

	public static String selectedFont;
	public static boolean isEditing = false;
	public static boolean isEnabled = true;
	public static String lastPath = null;
	public static int pageIndex = -1;
	public static ArrayList<ShapeEx> shapes = new ArrayList<>();
	public static ArrayList<TextInfo> textInfos = new ArrayList<>();

	/** Background colour/texture choices of the editor (indexes -1 when none) and their state. */
	public static int colorIndex = -1;
	public static int textureIndex = -1;
	public static int lastColorIndex = -1;
	public static boolean colorChanged = false;
	public static String firstColorHex;
	public static boolean isFirstEnter = true;
	/** The template's water (font) colour, carried to the next template. */
	public static String waterColor;
	public static PolygonTextInfo lastWater;
	public static ArrayList<TextInfo> waterTexts = new ArrayList<>();
	public static ArrayList<Object> editedItems = new ArrayList<>();
	public static ArrayList<String> savedTexts = new ArrayList<>();
	public static String userName;
	public static String draftUserName;
	public static int cardCheckCount;
	public static ArrayList<List<CardInfo>> selCardInfos;
	public static boolean fromDraft = false;
	public static String headPic;
	public static String qrcodePic;

	public static ArrayList<List<CardInfo>> cardGroups;

	public static Object cachedTemplate;
	public static String cachedText;

	public static boolean hasSignature = false;
	public static SignatureInfo signatureInfo = null;

	/**
	 * Text lists, shapes, colours and card data are left untouched; only selection, font, editing,
	 * enabled and lastPath are reset.
	 */
	public static void resetState() {
		isEnabled = true;
		selectedIndex = -1;
		editIndex = -1;
		styleIndex = -1;
		selectedFont = null;
		isEditing = false;
		isEnabled = true;
		lastPath = null;
	}

	/**
	 * cardGroups ends up null, so readers must handle null after this call.
	 */
	public static void clearCache() {
		if(cardGroups != null) {
			cardGroups.clear();
			for(int i = 0; i < cardGroups.size(); i++) {
				cardGroups.get(i).clear();
			}
			cardGroups = null;
		}
		cachedTemplate = null;
		cachedText = null;
		pageIndex = -1;
	}
}
