/*
 * Turns a list of Switch entries into Configure flag settings: each entry's numeric id picks one
 * flag, and its unlock text decides whether that flag is on.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.config.Configure;

import java.util.List;

public class SwitchUtils
{
	public static void applySwitches(List<Switch> switches)
	{
		// A null or empty list changes nothing.
		if(switches==null||switches.size()<=0)return;
		for(Switch s:switches)
		{
			// Ids that are null, empty or the text "null" in any case are skipped; any other
			// non-numeric id makes parseInt throw NumberFormatException.
			if(s.getId()==null||s.getId().isEmpty()||s.getId().toLowerCase().equals("null"))continue;
			// Ids 1 to 4 and 6 to 8 each set one flag; 5 and other numbers do nothing. Entries
			// apply in list order, so a later duplicate id wins.
			switch(Integer.parseInt(s.getId()))
			{
				case 1:
				{
					// Only "no", in any case, turns the flag off; any other text, such as "yes" or
					// "", turns it on. A null unlock throws here.
					if(s.getUnlock().toLowerCase().equals("no"))Configure.setRecommendSwitchOn(false);
					else
					{
						Configure.setRecommendSwitchOn(true);
					}
					break;
				}
				case 2:
				{
					if(s.getUnlock().toLowerCase().equals("no"))Configure.setTemplateSwitchOn(false);
					else
					{
						Configure.setTemplateSwitchOn(true);
					}
					break;
				}
				case 3:
				{
					if(s.getUnlock().toLowerCase().equals("no")) Configure.setActiveSwitchOn(false);
					else
					{
						Configure.setActiveSwitchOn(true);
					}
					break;
				}
				case 4:
				{
					if(s.getUnlock().toLowerCase().equals("no"))Configure.setPlazzaSwitchOn(false);
					else
					{
						Configure.setPlazzaSwitchOn(true);
					}
					break;
				}
				case 6:
				{
					if(s.getUnlock().toLowerCase().equals("no"))Configure.setAppIconSwitchOn(false);
					else
					{
						Configure.setAppIconSwitchOn(true);
					}
					break;
				}
				case 7:
				{
					if(s.getUnlock().toLowerCase().equals("no"))Configure.setTranslateSwitchOn(false);
					else
					{
						Configure.setTranslateSwitchOn(true);
					}
					break;
				}
				case 8:
				{
					if(s.getUnlock().toLowerCase().equals("no"))Configure.setMissionHallSwitchOn(false);
					else
					{
						Configure.setMissionHallSwitchOn(true);
					}
					break;
				}
			}
		}
	}
}
