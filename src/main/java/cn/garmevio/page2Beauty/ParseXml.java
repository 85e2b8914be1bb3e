/*
 * Pulls the date and pic values out of an XML string by finding the first opening and closing tag
 * with indexOf. It returns null only for null input, and a missing tag leaves its field at 0 or
 * null.
 */
package cn.garmevio.page2Beauty;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.MyStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ParseXml
{
	public static XmlBean parse(String xml)
	{
		XmlBean data = null;
		if(xml != null)
		{
			PLog.tag("ParseXml").i("xml => " + xml);
			data = new XmlBean();

			int start = xml.indexOf("<date>");
			int end = xml.indexOf("</date>");
			if(start != -1 && end != -1)
			{
				// Long.parseLong throws NumberFormatException, which is not caught here, when the
				// text cannot be parsed.
				data.date = Long.parseLong(MyStringUtils.toNumberString(xml.substring(start + "<date>".length(), end).trim()));
			}

			start = xml.indexOf("<pic>");
			end = xml.indexOf("</pic>");
			if(start != -1 && end != -1)
			{
				data.picUrl = xml.substring(start + "<pic>".length(), end).trim();
				try
				{
					// On a malformed percent escape, picUrl keeps the raw trimmed text.
					data.picUrl = URLDecoder.decode(data.picUrl, "utf-8");
				}
				catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
			}
		}

		return data;
	}
}
