package cn.garmevio.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of config.xml: child elements and text items, written out by toString. Text is
 * written as given, so a caller escapes what XML needs (as saveConfig does for the nick). A null
 * text is written empty, and a boolean as 1 or 0, which is how loadConfig reads them back.
 */
public class XmlTag
{
	private static int sNextId = 0;

	public final int id;
	public final String name;
	private final List<Object> children = new ArrayList<Object>();

	public XmlTag(int parentId, String name)
	{
		synchronized(XmlTag.class)
		{
			this.id = sNextId++;
		}
		this.name = name;
	}

	public void addChild(XmlTag tag)
	{
		children.add(tag);
	}

	public void addItem(String name, String value)
	{
		children.add("<" + name + ">" + (value != null ? value : "") + "</" + name + ">");
	}

	public void addItem(String name, int value)
	{
		addItem(name, String.valueOf(value));
	}

	public void addItem(String name, boolean value)
	{
		addItem(name, value ? "1" : "0");
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(name).append(">\n");
		for(Object child : children)
		{
			sb.append(child).append('\n');
		}
		sb.append("</").append(name).append('>');
		return sb.toString();
	}
}
