/*
 * Adds test templates from zip packages. Each templateDirs entry is scanned under the root path,
 * and its array index serves as the theme number. For each file whose name contains ".zip", the
 * code clones the first stored preview of that theme, derives a tracking id from the zip name, and
 * unzips the package into the matching styleDirs folder. It then fills in photo counts,
 * thumbnails, proportion and height from the unpacked JSON and images, and saves the preview. Each
 * directory stops at its first successful package, missing directories are created instead of
 * scanned, and every saved template updates Configure.config.lastAddedTheme and lastAddedVertical.
 */
package cn.garmevio.jsonParse;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.resloader.ResFileLoader;
import cn.garmevio.utils.DebugUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 生成虚拟的模板数据
 *
 */
public class TestNewStyle
{
	/**
	 * Used for the debug broadcasts and passed to the style JSON parser.
	 */
	private Context context;
	private String tag = getClass().getName();
	/**
	 * Paths are relative to FileUtils.getRootPath(). The array index is the theme number, and
	 * prepareTrackingId uses the same index to pick the styleDirs entry, so both arrays must stay
	 * in the same order.
	 */
	private String[] templateDirs = {"PocoJane/test/PuzzleWall/",
			"PocoJane/test/PuzzleNote/",
			"PocoJane/test/Cover/",
			"PocoJane/test/PhotoSplice/",
			"PocoJane/test/VisitingCard/",
			"PocoJane/test/PostCard/"};//模板zip包所在的位置

	/**
	 * Indexed by theme to build the folder a package is unzipped into, so it must have at least as
	 * many entries as templateDirs.
	 */
	private String[] styleDirs = Constant.resourceDirs;
	public TestNewStyle(Context context)
	{
		this.context = context;
	}

	/**
	 * Runs on the calling thread and unzips synchronously. A directory created during this pass is
	 * not scanned until the next call.
	 */
	public void scanTemplates()
	{
		for (int i = 0; i < templateDirs.length; i++)
		{
			String filePath = FileUtils.getRootPath() + templateDirs[i];
			File dir = new File(filePath);
			if (dir.exists())
			{
				PLog.verbose(tag, templateDirs[i] + "存在");
				//目录存在
				File[] files = dir.listFiles();
				if (files != null)
				{
					for (int j = 0; j < files.length; j++)
					{
						String zipName = files[j].getName();
						// This uses contains rather than endsWith, so a name such as "a.zip.bak"
						// also qualifies.
						if (zipName.contains(".zip"))
						{
							DebugUtils.sendDebugBroadcast(context, true, "查找到  --> " + zipName);
							// Every field not overwritten afterwards comes from this clone, so
							// theme i needs at least one stored preview for get(0) to succeed.
							TemplatePreview templatePreview = (TemplatePreview) TemplatePreviewUtils.loadOrderedPreviewsByTheme(i).get(0).clone();
							templatePreview.setTheme(i);
							templatePreview.setNeedDown(false);
							templatePreview.setIsAssert(false);
							boolean succ = addTemplate(zipName, templatePreview);//解压zip包
							String currentTrackID = templatePreview.getFile_tracking_id();
							if (succ)
							{
								DebugUtils.sendDebugBroadcast(context, true, "模板 " + currentTrackID + " 添加成功!!!!!!!!!!!");
								// Only the first package that succeeds in each directory is added
								// per scan. File.listFiles() gives no defined order, so which
								// package that is can vary.
								break;
							}
							// A failed package falls through to the next file in the same
							// directory.
							DebugUtils.sendDebugBroadcast(context, true, "模板 " + currentTrackID + " 添加失败???????????");
						}
					}
				}
			}
			else
			{
				//目录不存在
				FileUtils.createRootSubDir(templateDirs[i]);
				DebugUtils.sendDebugBroadcast(context, true, "创建" + templateDirs[i] + "目录");
			}
		}
	}

