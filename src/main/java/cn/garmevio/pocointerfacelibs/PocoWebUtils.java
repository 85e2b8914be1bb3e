/*
 * Creates an empty result object of the given class, fetches the remote response through
 * PocoProtocol with the app key, id and secret from ipoco, and returns the object after parse has
 * filled it.
 */
package cn.garmevio.pocointerfacelibs;

import cn.garmevio.protocol.PocoProtocol;

import java.util.HashMap;

import org.json.JSONObject;

public class PocoWebUtils
{
    public static AbsBaseInfo fetchInfo(Class<? extends AbsBaseInfo> clz, String pathName, boolean isWeb, JSONObject jsonBase, HashMap<String, String> map, IPOCO ipoco)
            throws Throwable
    {
        AbsBaseInfo absBaseInfo = clz.newInstance();
        absBaseInfo.parse(new String(PocoProtocol.fetchRemote(pathName, ipoco.getAppKey(), ipoco.getAppId(), isWeb, ipoco.getAppSecret(), jsonBase, map)));

        return absBaseInfo;
    }
}
