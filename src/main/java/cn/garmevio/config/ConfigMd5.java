/*
 * Holds the config file and resource pack digests, both starting empty.
 */
package cn.garmevio.config;

/**
 * config文件校验
 */
public class ConfigMd5
{
	public static String configMd5;//配置文件摘要

	public static String resourceMd5;//资源包摘要

	static
	{
		configMd5 = "";
		resourceMd5 = "";
	}
}