	/**
	 * Returns whatever prepareTrackingId returns. Only when that is true does it create the style
	 * folder, unzip, fill in the preview and save it, so a zip name with no digits adds nothing.
	 */
	private boolean addTemplate(String zipName, TemplatePreview templatePreview)
	{
		boolean need_download = prepareTrackingId(zipName, templatePreview);
		if (need_download)
		{
			if (!FileUtils.isExists(templatePreview.getStyleJsonPath()))
			{
				FileUtils.makeDirs(templatePreview.getStyleJsonPath());
			}

			//解压zip包
			unzipStyle(FileUtils.getRootPath() + templateDirs[templatePreview.getTheme()] + zipName, templatePreview.getStyleJsonPath());
			// Must follow the unzip, because it reads the unpacked JSON and thumbnail files from
			// the style folder.
			prepareTemplate(templatePreview);//设置缩略图、比例等信息
			PLog.verbose(tag, "最后添加的是templatePreview--> " + templatePreview.toString());
			// Overwrites the order that prepareTemplate set just above, so this constant is the
			// order actually saved.
			templatePreview.setOrder(8880123456789L);
			Configure.config.lastAddedTheme = templatePreview.getTheme();
			Configure.config.lastAddedVertical = templatePreview.isVetical();
			TemplatePreviewUtils.saveTemplatePreviewWithResources(templatePreview);
		}
		else
		{
			PLog.verbose(tag, "设置templatePreview不成功" + templatePreview.toString());
		}
		return need_download;
	}

	/**
	 * setThumbs must run before setProportionAndHeight, which measures the image at the thumb_120
	 * path that setThumbs chooses.
	 */
	private void prepareTemplate(TemplatePreview templatePreview)
	{
		templatePreview.setType(-1);
		templatePreview.setIsAssert(false);
		templatePreview.setOrder(TemplatePreview.ORDER_FACTOR + TemplatePreview.ORDER_FACTOR + TemplatePreview.ORDER_FACTOR);
		templatePreview.setTracking_code(9999999);
		findStyleJsonName(templatePreview);
		setThumbs(templatePreview);
		setProportionAndHeight(templatePreview);
	}

	/**
	 * Derives the minimum and maximum photo counts from the integer keys of the style's thumbs
	 * map. It then picks the cover: coverThumb if that file exists in the style folder, otherwise
	 * the thumb stored under the minimum count.
	 */
	private void setThumbs(TemplatePreview templatePreview)
	{
		//解析json描述文件
		StyleBean styleBean = ParseJsonUtils.parseStyleJson(context, templatePreview);
		if (styleBean != null)
		{
			// 100 and 0 are only starting points. If thumbs has no integer keys they are stored
			// unchanged, giving a minimum above the maximum.
			int minPhotoNumber = 100;
			int maxPhotoNumber = 0;//模板所需要照片张数只能从json中具体获取
			HashMap<String, String> thumbsMap = null;
			if (styleBean.thumbs != null)
			{
				thumbsMap = styleBean.thumbs;
				int thumbReadSize = 0;
				for (String key : thumbsMap.keySet())
				{
					// Only "0" or up to nine digits without a leading zero are counted, so every
					// counted key equals "" + i for some int i and the loop below ends. Keys such
					// as "05" or "cover" are ignored.
					if (key != null && key.matches("0|[1-9]\\d{0,8}"))
					{
						thumbReadSize++;
					}
				}
				// Counts up from 0 and stops only once every plain decimal key has matched an integer.
				for (int i = 0; thumbReadSize > 0; i++)
				{
					PLog.verbose(tag, " key = " + i);
					// Example: keys {"2", "5", "cover"} give thumbReadSize 2. i runs from 0 to 5,
					// hits 2 and 5, and yields min 2 and max 5.
					if (thumbsMap.containsKey("" + i))
					{
						thumbReadSize--;
						if (i < minPhotoNumber)
						{
							minPhotoNumber = i;
						}
						if (i > maxPhotoNumber)
						{
							maxPhotoNumber = i;
						}
						PLog.verbose(tag, "thumbs.containsKey(" + i + ")");
					}
				}
			}
			// The counts go to the first resource entry, which res_arr must contain.
			templatePreview.res_arr.get(0).setMaxPicNum(maxPhotoNumber);
			templatePreview.res_arr.get(0).setMinPicNum(minPhotoNumber);
			DebugUtils.sendDebugBroadcast(context, true, "照片张数最小  --> " + minPhotoNumber + "   照片张数最大   --> " + maxPhotoNumber);

			//获取照片最小的模板封面作为Thumb_120封面
			templatePreview.setThumb_120(null);

			// coverThumb is a file name relative to the style folder. thumb_80 keeps that name and
			// thumb_120 its full path.
			if (styleBean.coverThumb != null && !styleBean.coverThumb.isEmpty())
			{
				File f = new File(templatePreview.getStyleJsonPath() + styleBean.coverThumb);
				if (f.exists())
				{
					templatePreview.setThumb_80(styleBean.coverThumb);
					templatePreview.setThumb_120(templatePreview.getStyleJsonPath() + templatePreview.getThumb_80());
					DebugUtils.sendDebugBroadcast(context, true, "取 coverThumb做缩略图  --> " + templatePreview.getThumb_120());
				}
				else
				{
					DebugUtils.sendDebugBroadcast(context, true, "coverThumb为  --> " + styleBean.coverThumb + "但Zip包中没有对应的图片文件");
				}
			}
			else
			{
				DebugUtils.sendDebugBroadcast(context, true, "coverThumb为空");
			}
			// This fallback applies only when no usable coverThumb was found. If thumbs had no
			// integer keys, minPhotoNumber is still 100 and only a "100" key would match.
			if (templatePreview.getThumb_120() == null && styleBean.thumbs != null && styleBean.thumbs.containsKey("" + minPhotoNumber))
			{
				templatePreview.setThumb_80(styleBean.thumbs.get("" + minPhotoNumber));
				templatePreview.setThumb_120(templatePreview.getStyleJsonPath() + templatePreview.getThumb_80());
				DebugUtils.sendDebugBroadcast(context, true, "取thumbs中最小照片的模板做缩略图  --> " + templatePreview.getThumb_120());
			}
		}
		else
		{
			// On a parse failure, the photo counts and thumbnails keep the values cloned from the
			// source preview.
			DebugUtils.sendDebugBroadcast(context, true, "解析  --> " + templatePreview.res_arr.get(0).getInfo() + "   json失败");
		}
	}

