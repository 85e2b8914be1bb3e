/*
 * Stores puzzle drafts as folders inside the DraftBox directory under FileUtils.getRootPath(), and
 * restores them, keeping the static list DraftBoxData.saveDataList in step with what is on disk. A
 * plain draft folder holds a "<folder>.txt" JSON array, which saveDraftItems writes and
 * parseDraftData reads. A multi-template ("modified") draft holds templateJoinDraftData.json,
 * which names subfolders that each hold a Gson-serialized LongTemplateDraftData. loadDraftList
 * rebuilds saveDataList from the folders in the order given by order.json, deletes folders with no
 * image file or with a missing template preview, and then rewrites order.json through
 * saveDraftOrder. The copy and clone methods create a randomly named folder, point file paths into
 * it, append the result to saveDataList and persist it, while restoreTempDraft offers to reopen a
 * draft left in the tempDraft folder.
 */
package cn.garmevio.DraftBox;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pageDraftList.DraftListPage2;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.puzzle.LongTemplateDraftData;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.StyleBean2PolygonTemplate;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share saveDataList and the two File fields below, and
 * every call works against the same DraftBox tree.
 */
public class DraftBoxUtils
{
	/**
	 * Overwritten by every prepareDraftFolder call with <DraftBox>/<draftListName>/<foldername>,
	 * and created on disk if missing.
	 */
	public static File currentDraftDir = null;
	/**
	 * Assigned only when prepareDraftFolder runs with isUpdate false; an update call leaves the
	 * value from the previous call in place.
	 */
	public static File currentDraftFile = null;


	/**
	 * Makes sure the list folder and the draft folder exist, and unless isUpdate is set, also
	 * makes sure an empty "<foldername>.txt" exists. Existing folders and files are reused, not
	 * cleared, so reusing a name keeps the old content.
	 */
	public static void prepareDraftFolder(String foldername, String draftListName, boolean isUpdate)
	{
		File dir = null;

		// The existence check uses the absolute path, while FileUtils.createFolder below is given
		// the same path relative to the root.
		dir = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + draftListName);
		if(!dir.exists())
		{
			FileUtils.createFolder("PocoJane/appdata/DraftBox" + File.separator + draftListName);
		}

