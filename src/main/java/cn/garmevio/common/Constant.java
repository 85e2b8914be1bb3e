package cn.garmevio.common;

/**
 * Shares its simple name with cn.garmevio.config.Constant, so imports must pick one.
 */
public class Constant
{
	public static String pluginConfig = "plugin_config";
}
