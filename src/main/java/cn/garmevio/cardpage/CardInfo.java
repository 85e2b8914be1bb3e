/*
 * One card entry as stored by CardResource: key names the field, itemValue holds the user's text,
 * itemName the display label, and isSel whether the entry is selected.
 */
package cn.garmevio.cardpage;

import java.io.Serializable;

public class CardInfo implements Serializable, Cloneable
{
	public String key = "";
	public String itemValue = "";
	public String itemName = "";
	public boolean isSel = false;
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return this.copy();
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("CardInfo [key=").append(key).append(", itemValue=").append(itemValue).append(", itemName=").append(itemName).append(", isSel=").append(isSel).append("]");
		return builder.toString();
	}
	
	/**
	 * Copies the fields one by one; clone returns this copy, so clone never throws.
	 */
	public CardInfo copy()
	{
		CardInfo info = new CardInfo();
		info.key = key;
		info.itemName = itemName;
		info.itemValue = itemValue;
		info.isSel = isSel;
		return info;
	}
}