	/**
	 * 设置样式的高度, 比例
	 */
	private void setProportionAndHeight(TemplatePreview templatePreview)
	{
		//获取模板比例:Horizontal, vertical&&vertical3_4
		String proportion = "vertical";
		// These defaults are kept when no positive width and height can be read from the
		// thumbnail.
		int bmpWeight = Utils.scaleSize(592);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the image size; no pixels are decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(templatePreview.getThumb_120(), opts);
		PLog.verbose(tag, "opts.outWidth  -- " + opts.outWidth);
		PLog.verbose(tag, "opts.outHeight  -- " + opts.outHeight);
		if (opts.outWidth > 0 && opts.outHeight > 0)
		{
			// Height over width. For example, a 333 x 441 image gives about 1.324, nearest to
			// scale3_4, so the height becomes scaleSize(441) and the proportion "vertical3_4".
			float templateLW = ((float) opts.outHeight) / opts.outWidth;
			// Theme 5 chooses between only two ratios, 224/333 (about 0.67) and 496/333 (about
			// 1.49). A ratio exactly midway goes to the second.
			if (5 == templatePreview.getTheme()) //根据不同类型的模板的比例定高度： 主题5: 224 / 496; 其他的 ：1/1, 1/1.32, 1/1.77
			{
				if (Math.abs(templateLW - 224.0f / 333) < Math.abs(templateLW - 496.0f / 333))
				{
					proportion = "Horizontal";
					bmpWeight = Utils.scaleSize(224);
				}
				else
				{
					proportion = "vertical";
					bmpWeight = Utils.scaleSize(496);
				}
			}
			else
			{
				float scale1_1 = 333.0f / 333;
				float scale3_4 = 441.0f / 333;
				float scale_vertical = 592.0f / 333;
				// Picks the nearest of 1, about 1.324 and about 1.778. The comparisons are strict,
				// so a tie goes to the larger ratio; for example, 1.162 lands on "vertical3_4".
				if (Math.abs(templateLW - scale1_1) < Math.abs(templateLW - scale_vertical))
				{
					if (Math.abs(templateLW - scale1_1) < Math.abs(templateLW - scale3_4))
					{
						bmpWeight = Utils.scaleSize(333);
						proportion = "Horizontal";
					}
					else
					{
						bmpWeight = Utils.scaleSize(441);
						proportion = "vertical3_4";
					}
				}
				else
				{
					if (Math.abs(templateLW - scale3_4) < Math.abs(templateLW - scale_vertical))
					{
						bmpWeight = Utils.scaleSize(441);
						proportion = "vertical3_4";
					}
					else
					{
						bmpWeight = Utils.scaleSize(592);
						proportion = "vertical";
					}
				}

			}
		}
		DebugUtils.sendDebugBroadcast(context, true, "设置 bmpWeight  --> " + templatePreview.getHeight());
		DebugUtils.sendDebugBroadcast(context, true, "设置 proportion  --> " + proportion);

		templatePreview.res_arr.get(0).setProportion(proportion);
		templatePreview.setHeight(bmpWeight);
	}

