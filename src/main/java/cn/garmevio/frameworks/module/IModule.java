package cn.garmevio.frameworks.module;

public interface IModule
{
	/**
	 * @param name 方法名
	 * @param args 参数的传递，采用数组的形式
	 */
	Object invoke(String name, Object... args);
}