		currentDraftDir = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + draftListName, foldername);
		if(!currentDraftDir.exists())
		{
			currentDraftDir.mkdirs();
		}

		// Callers that only need the folder, such as cloneSaveDatas, pass true so that no .txt
		// file is created.
		if(!isUpdate)
		{
			try {
				// draftListName and foldername are joined with no separator, in the same way
				// saveDraftItems and loadDraftSaveDatas build their paths. With the empty list
				// name that copyDraftToNewFolder passes, this gives DraftBox/<name>/<name>.txt,
				// the file that loadDraftList reads.
				currentDraftFile = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + draftListName + foldername, foldername+".txt");
				if(!currentDraftFile.exists()) {
					currentDraftFile.createNewFile();
				}
			}
			catch (Exception e) {
				// Creation failures are only printed, and currentDraftFile still points at the
				// intended path even if the file was not created.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies str into file through a 1024-char buffer. FileWriter truncates any existing content,
	 * so the file ends up holding exactly str. IOExceptions are printed and swallowed, so callers
	 * cannot tell whether the write finished.
	 */
	private static void writeStringToFile(String str, File file)
	{
		try
		{
			BufferedReader breader = new BufferedReader(new StringReader(str));

			BufferedWriter os = new BufferedWriter(new FileWriter(file));
			// For a 2500-char string the loop writes chunks of 1024, 1024 and 452 chars, then read
			// returns -1 and the loop ends.
			char[] data = new char[1024];
			int len;
			while (true) {
				len = breader.read(data);
				if (len == -1)
				{
					break;
				}
				os.write(data, 0, len);
			}
			os.flush();
			os.close();
			breader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a templateJoinDraftData.json array and returns every "smallFolderName" listed under
	 * each element's "Data". As a side effect it copies six header values into datas. The file
	 * keys differ from the field names (colorIndex to pageCount, wenIndex to layoutType,
	 * repeatIndex to version, color to path, wenliID to thumbPath, isModefy to locked), and this
	 * pairing must stay identical to saveDraftDataJson. A missing file gives an empty list, and a
	 * parse error returns whatever was gathered before it.
	 */
	public static ArrayList<String> parseSmallFolderNames(final DraftBoxData.SaveDatas datas,String path) {
		ArrayList<String> datalist = new ArrayList<>();
		ArrayList<String> cardNameList = new ArrayList<>();
		File file2 = new File(path);
		if (file2.exists()) {
			String content2 = FileUtils.readFileToString(path);
			try {
				JSONArray dataArr = new JSONArray(content2);
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject jobj = dataArr.getJSONObject(i);

					// Names keep their order in the file and are not deduplicated, so a name
					// listed twice loads its template twice.
					if (jobj.has("Data")) {
						JSONArray dataFolder = jobj.getJSONArray("Data");
						for (int j = 0; j < dataFolder.length(); j++) {
							JSONObject jobFolder = dataFolder.getJSONObject(j);
							if (jobFolder.has("smallFolderName"))
								datalist.add(jobFolder.getString("smallFolderName"));
						}
					}
					// If the array has several objects, each later object overwrites the header
					// fields set by an earlier one.
					if (jobj.has("colorIndex"))
						datas.pageCount = jobj.getInt("colorIndex");
					if (jobj.has("wenIndex"))
						datas.layoutType = jobj.getInt("wenIndex");
					if (jobj.has("repeatIndex"))
						datas.version = jobj.getInt("repeatIndex");
					if (jobj.has("color"))
						datas.path = jobj.getString("color");
					if (jobj.has("wenliID"))
						datas.thumbPath =  jobj.getString("wenliID");
					if (jobj.has("isModefy"))
						datas.locked =  jobj.getBoolean("isModefy");

				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return datalist;
	}

	/**
	 * Writes the header file of a multi-template draft as a one-element JSON array, taking the
	 * data from the saveDataList entry whose id equals draftID. That entry must already be in the
	 * list, which is why cloneSaveDatas adds its new entry before calling this.
	 */
	public static void saveDraftDataJson(final String draftID,String path)
	{
		File file = null;
		StringBuilder dataBuff = null;
		try {
			file = new File(path);
			// The old file is deleted and recreated before the new content is built, so if draftID
			// is not found the file is left empty.
			if (file.exists()) {
				file.delete();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			try {
				dataBuff = new StringBuilder();
				JSONArray dataArr = new JSONArray();
				JSONObject jobj = new JSONObject();
				JSONArray dataFolder = new JSONArray();
				boolean hasFound = false;
				DraftBoxData.SaveDatas datas = null;
				for (int j = 0; j < DraftBoxData.saveDataList.size(); j++) {
					if(DraftBoxData.saveDataList.get(j).id.equals(draftID)) {
						datas = DraftBoxData.saveDataList.get(j);
						hasFound = true;
						break;
					}
				}
				// When found, "Data" lists each template's smallFolderName in template order, the
				// order parseSmallFolderNames later returns.
				if(hasFound) {
					for (int k = 0; k < datas.templates.size(); k++) {
						JSONObject jobFolder = new JSONObject();
						jobFolder.put("smallFolderName", datas.templates.get(k).smallFolderName);
						dataFolder.put(jobFolder);
					}
				}
				if(datas != null) {
					jobj.put("Data", dataFolder);
					// JsonName, saveSmallPic and isLongDraft are written, but
					// parseSmallFolderNames does not read them back. The loaders instead take id
					// from the folder name, title from the templateJoinDraftImg.img path, and set
					// modified to true.
					jobj.put("JsonName", datas.id);
					jobj.put("saveSmallPic", datas.title);
					jobj.put("isLongDraft",datas.modified);
					jobj.put("colorIndex",datas.pageCount);
					jobj.put("wenIndex",datas.layoutType);
					jobj.put("repeatIndex",datas.version);
					jobj.put("color",datas.path);
					jobj.put("wenliID",datas.thumbPath);
					jobj.put("isModefy",datas.locked);
					dataArr.put(jobj);

					writeStringToFile(dataArr.toString(), new File(path));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the drafts of the saveDataList entry whose id is smallFolder, each as a one-element
	 * JSON array that parseDraftData can read back. If no entry matches, drafts stays an empty
	 * list and nothing is written.
	 */
	public static void saveDraftItems(String smallFolder, String draftListName)
	{

		File file = null;
		StringBuilder dataBuff = null;
		ArrayList<DraftBoxData.DraftData> drafts = new ArrayList<>();
		boolean modified = false;
		for (int i = 0; i < DraftBoxData.saveDataList.size(); i++) {
			if(DraftBoxData.saveDataList.get(i).id.equals(smallFolder)) {
				modified = DraftBoxData.saveDataList.get(i).modified;
				drafts = DraftBoxData.saveDataList.get(i).drafts;
				break;
			}
		}
		for(int i = 0;i < drafts.size();i++) {
			DraftBoxData.DraftData draftData = drafts.get(i);
			// A modified entry gives each draft its own subfolder named after draftData.author,
			// holding <author>.txt. Otherwise every draft goes to the single <smallFolder>.txt, so
			// with two or more drafts only the last one stays on disk.
			if(modified) {
				File folder = new File(FileUtils.getRootPath() +  "PocoJane/appdata/DraftBox" + File.separator + draftListName + smallFolder + File.separator + draftData.author);
				File saveFile = new File(FileUtils.getRootPath() +  "PocoJane/appdata/DraftBox" + File.separator + draftListName + smallFolder + File.separator + draftData.author, draftData.author + ".txt");
				file = saveFile;
				try {
					if (!folder.exists()) {
						folder.mkdirs();
					}
					if (!saveFile.exists()) {
						saveFile.createNewFile();
					}
					else
					{
						// Deleting and recreating empties the file. The else branch below reuses
						// the existing file, which writeStringToFile truncates anyway.
						saveFile.delete();
						saveFile.createNewFile();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				file = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + draftListName + smallFolder, smallFolder + ".txt");
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				dataBuff = new StringBuilder();
				ArrayList<String> datalist = new ArrayList<>();
				JSONArray dataArr = new JSONArray();
				JSONObject jobj = new JSONObject();
				// Each key is read back by parseDraftData into the same field, even though key and
				// field names do not match (for example "JsonID" holds cover, the tracking id that
				// loadDraftList looks up). Renaming a key on one side breaks loading of drafts
				// already on disk.
				jobj.put("saveSmallPic", draftData.id);
				jobj.put("rectWidth", draftData.width);
				jobj.put("rectHeight", draftData.height);
				jobj.put("puzzleMode", draftData.name);
				jobj.put("JsonName", draftData.author);
				jobj.put("JsonID", draftData.cover);
				jobj.put("colorIndex",draftData.createTime);
				jobj.put("wenIndex",draftData.updateTime);
				jobj.put("repeatIndex",draftData.type);
				jobj.put("color",draftData.tag);
				jobj.put("wenliID",draftData.remark);
				jobj.put("isModefy",draftData.category);
				jobj.put("clrBackground",draftData.status);
				jobj.put("backgroud",draftData.musicPath);
				jobj.put("pic3_4",draftData.filterName);
				jobj.put("pic_Size",draftData.frame);
				jobj.put("waterColor",draftData.background);
				jobj.put("memoryTextAlign",draftData.sticker);
				jobj.put("header_pic",draftData.fontName);
				jobj.put("isEffDefault",draftData.sourcePath);
				jobj.put("effDefaultIndex",draftData.thumbPath);
				jobj.put("effAlph",draftData.extra);
				jobj.put("maskFgPic",draftData.note);
				// qrcode_pic is written only for a non-empty tempFlag. When the key is missing,
				// parseDraftData leaves tempFlag at the DraftData default.
				if(draftData.tempFlag != null && !draftData.tempFlag.equals("")) {
				    jobj.put("qrcode_pic",draftData.tempFlag);
                }

				JSONArray imgsArr = new JSONArray();
				// Both the original path (pic) and the copied file (copyPic) are stored.
				// readDraftData later uses copyPic as the image to show.
				for(int j = 0; j < draftData.imgs.size(); j++) {
					JSONObject imgItem = new JSONObject();
					imgItem.put("pic", draftData.imgs.get(j).picPath);
					imgItem.put("copyPic", draftData.imgs.get(j).picName);
					imgItem.put("OriRotation", draftData.imgs.get(j).oriRotation);
					imgItem.put("effectIndex", draftData.imgs.get(j).effectIndex);
					imgItem.put("effectAlph", draftData.imgs.get(j).effectAlph);
					imgItem.put("xOffset", draftData.imgs.get(j).xOffset);
					imgItem.put("yOffset", draftData.imgs.get(j).yOffset);
					imgItem.put("rotation", draftData.imgs.get(j).rotation);
					imgItem.put("scale", draftData.imgs.get(j).scale);
					imgItem.put("minScale", draftData.imgs.get(j).minScale);
					imgItem.put("xinvert", draftData.imgs.get(j).xinvert);
					imgsArr.put(imgItem);
				}
				jobj.put("imgs", imgsArr);

				JSONArray textsArr = new JSONArray();
				for (int k = 0; k < draftData.texts.size(); k++)
				{
					JSONObject textItem =new JSONObject();
					textItem.put("FontColor", draftData.texts.get(k).fontColor);
					textItem.put("autoStr", draftData.texts.get(k).autoStr);
					textItem.put("Font", draftData.texts.get(k).font);
					textItem.put("LayoutHeight", draftData.texts.get(k).layoutHeight);
					textItem.put("LayoutWidth", draftData.texts.get(k).layoutWidth);
					textItem.put("MaxFontSize", draftData.texts.get(k).maxFontSize);
					textItem.put("MinFontSize", draftData.texts.get(k).minFontSize);
					textItem.put("alignment", draftData.texts.get(k).alignment);
					textItem.put("saveTextAlign", draftData.texts.get(k).textAlign);
					textItem.put("lineSpace", draftData.texts.get(k).lineSpace);
					textItem.put("saveStr", draftData.texts.get(k).text);
					textItem.put("downFont", draftData.texts.get(k).downFont);
					textItem.put("DefaultSize", draftData.texts.get(k).fontSize);
					textItem.put("isUserName", draftData.texts.get(k).isUserName);
					textsArr.put(textItem);
				}
				jobj.put("texts", textsArr);
				// Each card group becomes an inner array of objects such as
				// {"name":"A","isSel":true}, with the card's key mapped to its itemValue next to
				// "isSel". A null or empty group becomes an empty array, so group positions
				// survive the round trip. A card whose key is itself "isSel" has that entry
				// overwritten by the flag.
				if (draftData.cardGroups != null && draftData.cardGroups.size() > 0){
					JSONArray cardArray = new JSONArray();
					for (int index = 0; index < draftData.cardGroups.size(); index ++){
						ArrayList<CardInfo> cards = draftData.cardGroups.get(index);
						JSONArray cardGroup = new JSONArray();
						if (cards != null && cards.size() > 0){
							for (int cardIndex = 0; cardIndex < cards.size(); cardIndex ++){
								CardInfo cardInfo = cards.get(cardIndex);
								if (cardInfo != null){
									JSONObject cardItem = new JSONObject();
									// A JSONException drops only this card, and the other cards
									// and groups are still written.
									try {
										cardItem.put(cardInfo.key,cardInfo.itemValue);
										cardItem.put("isSel",cardInfo.isSel);
										cardGroup.put(cardItem);
									}catch (JSONException e){

									}

								}
							}
						}

						cardArray.put(cardGroup);
					}
					jobj.put("cards", cardArray);
				}
				// Always written, so a draft saved without a selection still stores the current
				// selectedIndex value.
				jobj.put("cardsCheckCount", draftData.selectedIndex);
				dataArr.put(jobj);
				writeStringToFile(dataArr.toString(), file);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Copies img.pic into the folder tangramInnerStyle, then changes the copy's extension to
	 * ".img". For example, a copy at ".../inner/photo.jpg" becomes ".../inner/photo.img", an
	 * extension containsImageFile looks for. Nothing happens for a null img.
	 */
	public static void renameRotationImgToImg(RotationImg img,Context context,String tangramInnerStyle)
	{
		if(img != null)
		{
			try
			{
				String path = FileUtils.copyFileToFolder(img.pic,tangramInnerStyle);

				File sourceImage = new File(path);
				if(sourceImage.exists())
				{
					// A path with no '.' makes lastIndexOf return -1, so substring throws, and the
					// catch below prints the exception.
					String targetName = path.substring(0,path.lastIndexOf('.')) + ".img";
					sourceImage.renameTo(new File(targetName));
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Serializes the whole object with Gson and writes it to path, first creating parent folders
	 * and the file if they are missing. It returns path as passed in, whether or not the write
	 * succeeded.
	 */
	public static String saveLongTemplateDraft(LongTemplateDraftData longTemplateDraftData,String path)
	{

		File file;
		file = new File(path);
		if(!file.exists())
		{
			try
			{
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		Gson gson = new Gson();
		// Despite its name, this variable holds the JSON text of the draft object, not a path.
		String longTemplateDraftPath = gson.toJson(longTemplateDraftData);

		FileUtils.saveStringToFile(longTemplateDraftPath, path);

		return path;
	}

	/**
	 * Loads a LongTemplateDraftData with Gson, then parses the same text again with org.json to
	 * correct numbers. Gson turns an untyped JSON number into a Double, so pic_img, header_img,
	 * each pic_water and qrcode_pic entry, and header_pic are replaced with the Integer from the
	 * raw JSON. For example, "pic_img": 3 comes back from Gson as 3.0 and is set to Integer 3
	 * here. A missing file returns null.
	 */
	public static LongTemplateDraftData loadLongTemplateDraft(String path)
	{
		LongTemplateDraftData longTemplateDraftData = null;
		File file = new File(path);
		if(file.exists())
		{
			String content = FileUtils.readFileToString(path);
			Gson gson = new Gson();
			longTemplateDraftData = gson.fromJson(content,LongTemplateDraftData.class);

			try
			{
				JSONObject jobject = new JSONObject(content);
				JSONObject jLongTemplateDraftData = null;
				JSONObject jTemplate = null;
				if(jobject.has("mTemplateInfoDraft"))
				{
					jLongTemplateDraftData = jobject.getJSONObject("mTemplateInfoDraft");
					if (jLongTemplateDraftData.has("mPolygonWaterInfo")) {
						JSONObject polygonWaterInfo = jLongTemplateDraftData.getJSONObject("mPolygonWaterInfo");
						if (polygonWaterInfo.has("pic_img")) {
							// A value is converted only when the Gson object has the matching
							// holder and the value arrived as a Double; strings and other types
							// stay as they are.
							if (longTemplateDraftData.mTemplateInfoDraft.mPolygonWaterInfo != null) {
								if (longTemplateDraftData.mTemplateInfoDraft.mPolygonWaterInfo.pic_img instanceof Double) {
									longTemplateDraftData.mTemplateInfoDraft.mPolygonWaterInfo.pic_img = polygonWaterInfo.getInt("pic_img");
								}
							}
						}
					}
					if (jLongTemplateDraftData.has("mPolygonHeaderInfo")) {
						JSONObject polygonWaterInfo = jLongTemplateDraftData.getJSONObject("mPolygonHeaderInfo");
						if (polygonWaterInfo.has("header_img")) {
							if (longTemplateDraftData.mTemplateInfoDraft.mPolygonHeaderInfo != null) {
								if (longTemplateDraftData.mTemplateInfoDraft.mPolygonHeaderInfo.header_img != null) {
									if (longTemplateDraftData.mTemplateInfoDraft.mPolygonHeaderInfo.header_img instanceof Double) {
										longTemplateDraftData.mTemplateInfoDraft.mPolygonHeaderInfo.header_img = polygonWaterInfo.getInt("header_img");
									}
								}
							}
						}
					}
					if (jLongTemplateDraftData.has("mPolygonQrcodeInfos")) {
						JSONArray mPolygonQrcodeInfos = jLongTemplateDraftData.getJSONArray("mPolygonQrcodeInfos");

						// Index i is used in both the raw array and the Gson array, which line up
						// because both were parsed from the same text.
						for (int i = 0; i < mPolygonQrcodeInfos.length(); i++) {
							JSONObject qrdecItem = mPolygonQrcodeInfos.getJSONObject(i);
							if (qrdecItem.has("pic_img")) {
							    if(longTemplateDraftData.mTemplateInfoDraft.mPolygonQrcodeInfos[i] != null && longTemplateDraftData.mTemplateInfoDraft.mPolygonQrcodeInfos[i].pic_img != null) {
									if (longTemplateDraftData.mTemplateInfoDraft.mPolygonQrcodeInfos[i].pic_img instanceof Double) {
										longTemplateDraftData.mTemplateInfoDraft.mPolygonQrcodeInfos[i].pic_img = qrdecItem.getInt("pic_img");
									}
								}
							}
						}
					}

					if(jLongTemplateDraftData.has("mTemplate"))
					{
						jTemplate = jLongTemplateDraftData.getJSONObject("mTemplate");
						if(longTemplateDraftData.mTemplateInfoDraft.mTemplate != null)
						{
							if (jTemplate.has("pic_water"))
							{
								JSONArray water_pics = jTemplate.getJSONArray("pic_water");
								// As with the qrcode array, positions in pic_water match between
								// the two parses, so set(i, ...) replaces the same element.
								for (int i = 0; i < water_pics.length(); i++)
								{
									if (longTemplateDraftData.mTemplateInfoDraft.mTemplate.pic_water.get(i) instanceof Double)
									{
										longTemplateDraftData.mTemplateInfoDraft.mTemplate.pic_water.set(i, water_pics.getInt(i));
									}
								}
							}
							if(jTemplate.has("header_pic"))
							{
								if (longTemplateDraftData.mTemplateInfoDraft.mTemplate.header_pic != null)
								{
									if (longTemplateDraftData.mTemplateInfoDraft.mTemplate.header_pic instanceof Double)
									{
										longTemplateDraftData.mTemplateInfoDraft.mTemplate.header_pic = jTemplate.getInt("header_pic");
									}
								}
							}
							if(jTemplate.has("qrcode_pic"))
							{
								JSONArray qrcode_pics = jTemplate.getJSONArray("qrcode_pic");
								for (int i = 0; i < qrcode_pics.length(); i++)
								{
								    if(longTemplateDraftData.mTemplateInfoDraft.mTemplate.qrcode_pic.get(i) != null) {
										if (longTemplateDraftData.mTemplateInfoDraft.mTemplate.qrcode_pic.get(i) instanceof Double) {
											longTemplateDraftData.mTemplateInfoDraft.mTemplate.qrcode_pic.set(i, qrcode_pics.getInt(i));
										}
									}
								}
							}

						}
					}
				}
			}
			catch (JSONException e)
			{
				// A JSONException stops the remaining corrections, but the Gson object is still
				// returned with the conversions made so far.
				Log.i("0000", "e:" + e.toString());
				e.printStackTrace();
			}
		}

		return longTemplateDraftData;
	}

	/**
	 * Builds a SaveDatas for the multi-template draft at DraftBox/<draftListName><foldername>. It
	 * never returns null. A missing folder gives an empty object whose id is unset, and a folder
	 * without templateJoinDraftData.json gives one with only id set and modified left at its
	 * default.
	 */
	public static DraftBoxData.SaveDatas loadDraftSaveDatas(String foldername,String draftListName)
	{

		File sourcefilelist = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox");
		DraftBoxData.SaveDatas saveDatas = new DraftBoxData.SaveDatas();
		if(sourcefilelist.exists())
		{
			File foldernames = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + draftListName + foldername);
			if (foldernames.exists() && foldernames.isDirectory()) {
				saveDatas.id = foldername;
				File tempFile = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + draftListName + foldername + File.separator + "templateJoinDraftData.json");
				if(tempFile.exists()) {
					String imgPath  = FileUtils.getRootPath() +  "PocoJane/appdata/DraftBox" + File.separator + draftListName + foldername + File.separator + "templateJoinDraftImg.img";
					// The cover is the templateJoinDraftImg.img file in the draft folder, and the
					// header values come from parseSmallFolderNames.
					saveDatas.modified = true;
					saveDatas.title = imgPath;
					ArrayList<String> smallFolderNames = parseSmallFolderNames(saveDatas,FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + draftListName + foldername + "/templateJoinDraftData.json");
					for(int i = 0;i < smallFolderNames.size();i++) {
						String smallFolderName = smallFolderNames.get(i);
						File smallFolder = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" +  File.separator + draftListName + foldername + File.separator + smallFolderName);
						if(smallFolder.exists() && smallFolder.isDirectory())
						{
							String anotherFilePath = smallFolder.getName();
							// Subfolders whose names contain "tempDraft" are skipped. Each loaded
							// template is read from <sub>/<sub>.json.
							if(smallFolder != null && !anotherFilePath.contains("tempDraft")) {
								LongTemplateDraftData template = loadLongTemplateDraft(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + draftListName + foldername + File.separator + anotherFilePath + File.separator + anotherFilePath + ".json");
								if(template != null) {
									// Subfolders whose JSON is missing yield null and are skipped,
									// so templates can be shorter than the list of names.
									saveDatas.templates.add(template);
								}
							}
						}
					}
				}
			}
		}
		return saveDatas;
	}

	/**
	 * Returns true if the absolute path of any direct child contains ".img", ".ing" or ".IMG"
	 * anywhere. Because it is a substring test on the full path, a name like "x.img.bak" also
	 * matches. Subfolders are not searched, so a multi-template draft qualifies through its
	 * top-level templateJoinDraftImg.img.
	 */
	public static boolean containsImageFile(File folder)
	{
		boolean result = false;
		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].getAbsolutePath().contains(".img") || files[i].getAbsolutePath().contains(".ing") || files[i].getAbsolutePath().contains(".IMG"))
			{
				result = true;
				break;
			}
		}
		return result;
	}


	/**
	 * parseDraftData, with images holding each picture as pic/imgRotation (its copy and rotation, as
	 * DraftListPage2.toDraft reads them) and smallFolderName the
	 * draft's folder name.
	 */
	public static DraftBoxData.DraftData readDraftData(String path)
	{
		// parseDraftData builds its result from the first element of the file's array only.
		DraftBoxData.DraftData draftData = parseDraftData(path);
		if(draftData != null)
		{
			for(DraftBoxData.ImgsData img : draftData.imgs)
			{
				img.pic = img.picName;
				img.imgRotation = img.rotation;
			}
			// images and imgs now refer to the same list object, so an edit through either one
			// shows in both.
			draftData.images = draftData.imgs;
			draftData.smallFolderName = new File(path).getParentFile().getName();
		}
		return draftData;
	}

	/**
	 * Rebuilds saveDataList from disk in four passes: collect folders, apply the order from
	 * order.json, append folders not listed there, then load each folder. A final sweep removes
	 * drafts whose template preview is gone.
	 */
	public static void loadDraftList()
	{

		DraftBoxData.saveDataList.clear();
		File sourcefilelist = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox");

		if(sourcefilelist.exists())
		{
			// First pass: every top-level folder that holds an image file is recorded, and an
			// image-less folder other than tempDraft is deleted. Loose files such as order.json
			// are not directories and are passed over.
			File[] foldernames = sourcefilelist.listFiles();
			File orderFile = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/order.json");
			ArrayList<String> filePathList = new ArrayList<>();
			ArrayList<String> filePathOrderList = new ArrayList<>();
			for (int i = 0; i < foldernames.length; i ++)
			{
				String anotherFilePath = foldernames[i].getName();
				File anotherFile = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + anotherFilePath);
				if (anotherFile.exists() && anotherFile.isDirectory())
				{
					if (containsImageFile(anotherFile))
					{
						filePathList.add(anotherFilePath);
					}
					else
					{
						if (!anotherFilePath.equals("tempDraft"))
						{
							FileUtils.deletePath(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + anotherFilePath);
						}
					}
				}
			}

			// Second pass: names from order.json are kept in saved order. Names whose folders no
			// longer exist are dropped, and image-less ones are deleted.
			if(orderFile.exists()) {
				ArrayList<String> orderList = loadDraftOrder(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/order.json");
				for(int i = 0; i < orderList.size();i++)
				{
					String anotherFilePath = orderList.get(i);
					File anotherFile = new File(FileUtils.getRootPath() +  "PocoJane/appdata/DraftBox/" + anotherFilePath);
					if (anotherFile.exists() && anotherFile.isDirectory())
					{
						if (containsImageFile(anotherFile))
						{
							filePathOrderList.add(anotherFilePath);
						}
						else
						{
							if (!anotherFilePath.equals("tempDraft"))
							{
								FileUtils.deletePath(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + anotherFilePath);
							}
						}
					}
				}
			}

			// Third pass: folders not named in order.json are appended in listFiles order. For
			// example, if A, B and C hold images and order.json lists C and A, the result is C, A,
			// B. tempDraft is never added here.
			for (int i = 0; i < filePathList.size(); i++)
			{
				String anotherFilePath = filePathList.get(i);
				File anotherFile = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + anotherFilePath);
				if (anotherFile.exists() && anotherFile.isDirectory() && !filePathOrderList.contains(anotherFilePath) && !anotherFilePath.equals("tempDraft"))
				{
					if (anotherFile.exists() && anotherFile.isDirectory())
					{
						if (containsImageFile(anotherFile))
						{
							filePathOrderList.add(anotherFilePath);
						}
						else
						{
							if (!anotherFilePath.equals("tempDraft"))
							{
								FileUtils.deletePath(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + anotherFilePath);
							}
						}
					}
				}
			}

			for(int i = 0; i < filePathOrderList.size(); i++)
			{
				String anotherFilePath = filePathOrderList.get(i);
				File smallFolder = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + anotherFilePath);

				if(smallFolder.exists() && smallFolder.isDirectory())
				{
					DraftBoxData.SaveDatas saveDatas = new DraftBoxData.SaveDatas();
					saveDatas.id = anotherFilePath;

					// A folder with templateJoinDraftData.json is loaded in the same way as
					// loadDraftSaveDatas with an empty list name, with templates read from each
					// named subfolder.
					File tempFile = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox"+File.separator + anotherFilePath + File.separator + "templateJoinDraftData.json");

					if(tempFile.exists()) {
						String imgPath  = FileUtils.getRootPath() +  "PocoJane/appdata/DraftBox" + File.separator + anotherFilePath + File.separator + "templateJoinDraftImg.img";
						saveDatas.modified = true;
						saveDatas.title = imgPath;
						ArrayList<String> smallFolderNames = parseSmallFolderNames(saveDatas,FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + anotherFilePath + "/templateJoinDraftData.json");
						for(int j = 0;j < smallFolderNames.size();j++) {
							String smallFolderName = smallFolderNames.get(j);
							File smallFile = new File(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox"+File.separator + anotherFilePath + File.separator + smallFolderName);
							if(smallFile.exists() && smallFile.isDirectory())
							{
								String anotherFilePath2 = smallFile.getName();
								if(smallFile != null && !anotherFilePath2.contains("tempDraft")) {
									String jsonPath = FileUtils.getRootPath() +  "PocoJane/appdata/DraftBox" + File.separator + anotherFilePath+ File.separator + anotherFilePath2 + File.separator + anotherFilePath2 + ".json";
									LongTemplateDraftData template = loadLongTemplateDraft(jsonPath);
									if(template != null) {
										saveDatas.templates.add(template);
									}
								}
							}
						}
					}
					else
					{
						// A plain draft needs more than one entry in its folder, for example the
						// .txt file and an image. Its title becomes draftData.id, the cover image
						// path saved under "saveSmallPic".
						saveDatas.modified = false;
						File[] files = smallFolder.listFiles();
						if (files != null && files.length > 1)
						{
							if(!anotherFilePath.contains("tempDraft")) {
								DraftBoxData.DraftData draftData = readDraftData(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + anotherFilePath + File.separator + anotherFilePath + ".txt");
								if (draftData != null)
								{
									saveDatas.title = draftData.id;
									saveDatas.drafts.add(draftData);
								}
							}
						}
						else
						{
							// at most one file left in the folder: remove it
							if (files != null)
							{
								FileUtils.deletePath(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + anotherFilePath);
							}
						}
					}

					DraftBoxData.saveDataList.add(saveDatas);
				}
			}
		}

		// Runs backwards so that removing index i does not shift the entries still to be checked.
		// A plain entry is deleted from disk and from the list as soon as any of its drafts has a
		// cover tracking id with no TemplatePreview. Multi-template entries have no drafts and
		// never match here.
		for (int i = DraftBoxData.saveDataList.size() - 1; i >= 0; i --)
		{
			boolean needRemove = false;
			for (int j = 0; j < DraftBoxData.saveDataList.get(i).drafts.size(); j ++)
			{

				TemplatePreview preview = TemplatePreviewUtils.findPreviewByTrackingId(false, DraftBoxData.saveDataList.get(i).drafts.get(j).cover);
				if (preview == null)
				{
					needRemove = true;
					break;
				}
			}
			if (needRemove)
			{
				String draFolder = DraftBoxData.saveDataList.get(i).id;
				FileUtils.deletePath(FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + draFolder);
				DraftBoxData.saveDataList.remove(i);
			}
		}

		// Rewrites order.json to the final list, so removed folders disappear from it and newly
		// found ones are recorded in their appended positions.
		saveDraftOrder();
	}
	/**
	 * Turns a saved template draft into a PuzzleData by looking up the TemplatePreview for jsonID
	 * and reattaching the draft's saved layout objects.
	 */
	public static PuzzleData toPuzzleData(Context context,LongTemplateDraftData longTemplateDraftData)
	{

		PuzzleData puzzleData = new PuzzleData();
		TemplatePreview mPreview = TemplatePreviewUtils.findPreviewByTrackingId(false,longTemplateDraftData.jsonID);
		// The parsed StyleBean is stored on the preview, so later calls for the same template skip
		// parsing.
		if (mPreview.styleBean == null)
		{
			mPreview.styleBean = ParseJsonUtils.parseStyleJson(context, mPreview);
		}

		puzzleData.styleBean = mPreview.styleBean;
        puzzleData.mPicNumber = StyleBean2PolygonTemplate.getMinPageIndex(puzzleData.styleBean);
		puzzleData.mPolygonTemplate = longTemplateDraftData.mTemplateInfoDraft.mTemplate;
		// Clears the saved text layout state: paint null, start_x empty and start_y -1. This
		// is done in place on the draft's own template, because mPolygonTemplate is the same
		// object.
		if (puzzleData.mPolygonTemplate != null && puzzleData.mPolygonTemplate.textInfos != null) {
			for (int j = 0; j < puzzleData.mPolygonTemplate.textInfos.size(); j++){
				puzzleData.mPolygonTemplate.textInfos.get(j).paint = null;
				puzzleData.mPolygonTemplate.textInfos.get(j).start_x.clear();
				puzzleData.mPolygonTemplate.textInfos.get(j).start_y = -1;
			}
		}
		// TemplateInfo is built from the template after its text state was reset. The assignments
		// below then replace its parts with the draft's saved objects by reference, so later edits
		// to puzzleData change longTemplateDraftData too.
		puzzleData.mTemplateInfo = new TemplateInfo(context,puzzleData.mPolygonTemplate);
        puzzleData.mTemplateInfo.mTemplate = longTemplateDraftData.mTemplateInfoDraft.mTemplate;
        puzzleData.mTemplateInfo.mPolygonImageInfos = longTemplateDraftData.mTemplateInfoDraft.mPolygonImageInfos;
        puzzleData.mTemplateInfo.mPolygonWaterInfo = longTemplateDraftData.mTemplateInfoDraft.mPolygonWaterInfo;
        puzzleData.mTemplateInfo.mPolygonVarFgInfos= longTemplateDraftData.mTemplateInfoDraft.mPolygonVarFgInfos;
        puzzleData.mTemplateInfo.mDrawTextInfo = longTemplateDraftData.mTemplateInfoDraft.mDrawTextInfo;
        puzzleData.mTemplateInfo.mPolygonQrcodeInfos = longTemplateDraftData.mTemplateInfoDraft.mPolygonQrcodeInfos;
        puzzleData.mTemplateInfo.mPolygonCardInfos = longTemplateDraftData.mTemplateInfoDraft.mPolygonCardInfos;
        puzzleData.mTemplateInfo.mPolygonHeaderInfo = longTemplateDraftData.mTemplateInfoDraft.mPolygonHeaderInfo;
        puzzleData.mTemplateInfo.cardInfoIsShow = longTemplateDraftData.mTemplateInfoDraft.cardInfoIsShow;
		puzzleData.mRotationImg = longTemplateDraftData.mRotationImg;

        return puzzleData;
	}


	/**
	 * Reads a plain draft file and returns a DraftData built from the first object of its JSON
	 * array. It returns null when the file is missing, the array is empty, or the text fails to
	 * parse. Any missing key leaves that field at its DraftData default.
	 */
	public static DraftBoxData.DraftData parseDraftData(String path) {
		File file2 = new File(path);
		if (file2.exists()) {//存在
			String content2 = FileUtils.readFileToString(path);
			try {
				JSONArray dataArr = new JSONArray(content2);
				for (int j = 0; j < dataArr.length();  j++) {
					JSONObject jobj = dataArr.getJSONObject(j);
					DraftBoxData.DraftData draftData = new DraftBoxData.DraftData();
					if (jobj.has("saveSmallPic"))
						draftData.id = jobj.getString("saveSmallPic");
					if(jobj.has("rectWidth"))
						draftData.width = jobj.getInt("rectWidth");
					if(jobj.has("rectHeight"))
						draftData.height = jobj.getInt("rectHeight");
					if(jobj.has("puzzleMode"))
						draftData.name = jobj.getString("puzzleMode");
					if(jobj.has("JsonName"))
						draftData.author = jobj.getString("JsonName");
					if(jobj.has("JsonID"))
						draftData.cover = jobj.getString("JsonID");
					if(jobj.has("colorIndex"))
						draftData.createTime = jobj.getString("colorIndex");
					if(jobj.has("wenIndex"))
						draftData.updateTime = jobj.getString("wenIndex");
					if(jobj.has("repeatIndex"))
						draftData.type = jobj.getString("repeatIndex");
					if(jobj.has("color"))
						draftData.tag = jobj.getString("color");
					if(jobj.has("wenliID"))
						draftData.remark = jobj.getString("wenliID");
					if(jobj.has("isModefy"))
						draftData.category = jobj.getString("isModefy");
					if(jobj.has("clrBackground"))
						draftData.status = jobj.getInt("clrBackground");
					if(jobj.has("backgroud"))
						draftData.musicPath = jobj.getString("backgroud");
					if(jobj.has("pic3_4"))
						draftData.filterName = jobj.getString("pic3_4");
					if(jobj.has("pic_Size"))
						draftData.frame = jobj.getString("pic_Size");
					if(jobj.has("waterColor"))
						draftData.background = jobj.getString("waterColor");
					if(jobj.has("memoryTextAlign"))
						draftData.sticker = jobj.getString("memoryTextAlign");
					if(jobj.has("header_pic"))
						draftData.fontName = jobj.getString("header_pic");
					if(jobj.has("isEffDefault"))
						draftData.sourcePath = jobj.getString("isEffDefault");
					if(jobj.has("effDefaultIndex"))
						draftData.thumbPath = jobj.getString("effDefaultIndex");
					if(jobj.has("effAlph"))
						draftData.extra = jobj.getString("effAlph");
					if(jobj.has("maskFgPic"))
						draftData.note = jobj.getString("maskFgPic");
					if(jobj.has("qrcode_pic"))
						draftData.tempFlag = jobj.getString("qrcode_pic");
					if (jobj.has("cardsCheckCount"))
						draftData.selectedIndex = jobj.getInt("cardsCheckCount");
					// Text entries are appended in file order, keeping the order saveDraftItems
					// wrote them in.
					if(jobj.has("texts")) {
						JSONArray texts = jobj.getJSONArray("texts");
						for (int m = 0; m < texts.length(); m++) {
							JSONObject textJobj = texts.getJSONObject(m);
							DraftBoxData.textData textData = new DraftBoxData.textData();
							if (textJobj.has("FontColor"))
								textData.fontColor = textJobj.getString("FontColor");
							if (textJobj.has("autoStr"))
								textData.autoStr = textJobj.getString("autoStr");
							if (textJobj.has("Font"))
								textData.font = textJobj.getString("Font");
							if (textJobj.has("LayoutHeight"))
								textData.layoutHeight = textJobj.getString("LayoutHeight");
							if (textJobj.has("LayoutWidth"))
								textData.layoutWidth = textJobj.getString("LayoutWidth");
							if (textJobj.has("MaxFontSize"))
								textData.maxFontSize = textJobj.getString("MaxFontSize");
							if (textJobj.has("MinFontSize"))
								textData.minFontSize = textJobj.getString("MinFontSize");
							if (textJobj.has("alignment"))
								textData.alignment = textJobj.getString("alignment");
							if (textJobj.has("saveTextAlign"))
								textData.textAlign = textJobj.getString("saveTextAlign");
							if (textJobj.has("lineSpace"))
								textData.lineSpace = textJobj.getString("lineSpace");
							if (textJobj.has("saveStr"))
								textData.text = textJobj.getString("saveStr");
							if (textJobj.has("downFont"))
								textData.downFont = textJobj.getString("downFont");
							if (textJobj.has("DefaultSize"))
								textData.fontSize = textJobj.getString("DefaultSize");
							if (textJobj.has("isUserName"))
								textData.isUserName = textJobj.getString("isUserName");
							draftData.texts.add(textData);
						}
					}

					// Image entries keep their order. effectAlph is the only image value read as
					// an int, and every other image value is read as a string.
					if(jobj.has("imgs")) {
						JSONArray imgs = jobj.getJSONArray("imgs");
						for(int l = 0; l < imgs.length(); l++) {
							JSONObject imgsJobj = imgs.getJSONObject(l);
							DraftBoxData.ImgsData imgsData = new DraftBoxData.ImgsData();
							if (imgsJobj.has("pic"))
								imgsData.picPath = imgsJobj.getString("pic");
							if (imgsJobj.has("copyPic"))
								imgsData.picName = imgsJobj.getString("copyPic");
							if (imgsJobj.has("OriRotation"))
								imgsData.oriRotation = imgsJobj.getString("OriRotation");
							if (imgsJobj.has("effectIndex"))
								imgsData.effectIndex = imgsJobj.getString("effectIndex");
							if (imgsJobj.has("effectAlph"))
								imgsData.effectAlph = imgsJobj.getInt("effectAlph");
							if (imgsJobj.has("xOffset"))
								imgsData.xOffset = imgsJobj.getString("xOffset");
							if (imgsJobj.has("yOffset"))
								imgsData.yOffset = imgsJobj.getString("yOffset");
							if (imgsJobj.has("rotation"))
								imgsData.rotation = imgsJobj.getString("rotation");
							if (imgsJobj.has("scale"))
								imgsData.scale = imgsJobj.getString("scale");
							if (imgsJobj.has("minScale"))
								imgsData.minScale = imgsJobj.getString("minScale");
							if (imgsJobj.has("xinvert"))
								imgsData.xinvert = imgsJobj.getString("xinvert");
							draftData.imgs.add(imgsData);
						}
					}
					// Each inner array becomes one group. In each object, "isSel" is read as the
					// flag and any other key becomes the card key and value, and if an object has
					// several such keys, the last one iterated wins. For example,
					// [{"a":"1","isSel":true},{"a":"2"}] yields a single card a=1, selected,
					// because a repeated key is dropped.
					if (jobj.has("cards")) {
						JSONArray cardslists = jobj.getJSONArray("cards");
						if (cardslists != null){
							for (int i = 0; i < cardslists.length(); i++){
								JSONArray objs = cardslists.getJSONArray(i);
								ArrayList<CardInfo> cards = new ArrayList<>();
								if (objs != null && objs.length() > 0){
									List<String> cardKeyList = new ArrayList<>();
									for (int k = 0; k < objs.length(); k ++){
										JSONObject jsonCard = objs.getJSONObject(k);
										if (jsonCard != null){
											boolean isSel = false;
											Iterator<String> iterator =  jsonCard.keys();
											String key = null;
											String value = null;
											while (iterator.hasNext()){
												String jsonKey = iterator.next();
												if (jsonKey.equals("isSel")){
													isSel = jsonCard.getBoolean("isSel");
												}else {
													key = jsonKey;
													value = jsonCard.getString(key);
												}

											}
											if (!TextUtils.isEmpty(key) && value != null && !cardKeyList.contains(key)){
												CardInfo card = new CardInfo();
												card.key = key;
												card.itemValue = value;
												card.isSel = isSel;
												cards.add(card);
												cardKeyList.add(key);
											}
										}
									}
									cardKeyList.clear();
								}
								// Empty groups are still added, so group positions match those
								// written by saveDraftItems.
								draftData.cardGroups.add(cards);
							}
						}
					}

					// Returning inside the loop means any further objects in the array are
					// ignored.
					return draftData;
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Removes the first saveDataList entry whose id equals draFolder, then deletes draftPath and
	 * returns deletePath's result. On this path order.json is not rewritten, and the stale name is
	 * dropped at the next loadDraftList once the folder is gone. A null draFolder, or no match,
	 * returns false.
	 */
	public static boolean deleteDraft(String draFolder, String draftPath)
	{
		boolean succeeded = false;
		for (int i = 0; i < DraftBoxData.saveDataList.size(); i ++)
		{
			if (draFolder != null && DraftBoxData.saveDataList.get(i) != null && draFolder.equals(DraftBoxData.saveDataList.get(i).id))
			{
				DraftBoxData.saveDataList.remove(i);
				succeeded = FileUtils.deletePath(draftPath);
				return succeeded;
			}
		}
		saveDraftOrder();
		PLog.debug("delete", "删除失败 ");
		return succeeded;
	}

	/**
	 * Duplicates a plain draft into a new random folder. Files are copied from the first draft of
	 * the source entry only: its images (picName), its cover (id), and any signature/,
	 * addtextinfo/ and label.json found in the folder named by its author. The copy is then
	 * repointed to the new folder, registered, saved and added to order.json.
	 */
	public static DraftBoxData.DraftData copyDraftToNewFolder(String sourceId)
	{
		String name = generateRandomDraftName();
		// An empty list name and isUpdate false leave DraftBox/<name>/<name>.txt ready, the file
		// that saveDraftItems(name, "") writes for a non-modified entry.
		prepareDraftFolder(name,"",false);
		long ms = System.currentTimeMillis();
		DraftBoxData.SaveDatas source = findSaveDatas(sourceId);
		DraftBoxData.SaveDatas saveDatsCopy = new DraftBoxData.SaveDatas();
		saveDatsCopy.modified = source.modified;


		DraftBoxData.DraftData draftCopy = DraftBoxData.copyDraft(source.drafts.get(0));

		String toPath = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + name + File.separator;
		try {
			for (int i = 0; i < source.drafts.get(0).imgs.size(); i ++)
			{
				String sourcePaths = source.drafts.get(0).imgs.get(i).picName;
				FileUtils.copyFileToFolder(sourcePaths,toPath);
			}
			FileUtils.copyFileToFolder(source.drafts.get(0).id,toPath);
			// The source's extra files sit in the folder named by its author, because copies set
			// author to their own folder name, as done below.
			String signaturePath = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + source.drafts.get(0).author + File.separator + "signature/";
			if (FileUtils.fileExists(signaturePath)){
				FileUtils.copyPath(signaturePath,FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + name + File.separator + "signature/");
			}
            String addTextPath = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + source.drafts.get(0).author + File.separator + "addtextinfo/";
            if (FileUtils.fileExists(addTextPath)){
                FileUtils.copyPath(addTextPath,FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + name + File.separator + "addtextinfo/");
            }
			String labelPath = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + source.drafts.get(0).author + File.separator + "label.json";
			if (FileUtils.fileExists(labelPath)) {
				FileUtils.copyPath(labelPath, FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + name + File.separator + "label.json");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		draftCopy.author = name;
		for(int i = 0;i < draftCopy.imgs.size();i++) {
			String oldFileName = draftCopy.imgs.get(i).picName;
			// Keeps only the file name, which is the text after the last '/' or the whole string
			// if there is none. For example, ".../DraftBox/111/p1.img" becomes
			// ".../DraftBox/<name>/p1.img".
			String fileName = oldFileName.substring(oldFileName.lastIndexOf('/') + 1, oldFileName.length());
			draftCopy.imgs.get(i).picName = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + name + File.separator + fileName;
		}
		String oldCoverPath = draftCopy.id;
		String coverName = draftCopy.id.substring(oldCoverPath.lastIndexOf('/') + 1, oldCoverPath.length());
		draftCopy.id = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + name + File.separator + coverName;

		// As in loadDraftList, the entry's title is the cover path of its draft.
		saveDatsCopy.id = name;
		saveDatsCopy.title = draftCopy.id;
		saveDatsCopy.drafts.clear();
		saveDatsCopy.drafts.add(draftCopy);

		DraftBoxData.saveDataList.add(saveDatsCopy);

		saveDraftItems(name, "");
		saveDraftOrder();

		return draftCopy;
	}

	public static DraftBoxData.SaveDatas cloneSaveDatas(String sourceId)
	{
		String name = generateRandomDraftName();
		// isUpdate true creates only the folder, since a multi-template draft has no <name>.txt.
		prepareDraftFolder(name, "", true);


		DraftBoxData.SaveDatas oldSaveDatas = findSaveDatas(sourceId);
		String str = new Gson().toJson(oldSaveDatas);
		DraftBoxData.SaveDatas newSaveDatas = new Gson().fromJson(str, DraftBoxData.SaveDatas.class);

		newSaveDatas.id = name;
		String oldCoverPath = newSaveDatas.title;
		// The cover keeps its file name but moves to the new folder, for example
		// ".../old/templateJoinDraftImg.img" becomes ".../<name>/templateJoinDraftImg.img".
		String coverName = newSaveDatas.title.substring(oldCoverPath.lastIndexOf('/') + 1, oldCoverPath.length());
		newSaveDatas.title = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + name + File.separator + coverName;

		String[] filter = {"addtextinfo.json", "label.json", "signature.json"};

		for (int i = 0; i < newSaveDatas.templates.size(); i++)
		{
			LongTemplateDraftData template = newSaveDatas.templates.get(i);
			String innerFolder = newSaveDatas.templates.get(i).smallFolderName;

			String fromPath = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + sourceId + File.separator ;
			String toPath = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + name + File.separator;
			// fromPath and toPath do not depend on i, so each iteration makes the same top-level
			// copy, and a clone with zero templates copies nothing.
			FileUtils.copyFolderFiles(fromPath, toPath, "json", filter);


			// An empty file name, from an empty path or one ending in '/', is stored as "".
			// restoreTempDraft treats "" as having no image.
			for(int j = 0; j < template.mRotationImg.length; j++) {
				String oldFileName = template.mRotationImg[j].pic;
				String fileName = oldFileName.substring(oldFileName.lastIndexOf('/') + 1, oldFileName.length());
				if (!fileName.equals("")) {
					template.mRotationImg[j].pic = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + name + File.separator + innerFolder + File.separator + fileName;
				} else {
					template.mRotationImg[j].pic = "";
				}
			}
			for (int j = 0; j < template.mTemplateInfoDraft.mPolygonImageInfos.length; j++) {
				String oldPath = template.mTemplateInfoDraft.mPolygonImageInfos[j].img.pic;
				String fileName = oldPath.substring(oldPath.lastIndexOf('/') + 1, oldPath.length());
				if (!fileName.equals("")) {
					template.mTemplateInfoDraft.mPolygonImageInfos[j].img.pic = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + name + File.separator + innerFolder + File.separator + fileName;
				}
				else {
					template.mTemplateInfoDraft.mPolygonImageInfos[j].img.pic = "";
				}
			}
			newSaveDatas.templates.set(i, template);
		}
		// Must come before saveDraftDataJson, which finds the clone by its id in saveDataList.
		DraftBoxData.saveDataList.add(newSaveDatas);
		for (int i = 0; i < newSaveDatas.templates.size(); i++)
		{
			String innerFolder = newSaveDatas.templates.get(i).smallFolderName;
			String smallJsonPath = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + newSaveDatas.id  + "/" + innerFolder + File.separator;
			// saveLongTemplateDraft creates the <new>/<inner>/ folder if needed, writing
			// <inner>.json where the loaders look for it.
			saveLongTemplateDraft(newSaveDatas.templates.get(i), smallJsonPath + innerFolder + ".json");
		}


		saveDraftDataJson(name, FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/" + name + "/templateJoinDraftData.json");
		saveDraftOrder();

		return newSaveDatas;
	}

	/**
	 * Returns the first entry with a matching id, or null. Callers such as copyDraftToNewFolder
	 * and cloneSaveDatas use the result without a null check.
	 */
	public static DraftBoxData.SaveDatas findSaveDatas(String sourceId)
	{
		DraftBoxData.SaveDatas saveDatas = null;
		for (int i = 0; i < DraftBoxData.saveDataList.size(); i ++)
		{
			if (DraftBoxData.saveDataList.get(i).id.equals(sourceId))
			{
				saveDatas =DraftBoxData.saveDataList.get(i);
				break;
			}
		}
		return saveDatas;
	}

	/**
	 * Writes order.json as [{"orderPath":[{"FolderName":id},...]}] in saveDataList order, the
	 * format loadDraftOrder reads. The old file is deleted first, so if writing fails no order is
	 * kept, and loadDraftList then falls back to listFiles order.
	 */
	public static void saveDraftOrder()
	{
		File file = null;
		StringBuilder dataBuff = null;
		String path = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox/order.json";
		try {
			file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			try {
				dataBuff = new StringBuilder();
				ArrayList<String> datalist = new ArrayList<>();
				JSONArray dataArr = new JSONArray();
				JSONObject jobj = new JSONObject();
				JSONArray dataFolder = new JSONArray();

				for (int k = 0; k < DraftBoxData.saveDataList.size(); k++) {
					JSONObject jobFolder = new JSONObject();
					jobFolder.put("FolderName", DraftBoxData.saveDataList.get(k).id);
					dataFolder.put(jobFolder);
				}
				jobj.put("orderPath", dataFolder);
				dataArr.put(jobj);

				writeStringToFile(dataArr.toString(), new File(path));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the FolderName values from every "orderPath" array in file order. A missing file
	 * gives an empty list, and a parse error returns the names read before it.
	 */
	public static ArrayList<String> loadDraftOrder(String path) {
		ArrayList<String> datalist = new ArrayList<>();
		File file2 = new File(path);
		if (file2.exists()) {
			String content2 = FileUtils.readFileToString(path);
			try {
				JSONArray dataArr = new JSONArray(content2);
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject jobj = dataArr.getJSONObject(i);
					if (jobj.has("orderPath")) {
						JSONArray dataFolder = jobj.getJSONArray("orderPath");
						for (int k = 0; k < dataFolder.length(); k++) {
							JSONObject jobFoloder = dataFolder.getJSONObject(k);
							if (jobFoloder.has("FolderName"))
								datalist.add(jobFoloder.getString("FolderName"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return datalist;
	}

	/**
	 * Joins a number from 0 to 999999 with six numbers from 0 to 99, with no zero padding, so the
	 * name is 7 to 18 digits long. For example, 4821 followed by 7, 35, 0, 99, 12 and 3 gives
	 * "4821735099123". Existing folders are not checked, and prepareDraftFolder reuses a folder if
	 * the name already exists.
	 */
	public static String generateRandomDraftName()
	{
		String foldername = String.format("%d",(int)(Math.random() * 1000000));
		String suffix = "";
		for (int i = 0; i < 6; i++)
		{
			suffix = suffix + String.format("%d",(int)(Math.random() * 100));
		}
		foldername += suffix;
		return foldername;
	}

	/**
	 * Offers to reopen a draft left under DraftBox/tempDraft, using the first entry returned by
	 * listFiles. It returns false when the draft data, its TemplatePreview or the converted draft
	 * cannot be found, and true otherwise, including when tempDraft is absent or empty. Cancelling
	 * clears Constant.isRestoreDraft and deletes tempDraft.
	 */
	public static boolean restoreTempDraft(final Context context)
	{
		String rootPath = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox"+File.separator + "tempDraft";
		File sourceFile = new File(rootPath);
		boolean exist = sourceFile.exists();
		if (exist)
		{
			File[] files = sourceFile.listFiles();
			String smallFolder = null;
			TemplatePreview templatePreview = null;
			DraftBoxData.SaveDatas saveDatas = new DraftBoxData.SaveDatas();
			final Context mContext = context;
			final List<PuzzleData> puzzleDataList = new ArrayList<PuzzleData>();
			final String adPutPath = rootPath;
			if (files.length > 0)
			{
				smallFolder = files[0].getName();
				boolean isUseJson = false;
				// A templateJoinDraftData.json marks a multi-template draft. Without one, the else
				// branch below treats the folder as a plain draft with <folder>.txt.
				final File file2 = new File(adPutPath + "/" + smallFolder + "/templateJoinDraftData.json");
				if(file2.exists()) {
					isUseJson = true;
					final String userFolder = smallFolder;
					saveDatas.id = smallFolder;
					final boolean isUserJosn = isUseJson;
					saveDatas.modified = true;
					ArrayList<String> smallFolderNames = parseSmallFolderNames(saveDatas,adPutPath + "/" + smallFolder + "/templateJoinDraftData.json");
					for(int i = 0;i < smallFolderNames.size();i++) {
						String smallFolderName = smallFolderNames.get(i);
						File smallFolder2 = new File(adPutPath + File.separator + smallFolder + File.separator + smallFolderName);
						if(smallFolder2.exists() && smallFolder2.isDirectory())
						{
							String anotherFilePath = smallFolder2.getName();
							if(files != null) {
								LongTemplateDraftData template = loadLongTemplateDraft(adPutPath + File.separator + smallFolder + File.separator + anotherFilePath + File.separator + anotherFilePath + ".json");
								if(template != null) {
									saveDatas.templates.add(template);
								}
							}
						}

					}
					// The preview check uses only the first template's jsonID, and all templates
					// are converted with toPuzzleData before the dialog is shown.
					String jsonID = null;
					if(saveDatas.templates.size() > 0)
						jsonID = saveDatas.templates.get(0).jsonID;
					templatePreview = TemplatePreviewUtils.findPreviewByTrackingId(false, jsonID);
					if(templatePreview == null)
						return false;
					if (saveDatas != null && saveDatas.modified)
					{
						for (int i = 0; i < saveDatas.templates.size(); i++)
						{
							PuzzleData puzzleData = toPuzzleData(context, saveDatas.templates.get(i));
							puzzleDataList.add(puzzleData);
						}
					}
					final TemplatePreview preview = templatePreview;
					final String foldername = smallFolder;
					new UIAlertViewDialog(mContext)
							.setTitle("拼图时异常退出")
							.setMessage("是否进入到上次拼图界面?")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Constant.isRestoreDraft = false;
									File deletefile = new File(adPutPath);
									if (deletefile.exists() && deletefile.length() > 0L) {
										FileUtils.deletePath(adPutPath);
									}
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Constant.isRestoreDraft = true;
							DraftBoxData.isLoading = false;
							DraftBoxData.isUploading = false;
							if(isUserJosn) {
								final List<RotationImg> copyImageList = new ArrayList<RotationImg>();
								// Only the first PuzzleData's images are collected, and entries
								// with an empty pic are skipped.
								if(puzzleDataList.size() > 0 && puzzleDataList.get(0).mRotationImg != null)
								{
									for (int i = 0; i < puzzleDataList.get(0).mRotationImg.length; i++)
									{
										if (!"".equals(puzzleDataList.get(0).mRotationImg[i].pic))
										{
											copyImageList.add(puzzleDataList.get(0).mRotationImg[i]);
										}
									}
								}

								// Sized to the non-empty images. A slot stays null if a renamed
								// file still cannot be found.
								ImageStore.ImageInfo[] new_path = new ImageStore.ImageInfo[copyImageList.size()];

								if(copyImageList.size() > 0) {
									boolean isSuccess = true;
									int picNumber = copyImageList.size();
									RotationImg[] rotationImgs = new RotationImg[picNumber];
									for(int i = 0; i < picNumber; i++) {
										if (copyImageList.get(i).pic != null) {
											if(new File(copyImageList.get(i).pic).exists()) {
												new_path[i] = new ImageStore.ImageInfo();
												new_path[i].path = copyImageList.get(i).pic;
												new_path[i].rotation = Utils.getImageRotation(copyImageList.get(i).pic);
												new_path[i].rotation = 0;
											}else if (!copyImageList.get(i).pic.equals("")){
												// the image may have been left with the other temporary extension
												String imgPath = copyImageList.get(i).pic;
												// For example, a missing ".../a.img" is looked for
												// as ".../a.ing", and if found it is renamed back to
												// ".../a.img". If neither file exists, the user is
												// offered deletion of tempDraft and the loop stops.
												if (imgPath.endsWith(".img")){
													imgPath = imgPath.substring(0, imgPath.length() - ".img".length()) + ".ing";
												}else if (imgPath.endsWith(".ing")){
													imgPath = imgPath.substring(0, imgPath.length() - ".ing".length()) + ".img";
												}

												if(!new File(imgPath).exists()){
													AlertDialog deleteDraftDialog = new AlertDialog(mContext);
													deleteDraftDialog.setMessage("图片已不存在,将删除该草稿");
													deleteDraftDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															FileUtils.deletePath(adPutPath);
														}
													});
													deleteDraftDialog.show();
													isSuccess = false;
													break;
												}

												FileUtils.renameFile(imgPath, copyImageList.get(i).pic);
												if(new File(copyImageList.get(i).pic).exists()) {
													new_path[i] = new ImageStore.ImageInfo();
													new_path[i].path = copyImageList.get(i).pic;
													new_path[i].rotation = Utils.getImageRotation(copyImageList.get(i).pic);
													new_path[i].rotation = 0;
												}
											}
										}
									}
									if(isSuccess) {
										// The style is parsed again from the preview, and if it
										// cannot be parsed, a deletion dialog is shown and the
										// restore ends.
										StyleBean tempStyleBean = ParseJsonUtils.parseStyleJson(context, preview);
										if(tempStyleBean == null)
										{
											AlertDialog deleteDraftDialog = new AlertDialog(mContext);
											deleteDraftDialog.setMessage("模版已不存在,将删除该草稿");
											deleteDraftDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													FileUtils.deletePath(adPutPath);
												}
											});
											deleteDraftDialog.show();
											return;
										}
										// Without res_arr, the limits fall back to 8 for the
										// maximum and 1 for the minimum picture count.
										int maxRes = 8;
										int minRes = 1;
										if (null != preview.getRes_arr() && preview.getRes_arr().size() > 0){
											maxRes = preview.getRes_arr().get(0).getMaxPicNum();
											minRes = preview.getRes_arr().get(0).getMinPicNum();
										}
										if(new_path != null && new_path.length >= 0) {
											// The page parameters are stored before the page id is
											// pushed, so the pushed page has its image list and
											// limits ready.
											MainActivity.instance.savePageParams(5, new_path,4, maxRes, minRes, tempStyleBean, false,null,false,null);
											MainActivity.instance.pushPageId(5);
										}

										TextTempInfo.hasSignature = true;
										// The restored draft is tied to tempDraft's inner folder
										// name, and the puzzle page opens with the header values
										// that parseSmallFolderNames read.
										DraftBoxData.currentDraftId = userFolder;
										MainActivity.instance.clearOverlayPages();
										MainActivity.instance.showPuzzlesPage(puzzleDataList,saveDatas.pageCount,saveDatas.layoutType,saveDatas.version,saveDatas.path,saveDatas.locked);
									}
								}else {
									// No non-empty image was found in the first template, so the
									// user is offered deletion of tempDraft.
									AlertDialog deleteDraftDialog = new AlertDialog(mContext);
									deleteDraftDialog.setMessage("图片已不存在,将删除该草稿");
									deleteDraftDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											FileUtils.deletePath(adPutPath);
										}
									});
									deleteDraftDialog.show();
								}
							}else {
								DraftListPage2.openTemplate(context, preview,null,true);
							}

						}
					}).setCancelable(false).create().show();
				}//end exist == true
				else
				{
					// For a plain draft, the cover tracking id locates the TemplatePreview, and
					// DraftListPage2.toDraft must succeed before the dialog is shown.
					DraftBoxData.DraftData defaultPage = parseDraftData(adPutPath + "/" + smallFolder + "/" + smallFolder + ".txt");
					if(defaultPage == null)
						return false;
					templatePreview = TemplatePreviewUtils.findPreviewByTrackingId(false, defaultPage.cover);
					if(templatePreview == null)
						return false;
					templatePreview.draft = DraftListPage2.toDraft(defaultPage);
					if(templatePreview.draft == null)
						return false;
					final TemplatePreview preview = templatePreview;
					new UIAlertViewDialog(mContext)
							.setTitle("拼图时异常退出")
							.setMessage("是否进入到上次拼图界面?")
							.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									Constant.isRestoreDraft = false;
									File deletefile = new File(adPutPath);
									if (deletefile.exists() && deletefile.length() > 0L) {
										FileUtils.deletePath(adPutPath);
									}
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Constant.isRestoreDraft = true;
							DraftBoxData.isLoading = false;
							DraftBoxData.isUploading = false;
							// On confirmation the same reset flags are set as in the
							// multi-template branch, then the template is reopened with the
							// restored draft attached to the preview.
							DraftListPage2.openTemplate(context, preview,null,true);

						}
					}).setCancelable(false).create().show();
				}
			}
		} //end exist == true

		return true;
	}
}