	/**
	 * 在样式目录里寻找.json文件, 并设为资源的info
	 */
	private void findStyleJsonName(TemplatePreview templatePreview)
	{
		// Takes the first .json name in listFiles() order, which is not defined. If no .json file
		// is found or the folder is missing, the info cloned from the source preview stays.
		File file = new File(templatePreview.getStyleJsonPath());
		if (file.exists())
		{
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				String jsonName = files[i].getName();
				if (jsonName.endsWith(".json"))
				{
					templatePreview.res_arr.get(0).setInfo(jsonName);
					DebugUtils.sendDebugBroadcast(context, true, "得到json文件名   --> " + jsonName);
					break;
				}
			}
		}
	}

	/**
	 * @return 是否继续添加这个模板
	 */
	private boolean prepareTrackingId(String currentZipName, TemplatePreview templatePreview)
	{
		// Stays false when either argument is null or the name has no digits, which makes
		// addTemplate skip the package.
		boolean needDownload = false;
		if (currentZipName != null && templatePreview != null)
		{
			// The id runs from the first occurrence of the last digit run up to the first '.' after it.
			// "style_1234.zip" gives "1234". A name without digits splits to length 0 and is
			// skipped.
			String[] splits = currentZipName.split("\\D+");
			if (splits != null)
			{
				if (splits.length > 0)
				{
					// Example: "12_v12.zip" has the last run "12", whose first occurrence is at
					// index 0, so the id becomes "12_v12".
					int begin = currentZipName.indexOf(splits[splits.length - 1]);
					int end = currentZipName.indexOf(".", begin);
					// With no '.' after begin, the id runs to the end of the name; for example,
					// "t77" gives "77".
					String tracking_id = currentZipName.substring(begin, end < 0 ? currentZipName.length() : end);
					templatePreview.setFile_tracking_id(tracking_id);
					DebugUtils.sendDebugBroadcast(context, true, "得到 file_tracking_id --> " + templatePreview.getFile_tracking_id());
					//获取模板内文件目录
					templatePreview.setStyleJsonPath(FileUtils.getRootPath() + styleDirs[templatePreview.getTheme()] + templatePreview.getFile_tracking_id() + File.separator);
					DebugUtils.sendDebugBroadcast(context, true, "得.getStyleJsonPath() --> " + templatePreview.getStyleJsonPath());

					//获取该主题已有的模板列表
					List<TemplatePreview> listTemp = TemplatePreviewUtils.loadOrderedPreviewsByTheme(templatePreview.getTheme());
					// Set before the duplicate check and never cleared, so a valid name always
					// returns true. A matching id in the stored list is only reported.
					needDownload = true;
					for (int i = 0; listTemp != null && i < listTemp.size(); i++)
					{
						if (templatePreview.getFile_tracking_id().trim().equals(listTemp.get(i).getFile_tracking_id().trim()))
						{
							//tracking_id相同, 模板已在列表中, 仍继续添加
							String trackingId = templatePreview.getFile_tracking_id();
							DebugUtils.sendDebugBroadcast(context, true, "模板列表中已存在  --> " + trackingId + ",继续添加");
							needDownload = true;
							break;
						}
					}
				}
			}
		}
		return needDownload;
	}

	/**
	 * 将zip文件解压到相应目录
	 */
	private void unzipStyle(final String zipFilePath, String buildPath)
	{
		DebugUtils.sendDebugBroadcast(context, true, "解压文件  --> " + zipFilePath + "到  --> " + buildPath + "目录");
		// With either path null, nothing is unzipped and no error is returned, and addTemplate
		// still goes on to prepare and save the preview.
		if (zipFilePath != null && buildPath != null)
		{
			HashMap<Integer, Object> map = new HashMap<>();
			map.put(0, "");
			map.put(1, "");
			map.put(2, "");
			map.put(3, "");
			map.put(4, "");
			map.put(5, "");
			map.put(6, "");
			File file = new File(zipFilePath);
			FileUtils.resetDir(buildPath);
			ZipUtils.unzip(file.getPath(), buildPath, map, true, ResFileLoader.unZipTypeListener);// 解压zip文件
		}

	}
}
