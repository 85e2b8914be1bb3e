/*
 * Plugin type that is exactly a pageframework IPage and adds no methods.
 */
package cn.garmevio.frameworks;

import cn.garmevio.pageframework.IPage;

public interface IPlugin extends IPage{}
