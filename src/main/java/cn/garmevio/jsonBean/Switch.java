/*
 * Holds one switch entry as three private strings. Only id and unlock have getters, and
 * SwitchUtils reads those two to set flags.
 */
package cn.garmevio.jsonBean;

public class Switch implements Cloneable
{
	/**
	 * Written only by setTitle and read only by toString.
	 */
	private String title;
	private String id;
	private String unlock;

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getUnlock()
	{
		return unlock;
	}

	public void setUnlock(String unlock)
	{
		this.unlock = unlock;
	}

	@Override
	public String toString()
	{
		return "Switch{" +
				"title='" + title + '\'' +
				", id='" + id + '\'' +
				", unlock='" + unlock + '\'' +
				'}';
	}
}
