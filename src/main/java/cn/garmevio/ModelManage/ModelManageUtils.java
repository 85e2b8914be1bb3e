/*
 * Takes templates out of use, brings hidden ones back and picks random ones by changing
 * TemplatePreview flags and saving them through TemplatePreviewUtils. removeTemplate chooses a
 * branch from the theme type stored for the given index: the favourite branch, the history branch,
 * hiding a built-in template, or deleteTemplate for any other template. deleteTemplate removes the
 * style json file, then restoreBackup puts back the saved order and resource info.
 * restoreHiddenTemplates clears the hidden flag on built-in templates and then runs
 * resetTemplateData, which resets templates, deletes one cached json and parses the data json
 * again.
 */
package cn.garmevio.ModelManage;

import android.content.Context;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.templatePreviewManager.FavouriteManager;
import cn.garmevio.utils.FileUtils;

import java.util.List;
import java.util.Random;

public class ModelManageUtils
{
	public static String cachePath = "";

	/**
	 * 根据模板类型移除模板：收藏类从收藏中移除，历史类清除历史标记，内置模板隐藏，下载模板删除文件。
	 *
	 * @return 是否处理成功
	 */
	public static boolean removeTemplate(Context context, int index, TemplatePreview preview)
	{
		boolean flag = false;
		// Stays -1 when themeTypes has no entry for index, so such templates go to the
		// hide-or-delete branch.
		int specialTopicType = -1;
		if (ModelTheme.themeTypes.containsKey(index))
		{
			specialTopicType = ModelTheme.themeTypes.get(index);
		}
		if (preview != null)
		{
			// These flags are cleared on the object in every branch, but the favourite branch
			// never saves the object here.
			preview.setIsNewMustTip(false);
			preview.setDownedSuccess(false);
			if (6 == specialTopicType)
			{
				//从收藏的模板列表中删除该模板
				FavouriteManager.removeFavourite(context, preview);
				flag = true;
			}
			else
			{
				// The history mark is cleared in every branch except the favourite one.
				preview.setHistory(-1L);
				if (7 == specialTopicType)
				{
					//历史类的模板，清除历史标记后保存
					TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
					flag = true;
				}
				else
				{
					//删除或隐藏下载模板
					if (preview.getIsAssert())
					{
						// Built-in templates keep their files; only the hidden flag is saved and
						// the preview is passed to TemplatePreviewDatas.removePreview.
						preview.setIsHide(true);
						//更新数据库字段
						TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
						//更新数据库，隐藏下载模板
						TemplatePreviewDatas.removePreview(preview);
						flag = true;
					}
					else
					{
						// Returns false for drafts, for a null draft flag, or when there is no
						// style json path.
						flag = deleteTemplate(context, preview);
					}
				}
			}
		}

		// Returns false when preview is null.
		return flag;
	}

	/**
	 * 非内置模板恢复备份的排序和资源信息
	 */
	public static void restoreBackup(TemplatePreview templatePreview)
	{
		if (templatePreview != null)
		{
			// Built-in templates keep their current order and info.
			if (!templatePreview.getIsAssert())
			{
				templatePreview.setOrder(templatePreview.getOrderBackup());

				List<res_arr> res_arr_list = templatePreview.getRes_arr();
				if (res_arr_list != null && res_arr_list.size() > 0)
				{
					// Only the first resource entry gets its info restored.
					res_arr res_arr = res_arr_list.get(0);
					if (res_arr != null)
					{
						res_arr.setInfo(res_arr.getInfoBackup());
					}
				}
			}
		}
	}

	/**
	 * 重置模板数据：
	 * 1. 逐个重置模板
	 * 2. 删除新样式json文件
	 * 3. 重新解析数据json
	 */
	public static boolean resetTemplateData(Context context)
	{
		List<TemplatePreview> ret = TemplatePreviewUtils.getTemplatesToReset();
		if (ret != null)
		{
			for (TemplatePreview templatePreview : ret)
			{
				TemplatePreviewUtils.reset(context, templatePreview);
			}
		}

		// The order matters: templates are reset first, then this file is removed, and only then
		// is the data json parsed again.
		String targetFile = FileUtils.getRootPath() + "PocoJane/appdata/Resource/NewStyle/newStyleJsonFile.json";
		if (FileUtils.isFileExist(targetFile))
		{
			FileUtils.deleteFile(targetFile);
		}
		ParseJsonUtils.parseDataJson(context);

		// Returns true whatever the reset, delete or parse steps did.
		return true;
	}

	/**
	 * 删除模板
	 *
	 * @return 是否删除成功
	 */
	public static boolean deleteTemplate(Context context, TemplatePreview templatePreview)
	{
		boolean flag = false;
		// getIsDraft is a Boolean, so a null value blocks deletion the same way a draft does.
		if (templatePreview != null && templatePreview.getIsDraft() != null && !(templatePreview.getIsDraft()))
		{
			if (templatePreview.getStyleJsonPath() != null)
			{
				PLog.debug("delete", "删除之前 templatePreview--" + templatePreview.toString());
				FileUtils.deleteFile(templatePreview.getStyleJsonPath());
				// Runs after the file is deleted, so order and first resource info go back to
				// their backups before the save.
				restoreBackup(templatePreview);
				templatePreview.setHistory(-1L);
				templatePreview.setIsNewMustTip(false);
				templatePreview.setDownedSuccess(false);
				templatePreview.setNeedDown(true);
				templatePreview.setIsNewMustTip(false);
				templatePreview.setDownedSuccess(false);
				// The changed preview is saved to the database first and then pushed to
				// TemplatePreviewDatas.
				TemplatePreviewUtils.saveTemplatePreviewWithResources(templatePreview);
				TemplatePreviewDatas.updatePreview(context, templatePreview);
				PLog.debug("delete", "删除之后 templatePreview--" + templatePreview.toString());
				flag = true;
			}

		}

		return flag;
	}

	/**
	 * 恢复隐藏的模板
	 */
	public static boolean restoreHiddenTemplates(Context context)
	{
		List<TemplatePreview> ret = TemplatePreviewUtils.loadHiddenAssertPreviews();
		if (ret != null)
		{
			for (TemplatePreview templatePreview : ret)
			{
				templatePreview.setHistory(-1L);
				templatePreview.setIsHide(false);

				TemplatePreviewUtils.saveTemplatePreviewWithResources(templatePreview);
			}
		}

		// The reset runs even when no hidden templates were found.
		resetTemplateData(context);
		return true;
	}

	/**
	 * 随机获取一个指定类型的模板
	 *
	 * @return 没有可用模板时返回null
	 */
	public static TemplatePreview getRandomPreview(int type)
	{
		Random random = new Random();
		// A random value from 0 to 6 inclusive, passed as the first argument of queryTemplates.
		int beforeOrAfter = random.nextInt(7);
		List<TemplatePreview> templatePreviews = TemplatePreviewUtils.queryTemplates(beforeOrAfter,type);
		if(templatePreviews!= null&&templatePreviews.size()>0) {
			// Picks evenly among the results; with 3 templates the index is 0, 1 or 2.
			int index = new Random().nextInt(templatePreviews.size());
			return templatePreviews.get(index);
		}
		return null;

	}
}
