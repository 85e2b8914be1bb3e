/*
 * Holds only a list of per-action data, with no other layer settings.
 */
package cn.garmevio.business.video;

import java.util.ArrayList;

public class SDLDatas2
{
		
		public ArrayList<ActionData> actions = new ArrayList<ActionData>();

}
