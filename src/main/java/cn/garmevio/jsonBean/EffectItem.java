package cn.garmevio.jsonBean;

/**
 * One photo effect of assets Effect/PuzzleEffect.json (EffectParse.loadEffectItems).
 */
public class EffectItem
{
    public String pushId;
    public String pic;
    public String pos;
    public String alpha;
    public String name;
    public String type;
    public String id;
}
