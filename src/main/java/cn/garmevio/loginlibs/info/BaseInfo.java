/*
 * Response type whose parseData reads no fields and accepts any payload.
 */
package cn.garmevio.loginlibs.info;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

public class BaseInfo extends AbsBaseInfo {

    @Override
    protected  boolean parseData(final Object info) throws Throwable{
        return true;
    }

}
