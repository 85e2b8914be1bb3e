/*
 * Converts between business configuration JSON and BusinessBundle objects. loadBundleFromPath
 * reads the text from an absolute file path or from the app assets, works out the directory it
 * came from, and passes both to parseBundleWithBasePath; saveBundle writes a bundle back out using
 * the key names that parseBundleWithBasePath reads. The two parsers fill the same bundle fields
 * but treat templates differently: parseBundle keeps image paths as written and appends every
 * template, while parseBundleWithBasePath rewrites non-asset image extensions through toImgPath,
 * builds each template's style directory under the base path, and keeps a template only when its
 * res_arr info is an http address or an existing file there. Both parsers return null for null or
 * empty text, and a JSONException stops parsing and returns whatever was filled so far. No state
 * is shared between calls apart from the constant log tag.
 */
package cn.garmevio.business.json;

import android.content.Context;
import android.os.Build;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MyStringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used without creating instances.
 */
public class BusinessJsonParser
{
	/**
	 * Log tag used when a parse hits a JSONException.
	 */
	private static String TAG = "BusinessJsonParser";
    /**
     * The path form decides both where the text is read from and how images are treated later.
     * isAssert makes the parser keep image paths exactly as written and skip the thumbnail-based
     * style folder lookup.
     */
    public static BusinessBundle loadBundleFromPath(Context context, String jsonPath)
    {
         boolean isAssert = false;
        String json;
        // An absolute path such as "/sdcard/biz/config.json" is read from disk through
        // FileUtils.readFile. A relative one such as "biz/config.json" is read from the assets and
        // flags the bundle as asset-based.
        if(jsonPath.startsWith(File.separator))
        {
            json = FileUtils.readFile(jsonPath);
        }else
        {
            json = AssertManagerUtils.readAssetString(context, jsonPath);
            isAssert =true;
        }
        // base stays empty when the path has no "/", for example "config.json", so template style
        // paths then begin directly with the file_tracking_id.
        String base = "";
        //最后一个斜杠的位置
        int lastIndex = jsonPath.lastIndexOf("/");
        if(lastIndex != -1)
        {
            // The trailing slash is kept, so "/sdcard/biz/config.json" gives "/sdcard/biz/". This
            // lets parseBundleWithBasePath append a file_tracking_id without adding a separator of
            // its own.
            base = jsonPath.substring(0, lastIndex + 1);
        }
        // If the read produces null or empty text, parseBundleWithBasePath returns null and so
        // does this method.
        return parseBundleWithBasePath(json, base, isAssert);
    }
	
