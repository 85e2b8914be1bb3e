/*
 * Settings for one deck: per-key action holders, picture layers, visibility, speed, name and tag;
 * each of four optional values has a flag that is false and a value that is null by default.
 */
package cn.garmevio.business.video;

import java.util.ArrayList;
import java.util.HashMap;

public class SDLDeckData
{
    HashMap<String, SDLDatas2> datasByKey = new HashMap<String, SDLDatas2>();
    ArrayList<LayerPic> layers = new ArrayList<LayerPic>();
    public boolean enabled = false;
    public boolean hidden = false;
    public float speed = 1;
    public String name = null;
    public String tag = "";
    public boolean hasPrimary = false;
    public String primaryValue = null;
    public boolean hasSecondary = false;
    public String secondaryValue = null;
    public boolean hasTertiary = false;
    public String tertiaryValue = null;
    public boolean hasQuaternary = false;
    public String quaternaryValue = null;
}
