/*
 * Static lookups for the puzzle screen. A watermark type string is turned into a drawable resource
 * id by testing which known name it contains. A font file name is swapped for a plain ASCII file
 * name, or "Default". Both methods keep no state. The public defaultResId field holds the same -1
 * that getWatermarkResId returns when nothing matches, but the method returns its own literal and
 * never reads the field.
 */
package cn.garmevio.puzzle;

import cn.garmevio.jane.R;

public class PuzzleConstant
{
	/**
	 * Scans the string with contains(), not equals(), so surrounding text such as a folder path or
	 * file suffix is ignored: "a/PuzzleWatermarkType9Horizontal.png" gives the type9 horizontal
	 * drawable. Every name starts with "PuzzleWatermark", and in the numbered names the number
	 * sits right after "Type", so "Type25" never matches the "Type5" test. Only a string holding
	 * several names is decided by the order of this chain, and the earliest test wins. Matching is
	 * case-sensitive.
	 */
	public static int getWatermarkResId(String waterType)
	{
		// A null type skips every test and falls through to -1.
		if(waterType != null)
		{
			if(waterType.contains("PuzzleWatermarkHorizontal"))
			{
				return R.drawable.puzzle_water_mark_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkVertical"))
			{
				return R.drawable.puzzle_water_mark_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType2Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type2_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType2Vertical"))
			{
				return R.drawable.puzzle_water_mark_type2_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType3Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type3_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType5Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type5_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType6Vertical"))
			{
				return R.drawable.puzzle_water_mark_type6_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType7Vertical"))
			{
				return R.drawable.puzzle_water_mark_type7_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType11Vertical"))
			{
				return R.drawable.puzzle_water_mark_type11_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType9Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type9_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType20Vertical"))
			{
				return R.drawable.puzzle_water_mark_type20_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType21Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type21_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType21Vertical"))
			{
				return R.drawable.puzzle_water_mark_type21_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType22Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type22_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType23Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type23_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType24Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type24_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType8Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type8_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType14Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type14_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType15Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type15_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType18Vertical"))
			{
				return R.drawable.puzzle_water_mark_type18_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType19Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type19_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType37Vertical"))
			{
				return R.drawable.puzzle_water_mark_type37_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType25Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type25_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType28Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type28_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType29Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type29_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType31Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type31_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType32Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type32_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType34Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type34_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType35Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type35_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType36Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type36_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType38Vertical"))
			{
				return R.drawable.puzzle_water_mark_type38_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType39Vertical"))
			{
				return R.drawable.puzzle_water_mark_type39_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType40Vertical"))
			{
				return R.drawable.puzzle_water_mark_type40_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType41Vertical"))
			{
				return R.drawable.puzzle_water_mark_type41_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType42Vertical"))
			{
				return R.drawable.puzzle_water_mark_type42_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType43Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type43_horizontal;
			}else if(waterType.contains("PuzzleWatermarkType44Vertical"))
			{
				return R.drawable.puzzle_water_mark_type44_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType45Vertical"))
			{
				return R.drawable.puzzle_water_mark_type45_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType46Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type46_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType47Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type47_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType48Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type48_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType49Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type49_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType50Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type50_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType51Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type51_horizontal;
			}
			else if(waterType.contains("PuzzleWatermarkType48Vertical"))
			{
				return R.drawable.puzzle_water_mark_type48_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType5Vertical"))
			{
				return R.drawable.puzzle_water_mark_type5_vertical;
			}
			else if(waterType.contains("PuzzleWatermarkType25Vertical"))
			{
				return R.drawable.puzzle_water_mark_type25_vertical;
			}else if(waterType.contains("PuzzleWatermarkType52Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type52_horizontal;
			}else if(waterType.contains("PuzzleWatermarkType53Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type53_horizontal;
			}else if(waterType.contains("PuzzleWatermarkType54Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type54_horizontal;
			}else if(waterType.contains("PuzzleWatermarkType55Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type55_horizontal;
			}else if(waterType.contains("PuzzleWatermarkType56Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type56_horizontal;
			}else if(waterType.contains("PuzzleWatermarkType57Horizontal"))
			{
				return R.drawable.puzzle_water_mark_type57_horizontal;
			}else if(waterType.contains("PuzzleWatermarkType58Vertical"))
			{
				return R.drawable.puzzle_water_mark_type58_vertical;
			}else if(waterType.contains("PuzzleWatermarkType59Vertical"))
			{
				return R.drawable.puzzle_water_mark_type59_vertical;
			}else if(waterType.contains("PuzzleWatermarkType60Vertical"))
			{
				return R.drawable.puzzle_water_mark_type60_vertical;
			}
		}

		// Null or unrecognised types end here with -1, the same value defaultResId starts with.
		return -1;
	}

	/**
	 * Maps six known font file names with non-ASCII characters to ASCII file names, one of them to
	 * "Default"; any other name comes back unchanged. The match is exact and case-sensitive, so
	 * the same name with a path in front or a differently cased extension is returned as is. A
	 * null name throws NullPointerException at the first equals() call.
	 */
	public static String mapFontFileName(String name)
	{
		if(name.equals("钟齐李洴标准草书符号_0.ttf"))
		{
			name = "zqlqbzcsfh.ttf";
		}else if(name.equals("造字工房尚黑G0v1细体.otf"))
		{
			name = "zzgfshG0v1xt.otf";
		}else if(name.equals("造字工房悦黑体验版纤细体.otf"))
		{
			name = "zzgfyhtybxxt.otf";
		}else if(name.equals("造字工房俊雅锐宋字体.otf"))
		{
			name = "zzgfjyrstybcgt.otf";
		}else if(name.equals("系统默认字体.otf"))
		{
			name = "Default";
		}else if(name.equals("青鸟华光简报宋二.TTF"))
		{
			name = "qnhgjbs2.TTF";
		}

		return name;
	}

	/**
	 * Shared -1 marker for no resource; it is static and not final, so a change made anywhere is
	 * seen by every reader.
	 */
	public static int defaultResId = -1;
}
