/*
 * Supplies the URL that login requests fetch through PocoWebUtils.
 */
package cn.garmevio.loginlibs;

import cn.garmevio.pocointerfacelibs.IPOCO;

public interface ILogin extends IPOCO {

    /**
     * 获取服务请求url
     */
    String getUrl();
}
