package cn.garmevio.myShare.ChooseCountryAreaCode;

/**
 * The countries and areas the login pages offer, with their calling codes, grouped under the
 * index letters of SideBar ("★" for the usual ones).
 */
public class ChooseAreaUtils
{
	/**
	 * {index letter, name, code}, in the order the chooser lists them.
	 */
	static final String[][] AREAS = {
			{"★", "中国", "86"}, {"★", "中国香港", "852"}, {"★", "中国澳门", "853"}, {"★", "中国台湾", "886"}, {"★", "美国", "1"},
			{"A", "阿根廷", "54"}, {"A", "埃及", "20"}, {"A", "爱尔兰", "353"}, {"A", "澳大利亚", "61"},
			{"B", "巴西", "55"}, {"B", "比利时", "32"}, {"B", "波兰", "48"},
			{"D", "丹麦", "45"}, {"D", "德国", "49"},
			{"E", "俄罗斯", "7"},
			{"F", "法国", "33"}, {"F", "菲律宾", "63"}, {"F", "芬兰", "358"},
			{"H", "韩国", "82"}, {"H", "荷兰", "31"},
			{"J", "加拿大", "1"}, {"J", "柬埔寨", "855"},
			{"M", "马来西亚", "60"}, {"M", "美国", "1"}, {"M", "墨西哥", "52"},
			{"N", "南非", "27"}, {"N", "挪威", "47"},
			{"R", "日本", "81"}, {"R", "瑞典", "46"}, {"R", "瑞士", "41"},
			{"T", "泰国", "66"}, {"T", "土耳其", "90"},
			{"X", "西班牙", "34"}, {"X", "希腊", "30"}, {"X", "新加坡", "65"}, {"X", "新西兰", "64"},
			{"Y", "意大利", "39"}, {"Y", "印度", "91"}, {"Y", "印度尼西亚", "62"}, {"Y", "英国", "44"}, {"Y", "越南", "84"},
	};

	/**
	 * The name of the area with this calling code ("86" gives 中国), or null for an unknown code.
	 */
	public static String getAreaName(String code)
	{
		for(String[] area : AREAS)
		{
			if(area[2].equals(code))
			{
				return area[1];
			}
		}
		return null;
	}
}
