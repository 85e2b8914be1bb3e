package cn.garmevio.textPage;

import android.graphics.Bitmap;

import cn.garmevio.dao.TemplatePreview;

/**
 * Data holder for one list entry, with plain getters and setters and no validation.
 */
public class ListItemInfo
{
	private String name;
	private String description;
	private String title;
	private String subtitle;
	private float width;
	/**
	 * Held by reference; setPreview stores the given object, not a copy.
	 */
	private TemplatePreview preview;
	
	private String path;
	private float scale;
	
	/**
	 * All eight flags start false.
	 */
	private boolean enabled = false;
	private boolean loaded = false;
	private boolean checked = false;
	private boolean locked = false;
	private boolean edited = false;
	private boolean visible = false;
	private boolean pinned = false;
	private boolean selected = false;
	
	/**
	 * A new item has a null path and a scale of -1, so code reading scale should expect -1 until
	 * setScale is called.
	 */
	public ListItemInfo()
	{
		path = null;
		scale = -1;
		selected = false;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}

	public float getScale()
	{
		return scale;
	}
	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public boolean isSelected()
	{
		return selected;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public TemplatePreview getPreview()
	{
		return preview;
	}
	
	public void setPreview(TemplatePreview preview)
	{
		this.preview = preview;
	}


	public boolean isChecked()
	{
		return checked;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public boolean isEdited()
	{
		return edited;
	}

	public void setEdited(boolean edited)
	{
		this.edited = edited;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}
	
	

	// A font or size row of the text panel (BaseWaterAddEditText) is written through the accessors
	// below and read by IconItem through the ones above: they name the same fields.

	/** The row's thumb: path. */
	public String getThumbUrl()
	{
		return path;
	}

	public void setThumbUrl(String url)
	{
		this.path = url;
	}

	/** The font's resource (its URL, then its file once downloaded): description. */
	public String getResUrl()
	{
		return description;
	}

	public void setResPath(String resPath)
	{
		this.description = resPath;
	}

	/** The size row's sample text and font: title and subtitle. */
	public void setSampleText(String text)
	{
		this.title = text;
	}

	public void setFontName(String fontName)
	{
		this.subtitle = fontName;
	}

	/** The size row's text size: scale. */
	public void setTextSize(int size)
	{
		this.scale = size;
	}

	/** The size shown beside the download mark: name. */
	public void setSizeText(String text)
	{
		this.name = text;
	}

	/** The download mark: checked. */
	public void setShowDownload(boolean show)
	{
		this.checked = show;
	}

	/** The font still has to be downloaded: edited. */
	public void setNeedDownload(boolean need)
	{
		this.edited = need;
	}

	/** The download may start: visible. */
	public void setOnline(boolean online)
	{
		this.visible = online;
	}

	/** A download is running (the progress bar shows): loaded. */
	public boolean isDownloading()
	{
		return loaded;
	}

	public void setDownloading(boolean downloading)
	{
		this.loaded = downloading;
	}

	/** A finished download stops the running one. */
	public void setDownloaded(boolean downloaded)
	{
		if (downloaded)
		{
			this.loaded = false;
		}
	}

	/** The row's icon and picture, dropped (set to null) when the size list is rebuilt. */
	private Bitmap icon;
	private Bitmap image;

	public void setIcon(Bitmap icon)
	{
		this.icon = icon;
	}

	public void setImage(Bitmap image)
	{
		this.image = image;
	}
}
