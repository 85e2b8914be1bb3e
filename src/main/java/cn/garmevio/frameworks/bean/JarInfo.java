package cn.garmevio.frameworks.bean;

public class JarInfo
{
	/* 模块入口类的完整类名 */
	public String name = null;
	public String localPath = null;
	public String url = null;

	/* 配置文件中的模块的最后更新时间 */
	public long time = -1;

	public int pid = -1;

	/* 是否正在下载一个新版本的Jar包 */
	public boolean downloading = false;
}
