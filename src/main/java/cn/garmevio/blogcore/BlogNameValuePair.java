package cn.garmevio.blogcore;

/**
 * One request parameter of the blog classes.
 */
public class BlogNameValuePair
{
	public String name;
	public String value;

	public BlogNameValuePair(String name, String value)
	{
		this.name = name;
		this.value = value == null ? "" : value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
