/*
 * Read-only holder of color, textures and alphas strings; nothing here assigns them, so each stays
 * null until filled from outside.
 */
package cn.garmevio.puzzle.info;

import java.io.Serializable;

public class SelectAlphaInfo implements Serializable
{
	private String color;
	private String textures;
	private String alphas;

	public String getColor() {
		return color;
	}

	public String getTextures() {
		return textures;
	}

	public String getAlphas() {
		return alphas;
	}
}
