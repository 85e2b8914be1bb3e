package com.elnenor.missionhall.Constant.intetact_gz;

/**
 * <pre>
 *     desc   : sp中的key参数值
 * </pre>
 */
public interface SpKey {
}
