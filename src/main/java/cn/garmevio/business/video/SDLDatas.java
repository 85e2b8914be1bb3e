/*
 * Mutable settings for one named layer: a list of per-action data, optional text, visibility,
 * scale, font, tag, mute flag, media path and duration.
 */
package cn.garmevio.business.video;

import java.util.ArrayList;

public class SDLDatas
{
		
		public ArrayList<ActionData> actions = new ArrayList<ActionData>();

    public String name = null;
    public SDLTextData text = null;
		public boolean hasText = false;
    public boolean hidden = false;
    public float scale = 1.0f;
    public String fontName = null;
    public String tag = "";
    public boolean muted = false;
    public String path = null;
    public int duration = 0;

}
