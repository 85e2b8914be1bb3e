package cn.garmevio.ModelManage;

import java.util.HashMap;

/**
 * The template themes and how the lists number them. The stored Theme of a template is 0 simple,
 * 1 note, 2 cover, 3 splice, 4 business card, 5 postcard, 9 long, 10 universal long (7 is fonts).
 * A template list is a theme index: the stored Theme it lists, or 6 for favourites and 7 for
 * history; its theme type is the same number.
 */
public class ModelTheme
{
	/** Icon position in the template list's bottom row -> theme index. */
	public static final HashMap<Integer, Integer> positionToTheme = new HashMap<>();
	/** Theme index -> theme type. */
	public static final HashMap<Integer, Integer> themeTypes = new HashMap<>();
	/** Stored Theme -> index into Constant.resourceDirs / relativeResourceDirs. */
	public static final HashMap<Integer, Integer> themeIndexMap = new HashMap<>();

	static
	{
		// 简约 便签 封面 拼接 长图 名片 明信片 最爱 历史
		int[] themeOfPosition = {0, 1, 2, 3, 9, 4, 5, 6, 7};
		for (int i = 0; i < themeOfPosition.length; i++)
		{
			positionToTheme.put(i, themeOfPosition[i]);
		}
		for (int theme : themeOfPosition)
		{
			themeTypes.put(theme, theme);
		}
		// PuzzleWall PuzzleNote Cover PhotoSplice Long VisitingCard PostCard LongUniversal
		int[] themeOfDir = {0, 1, 2, 3, 9, 4, 5, 10};
		for (int i = 0; i < themeOfDir.length; i++)
		{
			themeIndexMap.put(themeOfDir[i], i);
		}
	}

	/** The theme type of a theme index; an index without one is its own type. */
	public static int getThemeType(int themeIndex)
	{
		Integer type = themeTypes.get(themeIndex);
		return type == null ? themeIndex : type;
	}
}
