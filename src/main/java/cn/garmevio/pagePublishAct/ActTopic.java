package cn.garmevio.pagePublishAct;

/**
 * An activity topic: the short tag shown on its chip and the full tag put before the text.
 */
public class ActTopic
{
	private String tagName;
	private String fullTagName;

	public ActTopic(String tagName, String fullTagName)
	{
		this.tagName = tagName;
		this.fullTagName = fullTagName;
	}

	public String getTagName()
	{
		return tagName;
	}

	public String getFullTagName()
	{
		return fullTagName;
	}
}
