/*
 * Read-only holder of five texture strings; nothing here assigns them, so each getter returns null
 * until the fields are filled from outside.
 */
package cn.garmevio.puzzle.info;

import java.io.Serializable;

public class TextureICONinfo implements Serializable
{
	private String textureIcon;
	private String textureHgihlightIcon;
	private String textureId;
	private String textureImageName;
	private String lock;

	/**
	 * Returns the field textureHgihlightIcon, whose spelling differs from this getter's name.
	 */
	public String getTextureHighlightIcon() {
		return textureHgihlightIcon;
	}

	public String getTextureId() {
		return textureId;
	}

	public String getTextureImageName() {
		return textureImageName;
	}

	public String getLock() {
		return lock;
	}

	public String getTextureIcon() {
		return textureIcon;
	}
}
