/*
 * Rebuilds PuzzleData from a saved draft, either one found in DraftBoxData.saveDataList or one
 * read from a file under the tempDraft folder. A template is built from the style and the draft's
 * image count, then image, card, text, header and QR code values are copied from the draft's
 * fields into it. As side effects it writes the static fields here and several TextTempInfo
 * statics, which callers read after it returns. Many draft strings go through Integer.parseInt or
 * Float.parseFloat, so a non-numeric value throws NumberFormatException.
 */
package cn.garmevio.puzzle;

import android.content.Context;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OldDraftDoxUtils
{
	/**
	 * Global results of the last loadPuzzleData call; -1 and false until a draft has been loaded.
	 */
	public static int draftStyleId = -1;
	public static String draftMemo;
	public static int draftCanvasWidth = -1;
	public static int draftCanvasHeight = -1;
	public static boolean draftFlag = false;
	
	/**
	 * drafMagService false searches the in-memory list, with a fallback for "tempDraft"; true
	 * reads <storage root>PocoJane/appdata/DraftBox/tempDraft/<name>/<name>.txt. Returns null when
	 * no draft is found.
	 */
	public static PuzzleData loadPuzzleData(Context context, StyleBean style, String tempFolderName, boolean drafMagService)
	{
		DraftBoxData.DraftData draftData = null;
		if(!drafMagService)
		{//从草稿列表中查找对应的草稿
			// The first group whose id (folder name) matches wins, and only its first draft is used. A
			// match with no drafts ends the search with none.
			for(int i = 0; i < DraftBoxData.saveDataList.size(); i++)
			{
				if(DraftBoxData.saveDataList.get(i).id.equals(tempFolderName))
				{
					if(DraftBoxData.saveDataList.get(i).drafts.size() > 0)
					{
						draftData = DraftBoxData.saveDataList.get(i).drafts.get(0);
					}
					break;
				}
			}
			// No list match: only the name "tempDraft" falls back to the file
			// tempDraft/tempDraft.txt.
			if(draftData == null)
			{
				if("tempDraft".equals(tempFolderName) )
				{
					String draftftempFolder = FileUtils.getStorageRoot() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
					String path = draftftempFolder + File.separator + "tempDraft.txt";
					draftData = DraftBoxUtils.readDraftData(path);
				}
			}
		}
		else{//从草稿目录读取草稿
			String draftftempFolder = FileUtils.getStorageRoot() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
			String smallfolder = draftftempFolder +"/" + tempFolderName + "/" + tempFolderName + ".txt";
			File savePath = new File(smallfolder);
			// A missing file leaves draftData null, so the method returns null.
			if(savePath.exists()){
				draftData =  DraftBoxUtils.readDraftData(smallfolder);
			}
		}
		if(draftData == null)
		{
			return null;
		}

		String smallFolderName = draftData.smallFolderName;
		if(draftData.name.equals("WAG"))
		{
		}
		else if (draftData.name.equals("JOIN"))
		{
		}

		int picNum = draftData.images.size();

		// A separate array of rotation and picture pairs for PuzzleData.mRotationImg; each image
		// info below gets its own RotationImg built from the same values.
		RotationImg[] rotationImgs = new RotationImg[draftData.images.size()];
		for(int i = 0; i < draftData.images.size(); i++)
		{
			rotationImgs[i] = new RotationImg();
			rotationImgs[i].rotation = Integer.parseInt(draftData.images.get(i).imgRotation);
			rotationImgs[i].pic = draftData.images.get(i).pic;
		}

		PolygonTemplate template = StyleBean2PolygonTemplate.toPolygonTemplate(context, style, picNum);
		PolygonImageInfo[] imageInfos = new PolygonImageInfo[draftData.images.size()];
		// imageInfos has one slot per draft image but is filled per template polygon, and the next
		// loop reads a slot for every image, so the two counts must match.
		for(int i = 0; i < template.polygons.size(); i++)
		{
			imageInfos[i] = new PolygonImageInfo(context);
			imageInfos[i].polygonPts = template.polygons.get(i);
		}
		for(int i = 0; i < draftData.images.size(); i++)
		{
			imageInfos[i].img = new RotationImg();
			imageInfos[i].img.pic = draftData.images.get(i).pic;
			imageInfos[i].img.rotation = Integer.parseInt(draftData.images.get(i).imgRotation);
			ShapeUtils.toPoints(imageInfos[i].polygonPts,draftData.width,draftData.height);
			imageInfos[i].effectIndex = Integer.parseInt(draftData.images.get(i).effectIndex);
			imageInfos[i].effectAlph = draftData.images.get(i).effectAlph;
			imageInfos[i].xOffset = Integer.parseInt(draftData.images.get(i).xOffset);
			imageInfos[i].yOffset = Integer.parseInt(draftData.images.get(i).yOffset);
			imageInfos[i].rotation = Integer.parseInt(draftData.images.get(i).rotation);
			imageInfos[i].scale = Float.parseFloat(draftData.images.get(i).scale);
			imageInfos[i].minScale = Float.parseFloat(draftData.images.get(i).minScale);
			// Only "1" and "0" set xinvert; any other value keeps the default.
			if(draftData.images.get(i).xinvert.equals("1"))
			{
				imageInfos[i].xinvert = true;
			}
			else if(draftData.images.get(i).xinvert.equals("0"))
			{
				imageInfos[i].xinvert = false;
			}
		}
		if( draftData != null )
		if(draftData.cardGroups != null && draftData.cardGroups.size() > 0 && draftData.cardGroups.size() <= template.cardDatas.size() ) {
			for (int i = 0; i < draftData.cardGroups.size(); i++) {
				ArrayList<CardInfo> selOptionKeys = draftData.cardGroups.get(i);
				if(selOptionKeys != null && selOptionKeys.size() > 0)
				{
					PolygonCardData cardData = template.cardDatas.get(i);
					cardData.selOptionKey = selOptionKeys;
					// checkCount is the draft's selectedIndex when not -1, else the autoOptionKey
					// count, else the last selected position plus one: flags [true, false, true,
					// false] give selIndex 2 and checkCount 3, and none selected gives 0.
					if(draftData.selectedIndex != -1){
						cardData.checkCount = draftData.selectedIndex;
					}
					else {
						if (cardData.autoOptionKey != null) {
							cardData.checkCount = cardData.autoOptionKey.size();
						} else {
							int selIndex = selOptionKeys.size() - 1;
							while (!(selIndex < 0) && !selOptionKeys.get(selIndex).isSel) {
								selIndex--;
							}
							if (selIndex >= 0) {
								cardData.checkCount = selIndex + 1;
							} else {
								cardData.checkCount = 0;
							}
						}
					}
				}
			}
		}
		if(template.cardDatas != null && template.cardDatas.size() > 0)
		{
			ArrayList cardGroups = new ArrayList<>();
			for (int i = 0; i < template.cardDatas.size(); i++) {
				PolygonCardData cardData = template.cardDatas.get(i);
				// Overwritten on each pass, so it ends as the last card's checkCount.
				TextTempInfo.pageIndex = cardData.checkCount;
				cardGroups.add(cardData.selOptionKey);
			}
			if(cardGroups != null && cardGroups.size() > 0) {
				try {
					// A deep copy keeps later edits to TextTempInfo.cardGroups from reaching the
					// template's lists; if the copy fails, the trace is printed and the old value
					// stays.
					TextTempInfo.cardGroups = ArrayListToDeepClone.deepClone(cardGroups);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// Draft fields are read back into template fields under other names, e.g. status into
		// clrBackground and frame, parsed as a float, into pic_Size; this pairing decides which
		// stored value feeds which template field.
		template.clrBackground = draftData.status;
		template.tempDataA = draftData.musicPath;
		template.tempDataB =  draftData.filterName;
		template.pic_Size = Float.parseFloat(draftData.frame);
		template.waterColor = draftData.background;
		if(draftData.sticker.equals("1"))
		{
			template.memoryTextAlign = true;
		}
		else if(draftData.sticker.equals("0"))
		{
			template.memoryTextAlign = false;
		}
		// Each draft text goes to the template text at the same index, so the template needs at
		// least as many textInfos. downFont and isUserName are true only for "1", and any other
		// value gives false.
		for(int i = 0; i < draftData.texts.size(); i++)
		{
			template.textInfos.get(i).FontColor = draftData.texts.get(i).fontColor;
			template.textInfos.get(i).Font = draftData.texts.get(i).font;
			template.textInfos.get(i).saveTextAlign = draftData.texts.get(i).textAlign;
			template.textInfos.get(i).lineSpace = Integer.parseInt(draftData.texts.get(i).lineSpace);
			template.textInfos.get(i).saveStr = draftData.texts.get(i).text;
			template.textInfos.get(i).DefaultSize = Float.parseFloat(draftData.texts.get(i).fontSize);
			template.textInfos.get(i).isSizeChenged = true;
			if(draftData.texts.get(i).downFont.equals("1")) {
				template.textInfos.get(i).downFont = true;
			}
			else{
				template.textInfos.get(i).downFont = false;
			}
			if(draftData.texts.get(i).isUserName.equals("1")) {
				template.textInfos.get(i).isUserName = true;
				// With several user-name texts, the last one wins.
				TextTempInfo.defaultText = template.textInfos.get(i).saveStr;
			}
			else{
				template.textInfos.get(i).isUserName = false;
			}
		}
		if(draftData.fontName != null)
		{
			// A name containing "." is kept as a string in header_pic; otherwise the default
			// header drawable id is used, so header_pic and cachedTemplate hold either a String or
			// an int. A null fontName leaves both unchanged.
			if(draftData.fontName.contains("."))
			{
				template.header_pic = draftData.fontName;
				TextTempInfo.cachedTemplate = draftData.fontName;
			}
			else
			{
				template.header_pic = R.drawable.default_user_header;
				TextTempInfo.cachedTemplate = R.drawable.default_user_header;
			}

		}
		if(draftData.tempFlag != null)
		{
			TextTempInfo.cachedText = draftData.tempFlag;
			// "DrawableInt" puts the default QR drawable id in every slot; an existing file path
			// puts that path in every slot; anything else leaves them as they are. Both need
			// non-null lists of equal size.
			if(draftData.tempFlag.equals("DrawableInt")) {
				if(template.qrcode_pic != null && template.qrcode_point != null && template.qrcode_pic.size() == template.qrcode_point.size()) {
					for (int i = 0; i < template.qrcode_pic.size(); i++) {
						// remove then add at the same index replaces the entry in place, so the
						// list size does not change.
						template.qrcode_pic.remove(i);
						template.qrcode_pic.add(i, R.drawable.defauqrcode);
					}
				}
			}
			else if(FileUtils.isFileExists(draftData.tempFlag)) {
				if(template.qrcode_pic != null && template.qrcode_point != null  && template.qrcode_pic.size() == template.qrcode_point.size()) {
					for (int i = 0; i < template.qrcode_pic.size(); i++) {
						template.qrcode_pic.remove(i);
						template.qrcode_pic.add(i, draftData.tempFlag);
					}
				}
			}
		}
		if(draftData.sourcePath.equals("1"))
		{
			template.isEffDefault = true;
		}
		else if(draftData.sourcePath.equals("0"))
		{
			template.isEffDefault = false;
		}

		// thumbPath and extra parse to ints; type, createTime and updateTime become the static
		// style id and canvas width and height.
		template.effDefaultIndex = Integer.parseInt(draftData.thumbPath);
		template.effAlph = Integer.parseInt(draftData.extra);

		OldDraftDoxUtils.draftStyleId = Integer.parseInt(draftData.type);
		draftMemo = draftData.tag;
		String draftTitle = draftData.remark;
		OldDraftDoxUtils.draftCanvasWidth = Integer.parseInt(draftData.createTime);
		OldDraftDoxUtils.draftCanvasHeight = Integer.parseInt(draftData.updateTime);
		if(draftTitle != null && draftMemo != null)
		{
		}
		if(draftData.category.equals("1"))
		{
			OldDraftDoxUtils.draftFlag = true;
		}
		else if(draftData.category.equals("0"))
		{
			OldDraftDoxUtils.draftFlag = false;
		}
		// TemplateInfo is built from the template, then its image infos are replaced with the ones
		// restored from the draft.
		PuzzleData puzzleData = new PuzzleData();
		puzzleData.styleBean = style;
		puzzleData.mPicNumber = picNum;
		puzzleData.mRotationImg = rotationImgs;
		puzzleData.mPolygonTemplate = template;
		puzzleData.mTemplateInfo = new TemplateInfo(context, template);
		puzzleData.mTemplateInfo.mPolygonImageInfos = imageInfos;
		return puzzleData;
	}
}