    /**
     * Writes one JSON object to path using the keys parseBundleWithBasePath reads, so the file can
     * be loaded again with loadBundleFromPath. It returns silently for a null or empty path or a
     * null bundle. JSON and IO failures are only logged, so the caller cannot tell whether the
     * file was written.
     */
    public static void saveBundle(String path,BusinessBundle businessBundle)//将json文件保存到本地
    {
        if(path == null || path.equals("") || businessBundle == null)
            return;
        JSONObject json = new JSONObject();
        try
        {
            // version is written only when positive, and as a string under "date". Both parsers
            // read "date" as text and turn it back into a long, so a version of 0 or below is
            // simply absent from the file.
            if(businessBundle.version > 0)
                json.put("date",businessBundle.version + "");
            if(businessBundle.description != null)
                json.put("businessNickname",businessBundle.description);
            if(businessBundle.businessName != null)
                json.put("businessName",businessBundle.businessName);
            if(businessBundle.bgImg != null)
                json.put("bgImg",businessBundle.bgImg);
            // animaImg is left out entirely when the list is null or empty. Null entries and
            // entries with a null imgPath are skipped, so the saved array can be shorter than
            // animaImgs.
            if(businessBundle.animaImgs != null && businessBundle.animaImgs.size() > 0)
            {
                JSONArray array = new JSONArray();
                for(int i = 0; i < businessBundle.animaImgs.size(); i++)
                {
                    AnimaImgData data = businessBundle.animaImgs.get(i);
                    if(data != null && data.imgPath != null)
                    {
                        JSONObject tmp = new JSONObject();
                        tmp.put("img",data.imgPath);
                        // timestamp is stored as a JSON number. The parsers read durtime with
                        // getString, which gives the number's text form before it is parsed back
                        // to a long.
                        tmp.put("durtime",data.timestamp);
                        array.put(tmp);
                    }
                }
                // The array is attached even if every entry was skipped, in which case an empty
                // array is written.
                json.put("animaImg",array);
            }
            if(businessBundle.animaAlign != null)
                json.put("animAlign",businessBundle.animaAlign);
            if(businessBundle.tjShow != null)
                json.put("tj_code_show",businessBundle.tjShow);
            if(businessBundle.tjEnter != null)
                json.put("tj_code_enter",businessBundle.tjEnter);
            if(businessBundle.tjEdit != null)
                json.put("tj_code_edit",businessBundle.tjEdit);
            if(businessBundle.tjSave != null)
                json.put("tj_code_save",businessBundle.tjSave);
            if(businessBundle.tjShare != null)
                json.put("tj_code_share",businessBundle.tjShare);
            if(businessBundle.trackShow != null)
                json.put("tracking_code_show",businessBundle.trackShow);
            if(businessBundle.trackEnter != null)
                json.put("tracking_code_enter",businessBundle.trackEnter);
            if(businessBundle.trackEdit != null)
                json.put("tracking_code_edit",businessBundle.trackEdit);
            if(businessBundle.trackSave != null)
                json.put("tracking_code_save",businessBundle.trackSave);
            if(businessBundle.trackShare != null)
                json.put("tracking_code_share",businessBundle.trackShare);
            if(businessBundle.shareTitle != null)
                json.put("share_txt",businessBundle.shareTitle);
            if(businessBundle.shareUrl != null)
                json.put("share_url",businessBundle.shareUrl);
            if(businessBundle.sharePosUrl != null)
                json.put("share_pos_url",businessBundle.sharePosUrl);
            if(businessBundle.shareResult != null)
                json.put("results",businessBundle.shareResult);
            if(businessBundle.friendsText != null)
                json.put("friends",businessBundle.friendsText);
            if(businessBundle.weixinDesc != null)
                json.put("weixin_desc",businessBundle.weixinDesc);
            if(businessBundle.weixinTitle != null)
                json.put("weixin_title",businessBundle.weixinTitle);
            // Each non-null template becomes an object holding only the fields that are set.
            // Numeric fields are skipped when zero or negative, and string fields are skipped when
            // null.
            if(businessBundle.templatePreviews != null && businessBundle.templatePreviews.size() > 0)
            {
                JSONArray templateArray = new JSONArray();
                for(int i = 0; i < businessBundle.templatePreviews.size(); i++)
                {
                    TemplatePreview tempPreview = businessBundle.templatePreviews.get(i);
                    if(tempPreview != null)
                    {
                        JSONObject tmp = new JSONObject();
                        if(tempPreview.getId() > 0)
                            tmp.put("id",tempPreview.getId());
                        if(tempPreview.getFile_tracking_id() != null)
                            tmp.put("file_tracking_id",tempPreview.getFile_tracking_id());
                        if(tempPreview.getName() != null)
                            tmp.put("name",tempPreview.getName());
                        if(tempPreview.getType() > 0)
                            tmp.put("type",tempPreview.getType());
                        if(tempPreview.getRestype() != null)
                            tmp.put("restype",tempPreview.getRestype());
                        if(tempPreview.getRestype_id() > 0)
                            tmp.put("restype_id",tempPreview.getRestype_id());
                        if(tempPreview.getOrder() > 0)
                            tmp.put("order",tempPreview.getOrder());
                        if(tempPreview.getTracking_code() > 0)
                            tmp.put("tracking_code",tempPreview.getTracking_code());
                        if(tempPreview.getTags() != null)
                            tmp.put("tags",tempPreview.getTags());
                        if(tempPreview.getThumb_80() != null)//小图
                            tmp.put("thumb_80",tempPreview.getThumb_80());
                        if(tempPreview.getThumb_120() != null)
                            tmp.put("thumb_120",tempPreview.getThumb_120());
                        // res_arr is written as a single object rather than an array, which is the
                        // form both parsers read. Each pass of the loop puts it under the same
                        // key, so with several entries the last one is what ends up in the file.
                        if(tempPreview.getRes_arr() != null )
                        {
                            for(int j = 0; j < tempPreview.getRes_arr().size(); j++)
                            {
                                JSONObject tempArr = new JSONObject();
                                tempArr.put("info",tempPreview.res_arr.get(j).getInfo());
                                tempArr.put("proportion",tempPreview.res_arr.get(j).getProportion());
                                tempArr.put("maxPicNum",tempPreview.res_arr.get(j).getMaxPicNum());
                                tempArr.put("minPicNum",tempPreview.res_arr.get(j).getMinPicNum());
                                tmp.put("res_arr",tempArr);
                            }
                        }
                        templateArray.put(tmp);
                    }
                }
                // Null entries in templatePreviews are skipped, so the array can be shorter than
                // the list.
                json.put("template",templateArray);
            }
            if(json != null)
            {
                // The whole object is serialized on one line without indentation before the file
                // is opened. A JSONException therefore leaves any existing file untouched.
                String tmp = json.toString();
                FileOutputStream outputStream;
                File file = new File(path);
                // Missing parent directories are created first. The stream is opened without
                // append, so an existing file at path is replaced, not extended.
                if(!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                outputStream = new FileOutputStream(file);
                try
                {
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    outputStream.write(tmp.getBytes());
                    outputStream.flush();
                }
                finally
                {
                    // Closing in finally releases the file even when write or flush throws; that
                    // exception then reaches the IOException handler below.
                    if(outputStream != null)
                        outputStream.close();
                }
            }
        }  catch (JSONException e)
        {
            // Logging is the only reaction to failures, and nothing is rethrown.
            PLog.error(e, "保存json文件抛出异常");
        } catch (FileNotFoundException e)
        {
            PLog.error(e, "文件IO操作出错");
        } catch (IOException e)
        {
            PLog.error(e, "文件IO操作出错");
        }
    }

    /**
     * @param json 待解析的Json数据
     * @return 解析后的BusinessBundle,如果json为空返回null
     */
    public static BusinessBundle parseBundle(String json,boolean isAssert)
	{
        //API 14以下，开头为BOM时需先去掉再解析
        String stripped = null;
        // Stripping happens before the empty check, so on those versions a text that holds only a
        // BOM becomes empty and yields null.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && json != null && json.startsWith("\ufeff"))
        {
            stripped = json.substring(1);
        }
        if(stripped != null)
            json = stripped;
		// A null return means there was no input. A bundle with no fields set means the input was
		// a JSON object without known keys.
		if(json == null || json.length() <= 0)
		{
			return null;
		}
		JSONObject jsonObject = null;
		BusinessBundle businessBundle = null;
		try
		{
			// If the text is not a JSON object, the constructor throws and the method returns
			// null. A JSONException after this point returns the bundle filled up to the key that
			// failed.
			jsonObject = new JSONObject(json);
		if(jsonObject != null)
		{
			// Every field below is set only when its key is present, so absent keys leave
			// BusinessBundle's own default values.
			businessBundle = new BusinessBundle();
			if (jsonObject.has("date")){
				String date = jsonObject.getString("date");
				if(date!=null && date.length()>0){
					// The date text goes through MyStringUtils.toNumberString and then
					// Long.parseLong. Any failure is swallowed and version keeps its default, so
					// an unparsable date looks the same as a missing one.
					date = MyStringUtils.toNumberString(date);
					try {
						businessBundle.version = Long.parseLong(date);
					}catch (Exception e){

					}
				}
			}
			// businessName and businessNickname are copied as given, even when empty; only null
			// maps to "".
			if(jsonObject.has("businessName")){
				String name = jsonObject.getString("businessName");
				if(name != null){
					businessBundle.businessName = name;
				}else {
					businessBundle.businessName = "";
				}
			}
			if(jsonObject.has("businessNickname")){
				String nickname = jsonObject.getString("businessNickname");
				if(nickname != null){
					businessBundle.description = nickname;
				}else {
					businessBundle.description = "";
				}
			}

			if(jsonObject.has("bgImg")){
				// In this parser bgImg must be an object holding the image under android_pic1. A
				// plain string value makes getJSONObject throw, which ends the whole parse through
				// the JSONException handler. Other keys of the object are ignored.
				JSONObject bgImg = jsonObject.getJSONObject("bgImg");
				if(bgImg.has("android_pic1")){
					String bgImg_url = bgImg.getString("android_pic1");
					if(bgImg_url != null){
						businessBundle.bgImg = bgImg_url;
					}else {
						businessBundle.bgImg = "";
					}
				}
			}

			// Frame image paths are copied exactly as written; this parser never applies
			// toImgPath.
			if(jsonObject.has("animaImg")){
				JSONArray animaArray = jsonObject.getJSONArray("animaImg");
				if(animaArray != null){
					for(int i = 0;i < animaArray.length(); i++){
						// Elements are cast to JSONObject. A non-object element raises
						// ClassCastException, which is not a JSONException, so it propagates out
						// of this method.
						JSONObject object = (JSONObject)animaArray.get(i);
						if(object != null){
							AnimaImgData animaImgData = new AnimaImgData();
							if(object.has("img")){
								String animaUrl = object.getString("img");
								if(animaUrl != null && animaUrl.length() > 0){
									animaImgData.imgPath = animaUrl;
								}else {
									animaImgData.imgPath = "";
								}
							}
							if(object.has("durtime")){
								String durTime = object.getString("durtime");
								if(durTime != null && durTime.length() > 0){
									// The timestamp falls back to 250 when the text does not parse
									// as a long after MyStringUtils.toNumberString, and also when
									// it is empty. With no durtime key, the timestamp keeps
									// AnimaImgData's default.
									long time = 250L;
									try {
										time = Long.parseLong(MyStringUtils.toNumberString(durTime));
									}catch (NumberFormatException e){
										PLog.info("转换Long数据出错" + e.toString());
									}
									animaImgData.timestamp = time;
								}else {
									animaImgData.timestamp = 250L;
								}
							}
							// Frames without a non-empty image are dropped, so a missing or empty
							// img key removes the whole entry instead of adding a blank frame.
							if(animaImgData.imgPath != null && !animaImgData.imgPath.equals(""))
								businessBundle.animaImgs.add(animaImgData);
						}
					}

				}
			}

			// animAlign is stored as text without any check against a set of allowed values.
			if(jsonObject.has("animAlign")){
				String align = jsonObject.getString("animAlign");
				if(align != null && align.length() > 0){
					businessBundle.animaAlign = align;
				}else {
					businessBundle.animaAlign = "";
				}
			}

			// The tj_code_* and tracking_code_* blocks below share one rule. A present key with
			// non-empty text stores the text, a present key with empty text stores "", and an
			// absent key leaves the field unchanged.
			if(jsonObject.has("tj_code_show")){
				String show = jsonObject.getString("tj_code_show");
				if(show != null && show.length() > 0){
					businessBundle.tjShow = show;
				}else {
					businessBundle.tjShow = "";
				}

			}

			if(jsonObject.has("tj_code_enter")){
				String data = jsonObject.getString("tj_code_enter");
				if(data != null && data.length() > 0){
					businessBundle.tjEnter = data;
				}else {
					businessBundle.tjEnter = "";
				}
			}

			if(jsonObject.has("tj_code_edit")){
				String edit = jsonObject.getString("tj_code_edit");
				if(edit != null && edit.length() > 0){
					businessBundle.tjEdit = edit;
				}else {
					businessBundle.tjEdit = "";
				}
			}

			if(jsonObject.has("tj_code_save")){
				String save = jsonObject.getString("tj_code_save");
				if(save != null && save.length() > 0){
					businessBundle.tjSave = save;
				}else {
					businessBundle.tjSave = "";
				}
			}

			if(jsonObject.has("tj_code_share")){
				String share = jsonObject.getString("tj_code_share");
				if(share != null && share.length() > 0){
					businessBundle.tjShare = share;
				}else {
					businessBundle.tjShare = "";
				}
			}

			if(jsonObject.has("tracking_code_show")){
				String code = jsonObject.getString("tracking_code_show");
				if(code != null && code.length() > 0){
					businessBundle.trackShow = code;
				}else {
					businessBundle.trackShow = "";
				}
			}

			if(jsonObject.has("tracking_code_enter")){
				String code = jsonObject.getString("tracking_code_enter");
				if(code != null && code.length() > 0){
					businessBundle.trackEnter = code;
				}else {
					businessBundle.trackEnter = "";
				}
			}

			if(jsonObject.has("tracking_code_edit")){
				String edit = jsonObject.getString("tracking_code_edit");
				if(edit != null && edit.length() > 0){
					businessBundle.trackEdit = edit;
				}else {
					businessBundle.trackEdit = "";
				}
			}

			if(jsonObject.has("tracking_code_save")){
				String code = jsonObject.getString("tracking_code_save");
				if(code != null && code.length() > 0){
					businessBundle.trackSave = code;
				}else {
					businessBundle.trackSave = "";
				}
			}

			if(jsonObject.has("tracking_code_share")){
				String share = jsonObject.getString("tracking_code_share");
				if(share != null && share.length() > 0){
					businessBundle.trackShare = share;
				}else {
					businessBundle.trackShare = "";
				}
			}

			if(jsonObject.has("friends")){
				String friend = jsonObject.getString("friends");
				if(friend != null && friend.length() > 0){
					businessBundle.friendsText = friend;
				}else {
					businessBundle.friendsText = "";
				}
			}

			if(jsonObject.has("weixin_desc")){
				String desc = jsonObject.getString("weixin_desc");
				if(desc != null && desc.length() > 0){
					businessBundle.weixinDesc = desc;
				}else {
					businessBundle.weixinDesc = "";
				}
			}

			if(jsonObject.has("weixin_title")){
				String title = jsonObject.getString("weixin_title");
				if(title != null && title.length() > 0){
					businessBundle.weixinTitle = title;
				}else {
					businessBundle.weixinTitle = "";
				}
			}

			// The share and weixin text fields follow the same rule: present and empty gives "",
			// and absent leaves the field unchanged.
			if(jsonObject.has("share_txt")){
				String txt = jsonObject.getString("share_txt");
				if(txt != null && txt.length() > 0){
					businessBundle.shareTitle = txt;
				}else {
					businessBundle.shareTitle = "";
				}
			}

			if(jsonObject.has("share_url")){
				String url = jsonObject.getString("share_url");
				if(url != null && url.length() > 0){
					businessBundle.shareUrl = url;
				}else {
					businessBundle.shareUrl = "";
				}
			}

			if(jsonObject.has("share_pos_url")){
				String pos = jsonObject.getString("share_pos_url");
				if(pos != null && pos.length() > 0){
					businessBundle.sharePosUrl = pos;
				}else {
					businessBundle.sharePosUrl = "";
				}

			}

			// Unlike the other string fields, an empty results value leaves shareResult untouched
			// rather than setting it to "".
			if(jsonObject.has("results")){
				String results = jsonObject.getString("results");
				if(results != null && results.length() > 0){
					businessBundle.shareResult = results;
				}
			}

			// Each element must be an object; getJSONObject throws on anything else and ends the
			// parse. Every template object read is appended without checking whether its files
			// exist.
			if(jsonObject.has("template")){
				JSONArray templateArray = jsonObject.getJSONArray("template");
				if(templateArray != null){
					for(int i = 0;i < templateArray.length(); i++){
						JSONObject templateObject = templateArray.getJSONObject(i);
						if(templateObject != null){
							TemplatePreview templatePreview = new TemplatePreview();
							// Templates from this parser are always flagged as not from assets,
							// whatever isAssert says. Here isAssert only controls how the res_arr
							// info text is split.
							templatePreview.setIsAssert(false);
							if(templateObject.has("id")){
								// id and order are read with getInt and then widened to long for
								// the setters.
								int id = templateObject.getInt("id");
								templatePreview.setId((long) id);
							}
							if(templateObject.has("file_tracking_id")){
								String trackId = templateObject.getString("file_tracking_id");
								templatePreview.setFile_tracking_id(trackId);
							}
							if(templateObject.has("name")){
								String tmName = templateObject.getString("name");
								templatePreview.setName(tmName);
							}
							if(templateObject.has("type")){
								int type = templateObject.getInt("type");
								templatePreview.setType(type);
							}
							if(templateObject.has("restype")){
								String restype = templateObject.getString("restype");
								templatePreview.setRestype(restype);
								// restype is trimmed before each comparison, so surrounding spaces
								// still match. Each listed label maps to a theme number, China and
								// English share the same one, and any other label leaves the theme
								// unset.
								if("简约".equals(restype.trim())){
									templatePreview.setTheme(0);
								}else if("便签".equals(restype.trim())){
									templatePreview.setTheme(1);
								}else if("拼接".equals(restype.trim())){
									templatePreview.setTheme(3);
								}else if("明信片".equals(restype.trim())){
									templatePreview.setTheme(5);
								}else if("China".equals(restype.trim())
									|| "English".equals(restype.trim())){
									templatePreview.setTheme(7);
								}
							}
							if(templateObject.has("restype_id")){
								int restypeId = templateObject.getInt("restype_id");
								templatePreview.setRestype_id(restypeId);
							}
							if(templateObject.has("order")){
								int order = templateObject.getInt("order");
								templatePreview.setOrder((long) order);
							}
							if(templateObject.has("tracking_code")){
								int trackCode = templateObject.getInt("tracking_code");
								templatePreview.setTracking_code(trackCode);
							}
							// tags is kept as one string, exactly as it appears in the JSON.
							if(templateObject.has("tags")){
								String tags = templateObject.getString("tags");
								templatePreview.setTags(tags);
							}
							if(templateObject.has("thumb_80")){
								String thumb80 = templateObject.getString("thumb_80");
								// An empty thumbnail is stored as "" rather than being left unset.
								if(thumb80 != null && thumb80.length() > 0){
									templatePreview.setThumb_80(thumb80);
								}else {
									templatePreview.setThumb_80("");
								}
							}
							if(templateObject.has("thumb_120")){
								String thumb120 = templateObject.getString("thumb_120");
								if(thumb120 != null && thumb120.length() > 0){
									templatePreview.setThumb_120(thumb120);
								}else {
									templatePreview.setThumb_120("");
								}
							}
							if(templateObject.has("res_arr")){
								// res_arr is one object, and its keys are visited in iterator
								// order. Keys other than the four handled below are ignored.
								JSONObject res_arr = templateObject.getJSONObject("res_arr");
								if(res_arr != null){
								res_arr tmp = new res_arr();
									for(Iterator iterator = res_arr.keys(); iterator.hasNext();){
										String key = (String)iterator.next();
										res_arr.getString(key);
										String temp = res_arr.getString(key);
										// A null value is normalised to "", so the info handling
										// below never sees null.
										if(temp != null && temp.length() > 0){

										}else{
											temp = "";
										}
										if("info".equals(key)){ //可能为 封面图地址||内容 的格式，封面图为网络地址时用作缩略图
											// In asset mode an info of the form "cover||content"
											// is split at the last "||". For "cover||hello", info
											// becomes "hello", and cover replaces both thumbnails
											// only if it contains "http". Outside asset mode the
											// whole text, including any "||", is kept as info.
											if(isAssert){ //如果是asset目录
												int index = temp.lastIndexOf("||"); //字符串"||"开始位置
												if(index != -1){
													String url = temp.substring(0,index);
													String info = temp.substring(index + "||".length(),temp.length());
													if(!url.equals("") && url.contains("http")){
														templatePreview.setThumb_80(url);
														templatePreview.setThumb_120(url);
													}
													tmp.setInfo(info);
												}else{
													tmp.setInfo(temp);
												}

											}else {
												tmp.setInfo(temp);
											}
										}else if("proportion".equals(key)){
											tmp.setProportion(temp);
										}else if("maxPicNum".equals(key)){ //支持最大可选图片数
											// maxPicNum and minPicNum go through Integer.parseInt,
											// so an empty or non-numeric value throws
											// NumberFormatException, which the JSONException
											// handler does not catch.
											tmp.setMaxPicNum(Integer.parseInt(temp));
										}else if("minPicNum".equals(key)){//支持最小可选图片数
											tmp.setMinPicNum(Integer.parseInt(temp));
										}
									}
									// The list is created if it is missing and then cleared. Each
									// template therefore ends with exactly one res_arr entry, at
									// index 0, built from this object.
									if(templatePreview.getRes_arr() == null){
										templatePreview.setRes_arr(new ArrayList<res_arr>());
									}
									templatePreview.getRes_arr().clear();
									templatePreview.getRes_arr().add(0,tmp);
								}
							}

							businessBundle.templatePreviews.add(templatePreview);
						}
					}
				}

			}

		}
		} catch (JSONException e) {
			// Only the message is logged; the partly built bundle is still returned below.
			PLog.verbose(TAG, "json解析错误" + e.toString());
		}
		return businessBundle;
	}

    /**
     * 每一个json文件解析后，存放的数据位置不同，需要根据json的存放位置决定图片的解析地址
     * @param jsonStr 待解析的字符串
     * @param basePath jsonStr字符串所在目录(文件夹)
     * @return 解析后的数据模型
     */
    public static BusinessBundle parseBundleWithBasePath(String jsonStr, String basePath, boolean isAssert)
    {
        //API 14以下，开头为BOM时需先去掉再解析
        String json = null;
        // The BOM rule is the same as in parseBundle. The stripped copy replaces jsonStr before
        // the null or empty check.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && jsonStr != null && jsonStr.startsWith("\ufeff")) {
            json = jsonStr.substring(1);
        }
        if(json != null)
            jsonStr = json;
        if(jsonStr == null || jsonStr.length() <=0)
            return null;
        JSONObject jsonObject = null;
        BusinessBundle bundle = null;
        try
        {
            // Malformed text leaves bundle null. A JSONException later on returns the bundle
            // filled up to that point, after printing the stack trace and logging.
            jsonObject = new JSONObject(jsonStr);
        if(jsonObject != null)
        {
            bundle  = new BusinessBundle();
            // The date, name and nickname handling matches parseBundle: a failed date parse is
            // ignored, and names are copied as given.
            if(jsonObject.has("date"))
            {
                String dateStr = jsonObject.getString("date");
                if(dateStr != null && dateStr.length() > 0)
                {
                    dateStr =  MyStringUtils.toNumberString(dateStr);
                    try{
                        bundle.version = Long.parseLong(dateStr);
                    }catch(Exception e){

                    }
                }
            }
            if (jsonObject.has("businessName"))
            {
                String businessName = jsonObject.getString("businessName");
                if(businessName != null)
                {
                    bundle.businessName = businessName;
                }
                else{
                    bundle.businessName = "";
                }
            }
            if(jsonObject.has("businessNickname"))
            {
                String descript = jsonObject.getString("businessNickname");
                if(descript != null)
                {
                    bundle.description = descript;
                }
                else{
                    bundle.description = "";
                }
            }
            // Here bgImg is a plain string, which is the form saveBundle writes. Outside assets
            // its extension is rewritten by toImgPath, so "bg.png" becomes "bg.img". Asset paths
            // are kept as written.
            if(jsonObject.has("bgImg"))
            {
                String bgImg = jsonObject.getString("bgImg");
                if(bgImg != null)
                {
                    if(isAssert){
                        bundle.bgImg = bgImg;
                    }else {
                        bundle.bgImg = toImgPath(bgImg);
                    }

                }
                else{
                    bundle.bgImg = "";
                }
            }
            // As in parseBundle, a non-object element raises ClassCastException and leaves the
            // method.
            if(jsonObject.has("animaImg"))
            {
                JSONArray array = jsonObject.getJSONArray("animaImg");
                if(array != null)
                {
                    for(int i = 0; i < array.length(); i++){
                        JSONObject object = (JSONObject) array.get(i);
                        if(object != null){
                            AnimaImgData data = new AnimaImgData();
                            if(object.has("img")){
                                String path = object.getString("img");
                                if(path != null && path.length() > 0){
                                    if(isAssert){
                                        data.imgPath = path;
                                    }else {
                                        // Only the extension changes; the frame path is not joined
                                        // with basePath here.
                                        data.imgPath = toImgPath(path);
                                    }

                                }else{
                                    data.imgPath = "";
                                }
                            }
                            if(object.has("durtime"))
                            {
                                String time = object.getString("durtime");
                                if(time != null && time.length() > 0)
                                {
                                    long durTime = 250L;
                                    try {
                                        durTime = Long.parseLong(MyStringUtils.toNumberString(time));
                                    }catch (NumberFormatException e){
                                        PLog.info("转换Long数据出错" + e.toString());
                                    }

                                    data.timestamp = durTime;
                                }else{
                                    data.timestamp = 250L;
                                }
                            }
                            // Frames whose img is missing or empty are dropped.
                            if(data.imgPath != null && !data.imgPath.equals(""))
                                bundle.animaImgs.add(data);
                        }
                    }

                }
            }
            // animAlign and the tracking, share and weixin fields below follow the same present,
            // empty and absent rule as in parseBundle.
            if(jsonObject.has("animAlign"))
            {
                String str = jsonObject.getString("animAlign");
                if(str != null && str.length() > 0)
                {
                    bundle.animaAlign = str;
                }else{
                    bundle.animaAlign = "";
                }
            }
            if(jsonObject.has("tj_code_show"))
            {
                String str = jsonObject.getString("tj_code_show");
                if(str != null && str.length() > 0)
                {
                    bundle.tjShow = str;
                }else{
                    bundle.tjShow = "";
                }
            }
            if(jsonObject.has("tj_code_enter"))
            {
                String str = jsonObject.getString("tj_code_enter");
                if(str != null && str.length() > 0)
                {
                    bundle.tjEnter = str;
                }else{
                    bundle.tjEnter = "";
                }
            }
            if(jsonObject.has("tj_code_edit"))
            {
                String str = jsonObject.getString("tj_code_edit");
                if(str != null && str.length() > 0)
                {
                    bundle.tjEdit = str;
                }else{
                    bundle.tjEdit = "";
                }
            }
            if(jsonObject.has("tj_code_save"))
            {
                String str = jsonObject.getString("tj_code_save");
                if(str != null && str.length() > 0)
                {
                    bundle.tjSave = str;
                }else{
                    bundle.tjSave = "";
                }
            }
            if(jsonObject.has("tj_code_share"))
            {
                String str = jsonObject.getString("tj_code_share");
                if(str != null && str.length() > 0)
                {
                    bundle.tjShare = str;
                }else{
                    bundle.tjShare = "";
                }
            }
            if(jsonObject.has("tracking_code_show"))
            {
                String str = jsonObject.getString("tracking_code_show");
                if(str != null && str.length() > 0)
                {
                    bundle.trackShow = str;
                }else{
                    bundle.trackShow = "";
                }
            }
            if(jsonObject.has("tracking_code_enter"))
            {
                String str = jsonObject.getString("tracking_code_enter");
                if(str != null && str.length() > 0)
                {
                    bundle.trackEnter = str;
                }else{
                    bundle.trackEnter = "";
                }
            }
            if(jsonObject.has("tracking_code_edit"))
            {
                String str = jsonObject.getString("tracking_code_edit");
                if(str != null && str.length() > 0)
                {
                    bundle.trackEdit = str;
                }else{
                    bundle.trackEdit = "";
                }
            }
            if(jsonObject.has("tracking_code_save"))
            {
                String str = jsonObject.getString("tracking_code_save");
                if(str != null && str.length() > 0)
                {
                    bundle.trackSave = str;
                }else{
                    bundle.trackSave = "";
                }
            }
            if(jsonObject.has("tracking_code_share"))
            {
                String str = jsonObject.getString("tracking_code_share");
                if(str != null && str.length() > 0)
                {
                    bundle.trackShare = str;
                }else{
                    bundle.trackShare = "";
                }
            }
            if(jsonObject.has("share_txt"))
            {
                String str = jsonObject.getString("share_txt");
                if(str != null && str.length() > 0)
                {
                    bundle.shareTitle = str;
                }else{
                    bundle.shareTitle = "";
                }
            }
            if(jsonObject.has("friends"))
            {
                String str = jsonObject.getString("friends");
                if(str != null && str.length() > 0)
                {
                    bundle.friendsText = str;
                }else{
                    bundle.friendsText = "";
                }
            }
            if(jsonObject.has("weixin_desc"))
            {
                String str = jsonObject.getString("weixin_desc");
                if(str != null && str.length() > 0)
                {
                    bundle.weixinDesc = str;
                }else
                {
                    bundle.weixinDesc = "";
                }
            }
            if(jsonObject.has("weixin_title"))
            {
                String str = jsonObject.getString("weixin_title");
                if(str != null && str.length() > 0)
                {
                    bundle.weixinTitle = str;
                }else{
                    bundle.weixinTitle = "";
                }
            }
            if(jsonObject.has("share_url"))
            {
                String str = jsonObject.getString("share_url") ;
                if(str != null && str.length() > 0)
                {
                    bundle.shareUrl = str;
                }else{
                    bundle.shareUrl = "";
                }
            }
            if(jsonObject.has("share_pos_url"))
            {
                String str = jsonObject.getString("share_pos_url");
                if(str != null && str.length() > 0)
                {
                    bundle.sharePosUrl = str;
                }else{
                    bundle.sharePosUrl = "";
                }
            }
            // An empty results value leaves shareResult as it was, unlike the other text fields.
            if(jsonObject.has("results"))
            {
                String str = jsonObject.getString("results");
                if(str != null && str.length() > 0)
                {
                    bundle.shareResult = str;
                }
            }
            if(jsonObject.has("template")){
                JSONArray array = jsonObject.getJSONArray("template");
                if(array != null){
                    for(int i = 0; i < array.length(); i++){
                        JSONObject object = array.getJSONObject(i);
                        if(object != null){

                            TemplatePreview preview = new TemplatePreview();
                            // Unlike parseBundle, each template records the caller's isAssert.
                            preview.setIsAssert(isAssert);
                            if(object.has("id")){
                                preview.setId((long) object.getInt("id"));
                            }
                            // trackId defaults to "", so without file_tracking_id the style
                            // directory becomes basePath followed directly by File.separator.
                            String trackId = "";
                            if(object.has("file_tracking_id")){
                                trackId = object.getString("file_tracking_id"); //解压文件夹名
                                preview.setFile_tracking_id(trackId);
                            }
                            if(object.has("name")){
                                String name = object.getString("name");
                                preview.setName(name);
                            }
                            if(object.has("type")){
                                int type = object.getInt("type");
                                preview.setType(type);
                            }
                            if(object.has("restype")){
                                String restype = object.getString("restype");
                                preview.setRestype(restype);
                                if("简约".equals(restype.trim())){
                                    preview.setTheme(0);
                                }else if("便签".equals(restype.trim())){
                                    preview.setTheme(1);
                                }else if("拼接".equals(restype.trim())){
                                   preview.setTheme(3);
                                }else if("明信片".equals(restype.trim())){
                                    preview.setTheme(5);
                                }else if("China".equals(restype.trim())
                                        || "English".equals(restype.trim())){
                                   preview.setTheme(7);
                                }
                            }
                            if(object.has("restype_id")){
                                int restype_id = object.getInt("restype_id");
                                preview.setRestype_id(restype_id);
                            }
                            if(object.has("order")){
                                int order = object.getInt("order");
                                preview.setOrder((long) order);
                            }
                            if(object.has("tracking_code")){
                                int tracking_code = object.getInt("tracking_code");
                                preview.setTracking_code(tracking_code);
                            }
                            if(object.has("tags")){
                                String tags = object.getString("tags");
                                preview.setTags(tags);
                            }
                            // imaName is taken from the thumbnail file name up to its first
                            // underscore and picks the style subfolder below. It is set only
                            // outside asset mode, and thumb_120, read second, overrides the value
                            // from thumb_80.
                            String imaName="";
                            if(object.has("thumb_80")){
                                String thumb80 = object.getString("thumb_80");
                                if(thumb80 != null && thumb80.length() > 0)
                                {
                                    if(isAssert){
                                        preview.setThumb_80(thumb80);
                                    }else {
                                        String path = toImgPath(thumb80);
                                        preview.setThumb_80(path);
                                        // Example: thumb_80 "t01/abc_80.png" becomes
                                        // "t01/abc_80.img", which gives the file name "abc_80.img"
                                        // and imaName "abc". A name without "_" yields the whole
                                        // file name, extension included.
                                        int index = preview.getThumb_80().lastIndexOf("/");
                                        String name = preview.getThumb_80().substring(index+1);
                                        imaName = name.split("_")[0];
                                    }

                                }else{
                                    preview.setThumb_80("");
                                }
                            }
                            if(object.has("thumb_120")){
                                String thumb120 = object.getString("thumb_120");
                                if(thumb120 != null && thumb120.length() > 0)
                                {
                                    if(isAssert){
                                        preview.setThumb_120(thumb120);
                                    }else {
                                        String path = toImgPath(thumb120);
                                        preview.setThumb_120(path);
                                        int index = preview.getThumb_120().lastIndexOf("/");
                                        String name = preview.getThumb_120().substring(index+1);
                                        imaName = name.split("_")[0];
                                    }

                                }else{
                                    preview.setThumb_120("");
                                }
                            }
                            // Unlike parseBundle, there is no "||" splitting here.
                            if(object.has("res_arr")){
                                JSONObject res_arr = object.getJSONObject("res_arr");
                                if(res_arr != null){
                                    res_arr tmp = new res_arr();
                                    for(Iterator iterator = res_arr.keys(); iterator.hasNext();){
                                        String key = (String)iterator.next();
                                        String value = res_arr.getString(key);
                                        String content = res_arr.getString(key);
                                        // Only info is checked for emptiness, and only info is
                                        // rewritten with toImgPath outside assets; proportion and
                                        // the counts are taken as read. value and content hold the
                                        // same text.
                                        if("info".equals(key)){
                                            if(content != null && content.length() > 0){
                                                if(isAssert){
                                                    tmp.setInfo(content);
                                                }else {
                                                    content = toImgPath(content);
                                                    tmp.setInfo(content);
                                                }
                                            } else {
                                                tmp.setInfo("");
                                            }

                                        }else if("proportion".equals(key)){
                                            tmp.setProportion(value);
                                        }else if("maxPicNum".equals(key)){
                                            // A non-numeric count throws NumberFormatException,
                                            // which is not caught here.
                                            tmp.setMaxPicNum(Integer.parseInt(value));
                                        }else if("minPicNum".equals(key)){
                                            tmp.setMinPicNum(Integer.parseInt(value));
                                        }
                                    }
                                    // As in parseBundle, the list ends with the single entry built
                                    // here.
                                    if(preview.getRes_arr() == null){
                                        preview.setRes_arr(new ArrayList<res_arr>());
                                    }
                                    preview.getRes_arr().clear();
                                    preview.getRes_arr().add(0,tmp);
                                }
                            }
                            // The style directory is basePath + trackId + separator, so
                            // "/sdcard/biz/" + "t01" + "/" gives "/sdcard/biz/t01/". If that
                            // already contains imaName it is used as is; otherwise imaName is
                            // added as one more folder, giving "/sdcard/biz/t01/abc/". An empty
                            // imaName (asset mode or no thumbnails) is contained in every string,
                            // so the plain directory is used.
                            String tempPath = basePath + trackId + File.separator;
                            if(tempPath.contains(imaName)){
                                preview.setStyleJsonPath(tempPath);
                            }else{
                                String tmp = imaName != null ? (imaName + File.separator) : "";
                                preview.setStyleJsonPath(tempPath + tmp);
                            }
                            // A template is kept only if its first res_arr entry has non-null
                            // info, so templates without res_arr are dropped.
                            String url = null;
                            if(preview.getRes_arr() != null && preview.getRes_arr().size() > 0){
                                url = preview.getRes_arr().get(0).getInfo();
                            }
                            if(url != null){
                              // Any info that contains "http" is accepted as a remote address, and
                              // no file check is made.
                              if(url.contains("http")){
                                  bundle.templatePreviews.add(preview);
                              }else{
                                  // Any other info must name an existing file relative to the
                                  // style directory, for example "/sdcard/biz/t01/abc/" +
                                  // "cover.img"; otherwise the template is skipped.
                                  if(FileUtils.isFileExists(preview.getStyleJsonPath() + url))
                                      bundle.templatePreviews.add(preview);
                              }
                            }
                        }

                    }

                }
            }
        }
        } catch (JSONException e)
        {
            e.printStackTrace();
            PLog.verbose(TAG, "json解析错误" + e.toString());
        }
        // Returns null for empty or malformed input, or a bundle whose templates list holds only
        // the entries that passed the checks above.
        return bundle;
    }
    /**
     * Replaces the last extension with ".img" unless the path already ends in .img, .json or .zip,
     * written in all-lower or all-upper case. So "a/b.png" becomes "a/b.img", "x.JSON" is
     * unchanged, and a path with no dot is returned as it is. null is returned unchanged.
     */
    public static String toImgPath(String path)
    {
        String out = path;
        if(path != null)
        {
            if(path.endsWith(".IMG") || path.endsWith(".img") || path.endsWith(".json") || path.endsWith(".JSON") || path.endsWith(".zip") || path.endsWith(".ZIP"))out = path;
            else
            {
                int index = path.lastIndexOf(".");
                if(index != -1)
                {
                    // The dot is searched across the whole path, so "dir.v2/file" becomes
                    // "dir.img". A mixed-case ending such as ".Img" also goes through this branch
                    // and becomes ".img".
                    out = path.substring(0, index) + ".img";
                }
            }
        }
        return out;
    }

}
