/*
 * A plain holder that ParseXml.parse fills and ToBeauty reads to decide on the image and the
 * button.
 */
package cn.garmevio.page2Beauty;

public class XmlBean
{
	public long date; //xml的时间戳
	public String picUrl; //展示图片url
}
